/*
 * Runs an embedded in-memory JMS broker plus one client connection and session against it, handed
 * out as a lazily created singleton. start builds and starts the non-persistent broker first, then
 * connects through the in-VM URI, opens a non-transacted auto-acknowledge session and starts
 * delivery. shutdown closes the connection before stopping the broker. Callers get the shared
 * Connection and Session through the getters, which return null until start has run.
 */
package com.dalralin;

import com.dalralin.backup.server.exception.ShutdownException;
import com.dalralin.backup.server.exception.StartupException;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;

public class EventServiceWrapper implements Wrapper {
    public static final String BROKER_NAME = "jmsbroker";
    public static final String BROKER_URI = "vm://" + BROKER_NAME + "?marshal=false";
    protected static final String NAME = "Event Service Wrapper";
    private static EventServiceWrapper instance = null;
    protected Connection connection;
    protected Session session;
    protected Boolean started;
    protected BrokerService broker;

    private EventServiceWrapper() {
        broker = null;
        connection = null;
        session = null;
        started = false;
    }

    public static EventServiceWrapper getInstance() {
        if (instance == null) {
            instance = new EventServiceWrapper();
        }
        return instance;
    }

    public String getName() {
        return NAME;
    }

    public Boolean isStarted() {
        return started;
    }

    public Connection getConnection() {
        return connection;
    }

    public Session getSession() {
        return session;
    }

    public void shutdown() throws ShutdownException {
        if (broker != null) {
            try {
                if (connection != null) {
                    connection.close();
                }
                broker.stop();
            }
            catch (Exception e) {
                throw new ShutdownException(e);
            }
        }
        // The flag is cleared even when start never created a broker.
        started = false;
    }

    public void start() throws StartupException {
        broker = new BrokerService();
        broker.setBrokerName(BROKER_NAME);
        broker.setPersistent(false);
        // With no JVM shutdown hook, the broker stops only when shutdown() is called.
        broker.setUseShutdownHook(false);
        try {
            broker.start();
        }
        catch (Exception e) {
            throw new StartupException(e);
        }
        try {
            ActiveMQConnectionFactory cf = new ActiveMQConnectionFactory(BROKER_URI);
            connection = cf.createConnection();
            session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            // Consumers get messages only after the connection is started; the session can be
            // created before that.
            connection.start();
        }
        catch (JMSException e) {
            throw new StartupException(e);
        }
        started = true;
    }
}
