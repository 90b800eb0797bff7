package com.lanranex.ecoa10.webapi;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Body of POST transactions, JSON: {"fromDate": "yyyyMMddHHmmss", "commerceNumber": string or absent}. */
class TransactionsRequest {
    private String fromDate;
    private String commerceNumber;

    void setFromDate(Date value) { fromDate = new SimpleDateFormat("yyyyMMddHHmmss").format(value); }
    void setCommerceNumber(String value) { commerceNumber = value; }
}
