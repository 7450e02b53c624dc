/*
 * Value holder that names one scanned device by its connection ID and a system flag;
 * ScanResultRepository.getScanResult returns the first shown entry that matches both.
 */
package de.galrivio.sopas.etlogic.scanwizard.results;

import de.galrivio.sopas.zero.api.scan.results.IConnectionID;

import java.io.Serializable;

public class ScanResultIdentifier implements Serializable {

    private final IConnectionID m_connectionId;
    private final boolean m_isSystem;

    /**
     * Defaults to a non-system entry.
     */
    public ScanResultIdentifier(IConnectionID connectionId) {
        this(connectionId, false);
    }

    public ScanResultIdentifier(IScannedDevice device) {
        this(device.getConnectionId(), device.isSystem());
    }

    public ScanResultIdentifier(IConnectionID connectionId, boolean isSystem) {
        m_connectionId = connectionId;
        m_isSystem = isSystem;
    }

    public IConnectionID getConnectionId() {
        return m_connectionId;
    }

    public boolean isSystem() {
        return m_isSystem;
    }
}
