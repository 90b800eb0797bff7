package com.lanranex.ecoa10.hostsession;

/**
 * What the update host answered; type tells which step this is
 */
public abstract class FileTransfer {
    public enum TransferType {
        DATETIME,
        PARAMETERS,
        SOFTWARE,
        LOCK,
        ERROR
    }

    public final TransferType type;

    protected FileTransfer(TransferType type) {
        this.type = type;
    }
}
