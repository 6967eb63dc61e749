/*
 * Configures and starts the process-wide Velocity template engine, loading templates from a
 * directory. Callers obtain the shared instance through getInstance(), may change the template
 * path, then call start(), which builds the engine properties and initialises Velocity once. A
 * started flag, guarded by synchronization, makes repeated start or shutdown calls no-ops.
 */
package com.dalralin;

import com.dalralin.backup.server.exception.ShutdownException;
import com.dalralin.backup.server.exception.StartupException;
import com.dalralin.backup.server.velocity.VelocityLogger;

import java.util.Properties;

import org.apache.velocity.app.Velocity;

public class VelocityWrapper implements Wrapper {
	private final static String NAME = "Velocity Service";
	private Boolean started = false;
	private static VelocityWrapper instance;

	public static final String VELOCITY_LOGGER = VelocityLogger.class.getName();
	public static final String VELOCITY_LOADER_CLASS = "org.apache.velocity.runtime.resource.loader.FileResourceLoader";

	/**
	 * Defaults from the velocity.dir system property, else ./conf/templates; changing it after
	 * start() has no effect because the path is only copied into the engine properties there.
	 */
	protected String templatesPath = System.getProperty("velocity.dir",
			"./conf/templates");

	public String getName() {
		return NAME;
	}

	public Boolean isStarted() {
		return started;
	}

	public String getTemplatesPath() {
		return templatesPath;
	}

	public void setTemplatesPath(String templatesPath) {
		this.templatesPath = templatesPath;
	}

	public synchronized void shutdown() throws ShutdownException {
		if (started == false) {
			return;
		}
		// Only clears the flag, so a later start() runs the full initialisation again.
		started = false;
	}

	public synchronized void start() throws StartupException {
		if (started) {
			return;
		}
		Properties p = new Properties();
		// Names the loader "web", so every web.resource.loader.* key below configures it.
		p.setProperty("resource.loader", "web");
		p.setProperty("runtime.log.logsystem.class", VELOCITY_LOGGER);
		p.setProperty("web.resource.loader.class", VELOCITY_LOADER_CLASS);
		p.setProperty("web.resource.loader.path", this.templatesPath);
		// Makes the foreach loop counter begin at 0.
		p.setProperty("directive.foreach.counter.initial.value", "0");
		p.setProperty("velocimacro.library.autoreload",
				ServerConstants.VELOCITY_AUTORELOAD_ENABLED.toString());
		// Caching is the inverse of autoreload: with autoreload true the cache is set to "false"
		// so edited templates are re-read.
		p.setProperty("web.resource.loader.cache",
				new Boolean(!ServerConstants.VELOCITY_AUTORELOAD_ENABLED)
						.toString());
		try {
			Velocity.init(p);
		} catch (Exception e) {
			// Any engine failure surfaces as StartupException, and started stays false so start()
			// can be retried.
			throw new StartupException(e);
		}

		started = true;

	}

	public static synchronized VelocityWrapper getInstance() {
		if (instance == null) {
			instance = new VelocityWrapper();
		}
		return instance;
	}
}
