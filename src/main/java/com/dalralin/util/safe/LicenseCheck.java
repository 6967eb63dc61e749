package com.dalralin.util.safe;

import com.dalralin.backup.server.facade.ServerException;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

/** SHELL (to be written) */
public abstract class LicenseCheck {
    protected final Logger i18nLogger = LoggerFactory.getLogger(getClass());
    private final LicenseContext context;

    public LicenseCheck(LicenseContext context, long checkInterval, long timeLimit, String className) {
        this.context = context;
    }

    protected abstract void doReport() throws LicenseException, ServerException, ActivationException;

    protected abstract void onFinished();

    public abstract boolean canRun();

    public LicenseContext getContext() {
        return context;
    }

    public boolean hasError() {
        return false;
    }
}
