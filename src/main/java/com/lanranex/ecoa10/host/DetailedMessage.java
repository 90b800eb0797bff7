/*
 * Holds twenty-seven text fields, a boolean flag and a Kind for one outbound message, and
 * serializes them in a fixed order. Each text setter keeps a value only when BaseMessage.isValid
 * accepts it for that field's length, and otherwise stores "". encode writes fields 1 to 22 in
 * numbered order, then the flag and the kind as single raw bytes outside encodeField, then fields
 * 23 to 27. The output depends only on the values held when encode runs.
 */
package com.lanranex.ecoa10.host;

import com.lanranex.ecoa10.core.host.MessageEnums.Kind;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DetailedMessage extends BaseMessage {

    /**
     * Passes the fixed values 169 and 7 to BaseMessage, so every instance uses the same pair.
     */
    public DetailedMessage() {
        super((short) 169, (byte) 7);
    }

    // VALOR 1
    private String value1 = "";
    /**
     * Like every lengthN here, this constant feeds both the setter's isValid check and encodeField
     * in encode, so changing it alters validation and layout together.
     */
    private final int length1 = 3;

    public String getValue1(){
        return value1;
    }

    public void setValue1(String value1) {
        // A rejected value clears the field to "" instead of keeping the previous value; the
        // setter never shortens a value to fit.
        this.value1 = !super.isValid(value1, length1) ? "" : value1;
    }

    // VALOR 2
    private String value2 = "";
    private final int length2 = 5;

    public String getValue2(){
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = !super.isValid(value2, length2) ? "" : value2;
    }

    // VALOR 3
    private String value3 = "";
    private final int length3 = 11;

    public String getValue3(){
        return value3;
    }

    public void setValue3(String value3) {
        this.value3 = !super.isValid(value3, length3) ? "" : value3;
    }

    // VALOR 4
    private String value4 = "";
    private final int length4 = 7;

    public String getValue4(){
        return value4;
    }

    public void setValue4(String value4) {
        this.value4 = !super.isValid(value4, length4) ? "" : value4;
    }

    // VALOR 5
    private String value5 = "";
    private final int length5 = 3;

    public String getValue5(){
        return value5;
    }

    public void setValue5(String value5) {
        this.value5 = !super.isValid(value5, length5) ? "" : value5;
    }

    // VALOR 6
    private String value6 = "";
    private final int length6 = 5;

    public String getValue6(){
        return value6;
    }

    public void setValue6(String value6) {
        this.value6 = !super.isValid(value6, length6) ? "" : value6;
    }

    // VALOR 7
    private String value7 = "";
    private final int length7 = 65;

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

    public void setValue8(String value8) {
        this.value8 = !super.isValid(value8, length8) ? "" : value8;
    }

    // VALOR 9
    private String value9 = "";
    private final int length9 = 17;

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

    public void setValue10(String value10) {
        this.value10 = !super.isValid(value10, length10) ? "" : value10;
    }

    // VALOR 11
    private String value11 = "";
    private final int length11 = 7;

    public String getValue11(){
        return value11;
    }

    public void setValue11(String value11) {
        this.value11 = !super.isValid(value11, length11) ? "" : value11;
    }

    // VALOR 12
    private String value12 = "";
    private final int length12 = 7;

    public String getValue12(){
        return value12;
    }

    public void setValue12(String value12) {
        this.value12 = !super.isValid(value12, length12) ? "" : value12;
    }

    // VALOR 13
    private String value13 = "";
    private final int length13 = 3;

    public String getValue13(){
        return value13;
    }

    public void setValue13(String value13) {
        this.value13 = !super.isValid(value13, length13) ? "" : value13;
    }

    // VALOR 14
    private String value14 = "";
    private final int length14 = 5;

    public String getValue14(){
        return value14;
    }

    public void setValue14(String value14) {
        this.value14 = !super.isValid(value14, length14) ? "" : value14;
    }

    // VALOR 15
    private String value15 = "";
    private final int length15 = 9;

    public String getValue15(){
        return value15;
    }

    public void setValue15(String value15) {
        this.value15 = !super.isValid(value15, length15) ? "" : value15;
    }

    // VALOR 16
    private String value16 = "";
    private final int length16 = 5;

    public String getValue16(){
        return value16;
    }

    public void setValue16(String value16) {
        this.value16 = !super.isValid(value16, length16) ? "" : value16;
    }

    // VALOR 17
    private String value17 = "";
    private final int length17 = 5;

    public String getValue17(){
        return value17;
    }

    public void setValue17(String value17) {
        this.value17 = !super.isValid(value17, length17) ? "" : value17;
    }

    // VALOR 18
    private String value18 = "";
    private final int length18 = 33;

    public String getValue18(){
        return value18;
    }

    public void setValue18(String value18) {
        this.value18 = !super.isValid(value18, length18) ? "" : value18;
    }

    // VALOR 19
    private String value19 = "";
    private final int length19 = 21;

    public String getValue19(){
        return value19;
    }

    public void setValue19(String value19) {
        this.value19 = !super.isValid(value19, length19) ? "" : value19;
    }

    // VALOR 20
    private String value20 = "";
    /**
     * At 253 this is the widest text field. A longer value still goes through the same check, and
     * if rejected it leaves the field empty.
     */
    private final int length20 = 253;

    public String getValue20(){
        return value20;
    }

    public void setValue20(String value20) {
        this.value20 = !super.isValid(value20, length20) ? "" : value20;
    }

    // VALOR 21
    private String value21 = "";
    private final int length21 = 6;

    public String getValue21(){
        return value21;
    }

    public void setValue21(String value21) {
        this.value21 = !super.isValid(value21, length21) ? "" : value21;
    }

    // VALOR 22
    private String value22 = "";
    private final int length22 = 5;

    public String getValue22(){
        return value22;
    }

    public void setValue22(String value22) {
        this.value22 = !super.isValid(value22, length22) ? "" : value22;
    }

    // FLAG
    private boolean flag = false;
    private final int flagLength = 1;

    public boolean isFlag(){
        return flag;
    }

    /**
     * Any boolean is accepted without a check, and it encodes as byte 1 or 0.
     */
    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    // KIND
    private Kind kind = Kind.NONE;
    /**
     * Used only as the length argument to isValid in setKind; encode always writes the kind as one
     * byte.
     */
    private final int kindLength = 1;

    /**
     * Returns Kind.NONE until setKind accepts another value.
     */
    public Kind getKind(){
        return kind;
    }

    public void setKind(Kind kind) {
        // The kind's numeric code is checked as a decimal string of length 1, with the extra true
        // argument. If isValid rejects it, kind becomes Kind.NONE, which is also the starting
        // value. A null argument fails at kind.getCode().
        this.kind = !super.isValid(Integer.toString(kind.getCode()), kindLength, true) ? Kind.NONE : kind;
    }

    // VALOR 23
    private String value23 = "";
    /**
     * First text field after the flag and kind bytes.
     */
    private final int length23 = 129;

    public String getValue23(){
        return value23;
    }

    public void setValue23(String value23) {
        this.value23 = !super.isValid(value23, length23) ? "" : value23;
    }

    // VALOR 24
    private String value24 = "";
    private final int length24 = 7;

    public String getValue24(){
        return value24;
    }

    public void setValue24(String value24) {
        this.value24 = !super.isValid(value24, length24) ? "" : value24;
    }

    // VALOR 25
    private String value25 = "";
    private final int length25 = 33;

    public String getValue25(){
        return value25;
    }

    public void setValue25(String value25) {
        this.value25 = !super.isValid(value25, length25) ? "" : value25;
    }

    // VALOR 26
    private String value26 = "";
    private final int length26 = 3;

    public String getValue26(){
        return value26;
    }

    public void setValue26(String value26) {
        this.value26 = !super.isValid(value26, length26) ? "" : value26;
    }

    // VALOR 27
    private String value27 = "";
    private final int length27 = 7;

    public String getValue27(){
        return value27;
    }

    public void setValue27(String value27) {
        this.value27 = !super.isValid(value27, length27) ? "" : value27;
    }

    @Override
    protected byte[] encode() throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream ();

        // Fields 1 to 22 each go through encodeField with their own length constant, in number
        // order.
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
        out.write(encodeField(this.getValue13(), length13));
        out.write(encodeField(this.getValue14(), length14));
        out.write(encodeField(this.getValue15(), length15));
        out.write(encodeField(this.getValue16(), length16));
        out.write(encodeField(this.getValue17(), length17));
        out.write(encodeField(this.getValue18(), length18));
        out.write(encodeField(this.getValue19(), length19));
        out.write(encodeField(this.getValue20(), length20));
        out.write(encodeField(this.getValue21(), length21));
        out.write(encodeField(this.getValue22(), length22));
        // The flag is one raw byte written directly: 1 for true, 0 for false.
        out.write(this.isFlag() ? 1 : 0);
        // write(int) keeps only the low eight bits of the kind's code. setKind has already limited
        // the code to what isValid accepts for length 1.
        out.write(this.getKind().getCode());
        // Fields 23 to 27 follow the two single bytes, so adding or moving a field before this
        // point shifts every later field.
        out.write(encodeField(this.getValue23(), length23));
        out.write(encodeField(this.getValue24(), length24));
        out.write(encodeField(this.getValue25(), length25));
        out.write(encodeField(this.getValue26(), length26));
        out.write(encodeField(this.getValue27(), length27));

        // The result is the encodeField output of every text field plus exactly two bytes for flag
        // and kind.
        return out.toByteArray();
    }
}
