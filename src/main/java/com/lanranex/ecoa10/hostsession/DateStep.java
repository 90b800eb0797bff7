package com.lanranex.ecoa10.hostsession;

import java.util.Date;

/**
 * Nothing to update: the host sent its date and time for the pinpad
 */
public class DateStep extends FileTransfer {
    private Date date = new Date();

    public DateStep() {
        super(TransferType.DATETIME);
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }
}
