package de.galrivio.sopas.etlogic.compare.tree;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.etlogic.compare.ITreeNodeValue;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Represents a value of an {@link IDANode} (inside an {@link ITreeNode})
 */
public class TreeNodeValue implements ITreeNodeValue {

    /** The logger of this class */
    private static final Logger LOG = Logger.getLogger(TreeNodeValue.class.getName());

    /** The observable node value represented as string */
    private final StringProperty m_valueProperty = new SimpleStringProperty(null);

    /** The id of the device this value belongs to */
    private final Long m_deviceId;
    /** The system (device) this node value belongs to */
    private final ICoreDevice m_device;
    /** The core variable (matching IDANode in CID) */
    private final ICoreVariable m_variable;
    /** The device node data (value) represented by this TreeNodeValue */
    private final IDANode m_node;

    /**
     * Constructor
     * 
     * @param deviceId
     *            The id of the device this value belongs to
     * @param coreDevice
     *            The system (device) this node value belongs to
     * @param variable
     *            The core variable (matching IDANode in CID)
     * @param node
     *            The corresponding IDANode
     */
    public TreeNodeValue(Long deviceId, ICoreDevice coreDevice, ICoreVariable variable, IDANode node) {
        m_deviceId = deviceId;
        m_device = coreDevice;
        m_variable = variable;
        m_node = node;
        // The initial value is taken from the given node.
        setNodeValue(node);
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
        return m_valueProperty.get();
    }

    @Override
    public boolean isWritable() {
        // This returns false when no core variable is attached.
        if (m_variable != null && m_variable.isWritable()) {
            return true;
        }
        return false;
    }

    @Override
    public void refresh() {
        setNodeValue(m_node);
    }

    /**
     * Set the new value represented by this node
     * 
     * @param node
     *            The new value encapsulated as IDANode
     */
    public void setNodeValue(IDANode node) {
        // Only basic-type nodes produce a string. For any other node the property keeps its
        // previous value, which is null right after construction.
        if (node.isBasicType()) {
            try {
                // Choice nodes show the label of the selected choice instead of the raw value.
                if (node.isChoice()) {
                    m_valueProperty.set(node.getChoice().getLabel());
                } else {
                    m_valueProperty.set(node.getValue().toString());
                }
            } catch (DAInvalidTypeException e) {
                // On a type error the property keeps its last value, so the tree shows stale data
                // rather than failing.
                LOG.log(Level.SEVERE, "Failed to get value from IDANode!", e);
            }
        }
    }

    @Override
    public IDANode getIDANode() {
        return m_node;
    }

    @Override
    public ICoreVariable getCoreVariable() {
        return m_variable;
    }

    @Override
    public boolean isRaw() {
        // This is always false for this type.
        return false;
    }

    @Override
    public boolean hasCoreVariable() {
        if (m_variable != null) {
            return true;
        }
        return false;
    }

    @Override
    public ICoreDevice getCoreDevice() {
        return m_device;
    }

    /**
     * The hash uses only the node, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        final int l_prime = 31;
        int l_result = 1;
        l_result = l_prime * l_result + ((m_node == null) ? 0 : m_node.hashCode());
        return l_result;
    }

    /**
     * Two values are equal when their nodes are equal, regardless of device id, device or core
     * variable.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TreeNodeValue)) {
            return false;
        }
        TreeNodeValue l_other = (TreeNodeValue) obj;
        if (m_node == null) {
            if (l_other.m_node != null) {
                return false;
            }
        } else if (!m_node.equals(l_other.m_node)) {
            return false;
        }
        return true;
    }

}
