/*
 * Holds four text fields and a Type for one outbound message. It serializes them as field 1, field
 * 2, the type code as one raw byte, then fields 3 and 4. Text setters store "" when
 * BaseMessage.isValid rejects a value. setType falls back to Type.SALE, which is also the starting
 * value.
 */
package com.lanranex.ecoa10.host;

import com.lanranex.ecoa10.core.host.MessageEnums.Type;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SaleMessage extends BaseMessage {

    /**
     * Passes the fixed values 162 and 3 to BaseMessage.
     */
    public SaleMessage() {
        super((short) 162, (byte) 3);
    }

    // VALOR 1
    private String value1 = "";
    private final int length1 = 5;

    public String getValue1(){
        return value1;
    }

    public void setValue1(String value1) {
        this.value1 = !super.isValid(value1, length1) ? "" : value1;
    }

    // VALOR 2
    private String value2 = "";
    private final int length2 = 13;

    public String getValue2(){
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = !super.isValid(value2, length2) ? "" : value2;
    }

    /** Amount in minor units (value2). */
    public String getAmount(){
        return value2;
    }

    /**
     * Maps the current type's code through ResponseState.TransactionType.fromCode, so the result
     * follows setType.
     */
    public ResponseState.TransactionType getTransactionType(){
        return ResponseState.TransactionType.fromCode(type.getCode());
    }

    /**
     * Returns field 4, the same string as getValue4.
     */
    public String getMessage(){
        return value4;
    }

    // TYPE
    private Type type = Type.SALE;
    private final int typeLength = 1;

    public Type getType(){
        return type;
    }

    public void setType(Type type) {
        // The code is checked as a decimal string of length 1; a null argument fails at
        // type.getCode().
        this.type = !super.isValid(Integer.toString(type.getCode()), typeLength, true) ? Type.SALE : type;
    }

    // VALOR 3
    private String value3 = "";
    private final int length3 = 1;

    public String getValue3(){
        return value3;
    }

    public void setValue3(String value3) {
        this.value3 = !super.isValid(value3, length3) ? "" : value3;
    }

    // VALOR 4
    private String value4 = "";
    private final int length4 = 33;

    public String getValue4(){
        return value4;
    }

    public void setValue4(String value4) {
        this.value4 = !super.isValid(value4, length4) ? "" : value4;
    }

    @Override
    protected byte[] encode() throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream ();

        out.write(encodeField(this.getValue1(), length1));
        out.write(encodeField(this.getValue2(), length2));
        // The type byte sits between fields 2 and 3, in an order that differs from the field
        // declarations; write(int) keeps the code's low eight bits.
        out.write(this.getType().getCode());
        out.write(encodeField(this.getValue3(), length3));
        out.write(encodeField(this.getValue4(), length4));

        return out.toByteArray();
    }
}
