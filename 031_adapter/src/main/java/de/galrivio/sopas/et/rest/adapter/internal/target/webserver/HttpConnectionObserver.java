/*
 * Daemon thread that reads the DeviceIdent variable of a RestAdapter every interval with a
 * 2-second timeout and counts failed reads in a row. Once the count reaches three it calls
 * onConnectionLost on each observer, and again on every further failure; when a success follows
 * three or more failures it calls onReconnect. run loops until the thread is interrupted.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.webserver;

import de.galrivio.sopas.et.rest.adapter.api.IJsonResponse;
import de.galrivio.sopas.et.rest.adapter.api.ITargetConnectionObserver;
import de.galrivio.sopas.et.rest.adapter.api.Status;

import java.util.Collection;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

class HttpConnectionObserver extends Thread {

    private static final Logger LOG = Logger.getLogger(HttpConnectionObserver.class.getName());
    /**
     * Failures in a row needed before onConnectionLost fires.
     */
    private static final int MAX_RETRY_COUNT = 3;

    private final RestAdapter m_target;
    private final long m_timeout;
    private int m_retryCount = 0;
    private final Collection<ITargetConnectionObserver> m_observer;


    public HttpConnectionObserver(RestAdapter target, Collection<ITargetConnectionObserver> observer) {
        this(target, observer, 5, TimeUnit.SECONDS);
    }

    public HttpConnectionObserver(RestAdapter target,
                                  Collection<ITargetConnectionObserver> observer,
                                  int timeout, TimeUnit unit) {
        super("HttpConnectionObserver");
        this.m_target = Objects.requireNonNull(target, "Target for HttpConnectionObserver is null!");
        this.m_observer = observer;
        // Pause between heartbeats in milliseconds; 5 seconds by default.
        this.m_timeout = unit.toMillis(timeout);

        // Daemon, so this thread alone does not keep the JVM running.
        this.setDaemon(true);
    }

    @Override
    public void run() {
        LOG.log(Level.INFO, "Starting http connection observer");

        // while the thread is running ...
        while (!this.isInterrupted()) {
            try {
                Thread.sleep(m_timeout);
                beat();
            } catch (InterruptedException e) {
                // sleep clears the interrupt flag when it throws, so setting it again is what ends
                // the while loop.
                this.interrupt();
            }
        }

        LOG.log(Level.INFO, "Http connection observer stopped");
    }


    void beat() {
        if (LOG.isLoggable(Level.FINEST))
            LOG.log(Level.FINEST, "Sending heartbeat to target. Current retry count is " + m_retryCount);

        IJsonResponse l_heartbeatResult = m_target.readVariable("DeviceIdent", 2, TimeUnit.SECONDS);

        int l_retryCount = m_retryCount;
        // Any status other than OK counts as a failure; OK resets the count to 0.
        m_retryCount = Status.OK.equals(l_heartbeatResult.getStatus()) ? 0 : m_retryCount + 1;

        if (m_retryCount >= MAX_RETRY_COUNT) {
            if (LOG.isLoggable(Level.FINE))
                LOG.log(Level.FINE, "Connection lost. Current retry count is " + m_retryCount);
            m_observer.forEach(observer -> observer.onConnectionLost());
        } else if (m_retryCount - l_retryCount <= -MAX_RETRY_COUNT) {
            if (LOG.isLoggable(Level.FINE))
                LOG.log(Level.FINE, "Connection reestablished");
            m_observer.forEach(observer -> observer.onReconnect());
        }
    }
}
