/*
 * Turns reports of sent and received packets into comm-log entries: each report resolves its
 * ConnectInfo to a connection string, then logs the data as SEND or RECEIVE. The supplied builder
 * builds each string once per ConnectInfo, and the string is kept in a map so that later reports
 * reuse it.
 */
package de.galrivio.sopas.framework.device.communicator.commlog.cola;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ScannerListener;
import de.galrivio.sopas.scl.CommDirection;
import de.galrivio.sopas.scl.ICommLogListener;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter that adapts the scanner RawData events to the commlog interface.
 */
public class Scanner2CommLogAdapter extends ScannerListener {

    /**
     * Keyed by ConnectInfo equality; holds only non-null builder results.
     */
    private Map<ConnectInfo, String> m_connectionStringCache;

    private final ICommLogListener m_commLog;
    private final IConnectionStringBuilder m_connectionStringBuilder;

    public Scanner2CommLogAdapter(ICommLogListener commLog, IConnectionStringBuilder connectionStringBuilder) {
	this.m_commLog = commLog;
	this.m_connectionStringBuilder = connectionStringBuilder;
	this.m_connectionStringCache = new HashMap<ConnectInfo, String>();
    }

    private String getConnectionString(ConnectInfo connectInfo) {
	if (m_connectionStringCache.containsKey(connectInfo)) {
	    return m_connectionStringCache.get(connectInfo);
	}
	String l_connectInfo = m_connectionStringBuilder.createConnectionString(connectInfo);
	// A null result is not cached, so the builder runs again on the next report for that
	// ConnectInfo, and null is passed on to the log.
	if (l_connectInfo != null) {
	    m_connectionStringCache.put(connectInfo, l_connectInfo);
	}

	return l_connectInfo;
    }

    public void reportReceivedPacket(ConnectInfo connectInfo, ByteBuffer data) {
	final String l_connectionString = getConnectionString(connectInfo);
	m_commLog.logCommData(l_connectionString, CommDirection.RECEIVE, data);
    }

    public void reportSentPacket(ConnectInfo connectInfo, ByteBuffer data) {
	final String l_connectionString = getConnectionString(connectInfo);
	m_commLog.logCommData(l_connectionString, CommDirection.SEND, data);
    }

}
