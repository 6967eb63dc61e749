/*
 * Tracks progress of a file restore in two phases, estimate then transfer, and turns that progress
 * into percentages, elapsed times and a remaining-time estimate. Each finished object adds to a
 * "current" counter under the object lock. sample folds each current counter into its last-period
 * and total fields and then zeroes it. Progress reads the totals plus the bytes of the file in
 * flight, and only counts once an estimated size is set and the state is TRANSFER or
 * TRANSFER_ENDED. The transient per-period fields are not serialized; only estimates, totals,
 * state and timestamps are.
 */
package com.dalralin.backup.server.task;

import com.dalralin.backup.server.om.EntityManagerFacade;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;
import com.dalralin.backup.server.om.uuid.UUID;

import java.util.Date;

/**
 * Adds restore-specific counters and phase tracking on top of BaseBytesProcessedStats, which
 * supplies the timing, sample, getTotalBytes and getTotalBytesPerSecond used here.
 */
public class FileRestoreStats extends BaseBytesProcessedStats {

	static final long serialVersionUID = 1L;
	/**
	 * Phase of the restore; isFinished is true only in TRANSFER_ENDED, and isProgressAvailable
	 * accepts TRANSFER and TRANSFER_ENDED.
	 */
	public enum FileRestoreState {
		TRANSFER, TRANSFER_ENDED, ESTIMATE_RESTORE
	}
	/**
	 * Both stay null until set, and a null size turns off byte progress and the remaining-time
	 * estimate.
	 */
	protected Long estimatedRestoreSize = null, estimatedObjectCount = null;
	/**
	 * Per-period counters are transient, so after Java deserialization they are null rather than
	 * zero, because field initializers do not run.
	 */
	protected transient Long currentSuccessfulObjectCount = (long)0;
	protected transient Long lastPeriodSuccessfulObjectCount = (long)0;
    /**
     * Totals grow only inside sample, never directly when an object is reported.
     */
    protected Long totalObjectSuccessfulCount = (long)0;
	protected transient Long currentFailedObjectCount = (long)0;
	protected transient Long lastPeriodFailedObjectCount = (long)0;
    protected Long totalObjectFailedCount = (long)0;
	protected transient Long currentRestoredBytes = (long)0;
	protected transient Long lastPeriodRestoredBytes = (long)0;
    protected Long totalRestoredBytes =  (long)0;
	protected transient Long currentFailedBytes = (long)0;
	protected transient Long lastPeriodFailedBytes = (long)0;
    protected Long totalFailedBytes = (long)0;
    /** Bytes handled so far on the file currently being restored; reset when the file completes */
    transient Long currentFileProcessedBytes = (long)0;
    /**
     * Null until startedEstimate or startedTransfer is called, which keeps isProgressAvailable
     * false.
     */
    protected FileRestoreState state;
	/**
	 * A null start means the phase never began, and a null end with a non-null start means it is
	 * still running or was cut short; the elapsed-time methods branch on exactly these cases.
	 */
	protected Date estimateRestoreStart, estimateRestoreEnd, transferStart, transferEnd;
	protected Date recoveryPointCreatedOnTimeStamp;


	public FileRestoreStats(final UUID contextID) {
		super(contextID);
	}

	/**
	 * Counts the object into the current period only, so totals show it after the next sample; the
	 * in-flight file counter is zeroed because that file's bytes are now carried by
	 * currentRestoredBytes.
	 */
	private synchronized void objectRestored(final Long bytes) {
		this.currentSuccessfulObjectCount++;
		if (bytes != null) {
			this.currentRestoredBytes += bytes;
		}
		currentFileProcessedBytes = 0L;
	}
	private synchronized void objectFailed(final Long bytes) {
		this.currentFailedObjectCount++;
		if (bytes != null) {
			this.currentFailedBytes += bytes;
		}
		currentFileProcessedBytes = 0L;
	}

	public Long getEstimatedRestoreSize() {
		return estimatedRestoreSize;
	}
	/**
	 * Unboxing a null estimate throws, so this is only safe once an estimate is set; for example
	 * an estimate of 1000 with 400 processed gives 600, and the result turns negative if
	 * processing exceeds the estimate.
	 */
	public Long getEstimatedBytesRemaining() {
		return getEstimatedRestoreSize() - getTotalBytesProcessed();
	}
	public void setEstimatedRestoreSize(final Long estimatedRestoreSize) {
		this.estimatedRestoreSize = estimatedRestoreSize;
	}
	public Long getEstimatedObjectCount() {
		return estimatedObjectCount;
	}
	public void setEstimatedObjectCount(final Long estimatedObjectCount) {
		this.estimatedObjectCount = estimatedObjectCount;
	}

	/**
	 * Sets size and count together without taking the lock.
	 */
	public void setEstimate(final Long estimatedRestoreSize, final Long estimatedObjectCount) {
		this.estimatedRestoreSize = estimatedRestoreSize;
		this.estimatedObjectCount = estimatedObjectCount;
	}

	@Override
	public synchronized void startTiming() {
		super.startTiming();
	}
	@Override
	public void endTiming() {
		super.endTiming();
	}
	/**
	 * success is unboxed, so passing null throws NullPointerException before either branch runs; a
	 * null bytes value still counts the object but adds no bytes.
	 */
	public synchronized void objectProcessed(final Boolean success, final Long bytes) {
		if (success) {
			objectRestored(bytes);
		} else {
			objectFailed(bytes);
		}
	}
	/**
	 * Accumulates partial progress on a file so that byte totals move before the file completes.
	 */
	public synchronized void processedBytesOnCurrentFile(final long bytes) {
		this.currentFileProcessedBytes += bytes;
	}
	public boolean canEstimateBytesProgress() {
		return estimatedRestoreSize != null;
	}
	/**
	 * Returns the same result as canEstimateBytesProgress under a get-prefixed name; the object
	 * variant below is paired the same way.
	 */
	public boolean getCanEstimateBytesProgress() {
		return canEstimateBytesProgress();
	}

	public boolean canEstimateObjectProgress() {
		return estimatedObjectCount != null;
	}
	public boolean getCanEstimateObjectProgress() {
		return canEstimateObjectProgress();
	}

	public Long getTotalSuccessfulObjectCount() {
		return this.totalObjectSuccessfulCount;
	}
	public Long getTotalFailedObjectCount() {
		return this.totalObjectFailedCount;
	}

	/**
	 * Adds the in-flight file bytes to the sampled total; for example a total of 5000 with 300
	 * bytes into the current file reports 5300, and a null total falls back to the base class byte
	 * count.
	 */
	public synchronized Long getTotalRestoredBytes() {
		if (this.totalRestoredBytes == null) {
			return getTotalBytes();
		}
		return this.totalRestoredBytes + getCurrentFileProcessedBytes();
	}
	public Long getTotalFailedBytes() {
		return this.totalFailedBytes;
	}
	/**
	 * Restored plus failed bytes, the numerator for byte progress and the remaining-bytes figure.
	 */
	public Long getTotalBytesProcessed() {
		return getTotalRestoredBytes() + getTotalFailedBytes();
	}
	/**
	 * Guards against the null that the transient field holds after deserialization.
	 */
	public synchronized Long getCurrentFileProcessedBytes() {
		if (this.currentFileProcessedBytes == null)
			return 0L;
		else
			return this.currentFileProcessedBytes;
	}

	/**
	 * Entering the estimate phase keeps isProgressAvailable false, because only transfer states
	 * report progress.
	 */
	public void startedEstimate() {
		this.estimateRestoreStart = new Date();
		this.state = FileRestoreState.ESTIMATE_RESTORE;
	}
	/**
	 * Only stamps the end time; the state stays ESTIMATE_RESTORE until startedTransfer.
	 */
	public void finishedEstimate() {
		this.estimateRestoreEnd = new Date();
	}
	public void startedTransfer() {
		transferStart = new Date();
		state = FileRestoreState.TRANSFER;
	}
	public void finishedTransfer() {
		transferEnd = new Date();
		state = FileRestoreState.TRANSFER_ENDED;
	}
	public boolean isFinished() {
		return FileRestoreState.TRANSFER_ENDED == state;
	}
	/**
	 * Needs both an estimated size and a transfer-phase state.
	 */
	public boolean isProgressAvailable() {
		if (getEstimatedRestoreSize() == null) {
			return false;
		}
		return state == FileRestoreState.TRANSFER || state == FileRestoreState.TRANSFER_ENDED;
	}

	/**
	 * Rounds any fraction between 0 and 1 percent up to 1 so that started work never shows as
	 * zero; otherwise it truncates, so 99.9 percent reports 99.
	 */
	public int getProgress() {

		if (getProgressPercent() < 1 && getProgressPercent() > 0) {
			return 1;
		}
		return (int)getProgressPercent();
	}
	public double getProgressPercent() {
		return getProgressPercentValue() * 100.0;
	}
	/**
	 * A finished transfer always reports 1.0 even if fewer bytes than estimated went through;
	 * otherwise, for example, 250 processed of 1000 estimated gives 0.25, and overshooting the
	 * estimate is clamped to 1.0.
	 */
	public double getProgressPercentValue() {
		if (isFinished()) {
			return 1.0;
		}
		if (!isProgressAvailable()) {
			return 0.0;
		}
		final double progress = getTotalBytesProcessed().doubleValue() / getEstimatedRestoreSize().doubleValue();
		if (progress > 1.0) {

			return 1.0;
		}
		return progress;
	}
	public int getObjectsRestoredProgress() {
		if (getObjectsRestoredProgressPercent() < 1 && getObjectsRestoredProgressPercent() > 0) {
			return 1;
		}
		return (int)getObjectsRestoredProgressPercent();
	}
	public double getObjectsRestoredProgressPercent() {
		return getObjectsRestoredProgressPercentValue() * 100.0;
	}
	/**
	 * Uses the sampled successful total, so objects finished since the last sample are not
	 * counted, and unlike byte progress there is no shortcut to 1.0 when finished.
	 */
	public double getObjectsRestoredProgressPercentValue() {
		if (!isProgressAvailable() || !canEstimateObjectProgress()) {
			return 0.0;
		}
		final double progress = getTotalSuccessfulObjectCount().doubleValue() / getEstimatedObjectCount().doubleValue();
		if (progress > 1.0) {
			return 1.0;
		}
		return progress;
	}
	public int getObjectsFailedProgress() {
		if (getObjectsFailedProgressPercent() < 1 && getObjectsFailedProgressPercent() > 0) {
			return 1;
		}
		return (int)getObjectsFailedProgressPercent();
	}
	public double getObjectsFailedProgressPercent() {
		return getObjectsFailedProgressPercentValue() * 100.0;
	}
	/**
	 * Same calculation as the successful ratio but over the sampled failed total.
	 */
	public double getObjectsFailedProgressPercentValue() {
		if (!isProgressAvailable() || !canEstimateObjectProgress()) {
			return 0.0;
		}
		final double progress = getTotalFailedObjectCount().doubleValue() / getEstimatedObjectCount().doubleValue();
		if (progress > 1.0) {
			return 1.0;
		}
		return progress;
	}
	/**
	 * Returns zero if the estimate never started, and live elapsed time while the task runs
	 * without an end time.
	 */
	public long getTimeElapsedForEstimateMillis(final TaskExecutionContext task) {
		if (this.estimateRestoreStart == null) {
			return 0;
		}
		// Not running and no end time: the estimate must have been canceled
		else if (task.isRunning() && this.estimateRestoreEnd == null) {
			return new Date().getTime() - this.estimateRestoreStart.getTime();
		}
		else if (!task.isRunning() && this.estimateRestoreEnd == null) {
			// The task stopped with no estimate end recorded, so the task's completion time closes
			// the interval.
			return task.getCompletionTime().getTime() - this.estimateRestoreStart.getTime();
		}
		// Both ends are recorded, so the stored interval is used no matter whether the task is
		// running.
		return this.estimateRestoreEnd.getTime() - this.estimateRestoreStart.getTime();
	}
	public long getTotalTimeElapsedForRestore() {
		// Loads the task by this object's context ID on every call, then reports the task's run
		// time rather than a figure from this object.
		final TaskExecutionContext task = EntityManagerFacade.findPOJO(TaskExecutionContext.class, this.contextID);
		return task.getJobRunTime();
	}
	/**
	 * Same result as the no-argument form, for callers that already hold the task.
	 */
	public long getTotalTimeElapsedForRestore(final TaskExecutionContext task) {
		return task.getJobRunTime();
	}
	public long getTimeElapsedForEstimateMillis() {
		// The lookup runs even when the estimate never started; the branches below match the
		// overload that takes the task.
		final TaskExecutionContext task = EntityManagerFacade.findPOJO(TaskExecutionContext.class, this.contextID);
		if (this.estimateRestoreStart == null) {
			return 0;
		}
		// Not running and no end time: the estimate must have been canceled
		else if (task.isRunning() && this.estimateRestoreEnd == null) {
			return new Date().getTime() - this.estimateRestoreStart.getTime();
		}
		else if (!task.isRunning() && this.estimateRestoreEnd == null) {
			return task.getCompletionTime().getTime() - this.estimateRestoreStart.getTime();
		}
		return this.estimateRestoreEnd.getTime() - this.estimateRestoreStart.getTime();
	}
	/**
	 * Mirrors the estimate timing but uses the transfer start and end; zero before the transfer
	 * starts.
	 */
	public long getTimeElapsedForTransferMillis(final TaskExecutionContext task) {
		if (this.transferStart == null) {
			return 0;
		}
		// Not running and no transfer end time: the transfer must have been canceled
		else if (task.isRunning() && this.transferEnd == null) {
			return new Date().getTime() - this.transferStart.getTime();
		}
		else if (!task.isRunning() && this.transferEnd == null) {
			// No transfer end while the task is stopped, so the task's completion time is used as
			// the end.
			return task.getCompletionTime().getTime() - this.transferStart.getTime();
		}
		return this.transferEnd.getTime() - this.transferStart.getTime();
	}
	public long getTimeElapsedForTransferMillis() {
		// Looks the task up by context ID, then applies the same four cases as the overload above.
		final TaskExecutionContext task = EntityManagerFacade.findPOJO(TaskExecutionContext.class, this.contextID);
		if (this.transferStart == null) {
			return 0;
		}
		// Not running and no transfer end time: the transfer must have been canceled
		else if (task.isRunning() && this.transferEnd == null) {
			return new Date().getTime() - this.transferStart.getTime();
		}
		else if (!task.isRunning() && this.transferEnd == null) {
			return task.getCompletionTime().getTime() - this.transferStart.getTime();
		}
		return this.transferEnd.getTime() - this.transferStart.getTime();
	}

	/**
	 * Returns null when progress is unavailable, and zero when the byte rate is zero so that no
	 * division by zero takes place; for example 6000 remaining bytes at 200 per second gives 30.
	 */
	public Long getEstimatedTimeRemainingTransferSeconds() {
		if (!isProgressAvailable()) {
			return null;
		}
		if (getTotalBytesPerSecond() == 0) {
			return 0L;
		}
		// A progress of 100 comes from truncating a ratio clamped at 1.0, so work past the
		// estimate also reports no time left.
		if (isFinished()||getProgress()==100) {
			return 0L;
		}
		final double secondsRemaining = getEstimatedBytesRemaining() / getTotalBytesPerSecond();
		// Overshooting the estimate makes the remaining bytes negative, and that is clamped to
		// zero.
		if (secondsRemaining < 0.0) {
			return 0L;
		}
		return (long)secondsRemaining;
	}
	/**
	 * Returns zero rather than null when progress is unavailable, which keeps the multiplication
	 * from unboxing the null the seconds method would return.
	 */
	public Long getEstimatedTimeRemainingTransferMilis() {
		if (!isProgressAvailable()) {
			return 0L;
		}
		return getEstimatedTimeRemainingTransferSeconds() * 1000;
	}
	public Date getRecoveryPointCreatedOnTimeStamp() {
		return recoveryPointCreatedOnTimeStamp;
	}
	public void setRecoveryPointCreatedOnTimeStamp(final Date recoveryPointCreatedOnTimeStamp) {
		this.recoveryPointCreatedOnTimeStamp = recoveryPointCreatedOnTimeStamp;
	}
	/**
	 * Runs under the same lock as objectProcessed, so no increment can land between reading a
	 * current counter and zeroing it; the elapsed time is passed on to the base class first.
	 */
	@Override
	protected synchronized void sample(final long elapsed) {
		super.sample(elapsed);
		// Order matters for each counter: copy to last period, add that to the total, then zero,
		// so every increment lands in exactly one period.
		this.lastPeriodSuccessfulObjectCount = this.currentSuccessfulObjectCount;
		this.totalObjectSuccessfulCount += lastPeriodSuccessfulObjectCount;
		this.currentSuccessfulObjectCount  = 0L;

		this.lastPeriodFailedObjectCount = this.currentFailedObjectCount;
		this.totalObjectFailedCount += lastPeriodFailedObjectCount;
		this.currentFailedObjectCount  = 0L;

		this.lastPeriodRestoredBytes = this.currentRestoredBytes;
        this.totalRestoredBytes += lastPeriodRestoredBytes;
		this.currentRestoredBytes = 0L;

		this.lastPeriodFailedBytes = this.currentFailedBytes;
        this.totalFailedBytes += lastPeriodFailedBytes;
		this.currentFailedBytes = 0L;
	}

	/**
	 * Combines the estimates, the state and all twelve counters, but no timestamps and not the
	 * in-flight file bytes; values change as the restore advances.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((estimatedObjectCount == null) ? 0 : estimatedObjectCount.hashCode());
		result = prime * result + ((estimatedRestoreSize == null) ? 0 : estimatedRestoreSize.hashCode());
		result = prime * result + ((state == null) ? 0 : state.hashCode());
		result = prime * result + ((currentFailedBytes == null) ? 0 : currentFailedBytes.hashCode());
		result = prime * result + ((lastPeriodFailedBytes == null) ? 0 : lastPeriodFailedBytes.hashCode());
		result = prime * result + ((totalFailedBytes == null) ? 0 : totalFailedBytes.hashCode());

		result = prime * result + ((currentFailedObjectCount == null) ? 0 : currentFailedObjectCount.hashCode());
		result = prime * result + ((lastPeriodFailedObjectCount == null) ? 0 : lastPeriodFailedObjectCount.hashCode());
		result = prime * result + ((totalObjectFailedCount == null) ? 0 : totalObjectFailedCount.hashCode());

		result = prime * result + ((currentSuccessfulObjectCount == null) ? 0 : currentSuccessfulObjectCount.hashCode());
		result = prime * result + ((lastPeriodSuccessfulObjectCount == null) ? 0 : lastPeriodSuccessfulObjectCount.hashCode());
		result = prime * result + ((totalObjectSuccessfulCount == null) ? 0 : totalObjectSuccessfulCount.hashCode());

		result = prime * result + ((currentRestoredBytes == null) ? 0 : currentRestoredBytes.hashCode());
		result = prime * result + ((lastPeriodRestoredBytes == null) ? 0 : lastPeriodRestoredBytes.hashCode());
		result = prime * result + ((totalRestoredBytes == null) ? 0 : totalRestoredBytes.hashCode());

		return result;
	}

	/**
	 * Requires super.equals and the exact same class, then compares the same fields as hashCode,
	 * treating two nulls as equal.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		// Exact class comparison means an instance of a subclass never equals an instance of this
		// class.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final FileRestoreStats other = (FileRestoreStats)obj;
		if (estimatedObjectCount == null) {
			if (other.estimatedObjectCount != null) {
				return false;
			}
		} else if (!estimatedObjectCount.equals(other.estimatedObjectCount)) {
			return false;
		}
		if (estimatedRestoreSize == null) {
			if (other.estimatedRestoreSize != null) {
				return false;
			}
		} else if (!estimatedRestoreSize.equals(other.estimatedRestoreSize)) {
			return false;
		}
		if (state == null) {
			if (other.state != null) {
				return false;
			}
		} else if (!state.equals(other.state)) {
			return false;
		}
		if (currentFailedBytes == null) {
			if (other.currentFailedBytes != null) {
				return false;
			}
		} else if (!currentFailedBytes.equals(other.currentFailedBytes)) {
			return false;
		}
		if (lastPeriodFailedBytes == null) {
			if (other.lastPeriodFailedBytes != null) {
				return false;
			}
		} else if (!lastPeriodFailedBytes.equals(other.lastPeriodFailedBytes)) {
			return false;
		}
		if (totalFailedBytes == null) {
			if (other.totalFailedBytes != null) {
				return false;
			}
		} else if (!totalFailedBytes.equals(other.totalFailedBytes)) {
			return false;
		}
		if (currentFailedObjectCount == null) {
			if (other.currentFailedObjectCount != null) {
				return false;
			}
		} else if (!currentFailedObjectCount.equals(other.currentFailedObjectCount)) {
			return false;
		}
		if (lastPeriodFailedObjectCount == null) {
			if (other.lastPeriodFailedObjectCount != null) {
				return false;
			}
		} else if (!lastPeriodFailedObjectCount.equals(other.lastPeriodFailedObjectCount)) {
			return false;
		}
		if (totalObjectFailedCount == null) {
			if (other.totalObjectFailedCount != null) {
				return false;
			}
		} else if (!totalObjectFailedCount.equals(other.totalObjectFailedCount)) {
			return false;
		}
		if (currentSuccessfulObjectCount == null) {
			if (other.currentSuccessfulObjectCount != null) {
				return false;
			}
		} else if (!currentSuccessfulObjectCount.equals(other.currentSuccessfulObjectCount)) {
			return false;
		}
		if (lastPeriodSuccessfulObjectCount == null) {
			if (other.lastPeriodSuccessfulObjectCount != null) {
				return false;
			}
		} else if (!lastPeriodSuccessfulObjectCount.equals(other.lastPeriodSuccessfulObjectCount)) {
			return false;
		}
		if (totalObjectSuccessfulCount == null) {
			if (other.totalObjectSuccessfulCount != null) {
				return false;
			}
		} else if (!totalObjectSuccessfulCount.equals(other.totalObjectSuccessfulCount)) {
			return false;
		}
		if (currentRestoredBytes == null) {
			if (other.currentRestoredBytes != null) {
				return false;
			}
		} else if (!currentRestoredBytes.equals(other.currentRestoredBytes)) {
			return false;
		}
		if (lastPeriodRestoredBytes == null) {
			if (other.lastPeriodRestoredBytes != null) {
				return false;
			}
		} else if (!lastPeriodRestoredBytes.equals(other.lastPeriodRestoredBytes)) {
			return false;
		}
		if (totalRestoredBytes == null) {
			if (other.totalRestoredBytes != null) {
				return false;
			}
		} else if (!totalRestoredBytes.equals(other.totalRestoredBytes)) {
			return false;
		}
		return true;
	}
}
