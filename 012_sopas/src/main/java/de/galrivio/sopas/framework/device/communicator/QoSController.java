/*
 * Reads communication limits from the system preferences once, when the class is initialised, and
 * exposes them as int constants. Each instance attaches a new ETTimeoutProvider and
 * ETConnectionObserver to one connection. The constructor sets the additional timeout first and
 * only then builds the observer, which receives the provider. It registers the observer as a Cola2
 * session observer only when the device settings are Cola2Settings. It installs the timeout
 * provider only on Cola connections, but registers the connection observer on every connection.
 */
package de.galrivio.sopas.framework.device.communicator;

import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.scl.ConnectionObserver;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.cola2.Cola2Settings;

public class QoSController {

	// communication timeouts and limits read from the system preferences
	public static final int CONNECTION_TIMEOUT = Integer.parseInt(ETPrefs.getSystemSetting("Communication/CommunicationTimeout"));

	/**
	 * Integer.parseInt throws NumberFormatException for a missing or non-integer value, which
	 * fails initialisation of this class and makes it unusable.
	 */
	public static final int METHOD_TIMEOUT = Integer.parseInt(ETPrefs.getSystemSetting("Communication/MethodTimeout"));
	
	public static final int ASYNC_POLLING_INTERVAL = Integer.parseInt(ETPrefs.getSystemSetting("Communication/AsyncPollingInterval"));
	
	public static final int MAXIMUM_TRANSFER_DURATION = Integer.parseInt(ETPrefs.getSystemSetting("Communication/MaximumTransferDuration"));
	
	public static final int MAX_RETRY_AFTER_SFA = Integer.parseInt(ETPrefs.getSystemSetting("Communication/MaxRetryAfterSFA"));

	public static final int WAIT_BEFORE_RECONNECT = Integer.parseInt(ETPrefs.getSystemSetting("Communication/WaitBeforeReconnect"));

	public static final int RECONNECT_ON_TIMEOUT_CNT = Integer.parseInt(ETPrefs.getSystemSetting("Communication/ReconnectOnTimeoutCnt"));
	
    private final IConnection m_connection;
    private final ETConnectionObserver m_connectionObserver;
    private final ETTimeoutProvider m_timeoutProvider;
    private final SCLCommunicator m_sclCommunicator;

	/**
	 * The timeout argument becomes the provider's additional timeout in milliseconds, and a
	 * negative value is stored as 0.
	 */
	public QoSController(IConnection connection, Settings deviceSettings,
                         SCLCommunicator sclCommunicator, int timeout) {
        m_connection = connection;
        m_sclCommunicator = sclCommunicator;
        m_timeoutProvider = new ETTimeoutProvider();
        m_timeoutProvider.setAdditionalTimeout(timeout);
        m_connectionObserver = new ETConnectionObserver(m_timeoutProvider, m_sclCommunicator);
        if (deviceSettings instanceof Cola2Settings) {
            // Only Cola2 connections carry sessions, so this wiring is needed only when the
            // settings are Cola2Settings.
            m_connection.toCola2Connection().setSessionObserver(m_connectionObserver.getCola2SessionObserver());
        }
        m_connection.setConnectionObserver(m_connectionObserver);
        if (m_connection.isColaConnection()) {
            m_connection.setTimeoutProvider(m_timeoutProvider);
        }
	}

    public ETTimeoutProvider getTimeoutProvider() {
        return m_timeoutProvider;
    }

    public ConnectionObserver getConnectionObserver() {
        return m_connectionObserver;
    }

}
