// Stand-in for the mobile-keys reader SDK (BLE/NFC readers and its server can't be had here), written from the project's callers.
package com.selbevia.origo.api.favoriteReader.model;

public class OrigoFavoriteReader {
    public String readerAddress;

    public OrigoFavoriteReader(String readerAddress) {
        this.readerAddress = readerAddress;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OrigoFavoriteReader && readerAddress.equalsIgnoreCase(((OrigoFavoriteReader) o).readerAddress);
    }

    @Override
    public int hashCode() { return readerAddress.toLowerCase().hashCode(); }
}
