package com.dalralin.backup.server.task;

import com.dalralin.backup.server.disksafe.blockstore.BlockStoreProgress;
import com.dalralin.backup.server.disksafe.blockstore.BlockStoreMergeStats;
import com.dalralin.backup.server.disksafe.metadata.entity.Device;
import com.dalralin.backup.server.om.EntityManagerFacade;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;
import com.dalralin.backup.server.om.uuid.UUID;

import java.util.Date;

/**
 * Per-device statistics for a merge run, identified by task execution context ID and device ID;
 * equals compares only those two.
 */
public class MergeRecoveryPointDeviceStats extends BlockStoreMergeStats {
	static final long serialVersionUID = 1L;

	public static final double PROGRESS_100_PERCENT = 100.0d;

	// Object Keys
	protected UUID contextID;
	protected String deviceID;
	protected String devicePath;
	protected String primaryMountPoint;
	protected Integer blockSize;

	public MergeRecoveryPointDeviceStats(UUID taskExecutionContextID, Device device) {
		contextID = taskExecutionContextID;
		deviceID = device.getUniqueID();
		devicePath = device.getLastDevicePath();
		// Without last file system properties, mount point and block size stay null, and every
		// byte getter below then returns 0.
		if (device.getLastFileSystemProperties() != null) {
			primaryMountPoint = device.getLastFileSystemProperties().getPrimaryMountPoint();
			blockSize = device.getLastFileSystemProperties().getBlockSize();
		}
	}

	public UUID getTaskExecutionContextID() {
		return contextID;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public String getDevicePath() {
		return devicePath;
	}

	public String getPrimaryMountPoint() {
		return primaryMountPoint;
	}

	public Integer getBlockSize() {
		return blockSize;
	}

	/**
	 * Looks up the TaskExecutionContext on every call; callers that already hold it should use the
	 * overload to avoid repeated lookups.
	 */
	public long getTimeElapsedMilis() {
		TaskExecutionContext taskExecutionContext = EntityManagerFacade.findPOJO(TaskExecutionContext.class,
				getTaskExecutionContextID());
		return getTimeElapsedMilis(taskExecutionContext);
	}

	/**
	 * Calculate the difference between startTime and endTime
	 * 
	 * @return number of milliseconds it took to run task, if task was cancelled
	 *         before starting this is 0
	 */
	public long getTimeElapsedMilis(TaskExecutionContext taskExecutionContext) {
		// A null start time means the work never began, including a cancel before start, so no
		// duration is computed.
		if (startTime == null)
			return 0;

		// If task is running and endTime is null, assume current time for
		// endTime
		if (taskExecutionContext.isRunning() && endTime == null)
			return new Date().getTime() - startTime.getTime();
		// If task isn't running and endTime is null, use completionTime from
		// TaskExecutionContext
		else if (!taskExecutionContext.isRunning() && endTime == null)
			return taskExecutionContext.getCompletionTime().getTime() - startTime.getTime();
		// If endTime isn't null, use that
		else
			return endTime.getTime() - startTime.getTime();
	}

	public long getTimeElapsedCalculateUnallocatedMilis() {
		TaskExecutionContext taskExecutionContext = EntityManagerFacade.findPOJO(TaskExecutionContext.class,
				getTaskExecutionContextID());
		return getTimeElapsedCalculateUnallocatedMilis(taskExecutionContext);
	}

	/**
	 * If the phase never started, this is 0. If task is running and endTime
	 * is null, assume current time for endTime. If task isn't running and
	 * endTime is null, use completionTime from TaskExecutionContext. If
	 * endTime isn't null, use that.
	 * 
	 * @return number of milliseconds it took to run task,
	 */
	public long getTimeElapsedCalculateUnallocatedMilis(TaskExecutionContext taskExecutionContext) {
		// The Unallocated, Resized, Overwritten and Delete timers use the same rules as
		// getTimeElapsedMilis, each on its own start and end pair.
		if (unallocatedStartTime == null)
			return 0;

		if (taskExecutionContext.isRunning() && unallocatedEndTime == null)
			return new Date().getTime() - unallocatedStartTime.getTime();
		else if (!taskExecutionContext.isRunning() && unallocatedEndTime == null)
			return taskExecutionContext.getCompletionTime().getTime() - unallocatedStartTime.getTime();
		else
			return unallocatedEndTime.getTime() - unallocatedStartTime.getTime();
	}

	public long getTimeElapsedCalculateResizedMilis() {
		TaskExecutionContext taskExecutionContext = EntityManagerFacade.findPOJO(TaskExecutionContext.class,
				getTaskExecutionContextID());
		return getTimeElapsedCalculateResizedMilis(taskExecutionContext);
	}

	/**
	 * If the phase never started, this is 0. If task is running and endTime
	 * is null, assume current time for endTime. If task isn't running and
	 * endTime is null, use completionTime from TaskExecutionContext. If
	 * endTime isn't null, use that.
	 * 
	 * @return number of milliseconds it took to run task,
	 */
	public long getTimeElapsedCalculateResizedMilis(TaskExecutionContext taskExecutionContext) {
		if (resizedStartTime == null)
			return 0;

		if (taskExecutionContext.isRunning() && resizedEndTime == null)
			return new Date().getTime() - resizedStartTime.getTime();
		else if (!taskExecutionContext.isRunning() && resizedEndTime == null)
			return taskExecutionContext.getCompletionTime().getTime() - resizedStartTime.getTime();
		else
			return resizedEndTime.getTime() - resizedStartTime.getTime();
	}

	public long getTimeElapsedCalculateOverwrittenMilis() {
		TaskExecutionContext taskExecutionContext = EntityManagerFacade.findPOJO(TaskExecutionContext.class,
				getTaskExecutionContextID());
		return getTimeElapsedCalculateOverwrittenMilis(taskExecutionContext);
	}

	/**
	 * If the phase never started, this is 0. If task is running and endTime
	 * is null, assume current time for endTime. If task isn't running and
	 * endTime is null, use completionTime from TaskExecutionContext. If
	 * endTime isn't null, use that.
	 * 
	 * @return number of milliseconds it took to run task,
	 */
	public long getTimeElapsedCalculateOverwrittenMilis(TaskExecutionContext taskExecutionContext) {
		if (overwrittenStartTime == null)
			return 0;

		if (taskExecutionContext.isRunning() && overwrittenEndTime == null)
			return new Date().getTime() - overwrittenStartTime.getTime();
		else if (!taskExecutionContext.isRunning() && overwrittenEndTime == null)
			return taskExecutionContext.getCompletionTime().getTime() - overwrittenStartTime.getTime();
		else
			return overwrittenEndTime.getTime() - overwrittenStartTime.getTime();
	}

	public long getTimeElapsedCalculateMilis() {
		TaskExecutionContext taskExecutionContext = EntityManagerFacade.findPOJO(TaskExecutionContext.class,
				getTaskExecutionContextID());
		return getTimeElapsedCalculateMilis(taskExecutionContext);
	}

	/**
	 * Sum of the three calculate phases; a phase that never started adds 0.
	 */
	public long getTimeElapsedCalculateMilis(TaskExecutionContext taskExecutionContext) {
		return getTimeElapsedCalculateUnallocatedMilis(taskExecutionContext)
				+ getTimeElapsedCalculateResizedMilis(taskExecutionContext)
				+ getTimeElapsedCalculateOverwrittenMilis(taskExecutionContext);
	}

	public long getTimeElapsedDeleteMilis(TaskExecutionContext taskExecutionContext) {
		if (deleteStartTime == null)
			return 0;

		if (taskExecutionContext.isRunning() && deleteEndTime == null)
			return new Date().getTime() - deleteStartTime.getTime();
		else if (!taskExecutionContext.isRunning() && deleteEndTime == null)
			return taskExecutionContext.getCompletionTime().getTime() - deleteStartTime.getTime();
		else
			return deleteEndTime.getTime() - deleteStartTime.getTime();
	}

	/**
	 * Integer division truncates, so 1999 ms gives 1 s and anything under 1000 ms gives 0.
	 */
	public long getTimeElapsedDeleteSeconds(TaskExecutionContext taskExecutionContext) {
		return getTimeElapsedDeleteMilis(taskExecutionContext) / 1000;
	}

	public long getUncompressedCalculatedBytes() {
		if (blockSize == null)
			return 0;
		// Block count times block size, so 10 blocks of 4096 give 40960 bytes.
		return blockSize * getCalculatedBlocks();
	}

	public long getUncompressedCalculatedUnallocatedBytes() {
		if (blockSize == null)
			return 0;
		return blockSize * getCalculatedUnallocatedBlocks();
	}

	public long getUncompressedCalculatedResizedBytes() {
		if (blockSize == null)
			return 0;
		return blockSize * getCalculatedResizedBlocks();
	}

	public long getUncompressedCalculatedOverwrittenBytes() {
		if (blockSize == null)
			return 0;
		return blockSize * getCalculatedOverwrittenBlocks();
	}

	public long getUncompressedBytesDeleted() {
		if (blockSize == null)
			return 0;
		return blockSize * getDeletedBlocks();
	}

	public boolean isProgressAvailable() {
		return BlockStoreProgress.isHasProgress(progressInfo);
	}

	/**
	 * A nonzero fraction below one percent reports as 1 so started work never shows 0; otherwise
	 * it truncates, so 37.9 gives 37.
	 */
	public int getProgress() {
		if (getProgressPercent() < 1 && getProgressPercent() > 0)
			return 1;
		return (int) getProgressPercent();
	}

	public double getProgressPercent() {
		// Scales the 0..1 ratio to a percentage, so 0.25 gives 25.0.
		return PROGRESS_100_PERCENT * getProgressPercentValue();
	}

	public long getDeletedBlocksPerSecond() {
		TaskExecutionContext taskExecutionContext = EntityManagerFacade.findPOJO(TaskExecutionContext.class,
				getTaskExecutionContextID());
		return getDeletedBlocksPerSecond(taskExecutionContext);
	}

	public long getDeletedBlocksPerSecond(TaskExecutionContext taskExecutionContext) {
		// Returns 0 when under one second has elapsed, which also avoids dividing by zero. Integer
		// division truncates, so 5000 blocks in 3 s gives 1666.
		if (getTimeElapsedDeleteSeconds(taskExecutionContext) == 0)
			return 0;
		return getDeletedBlocks() / getTimeElapsedDeleteSeconds(taskExecutionContext);
	}

	public long getBlocksToDeleteRemaining() {
		// Clamped at 0 when more blocks were deleted than calculated.
		long r = (getCalculatedBlocks() - getDeletedBlocks());
		if (r < 0)
			r = 0;
		return r;
	}

	/**
	 * Null means no progress information. 0 covers an unknown rate, nothing left, or finished
	 * work.
	 */
	public Long getEstimatedDeleteTimeRemainingSeconds(TaskExecutionContext taskExecutionContext) {
		if (!isProgressAvailable())
			return null;

		if (getDeletedBlocksPerSecond(taskExecutionContext) == 0)
			return 0L;

		if (getBlocksToDeleteRemaining() == 0)
			return 0L;

		if (isFinished() || getProgress() == PROGRESS_100_PERCENT)
			return 0L;

		// The long division truncates before widening, so fractional seconds are lost: 1000
		// remaining at 300 per second gives 3.
		double time = (getBlocksToDeleteRemaining() / getDeletedBlocksPerSecond(taskExecutionContext));
		if (time < 0)
			return 0L;
		return (long) time;
	}

	/**
	 * This check must stay before the multiplication, because the seconds variant returns null in
	 * this case and unboxing it would throw.
	 */
	public Long getEstimatedDeleteTimeRemainingMilis() {
		TaskExecutionContext taskExecutionContext = EntityManagerFacade.findPOJO(TaskExecutionContext.class,
				getTaskExecutionContextID());
		if (!isProgressAvailable())
			return 0L;

		return getEstimatedDeleteTimeRemainingSeconds(taskExecutionContext) * 1000L;
	}

	/**
	 * Finished work always counts as complete. Without progress information it counts as 0.
	 * Otherwise the deleted/calculated ratio is capped at 1.
	 */
	public double getProgressPercentValue() {
		if (isFinished())
			return 1;

		if (!isProgressAvailable())
			return 0;

		double val = (((double) getDeletedBlocks()) / (getCalculatedBlocks()));
		if (val > 1)
			return 1;
		else
			return val;
	}

	/**
	 * Clamped at 0 when fewer pages are free afterwards than before.
	 */
	public long getPagesFreed() {
		if (getFreePagesAfter() < getFreePagesBefore())
			return 0;
		return getFreePagesAfter() - getFreePagesBefore();
	}

	public long getPageBytesFreed() {
		if (getFreePageBytesAfter() < getFreePageBytesBefore())
			return 0;
		return getFreePageBytesAfter() - getFreePageBytesBefore();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MergeRecoveryPointDeviceStats))
			return false;

		MergeRecoveryPointDeviceStats stats = (MergeRecoveryPointDeviceStats) o;
		if (stats.getTaskExecutionContextID().equals(getTaskExecutionContextID())
				&& stats.getDeviceID().equals(getDeviceID())) {
			return true;
		} else {
			return false;
		}
	}

}
