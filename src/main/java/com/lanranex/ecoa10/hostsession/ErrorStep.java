/*
 * Carries a failed exchange with the update host as an ERROR transfer step. The code and the
 * message start empty, and the setters store whatever they get unchecked, null included.
 */
package com.lanranex.ecoa10.hostsession;

/**
 * The exchange with the update host failed
 */
public class ErrorStep extends FileTransfer {
    private String errorCode = "";
    private String errorMessage = "";

    public ErrorStep() {
        super(TransferType.ERROR);
    }

    public String getErrorCode() { return errorCode; }
    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }

    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
}
