/*
 * Runs LicenseManager2's start sequence against a temporary conf folder and a live Derby database
 * reached through Hibernate. It then checks the files left behind, the flags on ConfigFileLock and
 * UIInsulator, and the log. All static state is set up once: the conf and trial.key paths, the
 * service registration, the database, and a root log4j appender that stores every event in a
 * shared list that logged() searches. Before each test, reset deletes both key files, calls
 * clearServiceData, drops the kept trial expiry and empties the list, so each test begins as a
 * first start. Tests then alter a file or a service data entry and rerun a step.
 */
package com.dalralin.util.safe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalralin.DerbyWrapper;
import com.dalralin.GeneralServiceImpl;
import com.dalralin.GlobalUtil;
import com.dalralin.HibernateWrapper;
import com.dalralin.backup.server.ServerControl;
import com.dalralin.backup.server.om.uuid.UUID;
import com.dalralin.util.misc.UIInsulator;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The licence at start, driven as ServiceWrapper does, with the service data in Derby. */
public class LicenseManager2Test {
    /**
     * Milliseconds in an hour; used both to push a timestamp some hours ahead and to turn the
     * current time into a whole count of hours.
     */
    private static final long HOUR = 3600000L;
    /**
     * Filled by the appender and read by logged(); the copy-on-write list lets logged() iterate
     * while logging goes on, since each loop runs over a snapshot.
     */
    private static final List<LoggingEvent> events = new CopyOnWriteArrayList<>();
    /**
     * Set once in setUp and shared by every test; reset deletes the key files relative to it.
     */
    private static File conf;
    private static File trial;

    @BeforeClass
    public static void setUp() throws Exception {
        File dir = Files.createTempDirectory("licensing").toFile();
        conf = new File(dir, "conf");
        conf.mkdirs();
        trial = new File(conf, "trial.key");
        // The first test expects isDefaultAgentEnabled to be true after start, with this setting
        // written in place.
        Files.write(new File(conf, "server.properties").toPath(), "default.agent.enabled=true\n".getBytes());
        // Points the shared config folder setting at the temporary conf folder before the key file
        // is made and any service starts.
        GlobalUtil.configDir = conf.getPath();
        ServerControl.initializePrivateKeyFile(conf);
        ServiceLocator.register(new GeneralServiceImpl());
        // The data path has to be set before Derby starts, and Derby has to run before Hibernate
        // starts on it; tearDown shuts them down in the reverse order.
        DerbyWrapper.getInstance().setDataPath(new File(dir, "data").getPath());
        DerbyWrapper.getInstance().start();
        HibernateWrapper.getInstance().start();
        // Without INFO on this logger, the INFO messages the tests look for would be dropped
        // before they reach the appender.
        Logger.getLogger(LicenseManager.class).setLevel(Level.INFO);
        // Added to the root logger, so through log4j's default additivity it also receives the
        // events of LicenseManager's logger.
        Logger.getRootLogger().addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                events.add(event);
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
    }

    @AfterClass
    public static void tearDown() throws Exception {
        HibernateWrapper.getInstance().shutdown();
        DerbyWrapper.getInstance().shutdown();
    }

    /** the service data of the expiry kept of the first trial */
    private static final long TRIAL_EXPIRY_KEPT = 3974883063L;

    @Before
    public void reset() throws Exception {
        // delete only returns false when the file is missing, so reset also works before the first
        // test.
        trial.delete();
        new File(conf, "license.key").delete();
        LicenseManager2.clearServiceData();
        // Removing the kept expiry lets the next start act as the first trial on this database;
        // the expired-trial test sets it back on purpose.
        ServiceLocator.getService().removeServiceData(TRIAL_EXPIRY_KEPT);
        events.clear();
    }

    /**
     * Check, verify, then store: a test repeats the whole sequence to act as a restart, or reruns
     * a single step after changing data.
     */
    private static void start() throws Exception {
        LicenseManager2.checkLicense();
        LicenseManager2.verifyLicense();
        LicenseManager2.storeLicense();
    }

    /**
     * Matches on the exact Level object and on a substring of the message; a null message becomes
     * the text "null".
     */
    private static boolean logged(Level level, String text) {
        for (LoggingEvent event : events) {
            if (event.getLevel() == level && String.valueOf(event.getMessage()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void firstStartWritesTheTrialAndALaterStartKeepsIt() throws Exception {
        start();
        assertTrue(trial.exists());
        assertTrue(ConfigFileLock.licenseValid);
        assertTrue(ConfigFileLock.getInstance().isMySQLAddOnEnabled());
        assertTrue(ConfigFileLock.getInstance().isDefaultAgentEnabled());
        assertTrue(UIInsulator.getInstance().isEnterpriseEdition());
        assertTrue(logged(Level.INFO, "Trial license " + LicenseInfo.getCurrent().getUuid() + ": CDP Enterprise Edition 3.8.4"));
        // Kept to show that a second start leaves trial.key byte for byte as the first start wrote
        // it.
        byte[] first = Files.readAllBytes(trial.toPath());

        // A second start with the trial already in place must not rewrite it, must keep the
        // licence valid and unlocked, and must not report a newly started trial.
        start();
        assertArrayEquals(first, Files.readAllBytes(trial.toPath()));
        assertTrue(ConfigFileLock.licenseValid);
        assertFalse(ConfigFileLock.getInstance().isLocked());
        assertFalse(ConfigFileLock.getInstance().isStartedTrial());
    }

    @Test
    public void anExpiredTrialStaysExpiredAndItsFeaturesOffWhateverIsDoneToTheFile() throws Exception {
        // the first trial made on this database expired an hour ago
        ServiceLocator.getService().mergeServiceData(TRIAL_EXPIRY_KEPT, Long.toString(System.currentTimeMillis() / HOUR - 1));
        // The kept expiry is a count of whole hours. At 7,200,000,000 ms now, it is 7,200,000,000
        // / 3,600,000 - 1 = 1999, which is an hour in the past, so this first start writes a trial
        // that has already expired.
        start();
        byte[] expired = Files.readAllBytes(trial.toPath());
        assertFalse(ConfigFileLock.licenseValid);
        assertFalse(ConfigFileLock.getInstance().isMySQLAddOnEnabled());
        assertFalse(UIInsulator.getInstance().isEnterpriseEdition());
        assertTrue(logged(Level.INFO, "License valid: false"));

        start();
        // A restart must not replace the expired trial with a fresh one.
        assertArrayEquals(expired, Files.readAllBytes(trial.toPath()));
        assertFalse(ConfigFileLock.licenseValid);

        // Two rounds of deleting trial.key and starting twice must still give an expiry in the
        // past: the kept service data outweighs a missing file.
        for (int i = 0; i < 2; i++) {
            trial.delete();
            start();
            start();
            assertFalse(ConfigFileLock.licenseValid);
            assertTrue(LicenseInfo.getCurrent().getExpiration().before(new Date()));
        }
    }

    @Test
    public void anOwnSignedRecordOtherThanThisServersTrialIsRefused() throws Exception {
        start();
        // A record with a fresh UUID, no start limit and the largest expiry. Its UUID cannot match
        // this server's trial, so loadLicense must refuse it and leave the standard edition off.
        SignedLicenseData record = new SignedLicenseData(new UUID(), 0L, Long.MAX_VALUE, Activatable.STANDARD_EDITION);
        try (FileOutputStream out = new FileOutputStream(trial)) {
            record.writeTo(out);
        }
        LicenseManager2.loadLicense();
        assertTrue(logged(Level.WARN, "License file trial.key refused: not this server's trial"));
        assertFalse(ConfigFileLock.licenseValid);
        assertFalse(UIInsulator.getInstance().isStandardEdition());
    }

    @Test
    public void licenseDataThatDifferFromTheServiceDataSetTheDatabaseFlag() throws Exception {
        start();
        // Overwriting this service data entry after a valid start makes it differ from the licence
        // data. A second verify must then flag the database and turn the licence and its add-on
        // off.
        ServiceLocator.getService().updateServiceData(3974883059L, "another licence");
        LicenseManager2.verifyLicense();
        assertTrue(ConfigFileLock.getInstance().isDatabaseFlagged());
        assertFalse(ConfigFileLock.licenseValid);
        assertFalse(ConfigFileLock.getInstance().isMySQLAddOnEnabled());
    }

    @Test
    public void aLeaseStampMoreThan72HoursAheadSetsTheClockFlag() throws Exception {
        start();
        // 71 hours ahead stays inside the 72-hour margin and leaves the clock flag off. The 73
        // hours set next cross it, which sets the flag and makes the licence invalid.
        ServiceLocator.getService().updateServiceData(3974883057L, Long.toString(System.currentTimeMillis() + 71 * HOUR));
        LicenseManager2.verifyLicense();
        assertFalse(ConfigFileLock.getInstance().isClockFlagged());

        ServiceLocator.getService().updateServiceData(3974883057L, Long.toString(System.currentTimeMillis() + 73 * HOUR));
        LicenseManager2.verifyLicense();
        assertTrue(ConfigFileLock.getInstance().isClockFlagged());
        assertFalse(ConfigFileLock.licenseValid);
    }

    @Test
    public void aLicenseKeyTheMakersKeysDoNotVerifyIsRefused() throws Exception {
        start();
        // The same kind of record, written as license.key. Since the makers' keys don't verify it,
        // the current licence keeps the product id from SafeCommandTool and the standard edition
        // stays off.
        SignedLicenseData record = new SignedLicenseData(new UUID(), 0L, Long.MAX_VALUE, Activatable.STANDARD_EDITION);
        try (FileOutputStream out = new FileOutputStream(new File(conf, "license.key"))) {
            record.writeTo(out);
        }
        LicenseManager2.loadLicense();
        assertTrue(logged(Level.WARN, "License file license.key refused"));
        assertEquals(SafeCommandTool.getProductId(), LicenseInfo.getCurrent().getProductId());
        assertFalse(UIInsulator.getInstance().isStandardEdition());
    }
}
