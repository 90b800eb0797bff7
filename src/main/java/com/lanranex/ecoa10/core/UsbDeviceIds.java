/*
 * Names the supported USB pinpads from their vendor and product ids. A table keyed on both ids
 * together gives known model names. Any other pair falls back to the vendor's name, or "USB" for
 * an unknown vendor, followed by the product id.
 */
package com.lanranex.ecoa10.core;

import com.lanranex.ecoa10.packedkeys.PackedKeys;

import java.util.HashMap;

/**
 * USB vendor and product ids of the supported pinpads. Models not listed are named by vendor and
 * product id.
 */
public class UsbDeviceIds {
    public static final int VENDOR_INGENICO = 0x0B00;
    public static final int VENDOR_VERIFONE = 0x11CA;

    private static final HashMap<Long, String> NAMES = new HashMap<>();

    static {
        NAMES.put(PackedKeys.pack(VENDOR_INGENICO, 0x0060), "iPP320");
        NAMES.put(PackedKeys.pack(VENDOR_INGENICO, 0x0061), "iCMP");
        NAMES.put(PackedKeys.pack(VENDOR_VERIFONE, 0x0219), "P400");
    }

    public static boolean isVendorSupported(int vendorId) {
        return vendorId == VENDOR_INGENICO || vendorId == VENDOR_VERIFONE;
    }

    public static String getName(int vendorId, int productId) {
        String name = NAMES.get(PackedKeys.pack(vendorId, productId));

        if (name == null) {
            String vendor = vendorId == VENDOR_INGENICO ? "Ingenico" : vendorId == VENDOR_VERIFONE ? "Verifone" : "USB";
            // The product id is written as four upper-case hex digits, so vendor 0x11CA with
            // product 0x021A gives "Verifone 021A".
            name = String.format("%s %04X", vendor, productId);
        }
        return name;
    }
}
