/*
 * Holds a Mode, twelve text fields and a Tokenization for one outbound message, and serializes
 * them in a fixed order. Only the mode and fields 5, 6 and 7 have setters. The other text fields
 * and the tokenization keep their initial values, "" and WITHOUT_TOKENIZATION. encode passes the
 * mode code and the text fields through encodeField, then appends the tokenization code as one raw
 * byte.
 */
package com.lanranex.ecoa10.host;

import com.lanranex.ecoa10.core.host.MessageEnums.Mode;
import com.lanranex.ecoa10.core.host.MessageEnums.Tokenization;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MagstripeMessage extends BaseMessage {

    /**
     * Passes the fixed values 165 and 17 to BaseMessage, so every instance uses the same pair.
     */
    public MagstripeMessage() {
        super((short) 165, (byte) 17);
    }

    // MODE
    private Mode mode = Mode.NONE;
    /**
     * Passed to isValid in setMode and to encodeField in encode. Mode itself starts as NONE and
     * stays so until setMode runs.
     */
    private final int modeLength = 1;

    public Mode getMode(){
        return mode;
    }

    public void setMode(Mode mode) {
        // Unlike the other setters, a rejected mode falls back to Mode.MAGSTRIPE, not to the
        // initial Mode.NONE. After setMode the mode is NONE only if NONE itself was passed and
        // accepted. A null argument fails at mode.getCode().
        this.mode = !super.isValid(mode.getCode(), modeLength) ? Mode.MAGSTRIPE : mode;
    }

    // VALOR 1
    private String value1 = "";
    private final int length1 = 129;

    public String getValue1(){
        return value1;
    }

    // VALOR 2
    private String value2 = "";
    private final int length2 = 27;

    public String getValue2(){
        return value2;
    }

    // VALOR 3
    private String value3 = "";
    private final int length3 = 17;

    public String getValue3(){
        return value3;
    }

    // VALOR 4
    private String value4 = "";
    private final int length4 = 5;

    public String getValue4(){
        return value4;
    }

    // VALOR 5
    private String value5 = "";
    private final int length5 = 5;

    public String getValue5(){
        return value5;
    }

    public void setValue5(String value5) {
        // A rejected value clears the field to ""; the value is never shortened to fit.
        this.value5 = !super.isValid(value5, length5) ? "" : value5;
    }

    // VALOR 6
    private String value6 = "";
    private final int length6 = 7;

    public String getValue6(){
        return value6;
    }

    public void setValue6(String value6) {
        this.value6 = !super.isValid(value6, length6) ? "" : value6;
    }

    // VALOR 7
    private String value7 = "";
    private final int length7 = 7;

    public String getValue7(){
        return value7;
    }

    public void setValue7(String value7) {
        this.value7 = !super.isValid(value7, length7) ? "" : value7;
    }

    // VALOR 8
    private String value8 = "";
    private final int length8 = 5;

    public String getValue8(){
        return value8;
    }

    // VALOR 9
    private String value9 = "";
    private final int length9 = 7;

    public String getValue9(){
        return value9;
    }

    // VALOR 10
    private String value10 = "";
    private final int length10 = 5;

    public String getValue10(){
        return value10;
    }

    // VALOR 11
    private String value11 = "";
    private final int length11 = 161;

    public String getValue11(){
        return value11;
    }

    // VALOR 12
    private String value12 = "";
    private final int length12 = 3;

    public String getValue12(){
        return value12;
    }

    // TOKENIZATION
    private Tokenization tokenization = Tokenization.WITHOUT_TOKENIZATION;
    private final int tokenizationLength = 1;

    public Tokenization getTokenization(){
        return tokenization;
    }

    @Override
    protected byte[] encode() throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream ();

        // The mode goes through encodeField with length 1, like a text field, unlike the raw
        // tokenization byte at the end.
        out.write(encodeField(this.getMode().getCode(), modeLength));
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
        out.write(encodeField(this.getValue12(), length12));
        // write(int) keeps only the low eight bits of the tokenization code, giving exactly one
        // trailing byte.
        out.write(this.getTokenization().getCode());

        return out.toByteArray();
    }
}
