/*
 * Plain JSON body for device registration. The field names are the JSON keys, so renaming a field
 * changes the wire format. Every value is a string, the timestamp included, and a field left unset
 * stays null.
 */
package com.lanranex.ecoa10.webapi;

/**
 * Body of POST device/register, JSON: {"serialNumber", "commerceNumber", "libraryName", "libraryVersion",
 * "manufacturer", "model", "softwareName", "softwareVersion", "timestamp" (unix seconds), "signature"}, all strings.
 */
class RegistrationRequest {
    private String serialNumber;
    private String commerceNumber;
    private String libraryName;
    private String libraryVersion;
    private String manufacturer;
    private String model;
    private String softwareName;
    private String softwareVersion;
    /**
     * Unix seconds written as a decimal string, not as a JSON number.
     */
    private String timestamp;
    /**
     * Has a setter but no getter, so only serialization reads it.
     */
    private String signature;

    String getSerialNumber() { return serialNumber; }
    void setSerialNumber(String value) { serialNumber = value; }
    String getCommerceNumber() { return commerceNumber; }
    void setCommerceNumber(String value) { commerceNumber = value; }
    String getLibraryName() { return libraryName; }
    void setLibraryName(String value) { libraryName = value; }
    String getLibraryVersion() { return libraryVersion; }
    void setLibraryVersion(String value) { libraryVersion = value; }
    String getManufacturer() { return manufacturer; }
    void setManufacturer(String value) { manufacturer = value; }
    String getModel() { return model; }
    void setModel(String value) { model = value; }
    String getSoftwareName() { return softwareName; }
    void setSoftwareName(String value) { softwareName = value; }
    String getSoftwareVersion() { return softwareVersion; }
    void setSoftwareVersion(String value) { softwareVersion = value; }
    String getTimestamp() { return timestamp; }
    void setTimestamp(String value) { timestamp = value; }
    void setSignature(String value) { signature = value; }
}
