package com.selbevia.origo.api.favoriteReader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbevia.origo.api.OrigoMobileKeysApi;
import com.selbevia.origo.api.OrigoReaderConnectionController;
import com.selbevia.origo.api.ble.OrigoReader;
import com.selbevia.origo.api.favoriteReader.model.OrigoFavoriteReader;
import com.selbevia.origo.api.sds.OrigoSecuredDataStorage;
import com.selbevia.origo.logger.OrigoLogger;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;

/**
 * Public API to manage {@link OrigoFavoriteReader}.
 */
public class OrigoFavoriteReaderManager {

    private static char cipherWidth = '\u0006';
    private static OrigoFavoriteReaderManager instance;
    private static OrigoReaderConnectionController connectionController;
    private static char[] cipherTable = {};
    private static int cipherOffset = 188;
    private final Logger log = OrigoLogger.getLoggerFactory().getLogger(OrigoFavoriteReaderManager.class.getSimpleName());
    private final String sortKey;

    public OrigoFavoriteReaderManager() {
        sortKey = decrypt("", (byte) 30, 17).intern();
    }

    /**
     * @return singleton instance of {@link OrigoFavoriteReaderManager}.
     */
    public static OrigoFavoriteReaderManager getInstance() {
        if (instance == null) {
            instance = new OrigoFavoriteReaderManager();
            connectionController = OrigoMobileKeysApi.getInstance().getOrigiReaderConnectionController();
        }
        return instance;
    }

    /**
     * Add {@link OrigoFavoriteReader} to favorite list.
     */
    public void addFavoriteReader(final OrigoFavoriteReader reader) {
        log.debug(decryptShifted(10, "", 288, 20, true).intern(), reader.readerAddress);

        // if reader is not eligible and its address is empty, throw exception.
        if (!isEligibleToAddToFavoriteList(reader) && reader.readerAddress.isEmpty()) {
            throw new IllegalArgumentException(decryptShifted(64, "", 280, 64, true).intern());
        }

        // fetch favorite list from SDS
        List<OrigoFavoriteReader> favoriteList = getFavoriteReaders();

        // if reader is already present, throw exception and return
        if (!favoriteList.isEmpty() && isReaderInFavoriteList(favoriteList, reader.readerAddress)) {
            throw new IllegalStateException(decrypt("", (byte) 26, 41).intern());
        }

        // add reader to list
        favoriteList.add(reader);

        // put updated list into SDS
        String json = new Gson().toJson(favoriteList);
        OrigoSecuredDataStorage.putString(sortKey, json);
    }

    /**
     * Returns true, if readers address is valid or not.
     */
    public boolean isEligibleToAddToFavoriteList(final OrigoFavoriteReader reader) {
        log.debug(decrypt("", (byte) 31, 32).intern(), reader.readerAddress);

        return !reader.readerAddress.isEmpty();
    }

    /**
     * Remove {@link OrigoFavoriteReader} from favorite list.
     */
    public void removeFavoriteReader(final OrigoFavoriteReader reader) {

        log.debug(decryptShifted(15, "", 290, 23, true).intern(), reader.readerAddress);
        // fetch favorite list from SDS
        List<OrigoFavoriteReader> favoriteList = getFavoriteReaders();

        // if list is not empty, remove the reader from list
        if (!favoriteList.isEmpty() && favoriteList.remove(reader)) {

            log.debug(decryptShifted(11, "", 284, 31, false).intern());

            // update the list into SDS
            String json = new Gson().toJson(favoriteList);
            OrigoSecuredDataStorage.putString(sortKey, json);
            return;
        }

        throw new IllegalStateException(decrypt("", (byte) 94, 47).intern());
    }

    /**
     * Removes all favorite readers.
     */
    public void removeAllFavoriteReaders() {
        OrigoSecuredDataStorage.removeData(decrypt("", (byte) 30, 17).intern());
    }

    /**
     * Get the List of {@link OrigoFavoriteReader}.
     *
     * @return List of {@link OrigoFavoriteReader}.
     */
    public List<OrigoFavoriteReader> getFavoriteReaders() {
        // fetch reader's json from SDS
        String json = OrigoSecuredDataStorage.getString(sortKey, decryptShifted(1, "", 280, 2, true).intern());

        return new Gson().fromJson(json, new TypeToken<List<OrigoFavoriteReader>>() {
        }.getType());
    }

    /**
     * Get Prioritized NearBy Readers.
     *
     * @return List of {@link OrigoReader}.
     */
    public List<OrigoReader> getPrioritizedNearByReaders() {

        if (connectionController == null) {
            connectionController = OrigoMobileKeysApi.getInstance().getOrigiReaderConnectionController();
        }

        // fetch the nearby readers and sort as per favorite and rssi
        List<OrigoReader> nearbyReaders = Objects.requireNonNull(connectionController).listReaders();
        sortReaders(nearbyReaders);

        return nearbyReaders;
    }

    /**
     * Check, if reader is present in favorite list or not
     *
     * @param readers       {@link List} of {@link OrigoFavoriteReader}
     * @param readerAddress Address of reader.
     * @return true in case of success
     */
    public boolean isReaderInFavoriteList(List<OrigoFavoriteReader> readers, String readerAddress) {

        for (OrigoFavoriteReader reader : readers) {
            if (reader.readerAddress.equalsIgnoreCase(readerAddress)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sort readers according to favorite and rssi.
     *
     * @param readers {@link List} of {@link OrigoReader}
     */
    private static void sortReaders(List<OrigoReader> readers) {

        Collections.sort(readers, OrigoFavoriteReaderManager::compareReaders);
    }

    /**
     * Compare two instances of {@link OrigoReader}.
     * 1. compare for favoritism
     * 2. compare for RSSI if both belongs to same class.
     *
     * @param r1 first instance of {@link OrigoReader} to compare.
     * @param r2 second instance of {@link OrigoReader} to compare.
     * @return -1, 0, 1 if first instance is less than, equal to, or greater than second instance.
     */
    static int compareReaders(OrigoReader r1, OrigoReader r2) {
        if ((r1.isFavorite) && !r2.isFavorite) return -1;
        if (!r1.isFavorite && (r2.isFavorite)) return 1;
        return Integer.compare(r2.rssi(), r1.rssi());
    }

    /**
     * Update {@link OrigoFavoriteReader}.
     *
     * @param reader instance of {@link OrigoFavoriteReader} to update.
     */
    public void updateFavoriteReader(OrigoFavoriteReader reader) {

        log.debug(decrypt("", (byte) 1, 23).intern(), reader.readerAddress);
        // fetch favorite list from SDS
        List<OrigoFavoriteReader> favoriteList = getFavoriteReaders();

        if (favoriteList.isEmpty()) {
            throw new IllegalStateException(decrypt("", (byte) 94, 47).intern());
        }

        int index = favoriteList.indexOf(reader);
        log.debug(decrypt("", (byte) 108, 29).intern(), Integer.valueOf(index));

        if (index != -1) {
            favoriteList.set(index, reader);
            String json = new Gson().toJson(favoriteList);
            OrigoSecuredDataStorage.putString(sortKey, json);
        } else {
            throw new IllegalStateException(decrypt("", (byte) 94, 47).intern());
        }
    }

    // Decodes a string encoded pairwise through the character table, then xor-masked.
    private static String decrypt(String encoded, byte shift, int length) {
        char[] source = encoded != null ? encoded.toCharArray() : null;
        char[] table = cipherTable;
        char width = cipherWidth;
        char[] result = new char[length];
        int pairsEnd;
        if (length % 2 != 0) {
            pairsEnd = length - 1;
            result[pairsEnd] = (char) (source[pairsEnd] - shift);
        } else {
            pairsEnd = length;
        }
        if (pairsEnd > 1) {
            for (int pos = 0; pos < pairsEnd; pos += 2) {
                char first = source[pos];
                char second = source[pos + 1];
                if (first == second) {
                    result[pos] = (char) (first - shift);
                    result[pos + 1] = (char) (second - shift);
                } else {
                    int row1 = first / width;
                    int col1 = first % width;
                    int row2 = second / width;
                    int col2 = second % width;
                    if (col1 == col2) {
                        row1 = (row1 + width - 1) % width;
                        row2 = (row2 + width - 1) % width;
                        result[pos] = table[row1 * width + col1];
                        result[pos + 1] = table[row2 * width + col2];
                    } else if (row1 == row2) {
                        col1 = (col1 + width - 1) % width;
                        col2 = (col2 + width - 1) % width;
                        result[pos] = table[row1 * width + col1];
                        result[pos + 1] = table[row2 * width + col2];
                    } else {
                        result[pos] = table[row1 * width + col2];
                        result[pos + 1] = table[row2 * width + col1];
                    }
                }
            }
        }
        for (int pos = 0; pos < length; pos++) {
            result[pos] ^= 0x359a;
        }
        return new String(result);
    }

    // Decodes a string by shifting each character, optionally rotating and reversing the result.
    private static String decryptShifted(int rotation, String encoded, int offset, int length, boolean reverse) {
        char[] source = encoded != null ? encoded.toCharArray() : null;
        char[] result = new char[length];
        for (int pos = 0; pos < length; pos++) {
            result[pos] = (char) (source[pos] + offset);
            result[pos] -= cipherOffset;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(result, 0, copy, 0, length);
            System.arraycopy(copy, 0, result, length - rotation, rotation);
            System.arraycopy(copy, rotation, result, 0, length - rotation);
        }
        if (reverse) {
            char[] reversed = new char[length];
            for (int pos = 0; pos < length; pos++) {
                reversed[pos] = result[length - pos - 1];
            }
            result = reversed;
        }
        return new String(result);
    }
}
