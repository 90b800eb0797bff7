package com.lanranex.ecoa10.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;

/**
 * Reads an INI file: [SECTION] headers and key=value lines. Section and key names are matched
 * without regard to case, values are trimmed, and lines starting with ';' or '#' are comments.
 */
public class IniParser {
    private final HashMap<String, String> values = new HashMap<>();

    public IniParser(InputStream stream, Charset charset) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, charset));
        String section = "";
        String line;

        while ((line = reader.readLine()) != null) {
            line = line.trim();

            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).trim();
            } else if (!line.startsWith(";") && !line.startsWith("#") && line.indexOf('=') > 0) {
                int separator = line.indexOf('=');
                values.put(keyOf(section, line.substring(0, separator).trim()), line.substring(separator + 1).trim());
            }
        }
    }

    /**
     * @return the value of key in section, or defaultValue if either is missing
     */
    public String getValue(String section, String key, String defaultValue) {
        String value = values.get(keyOf(section, key));
        return value != null ? value : defaultValue;
    }

    private static String keyOf(String section, String key) {
        return (section + "\n" + key).toUpperCase(Locale.ROOT);
    }
}
