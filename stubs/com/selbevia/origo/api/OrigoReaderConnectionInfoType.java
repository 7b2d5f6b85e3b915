// Stand-in for the mobile-keys reader SDK (BLE/NFC readers and its server can't be had here), written from the project's callers.
package com.selbevia.origo.api;

public enum OrigoReaderConnectionInfoType { SESSION_STARTED, KEY_SENT, SESSION_ENDED }
