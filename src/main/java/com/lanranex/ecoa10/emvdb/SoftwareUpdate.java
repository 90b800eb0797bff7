package com.lanranex.ecoa10.emvdb;

import com.lanranex.ecoa10.hostsession.FileCollection;

/**
 * Software files from the update host, sent to the pinpad file by file in blocks through a
 * ChunkedRecordReader. The pinpad's answer to the file announcement (SoftwareResponse.data) is the
 * block size it takes, in ASCII digits; a blank or zero answer keeps 1024.
 */
class SoftwareUpdate {
    private final ChunkedRecordReader reader;

    SoftwareUpdate(FileCollection collection) {
        this.reader = new ChunkedRecordReader(collection);

        if (this.reader.hasRecords()) {
            this.reader.nextRecord();
        }
    }

    boolean isPending() {
        return this.reader.hasRecords();
    }

    /**
     * @return true when a file is at hand
     */
    boolean isReady() {
        return this.reader.getRecordNumber() > 0;
    }

    /**
     * @return number of the file at hand, from 1
     */
    int getIndex() {
        return this.reader.getRecordNumber();
    }

    int getCount() {
        return this.reader.getRecordCount();
    }

    void setData(String data) {
        int size = 0;
        try {
            size = Integer.parseInt(data.trim());
        } catch (RuntimeException ignored) {
        }
        if (size > 0) {
            this.reader.setChunkSize(size);
        }
    }

    /**
     * @return number of the block at hand, from 1
     */
    int getBlockNumber() {
        return this.reader.getChunkNumber();
    }

    /**
     * A file that fits in one block has one block (the reader counts it as 0)
     */
    int getBlockCount() {
        return Math.max(this.reader.getChunkCount(), 1);
    }

    byte[] getData() {
        return this.reader.getChunk();
    }

    void advanceBlock() {
        this.reader.advanceChunk();
    }

    /**
     * @return true when the file at hand is not the last one, so its end is not the update's end
     */
    boolean isFileEnd() {
        return this.reader.hasNextRecord();
    }

    void finish() {
        this.reader.close();
    }
}
