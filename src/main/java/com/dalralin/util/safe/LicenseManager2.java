/*
 * Runs the startup license check and keeps license records in the service's key-value store.
 * checkLicense fixes the trial expiry hours from a stored record and makes sure a license file
 * exists at configDir plus the path separator plus trial.key. It then loads that file through
 * ConfigFileLock, and if validation fails it deletes the file, clears the stored records, writes a
 * fresh trial license and saves it. verifyLicense then compares the loaded license with the stored
 * records: it records the trial once, stores the license data on first run and flags a later
 * mismatch, and keeps a timestamp that only moves forward.
 */
package com.dalralin.util.safe;

import com.dalralin.GeneralService;
import com.dalralin.GlobalUtil;
import com.dalralin.backup.server.facade.ServerException;

import java.io.File;
import java.util.Date;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;
import mazz.i18n.annotation.I18NMessage;

public class LicenseManager2 {

	public static int pendingCount;

	@I18NMessage("License Expired")
	public static final String EXPIRED_MESSAGE = "Errors.Main.license-expired";

	@I18NMessage("License Invalid")
	public static final String INVALID_MESSAGE = "Errors.Main.license-invalid";

	@I18NMessage("Failed to create trial license")
	public static final String TRIAL_FAILED_MESSAGE = "Errors.Main.failed-to-create-trial-license";

	/**
	 * System property name for the path separator and the license file name, joined the same way
	 * in the static block, deleteLicenseFile and licenseFileExists.
	 */
	private static final String[] configStrings = {"file.separator", "trial.key"};

	private static final Logger logger = LoggerFactory.getLogger(LicenseManager2.class);
	static String licensePath = null;
	/**
	 * Set from LicenseInfo.getCurrent() as the last step of checkLicense, whichever branch ran.
	 */
	static LicenseInfo currentLicense = null;

	static {
		licensePath = GlobalUtil.configDir + System.getProperty(configStrings[0]) + configStrings[1];
	}

	public static void checkLicense() {
		try {
			// Runs first so LicenseManager.expiryHours holds the kept expiry before
			// initTrialPeriod reads it; on a ServerException it is logged and expiryHours keeps
			// whatever it held.
			LicenseManager.expiryHours = keepTrialExpiry(ServiceLocator.getService());
		} catch (ServerException e) {
			logger.error(e, TRIAL_FAILED_MESSAGE);
		}
		boolean debug__ = CryptoUtil.debugMode;
		boolean valid = licenseFileExists();
		// In debug mode nothing is created or loaded, so valid means only that the file exists; a
		// missing file still reaches the recovery branch below.
		if (!debug__) {
			if (!valid) {
				try {
					createTrialLicense();
				} catch (Exception e) {
					logger.error(e, TRIAL_FAILED_MESSAGE);
				}
			}
			loadLicense();
			valid = isLicenseValid();
		}
		// Recovery: clearServiceData does not touch key 3974883063L, so the new trial is built
		// after keepTrialExpiry has already returned the first trial's expiry.
		if (!valid) {
			deleteLicenseFile();
			clearServiceData();
			try {
				createTrialLicense();
			} catch (Exception e) {
				logger.error(e, TRIAL_FAILED_MESSAGE);
			}
			// Runs even if createTrialLicense failed, so whatever ConfigFileLock holds is updated
			// and saved.
			saveLicense();
		}
		currentLicense = LicenseInfo.getCurrent();
	}

	protected static boolean isLicenseValid() {
		return ConfigFileLock.licenseValid;
	}

	/**
	 * Removes the records read and written by the methods below; the first ServerException stops
	 * the loop, is printed and is not rethrown.
	 */
	protected static void clearServiceData() {
		GeneralService service = ServiceLocator.getService();
		try {
			service.removeServiceData(3974883057L);
			service.removeServiceData(3974883058L);
			service.removeServiceData(3974883059L);
			service.removeServiceData(3974883060L);
			service.removeServiceData(3974883060L);
			service.removeServiceData(3974883061L);
			service.removeServiceData(3974883062L);
		} catch (ServerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * the expiry of the first trial made on this database (hours since the epoch), kept where clearServiceData
	 * does not remove it; every later trial gets it
	 */
	private static long keepTrialExpiry(GeneralService service) throws ServerException {
		// When absent, the expiry is now in hours plus TRIAL_HOURS; e.g. at 1,000,000 hours since
		// the epoch and a TRIAL_HOURS of 720, the stored string is "1000720".
		String kept = service.getServiceData(3974883063L, null);
		if (kept == null) {
			kept = Long.toString(new Date().getTime() / 3600000L + LicenseManager.TRIAL_HOURS);
			service.mergeServiceData(3974883063L, kept);
		}
		// A stored value that is not a decimal number makes Long.parseLong throw
		// NumberFormatException, which checkLicense does not catch.
		return Long.parseLong(kept);
	}

	/**
	 * The boolean from File.delete is ignored, so a missing or undeletable file is not reported.
	 */
	protected static void deleteLicenseFile() {
		String licensePath = GlobalUtil.configDir + System.getProperty(configStrings[0]) + configStrings[1];
		File file = new File(licensePath);
		file.delete();
	}

	
	/**
	 * Both a missing and an empty record count as no trial; any other value is parsed as
	 * milliseconds and throws NumberFormatException if not numeric.
	 */
	private static Date readTrialStart(GeneralService service) {
		String trialStartStamp = service.getServiceData(3974883058L, null);
		if (trialStartStamp == null) {
			return null;
		}
		if ("".equals(trialStartStamp)) return null;
		return new Date(Long.valueOf(trialStartStamp).longValue());
	}

	/**
	 * Each read/write pair stores the current time in milliseconds as a decimal string under one
	 * fixed key; reads return null when the record is absent.
	 */
	protected static Date readCheckTime(GeneralService service) {
		String value = service.getServiceData(3974883061L, null);
		if (value == null) {
			return null;
		}
		return new Date(Long.valueOf(value).longValue());
	}

	protected static boolean writeCheckTime(GeneralService service) throws Exception {
		return service.updateServiceData(3974883061L, Long.toString(new Date().getTime()));
	}

	protected static Date readSyncTime(GeneralService service) {
		String value = service.getServiceData(3974883062L, null);
		if (value == null)
			return null;
		return new Date(Long.valueOf(value).longValue());
	}

	protected static boolean writeSyncTime(GeneralService service) throws Exception {
		return service.updateServiceData(3974883062L,
				Long.toString(new Date().getTime()));
	}

	/**
	 * Lease time and lease stamp use the same key 3974883060L, so each pair reads and overwrites
	 * the other's record.
	 */
	protected static Date readLeaseTime(GeneralService service) {
		String value = service.getServiceData(3974883060L, null);
		if (value == null)
			return null;
		return new Date(Long.valueOf(value).longValue());
	}

	protected static boolean writeLeaseTime(GeneralService service) throws Exception {
		return service.updateServiceData(3974883060L,
				Long.toString(new Date().getTime()));
	}

	protected static Date readLeaseStamp(GeneralService service) {
		String value = service.getServiceData(3974883060L, null);
		if (value == null)
			return null;
		return new Date(Long.valueOf(value).longValue());
	}

	protected static boolean writeLeaseStamp(GeneralService service) throws Exception {
		return service.updateServiceData(3974883060L,
				Long.toString(new Date().getTime()));
	}
	
	
	public static void verifyLicense() throws ServerException {
		// Returns at once unless ConfigFileLock reports isLicenseValidRed.
		if (!ConfigFileLock.getInstance().isLicenseValidRed()) return;

		GeneralService service = ServiceLocator.getService();

		if (!CryptoUtil.debugMode) {
			if (ConfigFileLock.getInstance().isLicenseValidRed()) {
				// The trial record holds the expiry written by initTrialPeriod; if it differs from
				// the license's expiration, the trial is marked as already started.
				Date start = readTrialStart(service);
				if (start == null) {
					initTrialPeriod(service);
				} else if (start.getTime() != ConfigFileLock.getInstance().getExpiration().getTime()) {
					ConfigFileLock.getInstance().setStartedTrial__(true);
				}
			}
			syncLicenseState();
		}
	}

	private static String currentTimestamp() {
		return formatTimestamp(new Date());
	}

	private static void syncLicenseState() throws ServerException {
		boolean debugMode = CryptoUtil.debugMode;

		GeneralService service = ServiceLocator.getService();
		// The license data is compared by its toString form, so the stored record is that string.
		String licenseData = ConfigFileLock.getInstance().getLicenseData()
				.toString();
		String licenseDataPathRecord = service.getServiceData(
				3974883059L, null);

		if (!debugMode) {
			// First run stores the license data; afterwards a differing stored value sets the
			// database-state flag, and only when isLicenseValidRed holds.
			if (licenseDataPathRecord == null) {
				try {
					service.mergeServiceData(3974883059L,
							licenseData);
				} catch (Exception ex) {
					throw (ServerException) ex;
				}
			} else {
				boolean stateRed = ConfigFileLock.getInstance()
						.isLicenseValidRed();
				if (stateRed
						&& !licenseData.equals(licenseDataPathRecord)) {
					ConfigFileLock.getInstance().isDatabaseStateRed__(true);
				}
			}
		}

		String leasePathRecord = service.getServiceData(
				3974883057L, null);

		if (!debugMode) {
			if (leasePathRecord == null) {
				try {
					service.mergeServiceData(3974883057L,
							currentTimestamp());
				} catch (Exception ex) {
					throw (ServerException) ex;
				}
			} else {
				// Example: stored 1,000,000,000 ms and now 700,000,000 ms; 1,000,000,000 minus
				// 259,200,000 (72 hours) is 740,800,000, which exceeds now, so the flag is set and
				// the record is left unchanged.
				long stateLicenseDeploy = Long.valueOf(leasePathRecord);
				long currentTime = new Date().getTime();

				// stored stamp lies more than 72 hours ahead of the current time
				if (stateLicenseDeploy - 72L * 60L * 60L * 1000L > currentTime) {
					ConfigFileLock.getInstance().isStateLicenseDeploy__(true);
					return;
				}
				// The stamp only moves forward; a stored value up to 72 hours ahead is kept as is.
				if (currentTime > stateLicenseDeploy) {
					try {
						service.updateServiceData(3974883057L,
								formatTimestamp(new Date()));
					} catch (Exception ex) {
						throw (ServerException) ex;
					}
				}
			}
		}
	}

	private static void initTrialPeriod(GeneralService service)
			throws ServerException {
		// Hours times 3,600,000 gives milliseconds; e.g. expiryHours 1,000,720 gives
		// 3,602,592,000,000 ms.
		Date trialExpiry = new Date((long) 3600000
				* (LicenseManager.expiryHours));
		// Outside debug mode an existing record is never overwritten; in debug mode the merge
		// always runs.
		if (!CryptoUtil.debugMode) {
			if (readTrialStart(service) != null) {
				return;
			}
		}
		try {
			service.mergeServiceData(3974883058L,
					formatTimestamp(trialExpiry));
		} catch (Exception e) {
			throw (ServerException) e;
		}
	}
	
	/**
	 * Milliseconds since the epoch as a decimal string, the form every reader here parses with
	 * Long.valueOf.
	 */
	private static String formatTimestamp(Date date) {
		return String.valueOf(date.getTime());
	}

	
	public static void loadLicense() {
		ConfigFileLock.load(GlobalUtil.configDir);
	}


	public static boolean isLicensed() {
		// Fetches the singleton before reading the same static flag that isLicenseValid reads.
		ConfigFileLock.getInstance();
		return ConfigFileLock.licenseValid;
	}
	
	public static void saveLicense() {
		ConfigFileLock.getInstance().update();
		ConfigFileLock.getInstance().save();
	}
	
	public static void storeLicense() {
		LicenseManager.printLicenseInfo(ConfigFileLock.getInstance());
	}
		
	
	

	/**
	 * Writes a license to licensePath for the current product id, using hashPublicKey's result as
	 * the company field and the formatted version string as the name.
	 */
	private static void createTrialLicense() throws Exception {
		long maxEver = -1;
		long productForTrial = SafeCommandTool.getProductId();
		String company = LicenseManager.hashPublicKey();
		String nameVersion = SafeCommandTool.formatVersion(productForTrial, true);
		LicenseManager.createLicense(licensePath, company, nameVersion, productForTrial);
	}

	private static boolean licenseFileExists() {
		// Rebuilt here rather than read from licensePath, giving the same value as the static
		// block.
		String licensePath = GlobalUtil.configDir + System.getProperty(configStrings[0]) + configStrings[1];
		File file = new File(licensePath);
		return file.exists();
	}
}
