package com.dalralin.backup.server.task;

import com.dalralin.backup.server.om.uuid.UUID;

import java.io.Serializable;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Progress figures of a task that processes bytes. While timing, a sample is taken every
 * second: the time is added to the time sampled and the subclass moves its current counts
 * into its totals; the bytes processed over the time sampled give the rate.
 */
public abstract class BaseBytesProcessedStats implements Serializable {
    private static final long serialVersionUID = 1L;

    static final long SAMPLE_MILLIS = 1000L;

    protected UUID contextID;
    protected Long totalBytes = 0L;
    protected Long sampledMillis = 0L;
    protected Date startTime, endTime;
    /**
     * Transient: a deserialized copy has no timer running and keeps the figures it was sent with.
     */
    private transient Timer timer;
    private transient long lastSampleTime;

    public BaseBytesProcessedStats(UUID contextID) {
        this.contextID = contextID;
    }

    /** the bytes processed so far, as the subclass counts them */
    public abstract Long getTotalBytesProcessed();

    public synchronized void startTiming() {
        startTime = new Date();
        lastSampleTime = startTime.getTime();
        // A daemon timer, so a sampler left running never keeps the JVM alive.
        timer = new Timer("Stats sampler", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                takeSample();
            }
        }, SAMPLE_MILLIS, SAMPLE_MILLIS);
    }

    public void endTiming() {
        synchronized (this) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
        // The closing sample adds the time since the last tick, so the rate covers the whole run.
        takeSample();
        endTime = new Date();
    }

    private synchronized void takeSample() {
        long now = System.currentTimeMillis();
        sample(now - lastSampleTime);
        lastSampleTime = now;
        // Read after sample(), so it sees the counts the subclass has just moved into its totals.
        totalBytes = getTotalBytesProcessed();
    }

    protected synchronized void sample(long elapsed) {
        sampledMillis += elapsed;
    }

    /** the bytes processed at the last sample */
    public Long getTotalBytes() {
        return totalBytes;
    }

    /** the bytes processed at the last sample over the time sampled */
    public synchronized double getTotalBytesPerSecond() {
        // Before any sample the rate is 0 rather than NaN from 0.0 / 0.
        if (sampledMillis == 0L) {
            return 0.0;
        }
        // For example, 5,000,000 bytes over 2,500 ms sampled gives 2,000,000 bytes per second.
        return getTotalBytes() * 1000.0 / sampledMillis;
    }

    @Override
    public int hashCode() {
        // Equality and hash go by context ID only, so two stats of one context are equal whatever
        // their figures.
        return contextID == null ? 0 : contextID.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BaseBytesProcessedStats)) {
            return false;
        }
        BaseBytesProcessedStats other = (BaseBytesProcessedStats) o;
        return contextID == null ? other.contextID == null : contextID.equals(other.contextID);
    }
}
