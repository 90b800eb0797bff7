package com.lanranex.ecoa10.core;

import android.content.Context;

import com.lanranex.ecoa10.hostsession.FileCollection;
import com.lanranex.ecoa10.hostsession.FileItem;
import com.lanranex.ecoa10.hostsession.FileTransfer.TransferType;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

/**
 * Process-wide singleton over a PreferenceStore. The store is null until setEnvironment succeeds
 * and is null again after it fails. In that state every getter and setter throws
 * NullPointerException, which isEnvironmentSet checks for.
 */
public class Settings {

    private static Settings instance = null;
    private final String packageName = "com.lanranex.ecoa10";
    private PreferenceStore preferences = null;

    /**
     * Private singleton constructor
     */
    private Settings() { }

    /**
     * Synchronized singleton instance getter
     * @return Settings instance
     */
    public static synchronized Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }

        return instance;
    }

    /**
     * Checks whether an operating environment has been stored
     *
     * @return true if the environment setting is present
     */
    public static synchronized Boolean isEnvironmentSet() {
        return (instance != null && instance.preferences != null && instance.preferences.get(SettingKey.ENVIRONMENT.name()) != null);
    }

    /**
     * Sets the application's operating environment for the library
     * and loads its defaults when forced or when the stored environment differs
     * @param operatingEnvironment
     * @param forceReset
     * @param context
     */
    public void setEnvironment(final EnvironmentType operatingEnvironment, boolean forceReset, Context context) {

        try {
            // The store name carries the environment, e.g. com.lanranex.ecoa10.TEST, so each
            // environment keeps its settings under a separate name.
            preferences = new PreferenceStore(context, packageName, packageName + "." + operatingEnvironment.name(), true);

            // getSetting returns "" when no environment is stored yet, so a new store always loads
            // its defaults. clear() runs first, so values written earlier by loadParameters are
            // discarded as well.
            if (forceReset || !(getSetting(SettingKey.ENVIRONMENT).equals(operatingEnvironment.name()))) {
                preferences.clear();

                switch (operatingEnvironment) {
                    case DEVELOPMENT:
                        loadDevelopmentDefaults();
                        break;

                    case TEST:
                        loadTestDefaults();
                        break;

                    case REAL:
                        loadRealDefaults();
                        break;
                }
            }
        }
        catch (Exception e) {
            // Any failure, including one while loading defaults, leaves preferences null rather
            // than half-loaded.
            preferences = null;
        }
    }

    /**
     * Sets the application's operating environment for the library, always loading its defaults
     * @param operatingEnvironment
     * @param context
     */
    public void setEnvironment(final EnvironmentType operatingEnvironment, Context context){
        // Always forces the reset, so the stored settings of that environment are wiped and
        // replaced by its defaults.
        setEnvironment(operatingEnvironment, true, context);
    }

    /**
     * Setting getter
     *
     * @param name
     * @return
     */
    public String getSetting(SettingKey name) {
        // toString and name() give the same text here, because SettingKey does not override
        // toString.
        return getSetting(name.toString(), "");
    }

    /**
     * Setting getter sugar
     *
     * @param name
     * @param defaultValue
     * @return
     */
    public String getSetting(SettingKey name, String defaultValue) {

        return getSetting(name.name(), defaultValue);
    }

    /**
     * Setting getter
     *
     * @param name
     * @param defaultValue
     * @return
     */
    public String getSetting(String name, String defaultValue) {

        // A stored empty string counts as present. Only a missing key yields defaultValue. A value
        // set through EcoA10.setExtraConfiguration (kept in ValueCache) overrides the stored one.
        String value = ValueCache.getInstance().get(name, preferences.get(name));

        if (value != null) {
            defaultValue = value;
        }

        return defaultValue;
    }

    /**
     * Setting setter sugar
     *
     * @param name
     * @param value
     */
    public void setSetting(SettingKey name, String value) {
        setSetting(name.name(), value);
    }

    /**
     * Setting setter
     *
     * @param name
     * @param value
     */
    public void setSetting(String name, String value) {
        preferences.put(name, value);
    }


    private void loadDevelopmentDefaults() {
        setSetting(SettingKey.ENVIRONMENT, EnvironmentType.DEVELOPMENT.name());
        // Host IPs are kept under numbered keys such as UPDATE_HOST_IP1 and UPDATE_HOST_IP2. REAL
        // defines three of them; the other environments define two.
        setSetting(SettingKey.UPDATE_HOST_IP.name() + "1", "203.0.113.1");
        setSetting(SettingKey.UPDATE_HOST_IP.name() + "2", "203.0.113.1");
        setSetting(SettingKey.UPDATE_HOST_PORT, "7101");
        setSetting(SettingKey.WEBAPI_URL, "http://dev.payments.example/");

        onDefaultsLoaded();
    }

    private void loadTestDefaults() {
        setSetting(SettingKey.ENVIRONMENT, EnvironmentType.TEST.name());
        setSetting(SettingKey.UPDATE_HOST_IP.name() + "1", "203.0.113.2");
        setSetting(SettingKey.UPDATE_HOST_IP.name() + "2", "203.0.113.2");
        setSetting(SettingKey.UPDATE_HOST_PORT, "7101");
        setSetting(SettingKey.WEBAPI_URL, "https://cert.payments.example/api/");

        onDefaultsLoaded();
    }

    private void loadRealDefaults() {
        setSetting(SettingKey.ENVIRONMENT, EnvironmentType.REAL.name());
        setSetting(SettingKey.UPDATE_HOST_IP.name() + "1", "203.0.113.3");
        setSetting(SettingKey.UPDATE_HOST_IP.name() + "2", "203.0.113.4");
        setSetting(SettingKey.UPDATE_HOST_IP.name() + "3", "203.0.113.5");
        setSetting(SettingKey.UPDATE_HOST_PORT, "7101");
        setSetting(SettingKey.WEBAPI_URL, "https://api.payments.example/");

        onDefaultsLoaded();
    }

    /**
     * Finalizing actions for defaults loading (currently none)
     */
    private void onDefaultsLoaded() { }

    /**
     * Checks the required settings
     * @return true if the device serial number, the commerce number or the first host IP is missing
     */
    public boolean isConfigured(){
        return (getSetting(SettingKey.DEVICE_SERIAL_NUMBER).equals("")
                || getSetting(SettingKey.COMMERCE_NUMBER).equals("")
                || getSetting(SettingKey.DELCO_HOST_IP.name() + "1", "").equals(""));
    }

    /**
     * Loads parameters from the specified file collection
     * reading the "CONFIG.INI" and "EMVPARAM.ECO" files
     *
     * @param parametersFiles file collection of the downloaded files
     */
    public void loadParameters(FileCollection parametersFiles) {
        // Only a PARAMETERS transfer is read. Any other collection is ignored without error.
        if (parametersFiles.transferType == TransferType.PARAMETERS) {

            for (int i = 0; i < parametersFiles.size(); i++) {
                FileItem file = parametersFiles.get(i);

                if (file != null) {
                    // Names are matched case-insensitively, so config.ini also counts. Other files
                    // are skipped.
                    switch (file.getName().toUpperCase()) {
                        case "CONFIG.INI":
                            try {
                                // The INI bytes are decoded as Windows-1252. An exception anywhere
                                // below is swallowed, and the settings already written stay in
                                // place.
                                IniParser ini = new IniParser(new ByteArrayInputStream(file.getContent()), Charset.forName("Windows-1252"));
                                // A missing INI key is stored as the literal default given, so
                                // each of these settings is overwritten on every load.
                                setSetting(SettingKey.COMMERCE_NAME, ini.getValue("COMERCIO", "Nombre", ""));
                                setSetting(SettingKey.COMMERCE_ADDRESS, ini.getValue("COMERCIO", "Direccion", ""));
                                setSetting(SettingKey.COMMERCE_TOWN, ini.getValue("COMERCIO", "Poblacion", ""));
                                setSetting(SettingKey.COMMERCE_PROVINCE, ini.getValue("COMERCIO", "Provincia", ""));
                                setSetting(SettingKey.COMMERCE_NUMBER, ini.getValue("COMERCIO", "NumComercio", ""));
                                setSetting(SettingKey.COMMERCE_ID, ini.getValue("COMERCIO", "NIF", ""));
                                setSetting(SettingKey.COMMERCE_CURRENCY, ini.getValue("COMERCIO", "Moneda", "978"));
                                setSetting(SettingKey.COMMERCE_ACTIVITY, ini.getValue("COMERCIO", "TipoActividad", "CO"));
                                setSetting(SettingKey.PUP_BOX, ini.getValue("COMERCIO", "PUPCajon", "0"));
                                setSetting(SettingKey.PUP_MAGSTRIPE_PIN_ONLINE, ini.getValue("CONFIGURACION", "PINOnline", "0"));
                                setSetting(SettingKey.SERVICE_ECOCARD, ini.getValue("CONFIGURACION", "Ecocard", "0"));
                                setSetting(SettingKey.SERVICE_MOBILE_RECHARGES, ini.getValue("CONFIGURACION", "Recargas", "0"));
                                setSetting(SettingKey.SERVICE_LOYALTY, ini.getValue("CONFIGURACION", "Fideliza", "0"));
                                setSetting(SettingKey.SERVICE_CONSUMER_CREDIT, ini.getValue("CONFIGURACION", "Credito", "0"));
                                setSetting(SettingKey.SERVICE_PREAUTHORIZATION, ini.getValue("CONFIGURACION", "Preautorizacion", "0"));
                                setSetting(SettingKey.SERVICE_VOUCHER, ini.getValue("CONFIGURACION", "Voucher", "0"));

                                String value = "";

                                // Slots 1 to 5 are written only when non-empty, and slots the file
                                // leaves out keep their earlier values.
                                for(int j=1; j <= 5; j++) {
                                    value = ini.getValue("IPHOST", "Dispext_Ip" + String.valueOf(j), "");

                                    if (value != null && value.length() > 0) {
                                        setSetting(SettingKey.DELCO_HOST_IP.name() + String.valueOf(j), value);
                                    }
                                }

                                // Unlike the IPs, the port is always written, so a missing
                                // Dispext_Puerto stores an empty string.
                                setSetting(SettingKey.DELCO_HOST_PORT, ini.getValue("IPHOST", "Dispext_Puerto", ""));

                                // A file listing two update hosts leaves UPDATE_HOST_IP3 from the
                                // REAL defaults in place.
                                for(int j=1; j <= 5; j++) {
                                    value = ini.getValue("TELECARGA", "Dispext_Ip" + String.valueOf(j), "");

                                    if (value != null && value.length() > 0) {
                                        setSetting(SettingKey.UPDATE_HOST_IP.name() + String.valueOf(j), value);
                                    }
                                }

                                // A missing port here replaces the default 7101 with an empty
                                // string.
                                setSetting(SettingKey.UPDATE_HOST_PORT, ini.getValue("TELECARGA", "Dispext_Puerto", ""));
                            }
                            catch (Exception ignored) {
                            }
                            break;
                        case "EMVPARAM.ECO":
                            try {
                                // Decoded with the platform default charset, unlike CONFIG.INI.
                                String content = new String(file.getContent());

                                if (content.length() > 0) {
                                    // split drops trailing empty fields. "a#b#c#d#e#f#g#h" gives 8
                                    // fields and stores type a, capabilities b and version h,
                                    // while "a#b#c#d#e#f#g#" gives 7 fields and nothing is stored.
                                    String[] emvParams = content.split("#");

                                    if (emvParams.length >= 8) {
                                        setSetting(SettingKey.EMV_TERMINAL_TYPE, emvParams[0]);
                                        setSetting(SettingKey.EMV_TERMINAL_CAPABILITIES, emvParams[1]);
                                        setSetting(SettingKey.EMV_APPLICATION_VERSION, emvParams[7]);
                                    }
                                }
                            }
                            catch (Exception ignored) { }
                            break;
                    }
                }
            }
        }
    }


    /**
     * Available setting keys enumeration
     */
    public enum SettingKey {

        /**
         * Application's environment
         */
        ENVIRONMENT,

        /**
         * Device serial number
         */
        DEVICE_SERIAL_NUMBER,

        /**
         * Update host IP address
         */
        UPDATE_HOST_IP,

        /**
         * Update host port number
         */
        UPDATE_HOST_PORT,

        /**
         * Transaction host IP address
         */
        DELCO_HOST_IP,

        /**
         * Transaction host port number
         */
        DELCO_HOST_PORT,

        /**
         * Commerce number
         */
        COMMERCE_NUMBER,

        /**
         * Commerce name
         */
        COMMERCE_NAME,

        /**
         * Commerce address
         */
        COMMERCE_ADDRESS,

        /**
         * Commerce town
         */
        COMMERCE_TOWN,

        /**
         * Commerce province
         */
        COMMERCE_PROVINCE,

        /**
         * Commerce ID (CIF/NIF)
         */
        COMMERCE_ID,

        /**
         * Commerce currency code
         */
        COMMERCE_CURRENCY,

        /**
         * Commerce activity code (default CO)
         */
        COMMERCE_ACTIVITY,

        /**
         * Whether to enable this card service or not (default 0)
         */
        SERVICE_ECOCARD,

        /**
         * Whether to enable Mobile recharges or not (default 0)
         */
        SERVICE_MOBILE_RECHARGES,

        /**
         * Whether to enable Loyalty cards or not (default 0)
         */
        SERVICE_LOYALTY,

        /**
         * Whether to enable Consumer credit or not (default 0)
         */
        SERVICE_CONSUMER_CREDIT,

        /**
         * Whether to enable Preauthorizations or not (default 0)
         */
        SERVICE_PREAUTHORIZATION,

        /**
         * Whether to enable Vouchers or not (default 0)
         */
        SERVICE_VOUCHER,

        /**
         * EMV Terminal Capabilities code
         */
        EMV_TERMINAL_CAPABILITIES,

        /**
         * EMV Terminal Type code
         */
        EMV_TERMINAL_TYPE,

        /**
         * EMV Application Version code
         */
        EMV_APPLICATION_VERSION,

        /**
         * PUP Box option (default 0)
         */
        PUP_BOX,

        /**
         * PUP Magstripe online PIN setting (default 0)
         */
        PUP_MAGSTRIPE_PIN_ONLINE,

        /**
         * The transaction identifier string
         */
        TRANSACTION_IDENTIFIER,

        /**
         * The base web API service url
         */
        WEBAPI_URL,

        /**
         * The web API token
         */
        WEBAPI_TOKEN
    }

}
