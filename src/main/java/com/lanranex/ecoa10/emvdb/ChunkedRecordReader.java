/*
 * Walks the files of a software-type FileCollection one record at a time and hands out each
 * record's bytes in fixed-size chunks. nextRecord loads the next file's data and rewinds the chunk
 * cursor, getChunk slices at that cursor, and advanceChunk moves it on. The record cursor, chunk
 * cursor and loaded bytes are shared state that close, and a nextRecord past the end, reset
 * together. Call nextRecord before any chunk method, since recordData is null until then.
 */
package com.lanranex.ecoa10.emvdb;

import com.lanranex.ecoa10.core.ByteUtils;
import com.lanranex.ecoa10.hostsession.FileCollection;
import com.lanranex.ecoa10.hostsession.FileTransfer;

public class ChunkedRecordReader {
    private FileCollection source = null;
    private int chunkSize = 1024;
    private int recordIndex = -1;
    private int chunkIndex = -1;
    private byte[] recordData = null;

    public ChunkedRecordReader(FileCollection source) {
        // Any other transfer type leaves source null, so hasRecords is false and the count and
        // number getters return 0.
        if (source.transferType == FileTransfer.TransferType.SOFTWARE) {
            this.source = source;
        }
    }

    public boolean hasRecords() {
        return source != null && source.getFileCount() > 0;
    }

    public int getRecordCount() {
        if (source != null) {
            return source.getFileCount();
        }
        return 0;
    }

    public int getRecordNumber() {
        if (source != null) {
            return recordIndex + 1;
        }
        return 0;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public int getChunkCount() {
        // Example: 2500 bytes at 1024 gives ceil(2.44) = 3, while an 800-byte record gives 1,
        // which is reported as 0.
        int chunks = (int) Math.ceil((double) recordData.length / chunkSize);
        return chunks > 1 ? chunks : 0;
    }

    public int getChunkNumber() {
        if (source != null) {
            return chunkIndex + 1;
        }
        return 0;
    }

    public byte[] getChunk() {
        int totalLen = this.recordData.length;
        // Example: 2500 bytes at chunk index 2 gives start 2048 and an end capped at 2500, so 452
        // bytes are copied.
        int start = this.chunkSize * this.chunkIndex;
        return ByteUtils.copyRange(
                this.recordData, start, ((start + this.chunkSize > totalLen) ? totalLen : start + this.chunkSize) - start);
    }

    public void advanceChunk() {
        this.chunkIndex++;
    }

    public boolean nextRecord() {
        if (!hasNextRecord()) {
            this.recordIndex = -1;
            this.chunkIndex = -1;
            this.recordData = null;
            return false;
        }
        this.recordIndex++;
        this.chunkIndex = 0;
        // The file's data is read once per record, and later chunk calls slice this held array.
        this.recordData = this.source.getFile(this.recordIndex).getData();
        return true;
    }

    public boolean hasNextRecord() {
        return this.source != null && this.recordIndex + 1 < this.source.getFileCount();
    }

    public void close() {
        this.source = null;
        this.recordIndex = -1;
        this.chunkIndex = -1;
        this.recordData = null;
    }
}
