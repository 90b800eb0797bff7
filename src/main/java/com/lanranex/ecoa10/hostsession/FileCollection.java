/*
 * Accumulates the files received for one transfer step of the given type, in arrival order.
 * fileCount is the total the host announced and is kept apart from size(), so comparing the two
 * shows whether every file has arrived.
 */
package com.lanranex.ecoa10.hostsession;

import java.util.ArrayList;

/**
 * Parameter or software files sent by the update host; fileCount is the number it announced
 */
public class FileCollection extends FileTransfer {
    public final TransferType transferType;
    private final ArrayList<FileItem> files = new ArrayList<>();
    private int fileCount = 0;

    public FileCollection(TransferType transferType) {
        super(transferType);
        this.transferType = transferType;
    }

    public int getFileCount() { return fileCount; }
    public void setFileCount(int fileCount) { this.fileCount = fileCount; }

    public void addFile(FileItem file) {
        files.add(file);
    }

    public int size() {
        return files.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0..size()-1; get behaves the same.
     */
    public FileItem getFile(int index) {
        return files.get(index);
    }

    public FileItem get(int index) {
        return getFile(index);
    }
}
