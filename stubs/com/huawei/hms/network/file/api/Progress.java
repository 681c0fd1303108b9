/*
 * Stand-in for the Huawei file-download kit (not served by Maven Central): a progress report.
 */
package com.huawei.hms.network.file.api;

public class Progress {
    private final long finishedSize;
    private final long totalSize;
    private final long speed;

    public Progress(long finishedSize, long totalSize, long speed) {
        this.finishedSize = finishedSize;
        this.totalSize = totalSize;
        this.speed = speed;
    }

    /** Percent done, 0 to 100 (0 while the size is unknown). */
    public int getProgress() {
        return totalSize > 0 ? (int) (finishedSize * 100 / totalSize) : 0;
    }

    public long getFinishedSize() {
        return finishedSize;
    }

    /** Bytes per second. */
    public long getSpeed() {
        return speed;
    }
}
