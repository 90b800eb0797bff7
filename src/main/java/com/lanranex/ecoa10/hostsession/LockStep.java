package com.lanranex.ecoa10.hostsession;

/**
 * The host has locked the terminal: nothing is sent to it
 */
public class LockStep extends FileTransfer {
    public LockStep() {
        super(TransferType.LOCK);
    }
}
