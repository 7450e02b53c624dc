/*
 * Keeps a variable's value as raw bytes instead of a resolved node, and reports it as raw and
 * read-only. Equality and hashing depend only on those bytes, and refresh re-reads them from the
 * variable.
 */
package de.galrivio.sopas.etlogic.compare.tree;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.etlogic.compare.ITreeNodeValue;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class RawTreeNodeValue implements ITreeNodeValue {

    private static final Logger LOG = Logger.getLogger(RawTreeNodeValue.class.getName());

    /**
     * Starts as null and is never set in this class, so listeners attached to it see no change.
     */
    private final StringProperty m_valueProperty = new SimpleStringProperty(null);
    private final Long m_deviceId;
    private final ICoreDevice m_device;
    private final ICoreVariable m_variable;
    /**
     * Not final because refresh replaces it, so a refresh can change the results of equals and
     * hashCode.
     */
    private byte[] m_data;

    public RawTreeNodeValue(final Long deviceId, final ICoreDevice coreDevice, final ICoreVariable variable,
            final byte[] data) {
        m_deviceId = deviceId;
        m_device = coreDevice;
        m_variable = variable;

        m_data = data;
    }

    @Override
    public Long getDeviceId() {
        return m_deviceId;
    }

    @Override
    public ReadOnlyStringProperty nodeValueProperty() {
        return m_valueProperty;
    }

    @Override
    public String getNodeValue() {
        // Always returns this fixed text rather than the byte content.
        return "Too Long to display";
    }

    @Override
    public boolean isWritable() {
        return false;
    }

    @Override
    public boolean isRaw() {
        return true;
    }

    @Override
    public IDANode getIDANode() {
        return m_variable.getIDANode();
    }

    @Override
    public ICoreVariable getCoreVariable() {
        return m_variable;
    }

    @Override
    public ICoreDevice getCoreDevice() {
        return m_device;
    }

    @Override
    public boolean hasCoreVariable() {
        if (m_variable != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void refresh() {
        try {
            // If the read throws DAException, the previous bytes stay in place and the failure is
            // only logged.
            m_data = m_variable.readAsBytes();
        } catch (final DAException e) {
            LOG.log(Level.SEVERE, new StringBuilder("Failed to refresh raw treenode value: ").append(e.getMessage()).toString());
        }
    }

    @Override
    public int hashCode() {
        int l_result = 1;
        // Arrays.hashCode matches the Arrays.equals used in equals. For null data the result is 31
        // * 1 + 0 = 31.
        l_result = 31 * l_result + Arrays.hashCode(m_data);
        return l_result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (!(obj instanceof RawTreeNodeValue)) {
            return false;
        } else {
            // Device id, device and variable are ignored, so values from different devices with
            // the same bytes are equal. Two null arrays are also equal.
            return Arrays.equals(m_data, ((RawTreeNodeValue) obj).m_data);
        }
    }
}
