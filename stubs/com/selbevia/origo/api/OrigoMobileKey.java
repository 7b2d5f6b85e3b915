// Stand-in for the mobile-keys reader SDK (BLE/NFC readers and its server can't be had here), written from the project's callers.
package com.selbevia.origo.api;

public class OrigoMobileKey {
    private final String cardNumber;

    public OrigoMobileKey(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    @Override
    public String toString() {
        return "OrigoMobileKey(" + cardNumber + ")";
    }
}
