package com.lanranex.ecoa10.hostsession;

import static org.junit.Assert.assertEquals;

import com.lanranex.ecoa10.DeviceSerial;
import com.lanranex.ecoa10.EcoA10;
import com.lanranex.ecoa10.core.DeviceChecks;
import com.lanranex.ecoa10.core.EcoA10Client;
import com.lanranex.ecoa10.core.EnvironmentType;
import com.lanranex.ecoa10.core.PaymentSystem;
import com.lanranex.ecoa10.core.Settings;
import com.lanranex.ecoa10.core.Settings.SettingKey;

import java.lang.reflect.Field;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import updatehost.UpdateHostStandIn;

@RunWith(RobolectricTestRunner.class)
public class UpdateProtocolTest {
    private UpdateHostStandIn host;
    private final DeviceSerial device = new DeviceSerial();

    @Before
    public void start() throws Exception {
        Settings.getInstance().setEnvironment(EnvironmentType.TEST, RuntimeEnvironment.getApplication());
        host = new UpdateHostStandIn(Paths.get("stubs/updatehost/CONFIG.INI"), 6011);
        // the update hosts of the defaults are pointed at this machine
        EcoA10.setExtraConfiguration("UPDATE_HOST_IP1", "127.0.0.1");
        EcoA10.setExtraConfiguration("UPDATE_HOST_IP2", "127.0.0.1");
        EcoA10.setExtraConfiguration("UPDATE_HOST_PORT", String.valueOf(host.getPort()));
        // error texts are read through the context initialize registers
        Field context = EcoA10Client.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        // The serial and software version the exchange presents to the host.
        device.setSerialNumber("12345678");
        device.setSoftwareVersion("0100");
    }

    @After
    public void stop() throws Exception {
        host.close();
    }

    private FileTransfer execute() {
        // A fresh UpdateProtocol for each exchange; the two exchanges in configThenDate differ
        // only by the DeviceChecks.markUpdated call between them.
        return new UpdateProtocol(device, PaymentSystem.Kind.PUP, false).execute();
    }

    @Test(timeout = 20000)
    public void configThenDate() {
        FileTransfer first = execute();
        assertEquals(FileTransfer.TransferType.PARAMETERS, first.type);
        Settings.getInstance().loadParameters((FileCollection) first);
        // the pinpad took them: it no longer asks for an update
        DeviceChecks.markUpdated(device);
        // Values read from CONFIG.INI once loadParameters has run; PUP_BOX, for example, is "0".
        assertEquals("000123456", Settings.getInstance().getSetting(SettingKey.COMMERCE_NUMBER));
        assertEquals("978", Settings.getInstance().getSetting(SettingKey.COMMERCE_CURRENCY));
        assertEquals("0", Settings.getInstance().getSetting(SettingKey.PUP_BOX));
        assertEquals("127.0.0.1", Settings.getInstance().getSetting("DELCO_HOST_IP1", ""));
        assertEquals("6011", Settings.getInstance().getSetting(SettingKey.DELCO_HOST_PORT));

        FileTransfer second = execute();
        assertEquals(FileTransfer.TransferType.DATETIME, second.type);
        // The host's date must fall within 5000 ms of this machine's clock.
        assertEquals(System.currentTimeMillis(), ((DateStep) second).getDate().getTime(), 5000);
    }

    @Test(timeout = 20000)
    public void lockEndsExchange() {
        host.setLocked(true);
        // A locked host ends the exchange with a LOCK step instead of files.
        assertEquals(FileTransfer.TransferType.LOCK, execute().type);
    }

    @Test(timeout = 20000)
    public void badChecksumIsRefused() {
        host.setBadChecksum(true);
        FileTransfer result = execute();
        assertEquals(FileTransfer.TransferType.ERROR, result.type);
        // The refused file shows up as error code "8302".
        assertEquals("8302", ((ErrorStep) result).getErrorCode());
    }

    @Test(timeout = 20000)
    public void filesCutOffAreAnError() {
        // the host announces CONFIG.INI and hangs up before sending it
        host.setHangUp(true);
        assertEquals(FileTransfer.TransferType.ERROR, execute().type);
    }
}
