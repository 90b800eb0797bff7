package com.lanranex.ecoa10.emvdb;

/**
 * Progress of the key walk: the key at hand, its retry counters and the key material from the host
 */
class KeyState {
    /**
     * Position in PinpadSetup.keyMap
     */
    int index = 0;
    int attempts = 0;
    int retries = 0;
    /**
     * A renewal asked by the host after a transaction, rather than a first load
     */
    boolean renewal = false;
    String keyName = "";
    String keyIndex = "";
    String keyCheck = "";
    String errorCode = "";
    String kcvA = "";
    String kcvB = "";
    String keyData = "";
    String keyExtra = "";
    String keyVerification = "";
    String keyKind = "";
    KeysResponse response;
}
