/*
 * Carries four SQLite memory figures from one sample as plain long values, with one getter and one
 * setter each and no computation or checks between them. A new object reads 0 for every figure
 * until its setter is called.
 */
package com.dalralin.backup.server.disksafe.blockstore;

/** SQLite's memory figures at one moment. */
public class MemoryUsage {
    /**
     * Stored exactly as given; nothing here checks sign or range.
     */
    private long statusMemoryUsed;
    private long statusPageCacheUsed;
    private long statusPageCacheOverflow;
    private long statusScratchOverflow;

    public long getStatusMemoryUsed() {
        return statusMemoryUsed;
    }

    public void setStatusMemoryUsed(long statusMemoryUsed) {
        this.statusMemoryUsed = statusMemoryUsed;
    }

    public long getStatusPageCacheUsed() {
        return statusPageCacheUsed;
    }

    public void setStatusPageCacheUsed(long statusPageCacheUsed) {
        this.statusPageCacheUsed = statusPageCacheUsed;
    }

    public long getStatusPageCacheOverflow() {
        return statusPageCacheOverflow;
    }

    public void setStatusPageCacheOverflow(long statusPageCacheOverflow) {
        this.statusPageCacheOverflow = statusPageCacheOverflow;
    }

    public long getStatusScratchOverflow() {
        return statusScratchOverflow;
    }

    /**
     * Like the other setters, this overwrites the earlier value and keeps no history or total.
     */
    public void setStatusScratchOverflow(long statusScratchOverflow) {
        this.statusScratchOverflow = statusScratchOverflow;
    }
}
