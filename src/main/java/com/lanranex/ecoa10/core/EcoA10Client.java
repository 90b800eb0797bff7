package com.lanranex.ecoa10.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfDocument;

import com.lanranex.ecoa10.Currency;
import com.lanranex.ecoa10.Device;
import com.lanranex.ecoa10.DeviceBluetooth;
import com.lanranex.ecoa10.Environment;
import com.lanranex.ecoa10.Events;
import com.lanranex.ecoa10.ExtraParameters;
import com.lanranex.ecoa10.Information;
import com.lanranex.ecoa10.LogLevel;
import com.lanranex.ecoa10.Status;
import com.lanranex.ecoa10.TransactionResult;
import com.lanranex.ecoa10.TransactionType;
import com.lanranex.ecoa10.TransactionsList;
import com.lanranex.ecoa10.webapi.WebApi;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Interfaz principal del SDK con la que se debe interaccionar
 */
public final class EcoA10Client {
    /**
     * All state here is static, so there is one device and one session per process. Status goes
     * UNINITIALIZED, INITIALIZING, READY, PERFORMING_TRANSACTION and back to READY. It returns to
     * UNINITIALIZED on terminate or on a failed initialization.
     */
    private static Device device;
    private static PaymentSystem session;
    private static Context context;
    private static Status status = Status.UNINITIALIZED;
    /**
     * Read by initialize and resetConfiguration. setEnvironment may change it only while
     * UNINITIALIZED.
     */
    private static EnvironmentType environment = EnvironmentType.REAL;

    //region Initialization

    //region Methods
    /**
     * Metodo con el que hay que inicializar la librería antes de proceder con cualquier transacción
     *
     * @param device   el dispositivo con el que se realizarán las transacciones
     * @param context  el contexto de la aplicación
     * @param callback una interfaz para recibir notificaciones en tiempo de ejecución
     * @return indica si la operación ha concluído correctamente
     */
    public static boolean initialize(Device device, Context context, Events.Initialization callback, HashMap<String, String> parameters) {

        // iniciamos el sistema de log de desarrollo si la aplicacion esta en depuracion
        if (DebugConfig.isDebugEnabled()) {
            // This only raises verbosity in debug builds. Nothing here lowers it in other builds.
            Log2.setLevel(LogLevel.Verbose);
        }

        // Si ya estuviera inicializado el sistema, no lo debe volvera a inicializar
        if (status != Status.UNINITIALIZED) {
            // Any state other than UNINITIALIZED rejects the call, including INITIALIZING. A
            // failed initialization puts status back to UNINITIALIZED, so the call can then be
            // retried.
            Log2.log(LogLevel.Error, "EcoA10 already initialized");
            return false;
        }

        if (device == null) {
            Log2.log(LogLevel.Error, "Unable to initialize with a null device.");
            return false;
        }

        EcoA10Client.device = device;

        if (context == null) {
            Log2.log(LogLevel.Error, "Unable to initialize with a null context.");
            return false;
        }

        EcoA10Client.context = context;

        if (callback == null) {
            Log2.log(LogLevel.Error, "Please, provide a correct event listener");
            return false;
        }

        // registra el listener de inicialización en el dispatcher de eventos
        EventDispatcher.getInstance().setInitializationListener(callback);

        // carga la configuracion del entorno con el Default del environment
        Settings.getInstance().setEnvironment(environment, false, context);

        // The environment settings must be loaded before the session is created. Without them,
        // initialization stops here and status stays UNINITIALIZED.
        if (!Settings.isEnvironmentSet()) {
            Log2.log(LogLevel.Error, "Cannot initialize without configuration.");
            return false;
        }

        HashMap<String, String> internalParams = new HashMap<>();

        // coge los parametros que vienen para inicialización y los mete los parametros de inicialización
        if (parameters != null) {
            // Copied into a new map, so later changes to the caller's map do not reach the
            // session.
            internalParams.putAll(parameters);
        }

        Log2.log(LogLevel.Info, "Initializing on " + environment.name() + " environment");

        // Set before session.initialize, so an initialize call made in the meantime is rejected.
        // Status becomes READY only through initializationComplete.
        status = Status.INITIALIZING;
        session = PaymentSystem.create(device);

        // inicializa el Payment System pasando parametros adicionales si los hubiera
        session.initialize(internalParams);

        // true means initialization was started, not that it finished. The outcome arrives through
        // the Initialization callback.
        return true;
    }

    /**
     * En el caso en que ya no se vayan a seguir realizando transacciones, terminará la librería
     *
     * @return un boolean indicando que el proceso ha sido ejecutado correctamente
     */
    public static boolean terminate() {
        // Estado Inicializado, por tanto se puede hacer terminate y pasar a Uninitialized
        if (status == Status.READY) {
            // Reached only from READY, so no initialization or transaction is in progress while
            // the session is torn down.
            context = null;
            device = null;
            session.terminate();
            session = null;
            status = Status.UNINITIALIZED;
            return true;
        }

        // Si estaba ya a Uninitialized no se hace nada
        if (status == Status.UNINITIALIZED) {
            // Calling terminate twice is harmless.
            return true;
        }

        // En cualquier otro estado que no sea Ready o Uninitialized devuelve false
        Log2.log(LogLevel.Error, "Unable to terminate. Performing another transaction.");
        // Also returned while INITIALIZING.
        return false;
    }
    //endregion

    //region CheckMethods
    private static boolean isReady() {
        // Covers never initialized, terminated, and a failed initialization, since session is only
        // set by initialize.
        if (!(status != Status.UNINITIALIZED && session != null)) {
            Log2.log(LogLevel.Error, "Library not ready, please initialize it.");
            return false;
        }

        if (status == Status.PERFORMING_TRANSACTION) {
            Log2.log(LogLevel.Error, "Library unavailable, performing another transaction.");
            return false;
        }

        // Catches INITIALIZING, which is neither UNINITIALIZED nor PERFORMING_TRANSACTION.
        if (status != Status.READY) {
            Log2.log(LogLevel.Error, "Device is not available yet.");
            return false;
        }

        // Checked last, once the status already allows a transaction.
        if (!device.isOperative()) {
            Log2.log(LogLevel.Error, "Device is not operative.");
            return false;
        }

        return true;
    }

    /**
     * Verifica que la libreria del SDK esté inicializado y que se puedan usar los argumentos de la transacción
     *
     * @param amount   un BigInteger con el importe de la transacción
     * @param callback interfaz para recibir notificaciones en tiempo de ejecución
     * @return el valor booleano calculado
     */
    private static boolean checkTransactionArgs(BigInteger amount, Events.Transaction callback) {
        // Se verifica que el sistema esté inicializado y con ese método comprueba todo el status
        if (!isReady()) {
            return false;
        }

        // Si el Amount es incorrecto retorna False
        if (amount == null || amount.intValue() <= 0) {
            Log2.log(LogLevel.Error, "Incorrect amount.");
            return false;
        }

        // Si el listener no se ha inicializado devuelve False
        if (callback == null) {
            Log2.log(LogLevel.Error, "Incorrect event listener.");
            return false;
        }

        return true;
    }

    /**
     * Verifica que la transacción se encuentra en condiciones de ser soportada realizando comprobaciones básicas
     *
     * @param amount            un BigInteger con el importe de la transacción
     * @param callback          interfaz para recibir notificaciones en tiempo de ejecución
     * @param operationNumberEcoPay un String que contiene el número de operación de la transacción (4 dígitos numéricos)
     * @param authorizationCode un String que contiene el código de autorización de la transacción (de 2 a 6 caracteres alfanuméricos)
     * @param operationDate     la fecha de la transacción
     * @return el valor booleano calculado
     */
    private static boolean checkOperationArgs(BigInteger amount, Events.Transaction callback,
                                             String operationNumberEcoPay, String authorizationCode,
                                             Date operationDate) {
        // Readiness, amount and listener are checked before the strings are looked at.
        if (!checkTransactionArgs(amount, callback))
            return false;

        // Exactly four digits, e.g. "0042" passes while "42" and "00042" fail.
        if (!operationNumberEcoPay.matches("^[0-9]{4,4}$")) {
            Log2.log(LogLevel.Error, "Incorrect operation number.");
            return false;
        }
        // Two to six ASCII letters or digits, e.g. "AB12" passes; a code with a space or with
        // seven characters fails.
        if (!authorizationCode.matches("^[0-9A-Za-z]{2,6}$")) {
            Log2.log(LogLevel.Error, "Incorrect authorization code.");
            return false;
        }

        return true;
    }
    //endregion

    // endregion

    //region transactions

    //region Methods
    /**
     * Realiza una petición de venta
     *
     * @param amount     un BigInteger con el importe de la transacción
     * @param callback interfaz para recibir notificaciones en tiempo de ejecución
     * @return un bolean que indica si se ha iniciado la transacción correctamente
     */
    public static boolean sale(BigInteger amount, Events.Transaction callback, HashMap<String, String> optionalParameters) {
        // comprueba i está ready y si los datos dados de la transaccion son correctos
        if (!checkTransactionArgs(amount, callback))
            return false;

        // guarda el listener de las transacciones
        EventDispatcher.getInstance().setTransactionListener(callback);

        // crea el diccionario con los argumentos de la transacción
        HashMap<String, String> arguments = new HashMap<String, String>();

        // Optional parameters go in first, so the fixed keys written after them always win. A
        // caller cannot override the type or the amount.
        if (optionalParameters != null) {
            // mete los parametros opcionales que le vienen de fuera al diccionario
            arguments.putAll(optionalParameters);
        }

        // pone el tipo de transaccion y el importe al diccionario
        arguments.put(TransactionField.TRANSACTION_TYPE.getKey(), TransactionType.SALE.name());
        // The amount travels as its decimal string, e.g. 1250 becomes "1250"; no scaling is
        // applied here.
        arguments.put(TransactionField.AMOUNT.getKey(), amount.toString());

        Log2.log(LogLevel.Info, "Sale with amount of " + amount.toString());

        // - Poner estado a Realizando Transaccion en el EcoA10
        status = Status.PERFORMING_TRANSACTION;

        // - ejecutar la transaccion Sale en el PAyment System con los datos
        session.executeTransaction(arguments);

        // true means the request was handed to the session. The result comes back through the
        // Transaction listener, and status returns to READY through transactionComplete or
        // transactionFailed.
        return true;
    }

    /**
     * Realiza una petición de reembolso
     *
     * @param amount            un BigInteger con el importe de la transacción
     * @param operationNumberEcoPay un String con el número de operación de la transacción que se quiere reembolsar
     * @param authorizationCode un String con el código de autorización de la transacción que se quiere reembolsar
     * @param operationDate     la fecha de la transacción original
     * @param callback          listener para las notificaciones en tiempo de ejecución
     * @return un booleano que indica si se ha iniciado la transacción correctamente
     */
    public static boolean refund(BigInteger amount, String operationNumberEcoPay, String authorizationCode,
                                 Date operationDate, Events.Transaction callback, HashMap<String, String> optionalParameters) {
        // comprueba que sea todo correcto en la inicializacion y está a Ready y los args correctos
        if (!checkOperationArgs(amount, callback, operationNumberEcoPay, authorizationCode, operationDate))
            return false;

        // guarda como listener para el dispatcher de transacciones el callback suministrado
        EventDispatcher.getInstance().setTransactionListener(callback);

        // crea el diccionario de argumentos de la transacción
        HashMap<String, String> arguments = new HashMap<String, String>();

        // Same order as sale: the fixed keys below overwrite any optional entry that uses the same
        // key.
        if (optionalParameters != null) {
            // mete los parametros opcionales que le venian de fuera
            arguments.putAll(optionalParameters);
        }

        // mete al diccionario: tipo de la transaccion, amount, operationNumberEcoPay, autorizathionCode y la fecha de operacion
        arguments.put(TransactionField.TRANSACTION_TYPE.getKey(), TransactionType.REFUND.name());
        arguments.put(TransactionField.AMOUNT.getKey(), amount.toString());
        arguments.put(TransactionField.OPERATION_NUMBER.getKey(), operationNumberEcoPay);
        arguments.put(TransactionField.AUTHORIZATION_CODE.getKey(), authorizationCode);
        // The date is sent as ddMMyy: two-digit day, month and year with no separators, six
        // characters in all. It is formatted in the device's default time zone.
        arguments.put(TransactionField.TRANSACTION_DATE.getKey(), new SimpleDateFormat("ddMMyy").format(operationDate));

        Log2.log(LogLevel.Info, "Refund with amount of " + amount.toString());

        // Pone el estatus del EcoA10 a Realizando Transaccion
        status = Status.PERFORMING_TRANSACTION;

        // Ejecuta la transaccion con el PaymentSystem con los argumentos dados
        session.executeTransaction(arguments);

        return true;
    }

    /**
     * Realiza una petición de nota de crédito
     *
     * @param amount        un BigInteger con el importe de la transacción
     * @param callback      listener para las notificaciones en tiempo real
     * @param optionalParameters set de parametros opcionales
     * @return un booleano indicando si se ha lanzado la transaccion o no se ha podido
     */
    public static boolean creditNote(BigInteger amount, Events.Transaction callback,
                                     HashMap<String, String> optionalParameters) {
        // comprueba si esta en ready i si los datos de la transaccion dado es correcto
        if (!checkTransactionArgs(amount, callback))
            return false;

        // registra el listener de transacciones
        EventDispatcher.getInstance().setTransactionListener(callback);

        // crea el diccionario de parametros de la transacción
        HashMap<String, String> parameters = new HashMap<String, String>();

        if (optionalParameters != null) {
            // mete los argumentos opcionales al diccionario
            parameters.putAll(optionalParameters);
        }

        // mete al diccionario: tipo de la transaccion, RefundType STANDARD, amount, operationNumberEcoPay = 0000, autorizationCode = AABONO y la fecha actual
        parameters.put(TransactionField.TRANSACTION_TYPE.getKey(), TransactionType.REFUND.name());
        // Keyed by an ExtraParameters value rather than a TransactionField key. It overrides any
        // refund type the caller passed.
        parameters.put(ExtraParameters.REFUND_TYPE.getValue(), ExtraParameters.RefundType.STANDARD.getValue());
        parameters.put(TransactionField.AMOUNT.getKey(), amount.toString());
        // A credit note is a refund with no original operation. The fixed placeholders "0000" and
        // "AABONO" fill these fields and have the four-digit and two-to-six-character shape that
        // refund requires.
        parameters.put(TransactionField.OPERATION_NUMBER.getKey(), "0000");
        parameters.put(TransactionField.AUTHORIZATION_CODE.getKey(), "AABONO");
        // Dated with the current time at the moment of sending, so no original date is needed.
        parameters.put(TransactionField.TRANSACTION_DATE.getKey(), new SimpleDateFormat("ddMMyy").format(new Date()));

        Log2.log(LogLevel.Info, "Credit note with amount of " + amount.toString());

        // pone el status del EcoA10 como realizando transaccion
        status = Status.PERFORMING_TRANSACTION;

        // ejecuta con el PaymentSystem la transaccion con los argumentos
        session.executeTransaction(parameters);

        return true;
    }

    /**
     * Inicia una petición de preautorización
     *
     * @param amount            un BigInteger con el importe de la transacción
     * @param transactionHandler      listener a llamar
     * @param optionalParameters set de parametros opcionales
     * @return un booleano indicando si se ha ejecutado la transaccion o no se ha podido
     */
    public static boolean preauthorization(BigInteger amount, Events.Transaction transactionHandler,
                                           HashMap<String, String> optionalParameters) {
        // comprueba que los datos pasados son correctos
        if (!checkTransactionArgs(amount, transactionHandler))
            return false;

        // registra el listener de transacciones
        EventDispatcher.getInstance().setTransactionListener(transactionHandler);

        // crea el diccionario de argumentos (parametros) de la transacción
        HashMap<String, String> parameters = new HashMap<String, String>();

        if (optionalParameters != null) {
            // mete los parametros opcionales que vienen de fuera al diccionario
            parameters.putAll(optionalParameters);
        }

        // mete al diccionario: tipo de la transaccion, amount
        parameters.put(TransactionField.TRANSACTION_TYPE.getKey(), TransactionType.PREAUTHORIZATION.name());
        parameters.put(TransactionField.AMOUNT.getKey(), amount.toString());

        Log2.log(LogLevel.Info, "Preauthorization with amount of " + amount.toString());

        // Pone el Status del EcoA10 a Performing Transaction
        status = Status.PERFORMING_TRANSACTION;

        // Ejecuta en el PaymentSystem la transaccion con los argumentos (parametros)
        session.executeTransaction(parameters);

        return true;
    }

    /**
     * Inicia la petición de confirmación de preautorización
     */
    public static boolean preauthorizationConfirmation(
            BigInteger amount,
            String operationNumber,
            String authorizationCode,
            Date operationDate,
            Events.Transaction callback
    ) {
        // Confirmation, cancellation and substitution take no optional parameters, so the map
        // holds only the fields set below.
        if (!checkOperationArgs(amount, callback, operationNumber, authorizationCode, operationDate))
            return false;

        EventDispatcher.getInstance().setTransactionListener(callback);
        HashMap<String, String> arguments = new HashMap<String, String>();
        arguments.put(TransactionField.TRANSACTION_TYPE.getKey(), TransactionType.PREAUTHORIZATION_CONFIRMATION.name());
        arguments.put(TransactionField.AMOUNT.getKey(), amount.toString());
        arguments.put(TransactionField.OPERATION_NUMBER.getKey(), operationNumber);
        arguments.put(TransactionField.AUTHORIZATION_CODE.getKey(), authorizationCode);
        arguments.put(TransactionField.TRANSACTION_DATE.getKey(), new SimpleDateFormat("ddMMyy").format(operationDate));

        Log2.log(LogLevel.Info, "Preauthorization confirm with amount of " + amount.toString());

        status = Status.PERFORMING_TRANSACTION;
        session.executeTransaction(arguments);
        return true;
    }


    /**
     * Inicia una petición de cancelación de preautorización
     */
    public static boolean preauthorizationCancellation(
            BigInteger amount,
            String operationNumber,
            String authorizationCode,
            Date operationDate,
            Events.Transaction callback
    ) {
        // Same checks and fields as the confirmation; only the transaction type differs.
        if (!checkOperationArgs(amount, callback, operationNumber, authorizationCode, operationDate))
            return false;

        EventDispatcher.getInstance().setTransactionListener(callback);
        HashMap<String, String> arguments = new HashMap<String, String>();
        arguments.put(TransactionField.TRANSACTION_TYPE.getKey(), TransactionType.PREAUTHORIZATION_CANCELLATION.name());
        arguments.put(TransactionField.AMOUNT.getKey(), amount.toString());
        arguments.put(TransactionField.OPERATION_NUMBER.getKey(), operationNumber);
        arguments.put(TransactionField.AUTHORIZATION_CODE.getKey(), authorizationCode);
        arguments.put(TransactionField.TRANSACTION_DATE.getKey(), new SimpleDateFormat("ddMMyy").format(operationDate));

        Log2.log(LogLevel.Info, "Preauthorization cancellation with amount of " + amount.toString());

        status = Status.PERFORMING_TRANSACTION;
        session.executeTransaction(arguments);
        return true;
    }

    /**
     * Inicia una petión de sustitución de preautorización
     */
    public static boolean preauthorizationSubstitution(
            BigInteger amount,
            String operationNumber,
            String authorizationCode,
            Date operationDate,
            Events.Transaction callback
    ) {
        // Same checks and fields as the confirmation; only the transaction type differs.
        if (!checkOperationArgs(amount, callback, operationNumber, authorizationCode, operationDate))
            return false;

        EventDispatcher.getInstance().setTransactionListener(callback);
        HashMap<String, String> arguments = new HashMap<String, String>();
        arguments.put(TransactionField.TRANSACTION_TYPE.getKey(), TransactionType.PREAUTHORIZATION_SUBSTITUTION.name());
        arguments.put(TransactionField.AMOUNT.getKey(), amount.toString());
        arguments.put(TransactionField.OPERATION_NUMBER.getKey(), operationNumber);
        arguments.put(TransactionField.AUTHORIZATION_CODE.getKey(), authorizationCode);
        arguments.put(TransactionField.TRANSACTION_DATE.getKey(), new SimpleDateFormat("ddMMyy").format(operationDate));

        Log2.log(LogLevel.Info, "Preauthorization substitution with amount of " + amount.toString());

        status = Status.PERFORMING_TRANSACTION;
        session.executeTransaction(arguments);
        return true;
    }

    /**
     * Inicia una petición de cancelación de venta
     *
     * @param amount            un BigInteger con el importe de la transacción
     * @param operationNumberEcoPay un String que contiene el número de operación de la transacción (4 dígitos numéricos)
     * @param authorizationCode un String que contiene el código de autorización de la transacción (de 2 a 6 caracteres alfanuméricos)
     * @param operationDate     la fecha de la transacción
     * @param callback          listener para las notificaciones en tiempo real
     * @return un booleano indicando si se ha ejecutado correctamente o no la transaccion
     */
    public static boolean reversal(BigInteger amount, String operationNumberEcoPay, String authorizationCode,
                                   Date operationDate, Events.Transaction callback) {
        // comprueba que todo este bien
        if (!checkOperationArgs(amount, callback, operationNumberEcoPay, authorizationCode, operationDate))
            return false;

        // crea como inicializacion del listener de transaccioes el mismo que le viene de llamada (recibidor de las transacciones)
        EventDispatcher.getInstance().setTransactionListener(callback);

        // crea el diccionario de parametros de la transacción
        HashMap<String, String> arguments = new HashMap<String, String>();

        // mete al diccionario: el tipo de transaccion, el amount, el operationNumberEcoPay, el autorizationCode y el transactionDate
        arguments.put(TransactionField.TRANSACTION_TYPE.getKey(), TransactionType.REVERSAL.name());
        // Unlike refund, no optional parameters are merged.
        arguments.put(TransactionField.AMOUNT.getKey(), amount.toString());
        arguments.put(TransactionField.OPERATION_NUMBER.getKey(), operationNumberEcoPay);
        arguments.put(TransactionField.AUTHORIZATION_CODE.getKey(), authorizationCode);
        arguments.put(TransactionField.TRANSACTION_DATE.getKey(), new SimpleDateFormat("ddMMyy").format(operationDate));

        Log2.log(LogLevel.Info,
                String.format("Reversal of %s/%s/%s with amount of %s", operationNumberEcoPay, authorizationCode, new SimpleDateFormat("ddMMyy").format(operationDate), amount.toString()
                ));

        // - Estado a Realizando Transaccion
        status = Status.PERFORMING_TRANSACTION;

        // - Ejecuta la transacción de invertir en el PaymentSystem
        session.executeTransaction(arguments);

        return true;
    }

    // endregion

    //region Getters
    public static Device getDevice() {
        // Null before initialize and after terminate.
        return device;
    }

    public static Context getContext() {
        // DeviceNames reads this when it is first loaded. It is null before initialize and after
        // terminate.
        return context;
    }

    // endregion

    // endregion

    //region Environment

    //region Setter
    /**
     * Configura el environment (entorno al que conectará el dispositivo)
     * Solo se puede llamar antes de inicializar la librería
     *
     * @param environment el entorno al que conectará el dispositivo
     * @return indica si la operación ha concluído correctamente
     */
    public static boolean setEnvironment(String environment) {

        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
        // null. Both end in the catch and return false.
        try {
            Log2.log(LogLevel.Info, "Setting environment to " + environment);

            // Si este metodo se llama despues de inicializar el sistema, debe devolver un False
            if (status != Status.UNINITIALIZED) {
                Log2.log(LogLevel.Error, "Can't set environment when EcoA10 is already initialized");
                return false;
            }

            // Setea el environment y devuelve un boolean con True
            EcoA10Client.environment = EnvironmentType.valueOf(environment);
            return true;
        }
        // si no se puede inicializar con el environment porque no existe en el enum
        catch (Exception e) {
            // devuelve un false
            Log2.log(LogLevel.Error, "Can't set specified environment");
            return false;
        }
    }

    /**
     * Configura el environment (entorno al que conectará el dispositivo)
     * Solo se puede llamar antes de inicializar la librería
     *
     * @param environment el entorno al que conectará el dispositivo
     * @return indica si la operación ha concluído correctamente
     */
    public static boolean setEnvironment(Environment environment) {
        // llama al otro metodo con el nombre del name del enum de Environment
        return setEnvironment(environment.name());
    }
    
    /**
     * Reloads the settings for the environment currently stored. Unlike setEnvironment, there is
     * no status check here, so this runs in any state.
     */
    public static void resetConfiguration(Context context) {
        Settings.getInstance().setEnvironment(environment, context);
        Log2.log(LogLevel.Info, "Configuration reseted to default");
    }
    // endregion

    // endregion

    //region Callbacks del EcoA10

    //region Initialization Callbacks
    /**
     * Este método se debe llamar cuando la inicialización del dispositivo sea correcta y no haya ningún
     * error que impeda el uso de la librería
     */
    public static void initializationComplete() {
        // Called by the dispatcher before it tells the app, not from the thread that called initialize.
        Log2.log(LogLevel.Info, "Initialization complete");

        // Se podrá usar el EcoA10 y estará a Ready
        status = Status.READY;
    }

    /**
     * Este método se debe llamar cuando haya un error en la inicialización
     *
     * @param error un Error con el código de error
     */
    public static void initializationFailed(com.lanranex.ecoa10.Error error) {
        Log2.log(LogLevel.Info, "Initialization error (" + error.getCode() + ")");

        // Estará uninitialized porque ha habido un fallo y por tanto no podrá ser usado
        status = Status.UNINITIALIZED;
    }

    // endregion

    //region Transactions Callbacks
    /**
     * Este método se debe llamar cuando la transaccion haya terminado, aceptada o denegada
     *
     * @param transactionResult el objeto TransactionResult con la información de la transacción
     */
    public static void transactionComplete(TransactionResult transactionResult) {
        // A result other than DENIED or ACCEPTED is not logged but still ends the transaction.
        switch (transactionResult.result) {
            case DENIED:
                Log2.log(LogLevel.Info, "Transaction complete (DENIED - " + transactionResult.deniedCode + ")");
                break;
            case ACCEPTED:
                Log2.log(LogLevel.Info, "Transaction complete (ACCEPTED)");
                break;
            default:
                break;
        }

        // Back to READY whatever the result, so the next transaction can start.
        status = Status.READY;
    }

    /**
     * Este método se debe llamar cuando exista algún error en la transacción
     *
     * @param error un Error con el código de error
     */
    public static void transactionFailed(com.lanranex.ecoa10.Error error) {
        Log2.log(LogLevel.Info, "Transaction error (" + error.getCode() + ")");

        // An error frees the library for the next transaction instead of uninitializing it.
        status = Status.READY;
    }
    // endregion

    //endregion

    //region Information

    public static Status getStatus() {
        return status;
    }

    /**
     * Commerce and device fields are filled only while READY or PERFORMING_TRANSACTION. In other
     * states they keep the defaults of Information.
     */
    public static Information getInformation() {
        Information info = new Information();
        info.status = status;
        info.environment = environment.name();

        if (status == Status.READY || status == Status.PERFORMING_TRANSACTION) {
            info.commerceName = Settings.getInstance().getSetting(Settings.SettingKey.COMMERCE_NAME);
            info.commerceAddress = Settings.getInstance().getSetting(Settings.SettingKey.COMMERCE_ADDRESS);
            info.commerceNumber = Settings.getInstance().getSetting(Settings.SettingKey.COMMERCE_NUMBER);
            // Moneda del comercio, por defecto 978
            info.commerceCurrency = Currency.getCurrency(Integer.parseInt(Settings
                    .getInstance()
                    .getSetting(Settings.SettingKey.COMMERCE_CURRENCY, "978")));

            info.deviceType = getDevice().getType();
            info.deviceName = getDevice().getName();
            info.deviceSerialNumber = getDevice().getSerialNumber();
            info.deviceManufacturer = getDevice().getManufacturer();
            info.deviceManufacturerName = getDevice().getManufacturerName();
            info.deviceModel = getDevice().getModel();
            info.deviceModelName = getDevice().getModelName();
            info.deviceSoftwareName = getDevice().getSoftwareName();
            info.deviceSoftwareVersion = getDevice().getSoftwareVersion();
        }

        return info;
    }

    public static void saveParameter(String key, String value) {
        // Stored whatever the status, even before initialize.
        ValueCache.getInstance().put(key, value);
    }

    public final static void returnSignature(Bitmap image) {
        // Images are forwarded only during a transaction; at any other time the call does nothing.
        if (status == Status.PERFORMING_TRANSACTION) {
            session.returnSignature(image);
        }
    }

    public final static boolean setLogListener(Events.Log callback) {
        // Returns false and keeps the current listener when callback is null.
        return EventDispatcher.getInstance().setLogListener(callback);
    }

    public final static void clearLogListener() {
        EventDispatcher.getInstance().clearLogListener();
    }

    public final static String getVersion() {
        return "1.26";
    }

    public final static List<DeviceBluetooth> getBluetoothDevices() {
        return BluetoothManager.getPairedDevices();
    }

    @Deprecated
    public final static void setBluetoothListener(Events.Bluetooth callback) {
        // BluetoothManager registers it as EventDispatcher's Bluetooth listener and sends the list.
        BluetoothManager.setListener(callback);
    }

    public final static PdfDocument[] createPdfReceipts(TransactionResult transactionResult) {
        return TicketBuilder.createPdfTickets(transactionResult);
    }

    public final static PdfDocument[] createPdfReceipts(TransactionResult transactionResult, Bitmap headerLogoBitmap) {
        return TicketBuilder.createPdfTicketsWithLogo(transactionResult, headerLogoBitmap);
    }

    public final static String[] getReceiptText(TransactionResult transactionResult) throws Exception {
        return TicketBuilder.createTextTickets(transactionResult);
    }

    public final static Bitmap[] getReceiptImages(TransactionResult transactionResult) throws Exception {
        return TicketBuilder.createBitmapTickets(transactionResult);
    }

    public final static Bitmap[] getReceiptImages(TransactionResult transactionResult, Bitmap headerLogoBitmap) throws Exception {
        return TicketBuilder.createBitmapTicketsWithLogo(transactionResult, headerLogoBitmap);
    }

    public final static TransactionsList getTransactionsList(Date day, boolean onlyDeviceTransactions) {
        // Returns null, not an empty list, when the library is not ready, and that includes during
        // a transaction.
        if (!isReady())
            return null;

        String deviceId = null;

        if (onlyDeviceTransactions)
            deviceId = getDevice().getSerialNumber();

        return WebApi.fetchTransactions(day, deviceId);
    }

    //endregion
}
