/*
 * Holds four text fields for one outbound message. Each setter keeps a value only if
 * BaseMessage.isValid accepts it for the field's length, and otherwise stores "". encode passes
 * the fields to encodeField in numbered order.
 */
package com.lanranex.ecoa10.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TrackingMessage extends BaseMessage {

    /**
     * Passes the fixed values 163 and 2 to BaseMessage, so every instance uses the same pair.
     */
    public TrackingMessage () {
        super((short) 163, (byte) 2);
    }

    // VALOR 1
    private String value1 = "";
    private final int length1 = 2;

    public String getValue1(){
        return value1;
    }

    public void setValue1(String value1) {
        // A rejected value replaces any earlier one with ""; the setter never shortens it to fit.
        this.value1 = !super.isValid(value1, length1) ? "" : value1;
    }

    // VALOR 2
    private String value2 = "";
    private final int length2 = 4;

    public String getValue2(){
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = !super.isValid(value2, length2) ? "" : value2;
    }

    // VALOR 3
    private String value3 = "";
    private final int length3 = 9;

    public String getValue3(){
        return value3;
    }

    public void setValue3(String value3) {
        this.value3 = !super.isValid(value3, length3) ? "" : value3;
    }

    // VALOR 4
    private String value4 = "";
    private final int length4 = 4;

    public String getValue4(){
        return value4;
    }

    public void setValue4(String value4) {
        this.value4 = !super.isValid(value4, length4) ? "" : value4;
    }

    @Override
    protected byte[] encode() throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream ();

        // Uses the same length constants as the setters (2, 4, 9 and 4), so validation and
        // encoding always agree per field.
        out.write(encodeField(this.getValue1(), length1));
        out.write(encodeField(this.getValue2(), length2));
        out.write(encodeField(this.getValue3(), length3));
        out.write(encodeField(this.getValue4(), length4));

        return out.toByteArray();
    }
}
