/*
 * Base for a periodic licence check: subclasses supply doReport, onFinished and canRun. start
 * schedules a daemon timer task that calls check, and check records success or failure in a
 * volatile flag that hasError reads. stop cancels the timer so that a later start can schedule a
 * fresh one.
 */
package com.dalralin.util.safe;

import com.dalralin.backup.server.facade.ServerException;

import java.util.Timer;
import java.util.TimerTask;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;
import mazz.i18n.annotation.I18NMessage;

/**
 * A licence check run on a daemon timer: first after timeLimit ms, then every checkInterval ms,
 * each time canRun() allows it. A failed check is logged and kept as hasError().
 */
public abstract class LicenseCheck {
    @I18NMessage("License check {0} failed")
    public static final String CHECK_FAILED = "Errors.Main.license-check-failed";

    protected final Logger i18nLogger = LoggerFactory.getLogger(getClass());
    private final LicenseContext context;
    private final long checkInterval;
    private final long timeLimit;
    private final String className;
    private Timer timer;
    /**
     * Volatile because the timer thread writes it while other threads read it through hasError.
     */
    private volatile boolean error;

    public LicenseCheck(LicenseContext context, long checkInterval, long timeLimit, String className) {
        this.context = context;
        this.checkInterval = checkInterval;
        this.timeLimit = timeLimit;
        this.className = className;
    }

    protected abstract void doReport() throws LicenseException, ServerException, ActivationException;

    protected abstract void onFinished();

    public abstract boolean canRun();

    public synchronized void start() {
        // A second start while running does nothing.
        if (timer != null) {
            return;
        }
        timer = new Timer(className, true);
        // timeLimit is the first delay and checkInterval the period; Timer.schedule throws
        // IllegalArgumentException if the delay is negative or the period is not positive.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // canRun is asked on every tick, so a false answer skips only that run.
                if (canRun()) {
                    check();
                }
            }
        }, timeLimit, checkInterval);
    }

    public synchronized void stop() {
        if (timer != null) {
            // A cancelled Timer cannot be reused, hence the null that lets start create a new one.
            timer.cancel();
            timer = null;
        }
    }

    /** runs the check once */
    public void check() {
        try {
            doReport();
            // The flag is cleared before onFinished; if onFinished throws, the catch sets it
            // again.
            error = false;
            onFinished();
        } catch (Exception e) {
            error = true;
            // Every exception, unchecked ones too, is caught here, so a failing check never ends
            // the timer thread.
            i18nLogger.error(e, CHECK_FAILED, className);
        }
    }

    public LicenseContext getContext() {
        return context;
    }

    public boolean hasError() {
        return error;
    }
}
