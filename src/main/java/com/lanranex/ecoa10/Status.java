package com.lanranex.ecoa10;

/**
 * Library status: UNINITIALIZED, INITIALIZING, READY and PERFORMING_TRANSACTION, in that order of
 * a normal session.
 */
public enum Status {
    UNINITIALIZED,
    INITIALIZING,
    READY,
    PERFORMING_TRANSACTION
}
