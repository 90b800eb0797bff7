package com.lanranex.ecoa10;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfDocument;

import com.lanranex.ecoa10.core.EcoA10Client;

import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Library main class
 * This class will expose all available library public methods to run the different transactions supported
 */
public final class EcoA10 {

    /**
     * specify the library operating environment, which defines the set of configurations to use
     *
     * @param environment Environment Enumeration
     * @return true if the environment could be set
     */
    public static final boolean setEnvironment(Environment environment) {
        // Like every method in this class, this only hands its arguments to EcoA10Client. Return
        // values and failures are the client's own, and this class keeps no state.
        return EcoA10Client.setEnvironment(environment);
    }

    /**
     * specify the library operating environment by its string identifier
     *
     * @param environment environment identifier
     * @return true if the environment could be set
     */
    public static final boolean setEnvironment(String environment) {
        // Same as the enum form, but the identifier goes as text to a separate client method,
        // which decides which strings it accepts.
        return EcoA10Client.setEnvironment(environment);
    }

    /**
     * specify the interaction device, the application execution context and the initialization
     * handler for the application/user interaction with the library <br/>
     * @param device - Interaction device
     * @param context - Application context
     * @param eventListener - Event handler class that implements the initialization callback
     * @param extraParameters : additional parameters indexed by their keys. For no parameters, set to null.
     */
    public static final boolean initialize(Device device, Context context, Events.Initialization eventListener, HashMap<String, String> extraParameters) {
        return EcoA10Client.initialize(device, context, eventListener, extraParameters);
    }

    /**
     * specify the interaction device, the application execution context and the initialization
     * handler for the application/user interaction with the library <br/>
     * @param device - Interaction device
     * @param context - Application context
     * @param eventListener - Event handler class that implements the initialization callback
     */
    public static final boolean initialize(Device device, Context context, Events.Initialization eventListener) {
        // Passes null, which the full form documents as meaning no extra parameters.
        return initialize(device, context, eventListener, null);
    }

    /**
     * terminate the library connection to the current device
     */
    public static final boolean terminate() {
        return EcoA10Client.terminate();
    }

    /**
     * execute a new Sale Transaction of the amount in cents (minor unit)
     * An additional set of optional parameters can be provided
     *
     * @param amount: the minimum currency unit
     * @param eventListener: the callback class that will receive transaction progress event
     * @param extraParameters: an hashmap of string parameter keys linked to their values
     * @return false if an error occurred while routing the request
     */
    public static final boolean sale(BigInteger amount, final Events.Transaction eventListener, HashMap<String, String> extraParameters) {
        // The amount is a count of minor units, not a decimal: 1050 stands for 10.50 in a currency
        // with two decimals. A true return only means the request was routed; progress is reported
        // to eventListener.
        return EcoA10Client.sale(amount, eventListener, extraParameters);
    }

    /**
     * Execute a new Sale Transaction of the amount in cents (minor unit)
     * @param amount: the minimum currency unit
     * @param eventListener: the callback class that will receive transaction progress event
     * @return false if an error occurred while routing the request
     */
    public static final boolean sale(BigInteger amount, final Events.Transaction eventListener) {
        // Same as the three-argument form with null extra parameters.
        return sale(amount, eventListener, null);
    }

    /**
     * Execute a new Sale Transaction Reversal
     * this method allow the reversal (cancellation) of the selected transaction
     * @param amount <BigInteger> of the amount in cents (minor unit)
     * @param operationNumber string for the original transaction number
     * @param authorizationCode string for the authorization code of the original transaction
     * @param transactionDate date Date & Time of the original transaction
     * @param eventListener  the callback class that will receive transaction progress event
     * @return false if an error occurred while routing the request
     */
    public static final boolean saleReversal(BigInteger amount, String operationNumber, String authorizationCode, Date transactionDate,
                                             final Events.Transaction eventListener){
        // Sale, refund and credit note reversals all end in the same EcoA10Client.reversal call.
        // The kind of transaction being reversed is not passed on, only the amount, operation
        // number, authorization code and date of the original.
        return reversal(amount, operationNumber, authorizationCode, transactionDate, eventListener);
    }


    /**
     * Execute a new Refund Transaction
     * @param amount <BigInteger> of the amount in the minimum currency unit
     * @param operationNumber Original Sale Operation number
     * @param authorizationCode Original Sale Authorization Code
     * @param transactionDate Original Sale Date & Time
     * @param eventListener  the callback class that will receive transaction progress event
     * @param extraParameters an hashmap of string parameter keys and string values
     * @return false if an error occurred while routing the request
     */
    public static final boolean refund(BigInteger amount, String operationNumber, String authorizationCode,
                                       Date transactionDate, final Events.Transaction eventListener, HashMap<String, String> extraParameters) {
        // Unlike the reversals, refund forwards extra parameters. The original sale is identified
        // by its operation number, authorization code and date.
        return EcoA10Client.refund(amount, operationNumber, authorizationCode, transactionDate, eventListener, extraParameters);
    }

    /**
     * Execute a new Refund Transaction
     * @param amount <BigInteger> of the amount in the minimum currency unit
     * @param operationNumber Original Sale Operation number
     * @param authorizationCode Original Sale Authorization Code
     * @param transactionDate Original Sale Date & Time
     * @param eventListener the callback class that will receive transaction progress event
     * @return false if an error occurred while routing the request
     */
    public static final boolean refund(BigInteger amount, String operationNumber, String authorizationCode,
                                       Date transactionDate, final Events.Transaction eventListener) {
        return refund(amount, operationNumber, authorizationCode, transactionDate, eventListener, null);
    }

    /**
     * Execute a new Refund Transaction Reversal
     * this method allow the reversal (cancellation) of the selected transaction
     * @param amount <BigInteger> of the amount in cents (minor unit)
     * @param operationNumber string for the original transaction number
     * @param authorizationCode string for the authorization code of the original transaction
     * @param transactionDate date Date & Time of the original transaction
     * @param eventListener  the callback class that will receive transaction progress event
     * @return false if an error occurred while routing the request
     */
    public static final boolean refundReversal(BigInteger amount, String operationNumber, String authorizationCode,
                                               Date transactionDate, final Events.Transaction eventListener){
        // Routed through reversal, exactly like saleReversal.
        return reversal(amount, operationNumber, authorizationCode, transactionDate, eventListener);
    }

    /**
     * Execute a new Credit Note Transaction
     * @param amount <BigInteger> of the amount in the minimum currency unit
     * @param eventListener  the callback class that will receive transaction progress event
     * @param extraParameters an hashmap of string parameter keys and string values
     * @return false if an error occurred while routing the request
     */
    public static final boolean creditNote(BigInteger amount, final Events.Transaction eventListener, HashMap<String, String> extraParameters) {
        return EcoA10Client.creditNote(amount, eventListener, extraParameters);
    }

    /**
     * Execute a new Credit Note Transaction
     * @param amount <BigInteger> of the amount in the minimum currency unit
     * @param eventListener  the callback class that will receive transaction progress event
     * @return false if an error occurred while routing the request
     */
    public static final boolean creditNote(BigInteger amount, final Events.Transaction eventListener) {
        return creditNote(amount, eventListener, null);
    }

    /**
     * Execute a new Credit Note Transaction Reversal
     * this method allow the reversal (cancellation) of the selected transaction
     * @param amount <BigInteger> of the amount in cents (minor unit)
     * @param operationNumber string for the original transaction number
     * @param authorizationCode string for the authorization code of the original transaction
     * @param transactionDate date Date & Time of the original transaction
     * @param eventListener  the callback class that will receive transaction progress event
     * @return false if an error occurred while routing the request
     */
    public static final boolean creditNoteReversal(BigInteger amount, String operationNumber, String authorizationCode,
                                               Date transactionDate, final Events.Transaction eventListener){
        // Calls the client directly instead of going through reversal, with the same arguments and
        // so the same effect.
        return EcoA10Client.reversal(amount, operationNumber, authorizationCode, transactionDate, eventListener);
    }

    /**
     * Executes a new preauthorization Transaction request
     * @param amount <BigInteger> of the amount in the minimum currency unit
     * @param eventListener  the callback class that will receive transaction progress event
     * @param extraParameters an hashmap of string parameter keys and string values
     * @return false if an error occurred while routing the request
     */
    public static final boolean preauthorization(BigInteger amount, final Events.Transaction eventListener, HashMap<String, String> extraParameters) {
        return EcoA10Client.preauthorization(amount, eventListener, extraParameters);
    }

    /**
     * Executes a new preauthorization Transaction request
     * @param amount <BigInteger> of the amount in the minimum currency unit
     * @param eventListener  the callback class that will receive transaction progress event
     * @return false if an error occurred while routing the request
     */
    public static final boolean preauthorization(BigInteger amount, final Events.Transaction eventListener) {
        return preauthorization(amount, eventListener, null);
    }

    /**
     * Executes a new preauthorization confirmation Transaction request
     * @param amount <BigInteger> of the amount in the minimum currency unit
     * @param operationNumber string for the original transaction number
     * @param authorizationCode string for the authorization code of the original transaction
     * @param transactionDate date Date & Time of the original transaction
     * @param eventListener  the callback class that will receive transaction progress event
     * @return false if an error occurred while routing the request
     */
    public static final boolean confirmPreauthorization(BigInteger amount, String operationNumber, String authorizationCode, Date transactionDate,
                                                        final Events.Transaction eventListener) {
        // The three preauthorization follow-ups identify the original preauthorization by
        // operation number, authorization code and date, and none of them takes extra parameters.
        return EcoA10Client.preauthorizationConfirmation(amount, operationNumber, authorizationCode, transactionDate, eventListener);
    }

    /**
     * Executes a new preauthorization cancellation Transaction request
     * @param amount <BigInteger> of the amount in the minimum currency unit
     * @param operationNumber string for the original transaction number
     * @param authorizationCode string for the authorization code of the original transaction
     * @param transactionDate date Date & Time of the original transaction
     * @param eventListener  the callback class that will receive transaction progress event
     * @return false if an error occurred while routing the request
     */
    public static final boolean cancelPreauthorization(BigInteger amount, String operationNumber, String authorizationCode, Date transactionDate,
                                               final Events.Transaction eventListener) {
        return EcoA10Client.preauthorizationCancellation(amount, operationNumber, authorizationCode, transactionDate, eventListener);
    }

    /**
     * Executes a new preauthorization substitution Transaction request
     * @param newAmount <BigInteger> of the amount in the minimum currency unit
     * @param operationNumber string for the original transaction number
     * @param authorizationCode string for the authorization code of the original transaction
     * @param transactionDate date Date & Time of the original transaction
     * @param eventListener  the callback class that will receive transaction progress event
     * @return false if an error occurred while routing the request
     */
    public static final boolean substitutePreauthorization(BigInteger newAmount, String operationNumber, String authorizationCode,
                                                       Date transactionDate,
                                                       final Events.Transaction eventListener) {
        // newAmount goes in the place where the other follow-ups pass the original amount. Like
        // every amount here, it is in minor units.
        return EcoA10Client.preauthorizationSubstitution(newAmount, operationNumber, authorizationCode, transactionDate, eventListener);
    }

    /**
     * Executes a new reversal Transaction request to cancel
     * the selected transaction
     * @param amount <BigInteger> of the amount in cents (minor unit)
     * @param operationNumber string for the original transaction number
     * @param authorizationCode string for the authorization code of the original transaction
     * @param transactionDate date Date & Time of the original transaction
     * @param eventListener  the callback class that will receive transaction progress event
     * @return false if an error occurred while routing the request
     */
    public static final boolean reversal(BigInteger amount, String operationNumber, String authorizationCode,
                                         Date transactionDate, final Events.Transaction eventListener) {
        return EcoA10Client.reversal(amount, operationNumber, authorizationCode, transactionDate, eventListener);
    }

    /**
     * This method can be used to return the card holder signature requested
     * by the transaction in progress.
     * @param signatureBitmap image to attach to the transaction
     */
    public static final void returnTransactionRequestedSignature(Bitmap signatureBitmap) {
        EcoA10Client.returnSignature(signatureBitmap);
    }

    /**
     * register the application implementation of the log event handler to receive logged messages
     * from the library, together with their LogLevel value
     * @param listener: application defined log handler
     * @return false just in case of handler registration error.
     */
    public static final boolean addLogEventHandler(Events.Log listener){
        // removeLogEventHandler takes no listener argument, so it clears whatever handler is
        // registered rather than a specific one.
        return EcoA10Client.setLogListener(listener);
    }

    /**
     * remove the registered application implementation of the library's log handler
     */
    public static final void removeLogEventHandler(){
        EcoA10Client.clearLogListener();
    }

    /**
     *
     * @return: the registered interaction Device for the library
     */
    public static final Device getDevice(){
        return EcoA10Client.getDevice();
    }

    /**
     *
     * @return: the registered application context
     */
    public static final Context getContext() { return EcoA10Client.getContext(); }

    /**
     * this method resets the library configuration and its saved parameters
     * @param context: application context
     */
    public static final void resetConfiguration(Context context) {
        EcoA10Client.resetConfiguration(context);
    }

    /**
     * allow adding application specific configuration parameters
     *
     * @param parameter: the parameter key name
     * @param value: the string parameter value
     */
    public static final void setExtraConfiguration(String parameter, String value){
        EcoA10Client.saveParameter(parameter, value);
    }

    /**
     * Retrieve the installed library version.
     * @return string representing the enclosed library version
     */
    public static final String getLibraryVersion(){
        return EcoA10Client.getVersion();
    }

    /**
     * Retrieve library status information
     * @return: Status object
     */
    public static final Status getStatus(){
        return EcoA10Client.getStatus();
    }

    /**
     *  Retrieve library miscellaneous information
     * @return: Information object
     */
    public static final Information getInformation(){
        return EcoA10Client.getInformation();
    }

    /**
     * Retrieve the list of paired Bluetooth devices.
     * @return: Device List
     */
    public static final List<DeviceBluetooth> getBluetoothPairedDevices() {
        return EcoA10Client.getBluetoothDevices();
    }

    /**
     * Retrieve the list of paired Bluetooth devices asynchronously.
     * @param listener: Event Handler
     */
    @Deprecated
    public static final void getBluetoothPairedDevicesAsync(Events.Bluetooth listener) {
        // The listener gets the list through the event dispatcher's pool.
        EcoA10Client.setBluetoothListener(listener);
    }

    /**
     * Creates a new PdfDocument instance for each transaction Receipts
     * Will generate receipts without including the header image
     * @param transactionResult
     * @return: Array of PdfDocuments that contain each transaction receipts pages
     */
    public static final PdfDocument[] generateTransactionTicketsPDF(TransactionResult transactionResult) {
        // No header image is passed here; the overload below takes one. Each returned
        // android.graphics.pdf.PdfDocument should be closed by the caller once it has been written
        // out.
        return EcoA10Client.createPdfReceipts(transactionResult);
    }

    /**
     * Creates a new PdfDocument instance for each transaction Receipts
     * @param transactionResult
     * @param headerLogoBitmap
     * @return: Array of PdfDocuments that contain each transaction receipts pages
     */
    public static final PdfDocument[] generateTransactionTicketsPDF(TransactionResult transactionResult, Bitmap headerLogoBitmap) {
        return EcoA10Client.createPdfReceipts(transactionResult, headerLogoBitmap);
    }

    /**
     * Creates a text version of the transaction receipts
     * @param transactionResult
     * @return: String[]
     * @throws Exception
     */
    public static final String[] generateTransactionTicketsTXT(TransactionResult transactionResult) throws Exception {
        // Exceptions from receipt generation reach the caller unchanged. The PDF variants declare
        // none.
        return EcoA10Client.getReceiptText(transactionResult);
    }

    /**
     * Creates a Bitmap version of the transaction receipts
     * @param transactionResult
     * @return: Bitmap[]
     * @throws Exception
     */
    public static final Bitmap[] generateTransactionTicketsBMP(TransactionResult transactionResult) throws Exception {
        return EcoA10Client.getReceiptImages(transactionResult);
    }

    /**
     * Creates a Bitmap version of the transaction receipts
     * @param transactionResult
     * @param headerLogoBitmap
     * @return: Bitmap[]
     * @throws Exception
     */
    public static final Bitmap[] generateTransactionTicketsBMP(TransactionResult transactionResult, Bitmap headerLogoBitmap) throws Exception {
        return EcoA10Client.getReceiptImages(transactionResult, headerLogoBitmap);
    }

    /**
     * Retrieve the transactions list for the current commerce
     * @param maxDate: maximum date of the transactions to retrieve
     * @return: TransactionsList object
     */
    public static final TransactionsList getCommerceTransactionsList(Date maxDate){
        // false selects the commerce's list and the device variant below passes true. Both forward
        // maxDate as the upper date bound.
        return EcoA10Client.getTransactionsList(maxDate, false);
    }

    /**
     * Retrieve the transactions list as stored by the device
     * @param maxDate: maximum date of the transactions to retrieve
     * @return: TransactionsList object
     */
    public static final TransactionsList getDeviceTransactionsList(Date maxDate){
        return EcoA10Client.getTransactionsList(maxDate, true);
    }
}
