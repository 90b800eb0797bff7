package com.lanranex.ecoa10;

import com.lanranex.ecoa10.core.DeviceNames;

/**
 * Pinpad the library works with. The serial number, software, manufacturer and model codes are
 * filled in from the pinpad's own setup once it answers.
 */
public abstract class Device {
    private String name = "";
    private String serialNumber = "";
    private String manufacturer = "";
    private String model = "";
    private String softwareName = "";
    private String softwareVersion = "";
    private boolean operative = false;

    /**
     * @return how the device is connected, e.g. SERIAL or BLUETOOTH
     */
    public abstract String getType();

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getSerialNumber() { return serialNumber; }
    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }

    public String getManufacturer() { return manufacturer; }
    public void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }

    public String getModel() { return model; }
    public void setModel(String model) { this.model = model; }

    public String getSoftwareName() { return softwareName; }
    public void setSoftwareName(String softwareName) { this.softwareName = softwareName; }

    public String getSoftwareVersion() { return softwareVersion; }
    public void setSoftwareVersion(String softwareVersion) { this.softwareVersion = softwareVersion; }

    public boolean isOperative() { return operative; }
    public void setOperative(boolean operative) { this.operative = operative; }

    public String getManufacturerName() {
        return DeviceNames.vendorName(manufacturer);
    }

    public String getModelName() {
        return DeviceNames.modelName(manufacturer, model);
    }
}
