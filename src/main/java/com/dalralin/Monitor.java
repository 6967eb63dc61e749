/*
 * Starts a daemon thread named Server Monitor. While the given Main reports itself alive, the
 * thread logs at debug level Main's name and the heap in use, which is total minus free memory
 * formatted as a byte size, once every INTERVAL_MILLIS.
 */
package com.dalralin;

import com.dalralin.util.NonLocalizedByteSizeFormatter;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;
import mazz.i18n.annotation.I18NMessage;

/**
 * Watches the running server: a daemon thread logs the heap in use while the server runs.
 */
public class Monitor {
    private static final Logger log = LoggerFactory.getLogger(Monitor.class);

    @I18NMessage("{0} running, heap in use: {1}")
    public static final String HEAP_IN_USE = "Messages.Main.heap-in-use";

    static final long INTERVAL_MILLIS = 60000L;

    public static void monitor(final Main main) {
        Thread thread = new Thread("Server Monitor") {
            @Override
            public void run() {
                Runtime runtime = Runtime.getRuntime();
                // isAlive is checked only after each sleep, so the thread can run up to one
                // interval past the server's end. An interrupt ends it at once.
                while (main.isAlive()) {
                    log.debug(HEAP_IN_USE, main.getName(),
                            NonLocalizedByteSizeFormatter.getFriendlyString(runtime.totalMemory() - runtime.freeMemory()));
                    try {
                        Thread.sleep(INTERVAL_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        // A daemon thread, so it never keeps the JVM running on its own.
        thread.setDaemon(true);
        thread.start();
    }
}
