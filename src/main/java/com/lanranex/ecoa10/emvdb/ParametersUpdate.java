package com.lanranex.ecoa10.emvdb;

import com.lanranex.ecoa10.core.ByteUtils;
import com.lanranex.ecoa10.hostsession.FileCollection;
import com.lanranex.ecoa10.hostsession.FileItem;
import com.lanranex.ecoa10.hostsession.FileTransfer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Parameter files from the update host that go to the pinpad: every file of a PARAMETERS transfer
 * except the logos, which LogoUpdate sends. getData lays them out as the 3000 body: file count (2
 * digits), then per file its name (12 characters, space-padded), size (8 digits) and content.
 */
class ParametersUpdate {
    private final ArrayList<FileItem> files = new ArrayList<>();

    ParametersUpdate(FileCollection collection) {
        if (collection.transferType == FileTransfer.TransferType.PARAMETERS) {
            for (int i = 0; i < collection.size(); i++) {
                if (!LogoUpdate.isLogo(collection.get(i))) {
                    files.add(collection.get(i));
                }
            }
        }
    }

    boolean isPending() {
        return !files.isEmpty();
    }

    byte[] getData() {
        byte[][] parts = new byte[files.size() * 2 + 1][];
        parts[0] = String.format("%02d", files.size()).getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < files.size(); i++) {
            byte[] content = files.get(i).getContent();
            parts[i * 2 + 1] = String.format("%-12.12s%08d", files.get(i).getName(), content.length).getBytes(StandardCharsets.US_ASCII);
            parts[i * 2 + 2] = content;
        }
        return ByteUtils.concat(parts);
    }
}
