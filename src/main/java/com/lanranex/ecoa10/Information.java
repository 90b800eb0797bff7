package com.lanranex.ecoa10;

/**
 * Library, commerce and device information. Commerce and device fields stay null unless the
 * library is READY or PERFORMING_TRANSACTION.
 */
public class Information {
    public Status status;
    public String environment;
    public String commerceName;
    public String commerceAddress;
    public String commerceNumber;
    public Currency commerceCurrency;
    public String deviceType;
    public String deviceName;
    public String deviceSerialNumber;
    public String deviceManufacturer;
    public String deviceManufacturerName;
    public String deviceModel;
    public String deviceModelName;
    public String deviceSoftwareName;
    public String deviceSoftwareVersion;
}
