/*
 * Maps the two-character vendor and model codes reported by a payment terminal to display names,
 * with a localized fallback for codes it does not know.
 */
package com.lanranex.ecoa10.core;

import com.lanranex.ecoa10.R;

public class DeviceNames {
    /**
     * Read once, when the class is first used, from the context stored by EcoA10Client.initialize.
     * Before initialize, or after terminate, getContext returns null, so this class must first be
     * touched while a context is set.
     */
    public static final String unknownName = EcoA10Client.getContext().getString(R.string.ECOA10_Strings_001);

    public static String vendorName(String vendorCode) {
        switch (vendorCode) {
            case "01":
                return "Ingenico";
            case "03":
                return "Verifone";
            case "92":
                return "Spire";
            default:
                return unknownName;
        }
    }

    /**
     * There are no breaks, so an unmatched model falls through to the next vendor's cases. For
     * example, vendor "92" with model "07" returns "P400". Vendor "01" with model "90" reaches no
     * match and returns unknownName. A null code throws from the String switch.
     */
    public static String modelName(String vendorCode, String modelCode) {
        // si el modelo no coincide, se sigue comprobando con los modelos del siguiente fabricante
        switch (vendorCode) {
            case "92":
                switch (modelCode) {
                    case "90":
                        return "SPu90";
                    case "20":
                        return "SPm20";
                }
            case "01":
                switch (modelCode) {
                    case "46":
                        return "iPP320";
                    case "56":
                        return "iCMP";
                }
            case "03":
                switch (modelCode) {
                    case "68":
                        return "X990";
                    case "79":
                        return "e285";
                    case "07":
                        return "P400";
                }
        }
        return unknownName;
    }

}
