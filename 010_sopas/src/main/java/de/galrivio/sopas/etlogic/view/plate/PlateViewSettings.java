package de.galrivio.sopas.etlogic.view.plate;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Contains the configuration details for the {@link Plate} view of the current devices.
 * <p>
 * One use case is the automatic restoration of the last user preferred settings.
 */
@XmlRootElement(name = "PlateViewSettings")
@XmlAccessorType(XmlAccessType.PROPERTY)
public class PlateViewSettings {

    /**
     * No initial value, so the strategy is null until set or unmarshalled. It is stored as a child
     * element, while the counts are stored as attributes.
     */
    private final SimpleObjectProperty<PlateViewStrategy> m_strategyProperty = new SimpleObjectProperty<PlateViewStrategy>();

    /**
     * Defaults to 0 when absent from the XML. Values are not range checked.
     */
    private final SimpleIntegerProperty m_rowCountProperty = new SimpleIntegerProperty();

    private final SimpleIntegerProperty m_columnCountProperty = new SimpleIntegerProperty();

    /**
     * Default constructor.
     * <p>
     * Required for JAXB.
     */
    public PlateViewSettings() {
    }

    /**
     * Returns the currently selected {@link PlateViewStrategy}.
     * 
     * @return The actually selected {@link PlateViewStrategy}. May be <code>null</code>.
     */
    @XmlElement(name = "PlateViewStrategy")
    public PlateViewStrategy getStrategy() {
        return m_strategyProperty.get();
    }

    /**
     * Sets the currently selected {@link PlateViewStrategy}.
     * 
     * @param strategy
     *            The {@link PlateViewStrategy} to set.
     */
    public void setStrategy(PlateViewStrategy strategy) {
        m_strategyProperty.set(strategy);
    }

    /**
     * Returns the {@link SimpleObjectProperty} containing the currently selected {@link PlateViewStrategy}.
     * 
     * @return The actually selected {@link PlateViewStrategy}. May be <code>null</code>.
     */
    public ObjectPropertyBase<PlateViewStrategy> strategyProperty() {
        // Listeners attached here fire on whatever thread calls the setter or update().
        return m_strategyProperty;
    }

    /**
     * Returns the number and the same time the index of the bordering cell that determines the end of the current
     * virtual table.
     * <p>
     * Note: Rows and columns beginning with index zero
     * 
     * @return The index which acts as a bordering cell of the current virtual table.
     */
    @XmlAttribute(name = "rowCount")
    public int getRowCount() {
        return (m_rowCountProperty.get());
    }

    /**
     * Sets an index which acts as a bordering cell of the current virtual table.
     * 
     * @param rowCount
     *            The index of a row serving as a bordering cell of the current virtual table.
     */
    public void setRowCount(int rowCount) {
        m_rowCountProperty.set(rowCount);
    }

    /**
     * Returns a property which containing the number and the same time the index of the bordering cell that determines
     * the end of the current virtual table.
     * <p>
     * Note: Rows and columns beginning with index zero
     * 
     * @return The {@link IntegerProperty} representing the bordering index of the current virtual table.
     */
    public IntegerProperty rowCountProperty() {
        return m_rowCountProperty;
    }

    /**
     * Returns the number and the same time the index of the bordering cell that determines the end of the current
     * virtual table.
     * <p>
     * Note: Rows and columns beginning with index zero
     * 
     * @return The index which acts as a bordering cell of the current virtual table.
     */
    @XmlAttribute(name = "columnCount")
    public int getColumnCount() {
        return (m_columnCountProperty.get());
    }

    /**
     * Sets an index which acts as a bordering cell of the current virtual table.
     * 
     * @param columnCount
     *            The index of a column serving as a bordering cell of the current virtual table.
     */
    public void setColumnCount(int columnCount) {
        m_columnCountProperty.set(columnCount);
    }

    /**
     * Returns a property which containing the number and the same time the index of the bordering cell that determines
     * the end of the current virtual table.
     * <p>
     * Note: Rows and columns beginning with index zero
     * 
     * @return The {@link IntegerProperty} representing the bordering index of the current virtual table.
     */
    public IntegerProperty columnCountProperty() {
        return m_columnCountProperty;
    }

    /**
     * Updates values of this object by setting the values of the other object.
     * 
     * @param plateViewSettings
     *            The object containing the values.
     */
    public void update(final PlateViewSettings plateViewSettings) {
        // Unlike the device list settings, this runs directly on the calling thread with no
        // hand-off to the FX thread. The strategy is set first, so its listeners still see the old
        // row and column counts.
        m_strategyProperty.set(plateViewSettings.m_strategyProperty.get());
        m_rowCountProperty.set(plateViewSettings.m_rowCountProperty.get());
        // Each set fires its own change event, so observers can see a state where only some of the
        // three values have been copied.
        m_columnCountProperty.set(plateViewSettings.m_columnCountProperty.get());
    }

    @Override
    public int hashCode() {
        final int l_prime = 31;
        int l_result = 1;
        // Counts enter the hash as plain ints, and large values simply wrap around. Example:
        // columns 3, rows 2, null strategy gives 31*(31*(31+3)+2) = 32736.
        l_result = l_prime * l_result + ((m_columnCountProperty.get()));
        l_result = l_prime * l_result + ((m_rowCountProperty.get()));
        l_result = l_prime * l_result + ((m_strategyProperty.get() == null) ? 0 : m_strategyProperty.get().hashCode());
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
        PlateViewSettings l_other = (PlateViewSettings) obj;
        if (m_columnCountProperty.get() != l_other.m_columnCountProperty.get()) {
            return false;
        }
        if (m_rowCountProperty.get() != l_other.m_rowCountProperty.get()) {
            return false;
        }
        // A null strategy equals only another null strategy. Otherwise enum equality, which is
        // identity, decides.
        if (m_strategyProperty.get() == null) {
            if (l_other.m_strategyProperty.get() != null) {
                return false;
            }
        } else if (!m_strategyProperty.get().equals(l_other.m_strategyProperty.get())) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder l_builder = new StringBuilder();
        l_builder.append("PlateViewSettings [m_strategyProperty=").append(m_strategyProperty).append(", m_rowCountProperty=").append(m_rowCountProperty).append(
            ", m_columnCountProperty=").append(m_columnCountProperty).append("]");
        return (l_builder.toString());
    }

}
