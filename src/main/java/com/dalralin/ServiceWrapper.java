/*
 * Lazily created singleton service that checks the license at startup and keeps a periodic license
 * expiry check running until shutdown. start runs the setup: check the license; if an agent is
 * installed or remote access is enabled, copy the RSA public key into the server.allow loopback
 * entry; verify the license; store it. Then it starts the expiry check. start and shutdown are
 * synchronized and guarded by the started flag, so a repeated call returns at once.
 */
package com.dalralin;

import com.dalralin.backup.server.exception.ShutdownException;
import com.dalralin.backup.server.exception.StartupException;
import com.dalralin.backup.server.facade.ServerException;
import com.dalralin.util.safe.ConfigFileLock;
import com.dalralin.util.safe.LicenseContext;
import com.dalralin.util.safe.LicenseExpirationCheck;
import com.dalralin.util.safe.LicenseManager2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;
import mazz.i18n.annotation.I18NMessage;

public class ServiceWrapper implements Wrapper {

	private static ServiceWrapper instance;
	private static final String NAME = "General Service";

	private static final Logger logger = LoggerFactory
			.getLogger(ServiceWrapper.class);

	private Boolean started;

	/**
	 * Defaults to "./conf"; setConfigDir changes only this field.
	 */
	private String configDir;

	/** the expiry heartbeat: first a minute after the start, then daily */
	private LicenseExpirationCheck expirationCheck;

	private ServiceWrapper() {
		started = false;
		configDir = "./conf";
	}

	public synchronized static ServiceWrapper getInstance() {
		if (instance == null) {
			instance = new ServiceWrapper();
		}
		return instance;
	}

    public String getName() {
        return NAME;
    }

    public Boolean isStarted() {
        return started;
    }

    public synchronized void shutdown() throws ShutdownException {
        if (!started) {
            return;
        }
        // The flag is cleared before the expiry check is stopped, so a later start can create a
        // new check.
        started = false;
        if (expirationCheck != null) {
            expirationCheck.stop();
        }
    }

    public synchronized void start() throws StartupException {
        if (started) {
            return;
        }
        started = true;
        serviceSetup();
        // The period is 24*60*60*1000 = 86,400,000 ms (one day) and the delay is 60*1000 = 60,000
        // ms (one minute), and the check's name is the class's simple name.
        expirationCheck = new LicenseExpirationCheck(new LicenseContext(), 24L * 60L * 60L * 1000L, 60L * 1000L,
                LicenseExpirationCheck.class.getSimpleName());
        expirationCheck.start();
    }

	public String getConfigDir() {
		return configDir;
	}

	public void setConfigDir(String configDir) {
		this.configDir = configDir;
	}

	/**
	 * Message key whose text is in the annotation; it becomes the message of the ServerException
	 * thrown when the key copy fails.
	 */
	@I18NMessage("Could not copy public key to server.allow directory")
	public static final String COULD_NOT_COPY_PUBLIC_KEY_TO_SERVER_ALLOW = "Errors.Main.could-not-copy-public-key-to-server-allow";

	private void copyRSAPublicKeyToAgent() throws ServerException {
		if (ConfigFileLock.getInstance().isAgentInstalled()
				|| ConfigFileLock.getInstance().isRemoteAccessEnabled()) {

			File serverAllowLoopbackFile = new File(GlobalUtil.configDir
					+ System.getProperty("file.separator") + "server.allow"
					+ System.getProperty("file.separator") + "127.0.0.1");

			File publicKeyFile = new File(GlobalUtil.configDir
					+ System.getProperty("file.separator") + "rsa_pub.pem");

			// The copy runs only when the loopback file can't be read, so an existing readable
			// file is left as it is.
			if (!serverAllowLoopbackFile.canRead()) {
				try {
					copyFile(publicKeyFile, serverAllowLoopbackFile);
				} catch (IOException e) {
					throw new ServerException(e,
							COULD_NOT_COPY_PUBLIC_KEY_TO_SERVER_ALLOW);
				}
			}
		}
	}

	private void serviceSetup() throws StartupException {
		// This call sits outside the try, so only ServerException from the key copy and
		// verification is wrapped in StartupException.
		LicenseManager2.checkLicense();

		try {
			copyRSAPublicKeyToAgent();
			LicenseManager2.verifyLicense();
		} catch (ServerException e) {
			throw new StartupException(e);
		}
        // The license is stored only after the key copy and verification have both passed without
        // exception.
        LicenseManager2.storeLicense(); 

	}

	/**
	 * Copies in 1024-byte chunks and writes exactly the count each read returns. If the input
	 * can't be opened, no output file is created; the finally block closes whichever streams were
	 * opened.
	 */
	private static void copyFile(File in, File out) throws IOException {
		FileInputStream fis = new FileInputStream(in);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			byte[] buf = new byte[1024];
			int i = 0;
			while ((i = fis.read(buf)) != -1) {
				fos.write(buf, 0, i);
			}
		} finally {
			if (fis != null) {
				fis.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}

	
}
