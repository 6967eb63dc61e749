/*
 * Holds the server's Hibernate SessionFactory, built by start from the configured resource path
 * and closed by shutdown. The sessionFactory field doubles as the started flag: non-null means
 * started. start and shutdown are synchronized and return early when the wrapper is already in the
 * wanted state. setConfigFilePath only has an effect when it is called before start.
 */
package com.dalralin;

import com.dalralin.backup.server.exception.ShutdownException;
import com.dalralin.backup.server.exception.StartupException;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Hibernate's session factory, built from the hibernate.cfg.xml resource.
 */
public class HibernateWrapper implements Wrapper {
    private static final String NAME = "Hibernate Service";
    private static HibernateWrapper instance;
    private String configFilePath = ServerConstants.HIBERNATE_CONFIG_FILE_PATH;
    private SessionFactory sessionFactory;

    public static synchronized HibernateWrapper getInstance() {
        if (instance == null) {
            instance = new HibernateWrapper();
        }
        return instance;
    }

    public String getName() {
        return NAME;
    }

    public Boolean isStarted() {
        return sessionFactory != null;
    }

    public void setConfigFilePath(String configFilePath) {
        this.configFilePath = configFilePath;
    }

    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    public synchronized void start() throws StartupException {
        if (sessionFactory != null) {
            return;
        }
        try {
            // Hibernate reports configuration and build errors as RuntimeExceptions, so only those
            // are caught and wrapped.
            sessionFactory = new Configuration().configure(configFilePath).buildSessionFactory();
        } catch (RuntimeException e) {
            throw new StartupException(e);
        }
    }

    public synchronized void shutdown() throws ShutdownException {
        if (sessionFactory == null) {
            return;
        }
        try {
            sessionFactory.close();
        } catch (RuntimeException e) {
            throw new ShutdownException(e);
        } finally {
            // Cleared even when close fails, so the wrapper reports stopped and a later start
            // builds a new factory.
            sessionFactory = null;
        }
    }
}
