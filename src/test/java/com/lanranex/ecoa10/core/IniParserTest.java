/*
 * Parses a Windows-1252 INI text and looks values up by section and key, falling back to the given
 * default.
 */
package com.lanranex.ecoa10.core;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

import org.junit.Test;

public class IniParserTest {
    @Test
    public void readsValuesBySectionAndKey() throws Exception {
        Charset cp1252 = Charset.forName("Windows-1252");
        String ini = "; comentario\r\n[COMERCIO]\r\nNombre = Panadería\r\nMoneda=978\r\n[iphost]\r\nDispext_Ip1=127.0.0.1\r\n";
        // Decoded as Windows-1252, so the í in "Panadería" survives.
        IniParser ip = new IniParser(new ByteArrayInputStream(ini.getBytes(cp1252)), cp1252);

        assertEquals("Panadería", ip.getValue("COMERCIO", "Nombre", ""));
        // Section and key names match regardless of case.
        assertEquals("127.0.0.1", ip.getValue("IPHOST", "dispext_ip1", ""));
        assertEquals("0", ip.getValue("COMERCIO", "PUPCajon", "0"));
        // Moneda exists only under COMERCIO, so looking it up under IPHOST gives the default.
        assertEquals("", ip.getValue("IPHOST", "Moneda", ""));
    }
}
