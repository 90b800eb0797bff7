/*
 * Checks that Settings resolves a key from the extra configuration in ValueCache before its stored
 * value. It also checks that loadParameters takes values from a config.ini inside a parameters
 * FileCollection. Settings is a shared singleton, so each test first clears the cache and resets
 * the TEST environment.
 */
package com.lanranex.ecoa10.core;

import static org.junit.Assert.assertEquals;

import com.lanranex.ecoa10.hostsession.FileCollection;
import com.lanranex.ecoa10.hostsession.FileItem;
import com.lanranex.ecoa10.hostsession.FileTransfer.TransferType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Settings settings = Settings.getInstance();

    @Before
    public void reset() {
        ValueCache.getInstance().values.clear(); // other tests' extra configuration
        settings.setEnvironment(EnvironmentType.TEST, RuntimeEnvironment.getApplication());
    }

    @Test
    public void extraConfigurationOverridesStoredSetting() {
        // The TEST environment's stored URL, seen while the cache is empty.
        assertEquals("https://cert.payments.example/api/", settings.getSetting(Settings.SettingKey.WEBAPI_URL));
        // A cached extra configuration entry of the same name wins over the stored value.
        ValueCache.getInstance().put("WEBAPI_URL", "http://127.0.0.1/");
        assertEquals("http://127.0.0.1/", settings.getSetting(Settings.SettingKey.WEBAPI_URL));
    }

    @Test
    public void loadsConfigIni() {
        FileItem ini = new FileItem();
        ini.setName("config.ini");
        // COMERCIO and IPHOST sections, with CRLF line ends.
        ini.appendData("[COMERCIO]\r\nNumComercio=123\r\n[IPHOST]\r\nDispext_Ip2=127.0.0.1\r\nDispext_Puerto=6011\r\n".getBytes());
        FileCollection files = new FileCollection(TransferType.PARAMETERS);
        files.addFile(ini);

        settings.loadParameters(files);

        assertEquals("123", settings.getSetting(Settings.SettingKey.COMMERCE_NUMBER));
        // The file sets no currency, yet a value is present: keys the file leaves out keep what
        // Settings already held.
        assertEquals("978", settings.getSetting(Settings.SettingKey.COMMERCE_CURRENCY));
        // Dispext_Ip2 is stored under DELCO_HOST_IP2, read here by its name with an empty default.
        assertEquals("127.0.0.1", settings.getSetting("DELCO_HOST_IP2", ""));
        assertEquals("6011", settings.getSetting(Settings.SettingKey.DELCO_HOST_PORT));
    }
}
