/*
 * Carries one text field, checked against length 4, and serializes it alone through encodeField.
 */
package com.lanranex.ecoa10.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SingleFieldMessage extends BaseMessage {

    /**
     * Passes the fixed values 164 and 1 to BaseMessage.
     */
    public SingleFieldMessage() {
        super((short) 164, (byte) 1);
    }

    // VALOR 1
    private String value1 = "";
    private final int length1 = 4;

    public String getValue1(){
        return value1;
    }

    public void setValue1(String value1) {
        // Stores "" whenever isValid rejects the value.
        this.value1 = !super.isValid(value1, length1) ? "" : value1;
    }

    @Override
    protected byte[] encode() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream ();
        out.write(encodeField(this.getValue1(), length1));
        return out.toByteArray();
    }
}
