package com.lanranex.ecoa10;

import java.util.ArrayList;
import java.util.Date;

/**
 * Transactions returned by the web API, newest date first in maxDate
 */
public class TransactionsList {
    public Date maxDate;
    public ArrayList<TransactionResult> transactions = new ArrayList<TransactionResult>();
}
