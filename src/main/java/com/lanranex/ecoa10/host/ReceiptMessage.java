package com.lanranex.ecoa10.host;

/**
 * Receipt message.
 */
public class ReceiptMessage extends DataRecord {
    private final int merchantNameLength = 14;
    private String merchantName = "";

    private final int codeLength = 4;
    private String code = "";

    private final int textLength = 1024;
    private String text = "";

    public ReceiptMessage() {
        super((short) 0x4A, (byte) 1);
    }

    /**
     * Get the merchant name.
     *
     * @return Merchant name.
     */
    public String getMerchantName() {
        return merchantName;
    }

    /**
     * Set the merchant name.
     *
     * @param merchantName Merchant name value.
     */
    public void setMerchantName(String merchantName) {
        this.merchantName = (!fitsLength(merchantName, merchantNameLength) ? "" : merchantName);
    }

    /**
     * Get the message code.
     *
     * @return Message code.
     */
    public String getCode() {
        return code;
    }

    /**
     * Get the operation reference, which is the receipt code.
     *
     * @return Reference.
     */
    public String getReference() {
        return code;
    }

    /**
     * Set the receipt code.
     *
     * @param code Code value.
     */
    public void setCode(String code) {
        this.code = (!fitsLength(code, codeLength) ? "" : code);
    }

    /**
     * Get the receipt text, with the " | " row separators replaced by line breaks.
     *
     * @return Receipt text.
     */
    public String getText() {
        return text.replace(" | ", "\r\n");
    }

    /**
     * Set the receipt text.  The receipt text contains rows separated by " | ".
     *
     * @param text Receipt text.
     */
    public void setText(String text) {
        this.text = (!fitsLength(text, textLength) ? "" : text);
    }

    /**
     * Parse the value of the data record.
     *
     * @param buffer Value to parse into a record.
     */
    @Override
    protected void parse(byte[] buffer) {
        int offset = 0;
        setMerchantName(readField(buffer, offset, merchantNameLength));
        offset += merchantNameLength;
        setCode(readField(buffer, offset, codeLength));
        offset += codeLength;
        setText(readField(buffer, offset, textLength));
        offset += textLength;
    }
}
