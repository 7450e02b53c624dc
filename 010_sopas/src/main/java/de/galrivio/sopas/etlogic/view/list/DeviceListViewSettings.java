package de.galrivio.sopas.etlogic.view.list;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TableColumn.SortType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Contains the configuration details for the table view of the current devices.
 * <p>
 * One use case is the automatic restoration of the last user preferred settings.
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlRootElement(name = "DeviceListViewSettings")
public class DeviceListViewSettings {

    /**
     * The currently selected sort type of the 'Type' column.
     */
    private final ObjectProperty<SortType> m_typeColumnSortType = new SimpleObjectProperty<SortType>(SortType.ASCENDING);

    /**
     * The currently selected sort type of the 'Name' column.
     */
    private final ObjectProperty<SortType> m_nameColumnSortType = new SimpleObjectProperty<SortType>(SortType.ASCENDING);

    /**
     * The currently selected sort type of the 'Serial number' column.
     */
    private final ObjectProperty<SortType> m_serialnumberColumnSortType = new SimpleObjectProperty<SortType>(SortType.ASCENDING);

    /**
     * The currently selected sort type of the 'Connection' column.
     */
    private final ObjectProperty<SortType> m_connectionColumnSortType = new SimpleObjectProperty<SortType>(SortType.ASCENDING);

    /**
     * The currently selected sort type of the 'Version' column.
     */
    private final ObjectProperty<SortType> m_versionColumnSortType = new SimpleObjectProperty<SortType>(SortType.ASCENDING);

    /**
     * The currently selected sort type of the 'Firmware' column.
     */
    private final ObjectProperty<SortType> m_firmwareColumnSortType = new SimpleObjectProperty<SortType>(SortType.ASCENDING);

    /**
     * The currently selected sort type of the 'User Level' column.
     */
    private final ObjectProperty<SortType> m_userlevelColumnSortType = new SimpleObjectProperty<SortType>(SortType.ASCENDING);

    /**
     * Contains the sort order of the columns.
     */
    private SortOrderResolver<?> m_sortOrderResolver;

    /**
     * The sort column index, kept as well while no resolver is attached.
     */
    private int m_storedSortOrderIndex;

    /**
     * Default constructor. Required for JAXB.
     */
    public DeviceListViewSettings() {
        // NOP
    }

    /**
     * Returns the currently selected sort type of the 'Type' column.
     * 
     * @return The currently selected sort type of the 'Type' column.
     */
    @XmlAttribute(name = "typeColumnSortType")
    public StoredSortType getTypeColumnSortType() {
        // Reading for JAXB maps the live UI value through StoredSortType, so a null property value
        // is written as ASCENDING and NONE is never written.
        return StoredSortType.valueOf(m_typeColumnSortType.get());
    }

    /**
     * Sets the currently selected sort type of the 'Type' column.
     * 
     * @param sortType
     *            The currently selected sort type of the 'Type' column.
     */
    public void setTypeColumnSortType(StoredSortType sortType) {
        // NONE read from XML becomes ASCENDING here, because NONE maps to the same UI type as
        // ASCENDING.
        m_typeColumnSortType.set(sortType.toUiType());
    }

    /**
     * Returns the property representing the currently selected sort type of the 'Type' column.
     * 
     * @return The property representing the currently selected sort type of the 'Type' column.
     */
    public ObjectProperty<SortType> typeColumnSortTypeProperty() {
        return (m_typeColumnSortType);
    }

    /**
     * Returns the currently selected sort type of the 'Name' column.
     * 
     * @return The currently selected sort type of the 'Name' column.
     */
    @XmlAttribute(name = "nameColumnSortType")
    public StoredSortType getNameColumnSortType() {
        return StoredSortType.valueOf(m_nameColumnSortType.get());
    }

    /**
     * Sets the currently selected sort type of the 'Name' column.
     * 
     * @param sortType
     *            The currently selected sort type of the 'Name' column.
     */
    public void setNameColumnSortType(StoredSortType sortType) {
        m_nameColumnSortType.set(sortType.toUiType());
    }

    /**
     * Returns the property representing the currently selected sort type of the 'Name' column.
     * 
     * @return The property representing the currently selected sort type of the 'Name' column.
     */
    public ObjectProperty<SortType> nameColumnSortTypeProperty() {
        return (m_nameColumnSortType);
    }

    /**
     * Returns the currently selected sort type of the 'Serial Number' column.
     * 
     * @return The currently selected sort type of the 'Serial Number' column.
     */
    @XmlAttribute(name = "serialnumberColumnSortType")
    public StoredSortType getSerialNumberColumnSortType() {
        return StoredSortType.valueOf(m_serialnumberColumnSortType.get());
    }

    /**
     * Sets the currently selected sort type of the 'Serial Number' column.
     * 
     * @param sortType
     *            The currently selected sort type of the 'Serial Number' column.
     */
    public void setSerialNumberColumnSortType(StoredSortType sortType) {
        m_serialnumberColumnSortType.set(sortType.toUiType());
    }

    /**
     * Returns the property representing the currently selected sort type of the 'Serial Number' column.
     * 
     * @return The property representing the currently selected sort type of the 'Serial Number' column.
     */
    public ObjectProperty<SortType> serialNumberColumnSortTypeProperty() {
        return (m_serialnumberColumnSortType);
    }

    /**
     * Returns the currently selected sort type of the 'Connection' column.
     * 
     * @return The currently selected sort type of the 'Connection' column.
     */
    @XmlAttribute(name = "connectionColumnSortType")
    public StoredSortType getConnectionColumnSortType() {
        return StoredSortType.valueOf(m_connectionColumnSortType.get());
    }

    /**
     * Sets the currently selected sort type of the 'Connection' column.
     * 
     * @param sortType
     *            The currently selected sort type of the 'Connection' column.
     */
    public void setConnectionColumnSortType(StoredSortType sortType) {
        m_connectionColumnSortType.set(sortType.toUiType());
    }

    /**
     * Returns the property representing the currently selected sort type of the 'Connection' column.
     * 
     * @return The property representing the currently selected sort type of the 'Connection' column.
     */
    public ObjectProperty<SortType> connectionColumnSortTypeProperty() {
        return (m_connectionColumnSortType);
    }

    /**
     * Returns the currently selected sort type of the 'Version' column.
     * 
     * @return The currently selected sort type of the 'Version' column.
     */
    @XmlAttribute(name = "versionColumnSortType")
    public StoredSortType getVersionColumnSortType() {
        return StoredSortType.valueOf(m_versionColumnSortType.get());
    }

    /**
     * Sets the currently selected sort type of the 'Version' column.
     * 
     * @param sortType
     *            The currently selected sort type of the 'Version' column.
     */
    public void setVersionColumnSortType(StoredSortType sortType) {
        m_versionColumnSortType.set(sortType.toUiType());
    }

    /**
     * Returns the property representing the currently selected sort type of the 'Version' column.
     * 
     * @return The property representing the currently selected sort type of the 'Version' column.
     */
    public ObjectProperty<SortType> versionColumnSortTypeProperty() {
        return (m_versionColumnSortType);
    }

    /**
     * Returns the currently selected sort type of the 'Firmware' column.
     * 
     * @return The currently selected sort type of the 'Firmware' column.
     */
    @XmlAttribute(name = "firmwareColumnSortType")
    public StoredSortType getFirmwareColumnSortType() {
        return StoredSortType.valueOf(m_firmwareColumnSortType.get());
    }

    /**
     * Sets the currently selected sort type of the 'Firmware' column.
     * 
     * @param sortType
     *            The currently selected sort type of the 'Firmware' column.
     */
    public void setFirmwareColumnSortType(StoredSortType sortType) {
        m_firmwareColumnSortType.set(sortType.toUiType());
    }

    /**
     * Returns the property representing the currently selected sort type of the 'Firmware' column.
     * 
     * @return The property representing the currently selected sort type of the 'Firmware' column.
     */
    public ObjectProperty<SortType> firmwareColumnSortTypeProperty() {
        return (m_firmwareColumnSortType);
    }

    /**
     * Returns the currently selected sort type of the 'User Level' column.
     * 
     * @return The currently selected sort type of the 'User Level' column.
     */
    @XmlAttribute(name = "userlevelColumnSortType")
    public StoredSortType getUserLevelColumnSortType() {
        return StoredSortType.valueOf(m_userlevelColumnSortType.get());
    }

    /**
     * Sets the currently selected sort type of the 'User Level' column.
     * 
     * @param sortType
     *            The currently selected sort type of the 'User Level' column.
     */
    public void setUserLevelColumnSortType(StoredSortType sortType) {
        m_userlevelColumnSortType.set(sortType.toUiType());
    }

    /**
     * Returns the property representing the currently selected sort type of the 'User Level' column.
     * 
     * @return The property representing the currently selected sort type of the 'User Level' column.
     */
    public ObjectProperty<SortType> userLevelColumnSortTypeProperty() {
        return (m_userlevelColumnSortType);
    }

    /**
     * The getter is not side-effect free. When a resolver is attached, it first refreshes the
     * stored index from the table's current sort order, so marshalling captures what the user
     * sees.
     */
    @XmlAttribute(name = "sortOrderColumnIndex")
    public int getSortOrderColumnIndex() {
        if (m_sortOrderResolver != null) {
            // A resolver returns 0 both for the first column and when no column is sorted, so the
            // stored value cannot tell these apart.
            m_storedSortOrderIndex = m_sortOrderResolver.getSelectedIndex();
        }
        // Without a resolver this is the last value set, or 0 for a new instance.
        return (m_storedSortOrderIndex);
    }

    public void setSortOrderColumnIndex(int index) {
        // The index is kept even without a resolver, so a value unmarshalled before the table
        // exists is not lost. Out-of-range values are stored as given.
        m_storedSortOrderIndex = index;
        if (m_sortOrderResolver != null) {
            // The resolver ignores indexes outside its column list, leaving the table's sort order
            // unchanged while the stored value still changes.
            m_sortOrderResolver.selectColumn(index);
        }
    }

    public void setSortOrderResolver(SortOrderResolver<?> sortOrderResolver) {
        // Attaching a resolver does not push the stored index into the table. It only makes later
        // reads and writes go through it. Passing null detaches it and freezes the stored index at
        // its last value.
        m_sortOrderResolver = sortOrderResolver;
    }

    /**
     * Updates values of this object by setting the values of the other object.
     * <p>
     * This method may be called from any thread as it will schedule the update for the FX application thread if the
     * calling thread is not the FX application thread.
     * 
     * @param deviceListViewSettings
     *            The object containing the values.
     */
    public void update(final DeviceListViewSettings deviceListViewSettings) {
        if (Platform.isFxApplicationThread()) {
            doUpdate(deviceListViewSettings);
        } else {
            // The source object is read only when the FX thread runs this task. Changes made to it
            // after update() returns but before then are therefore picked up.
            Platform.runLater(new Runnable() {

                @Override
                public void run() {
                    doUpdate(deviceListViewSettings);
                }
            });
        }
    }

    /**
     * Must run on the FX application thread, since it changes the table's sort order and
     * properties bound to the UI. A resolver must be attached before it runs.
     */
    private void doUpdate(DeviceListViewSettings deviceListViewSettings) {
        // The source's stored field is read directly rather than through its getter, so the
        // source's own resolver is not consulted. The sort column is selected before the sort
        // types are applied.
        m_sortOrderResolver.selectColumn(deviceListViewSettings.m_storedSortOrderIndex);
        m_typeColumnSortType.set(deviceListViewSettings.m_typeColumnSortType.get());
        m_nameColumnSortType.set(deviceListViewSettings.m_nameColumnSortType.get());
        m_connectionColumnSortType.set(deviceListViewSettings.m_connectionColumnSortType.get());
        m_versionColumnSortType.set(deviceListViewSettings.m_versionColumnSortType.get());
        m_serialnumberColumnSortType.set(deviceListViewSettings.m_serialnumberColumnSortType.get());
        m_firmwareColumnSortType.set(deviceListViewSettings.m_firmwareColumnSortType.get());
        m_userlevelColumnSortType.set(deviceListViewSettings.m_userlevelColumnSortType.get());
    }

    @Override
    public int hashCode() {
        // hashCode covers the same four sort types as equals, keeping the two consistent. Enum
        // hash codes are identity based, so values are only comparable within one JVM run.
        final int l_prime = 31;
        int l_result = 1;
        l_result = l_prime * l_result + ((m_versionColumnSortType.get() == null) ? 0 : m_versionColumnSortType.get().hashCode());
        l_result = l_prime * l_result + ((m_nameColumnSortType.get() == null) ? 0 : m_nameColumnSortType.get().hashCode());
        l_result = l_prime * l_result + ((m_connectionColumnSortType.get() == null) ? 0 : m_connectionColumnSortType.get().hashCode());
        l_result = l_prime * l_result + ((m_typeColumnSortType.get() == null) ? 0 : m_typeColumnSortType.get().hashCode());
        return l_result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        DeviceListViewSettings l_other = (DeviceListViewSettings) obj;
        // Reference comparison is sufficient because the values are enum constants. Two null
        // values count as equal.
        if (m_versionColumnSortType.get() != l_other.m_versionColumnSortType.get()) {
            return false;
        }
        if (m_nameColumnSortType.get() != l_other.m_nameColumnSortType.get()) {
            return false;
        }
        if (m_connectionColumnSortType.get() != l_other.m_connectionColumnSortType.get()) {
            return false;
        }
        if (m_typeColumnSortType.get() != l_other.m_typeColumnSortType.get()) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder l_builder = new StringBuilder();
        l_builder.append("DeviceListViewSettings [m_typeColumnSortType=").append(m_typeColumnSortType).append(", m_nameColumnSortType=").append(m_nameColumnSortType).append(
            ", m_connectionColumnSortType=").append(m_connectionColumnSortType).append(", m_versionColumnSortType=").append(m_versionColumnSortType).append("]");
        return (l_builder.toString());
    }
}
