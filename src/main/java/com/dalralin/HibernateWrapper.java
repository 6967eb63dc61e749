package com.dalralin;

import com.dalralin.backup.server.exception.ShutdownException;
import com.dalralin.backup.server.exception.StartupException;

/** SHELL (to be written) */
public class HibernateWrapper implements Wrapper {
    private static final HibernateWrapper instance = new HibernateWrapper();

    public static HibernateWrapper getInstance() {
        return instance;
    }

    public void setConfigFilePath(String configFilePath) {
    }

    public org.hibernate.SessionFactory getSessionFactory() {
        throw new UnsupportedOperationException();
    }

    public String getName() {
        return "HibernateWrapper";
    }

    public Boolean isStarted() {
        return false;
    }

    public void start() throws StartupException {
    }

    public void shutdown() throws ShutdownException {
    }
}
