package com.dalralin.util.safe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalralin.GlobalUtil;
import com.dalralin.backup.server.ServerControl;
import com.dalralin.backup.server.facade.ServerException;
import com.dalralin.backup.server.om.uuid.UUID;
import com.dalralin.util.key.LicensingServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Activation and the expiry heartbeat against the licensing server stand-in, which refuses every call. */
public class LicenseActivatorTest {
    private static LicensingServer server;
    private static File conf;

    @BeforeClass
    public static void setUp() throws Exception {
        server = new LicensingServer(0);
        server.start();
        conf = Files.createTempDirectory("activation").toFile();
        settings(Integer.toString(server.getPort()));
        GlobalUtil.configDir = conf.getPath();
        ServerControl.initializePrivateKeyFile(conf);
    }

    @AfterClass
    public static void tearDown() {
        server.stop();
    }

    private static void settings(String port) throws Exception {
        Files.write(new File(conf, "server.properties").toPath(),
                ("license.server.host=localhost\nlicense.server.port=" + port + "\n").getBytes());
    }

    private static String causes(Throwable e) {
        return e == null ? "" : e.getMessage() + " / " + causes(e.getCause());
    }

    @Test
    public void activationAgainstTheLicensingServerFails() throws Exception {
        try {
            new LicenseActivator().activate(new UUID().toString(), "registration", 1L);
            fail();
        } catch (ServerException e) {
            assertEquals("Activation Failed.", e.getMessage());
            assertTrue(causes(e).contains(LicensingServer.REFUSED + "com.dalralin.util.key.Activation.activateV3"));
        }
        assertFalse(new File(conf, "license.key").exists());
    }

    @Test
    public void theHeartbeatLogsItsError() {
        final List<LoggingEvent> errors = new CopyOnWriteArrayList<>();
        Logger.getLogger(LicenseExpirationCheck.class).addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                if (event.getLevel() == Level.ERROR) {
                    errors.add(event);
                }
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        });
        LicenseExpirationCheck check = new LicenseExpirationCheck(new LicenseContext(), 60000L, 0L, "heartbeat");
        check.check();
        assertTrue(check.hasError());
        assertEquals(1, errors.size());
        assertEquals("License check heartbeat failed", errors.get(0).getMessage());
        assertTrue(causes(errors.get(0).getThrowableInformation().getThrowable()).contains(LicensingServer.REFUSED));
    }

    @Test
    public void unusableSettingsFailTheSetUp() throws Exception {
        settings("none");
        try {
            ActivationFactory.getInstance().getActivation();
            fail();
        } catch (ActivationException e) {
            assertEquals(ActivationFactory.CONNECTION_SETUP_FAILED, e.getMessageKey());
        } finally {
            settings(Integer.toString(server.getPort()));
        }
    }
}
