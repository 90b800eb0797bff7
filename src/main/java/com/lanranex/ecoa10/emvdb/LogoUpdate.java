package com.lanranex.ecoa10.emvdb;

import com.lanranex.ecoa10.core.Settings;
import com.lanranex.ecoa10.hostsession.FileCollection;
import com.lanranex.ecoa10.hostsession.FileItem;
import com.lanranex.ecoa10.hostsession.FileTransfer;

import java.util.ArrayList;

/**
 * Logos among the parameter files: LOGOPANT*.BMP for the pinpad's screen and LOGOIMPR*.BMP for its
 * printer, sent one per request in file order, screen logos first, each with the commerce name as
 * its text
 */
class LogoUpdate {
    private static final String SCREEN_PREFIX = "LOGOPANT";
    private static final String PRINTER_PREFIX = "LOGOIMPR";

    private final ArrayList<FileItem> screen = new ArrayList<>();
    private final ArrayList<FileItem> printer = new ArrayList<>();
    private int screenIndex = 0;
    private int printerIndex = 0;

    LogoUpdate(FileCollection collection) {
        if (collection.transferType == FileTransfer.TransferType.PARAMETERS) {
            for (int i = 0; i < collection.size(); i++) {
                FileItem file = collection.get(i);
                if (isLogo(file)) {
                    (file.getName().toUpperCase().startsWith(SCREEN_PREFIX) ? screen : printer).add(file);
                }
            }
        }
    }

    static boolean isLogo(FileItem file) {
        String name = file.getName().toUpperCase();
        return name.endsWith(".BMP") && (name.startsWith(SCREEN_PREFIX) || name.startsWith(PRINTER_PREFIX));
    }

    boolean isPending() {
        return isScreen() || isPrinter();
    }

    boolean isScreen() {
        return screenIndex < screen.size();
    }

    boolean isPrinter() {
        return printerIndex < printer.size();
    }

    String getText() {
        return commerceName();
    }

    byte[] getLogo() {
        return screen.get(screenIndex).getContent();
    }

    void advance() {
        screenIndex++;
    }

    String getPrinterText() {
        return commerceName();
    }

    byte[] getPrinterLogo() {
        return printer.get(printerIndex).getContent();
    }

    void advancePrinter() {
        printerIndex++;
    }

    /**
     * The text field of the logo request holds at most 99 characters
     */
    private static String commerceName() {
        String name = Settings.getInstance().getSetting(Settings.SettingKey.COMMERCE_NAME);
        return name.length() > 99 ? name.substring(0, 99) : name;
    }
}
