package com.lanranex.ecoa10.emvdb;

import java.util.LinkedHashMap;

/**
 * Pinpad setup (2010). Body: serial(16) manufacturer(2) model(16) softwareName(16) softwareVersion(8) (text
 * space-padded) signature(1: "1" the pinpad captures signatures) keyCount(2) entryCount(2), per entry nameLength(2)
 * name valueLength(2) value (the first keyCount entries are the keys, 3-character names), then setupLength(4) setupData
 * (its first 4 digits are the largest frame the pinpad takes, which Messenger.setSetupData reads).
 */
final class PinpadSetup extends ResponseFrame {

    String serialNumber = "";
    String manufacturer = "";
    String model = "";
    String softwareName = "";
    String softwareVersion = "";

    /**
     * Number of keys, which lead keyMap
     */
    int keyCount = 0;

    /**
     * Setup entries by name, in the order sent
     */
    LinkedHashMap<String, String> keyMap = new LinkedHashMap<>();

    /**
     * Setup data handed to the messenger
     */
    String setupData = "";

    private boolean signature = false;
    private int offset = 0;

    public PinpadSetup(byte[] frameData) {
        super(frameData);
        type = PupFrame.FrameType.InitializePinpadInput;
        parseBody();
    }

    @Override
    protected void parseBody() {
        offset = 0;
        serialNumber = next(16).trim();
        manufacturer = next(2).trim();
        model = next(16).trim();
        softwareName = next(16).trim();
        softwareVersion = next(8).trim();
        signature = next(1).equals("1");
        keyCount = Integer.parseInt(next(2));

        for (int i = Integer.parseInt(next(2)); i > 0; i--) {
            String name = next(Integer.parseInt(next(2)));
            keyMap.put(name, next(Integer.parseInt(next(2))));
        }
        setupData = next(Integer.parseInt(next(4)));
    }

    /**
     * @return true when the pinpad captures the signature itself
     */
    boolean requiresSignature() {
        return signature;
    }

    private String next(int width) {
        String text = new String(body, offset, width);
        offset += width;
        return text;
    }
}
