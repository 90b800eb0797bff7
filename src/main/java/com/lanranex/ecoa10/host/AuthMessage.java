/*
 * Holds eleven text fields for one outbound message and serializes them in a fixed order. Each
 * setter keeps a value only when BaseMessage.isValid accepts it for that field's length, and
 * otherwise stores an empty string. encode passes each value, with the same length constant, to
 * encodeField in numbered order, so that order is the byte layout. Fields 10 and 11 have no
 * setter, so they are encoded with their initial empty string.
 */
package com.lanranex.ecoa10.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AuthMessage extends BaseMessage {

    /**
     * Passes the fixed values 161 and 3 to BaseMessage, so every instance uses the same pair.
     */
    public AuthMessage() {
        super((short) 161, (byte) 3);
    }

    // VALOR 1
    private String value1 = "";
    /**
     * Each lengthN feeds both its setter's isValid check and encode, so changing one constant
     * changes validation and layout together.
     */
    private final int length1 = 18;

    public String getValue1(){
        return value1;
    }

    public void setValue1(String value1) {
        // A rejected value replaces any earlier one with "". The setter never keeps a shortened
        // copy.
        this.value1 = !super.isValid(value1, length1) ? "" : value1;
    }

    /**
     * Returns the same string as getValue1; the next two getters likewise return fields 2 and 3.
     */
    public String getAuthorizationCode(){
        return value1;
    }

    public String getTerminalNumber(){
        return value2;
    }

    public String getMerchantName(){
        return value3;
    }

    // VALOR 2
    private String value2 = "";
    private final int length2 = 16;

    public String getValue2(){
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = !super.isValid(value2, length2) ? "" : value2;
    }

    // VALOR 3
    private String value3 = "";
    private final int length3 = 22;

    public String getValue3(){
        return value3;
    }

    public void setValue3(String value3) {
        this.value3 = !super.isValid(value3, length3) ? "" : value3;
    }

    // VALOR 4
    private String value4 = "";
    private final int length4 = 21;

    public String getValue4(){
        return value4;
    }

    public void setValue4(String value4) {
        this.value4 = !super.isValid(value4, length4) ? "" : value4;
    }

    // VALOR 5
    private String value5 = "";
    private final int length5 = 15;

    public String getValue5(){
        return value5;
    }

    public void setValue5(String value5) {
        this.value5 = !super.isValid(value5, length5) ? "" : value5;
    }

    // VALOR 6
    private String value6 = "";
    private final int length6 = 15;

    public String getValue6(){
        return value6;
    }

    public void setValue6(String value6) {
        this.value6 = !super.isValid(value6, length6) ? "" : value6;
    }

    // VALOR 7
    private String value7 = "";
    private final int length7 = 6;

    public String getValue7(){
        return value7;
    }

    public void setValue7(String value7) {
        this.value7 = !super.isValid(value7, length7) ? "" : value7;
    }

    // VALOR 8
    private String value8 = "";
    private final int length8 = 8;

    public String getValue8(){
        return value8;
    }

    public void setValue8(String value8) {
        this.value8 = !super.isValid(value8, length8) ? "" : value8;
    }

    // VALOR 9
    private String value9 = "";
    private final int length9 = 11;

    public String getValue9(){
        return value9;
    }

    public void setValue9(String value9) {
        this.value9 = !super.isValid(value9, length9) ? "" : value9;
    }

    // VALOR 10
    private String value10 = "";
    private final int length10 = 3;

    public String getValue10(){
        return value10;
    }

    // VALOR 11
    private String value11 = "";
    private final int length11 = 5;

    public String getValue11(){
        return value11;
    }

    @Override
    protected byte[] encode() throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream ();

        // The order of these writes fixes the byte layout, so reordering them changes the message
        // without any compile error.
        out.write(encodeField(this.getValue1(), length1));
        out.write(encodeField(this.getValue2(), length2));
        out.write(encodeField(this.getValue3(), length3));
        out.write(encodeField(this.getValue4(), length4));
        out.write(encodeField(this.getValue5(), length5));
        out.write(encodeField(this.getValue6(), length6));
        out.write(encodeField(this.getValue7(), length7));
        out.write(encodeField(this.getValue8(), length8));
        out.write(encodeField(this.getValue9(), length9));
        out.write(encodeField(this.getValue10(), length10));
        out.write(encodeField(this.getValue11(), length11));

        return out.toByteArray();
    }
}
