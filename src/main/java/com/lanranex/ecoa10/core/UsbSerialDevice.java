package com.lanranex.ecoa10.core;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.lanranex.ecoa10.Device;
import com.lanranex.ecoa10.DeviceSerial;
import com.lanranex.ecoa10.LogLevel;
import com.lanranex.ecoa10.core.serial.SerialPort;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

final class UsbSerialDevice extends AbstractDevice {

    private SerialPort serialPort;
    private UsbManager usbManager;
    private UsbDevice usbDevice;
    private UsbDeviceConnection connection;

    /**
     * Creates the serial device and obtains the USB manager
     * @param device: a DeviceSerial object containing target serial port device information
     */
    public UsbSerialDevice(final DeviceSerial device) throws IllegalArgumentException {
        super(device);

        // Obtained once here. If it is null, isHardwareReady throws on every open().
        usbManager = (UsbManager)(EcoA10Client.getContext().getSystemService(Context.USB_SERVICE));

        Log2.log(LogLevel.Debug, "Serial Device Created");
    }

    /**
     * open an communication device link to be used by the serial port interface
     */
    @Override
    public boolean open() throws IllegalArgumentException {
        Log2.log(LogLevel.Info, "Communicating with serial device");

        // Locate the device and request permission to use it
        if(prepareDevice()){
            // isHardwareReady throws UnsupportedOperationException instead of returning false, so
            // a missing device or permission escapes open() as an exception.
            if(isHardwareReady()){
                // prepareDevice has already run by this point, so the lookup and permission check
                // happen even when the link is already open.
                if (isConnected()) {
                    Log2.log(LogLevel.Info, "Already connected");
                    return true;
                }

                setState(ConnectionState.Connecting);

                connection = usbManager.openDevice(usbDevice);

                serialPort = SerialPort.open(usbDevice, connection);

                if (serialPort.isOpen()) {
                    serialPort.setBaudRate(9600);
                    serialPort.setDataBits(8);
                    serialPort.setStopBits(1);
                    serialPort.setParity(0);

                    setState(ConnectionState.Connected);
                    return true;
                }

                setState(ConnectionState.Disconnected);

                Log2.log(LogLevel.Error, "Unable to open a connection to serial device");
            }
            else{
                Log2.log(LogLevel.Error, "Hardware is not ready");
            }
        }
        else{
            Log2.log(LogLevel.Error, "Unable to communicate with this device");
        }

        return false;
    }

    /**
     * Closes the serial port and the USB connection, nullifying them.
     * @return always true
     */
    @Override
    public boolean close(){
        if (isConnected()) {
            try {
                setState(ConnectionState.Disconnecting);

                serialPort.close();

                connection.close();
            } catch (Exception e) {
                Log2.log(LogLevel.Debug, "Connection already closed");
            }
        }

        // Cleared even when closing threw, so the device always ends up Disconnected and a later
        // open starts afresh.
        serialPort = null;
        connection = null;

        setState(ConnectionState.Disconnected);

        return true;
    }

    /**
     * Sends data through the opened serial port.
     * @param data bytes to send
     * @return true on successful data sent
     * @throws IOException if not connected
     */
    @Override
    public boolean write(final byte[] data) throws IOException {
        if(!isConnected()) {
            throw new IOException("Not connected");
        }

        logWrite(data);

        serialPort.write(data, 0);

        return true;
    }

    /**
     * Reads data from the serial port with a timeout of 200.
     * @return the number of bytes read.
     * @throws IOException if not connected
     */
    @Override
    public int read(byte[] input) throws IOException{
        if(!isConnected()) {
            throw new IOException("Not connected");
        }

        // Waits up to 200 on the port. A result of 0 or less is returned without logging, and
        // callers have to treat it as no data.
        int ret = serialPort.read(input, 200);

        if(ret > 0) {
            logRead(input, ret);
        }

        return ret;
    }


    @Override
    protected boolean isConnectionOpen() {
        return (connection != null && serialPort != null);
    }

    public DeviceSerial getSerialDevice(){
        return (DeviceSerial)super.getDevice();
    }

    @Override
    public Device getDevice(){
        return  getSerialDevice();
    }

    @Override
    protected boolean isHardwareReady() {
        if (usbManager == null || usbDevice == null) {
            throw new UnsupportedOperationException("Serial port device is not available");
        }

        if (!usbManager.hasPermission(usbDevice)) {
            throw new UnsupportedOperationException("User has not given permission to serial port device");
        }

        return true;
    }

    /**
     * Tries to find the serial device and requests permission for this application to use it
     * @return true if the device is connected and the app has permission
     */
    private boolean prepareDevice() {
        // The found device's name and IDs are copied into the DeviceSerial. After a first match
        // made with vendor 0, later lookups therefore match that same vendor and product.
        usbDevice = findUsbDevice(getSerialDevice());

        if ( usbDevice != null) {
            getSerialDevice().setName(UsbDeviceIds.getName(usbDevice.getVendorId(), usbDevice.getProductId()));
            getSerialDevice().setVendorId(usbDevice.getVendorId());
            getSerialDevice().setProductId(usbDevice.getProductId());

            if(requestPermission(usbDevice)) return true;
        }

        return false;
    }

    /**
     * Tries to find an USB device eligible for serial communications
     * if no vendor is specified, then locates a device from a supported vendor,
     * otherwise the device matching the vendor and product
     * @param serial the serial device configuration object
     * @return the found USB device
     */
    private UsbDevice findUsbDevice(DeviceSerial serial){
        HashMap<String, UsbDevice> seriales = usbManager.getDeviceList();

        if(!seriales.isEmpty()) {
            for (Map.Entry<String, UsbDevice> entry : seriales.entrySet()) {
                UsbDevice device = entry.getValue();

                if (SerialPort.isSerialDevice(device)) {

                    // A vendor ID of 0 accepts the first serial device from any supported vendor.
                    // HashMap iteration order is unspecified, so with several such devices
                    // attached the choice is not fixed.
                    if ( (serial.getVendorId() == 0 && UsbDeviceIds.isVendorSupported(device.getVendorId()))
                            || (device.getVendorId() == serial.getVendorId() && device.getProductId() == serial.getProductId())){

                        return device;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Request permission for an USB device by asking the user to allow this application to use it
     * @param usbDevice the device to ask for permission
     * @return true if permission is granted, false otherwise
     */
    private boolean requestPermission(UsbDevice usbDevice) {
        final AtomicBoolean received = new AtomicBoolean(false);
        final AtomicBoolean granted = new AtomicBoolean(false);

        // Without permission, the user is asked through the system dialog, and the answer comes
        // back as a broadcast to the receiver below.
        if (!usbManager.hasPermission(usbDevice)) {
            final String ACTION_USB_PERMISSION = "com.lanranex.ecoa10.USB_PERMISSION";

            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USB_PERMISSION);

            BroadcastReceiver usbPermissionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();

                    if (action.equals(ACTION_USB_PERMISSION)) {

                        // The answer is carried in the "permission" boolean extra. A missing extra
                        // reads as false.
                        if (intent.getExtras().getBoolean("permission")) {
                            granted.set(true);

                        } else {
                            //permission denied
                            granted.set(false);
                        }

                        // received is set after granted, so once the waiting thread sees received
                        // it also sees the final granted value.
                        received.set(true);
                    }
                }
            };



            // Registered without a handler, so onReceive runs on the main thread. The wait below
            // only ends if this method is called from another thread. Android 13+ needs the export
            // flag; the broadcast comes from this app's own PendingIntent.
            if (Build.VERSION.SDK_INT >= 33) {
                EcoA10Client.getContext().registerReceiver(usbPermissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                EcoA10Client.getContext().registerReceiver(usbPermissionReceiver, filter);
            }

            // Mutable so the system can add the "permission" extra (required to be stated from
            // Android 12), and explicit to this package, which Android 14 needs for a mutable one.
            PendingIntent permissionIntent = PendingIntent.getBroadcast(
                    EcoA10Client.getContext(), 0,
                    new Intent(ACTION_USB_PERMISSION).setPackage(EcoA10Client.getContext().getPackageName()),
                    Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);

            usbManager.requestPermission(usbDevice, permissionIntent);

            try {
                ExecutorService executor = Executors.newSingleThreadExecutor();

                Future<Boolean> future = executor.submit(new Callable() {
                    @Override
                    public Boolean call() throws Exception {
                        return waitForPermission();
                    }

                    public Boolean waitForPermission() throws Exception {
                        while (!received.get()) {
                            // Waiting for response
                        }
                        return granted.get();
                    }
                });

                // Blocks with no timeout until the receiver reports an answer. Exceptions are
                // swallowed, and the current granted value is returned.
                future.get();

            } catch (Exception ignored) {
            }
        }
        else{
            // Permission is already held, so no dialog is shown.
            granted.set(true);
        }

        return granted.get();
    }
}
