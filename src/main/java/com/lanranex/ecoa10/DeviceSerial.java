package com.lanranex.ecoa10;

/**
 * Pinpad on a USB serial port. A vendor id of 0 takes the first device of a supported vendor.
 */
public class DeviceSerial extends Device {
    private int vendorId;
    private int productId;

    public DeviceSerial() {
        this(0, 0);
    }

    public DeviceSerial(int vendorId, int productId) {
        this.vendorId = vendorId;
        this.productId = productId;
    }

    @Override
    public String getType() { return "SERIAL"; }

    public int getVendorId() { return vendorId; }
    public void setVendorId(int vendorId) { this.vendorId = vendorId; }

    public int getProductId() { return productId; }
    public void setProductId(int productId) { this.productId = productId; }
}
