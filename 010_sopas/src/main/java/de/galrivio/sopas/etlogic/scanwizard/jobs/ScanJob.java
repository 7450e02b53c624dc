package de.galrivio.sopas.etlogic.scanwizard.jobs;

import de.galrivio.sopas.etlogic.scanwizard.ScanStrategy;
import de.galrivio.sopas.one.toolkit.fx.Selectable;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Abstract base class for all kinds of scan jobs
 */
public abstract class ScanJob extends Selectable {

    /**
     * Fixed at construction. The copy constructor carries it over unchanged.
     */
    private final ScanStrategy m_scanStrategy;

    /**
     * Type of a scan job.
     */
    public enum ScanJobType {
        /** Global scan jobs */
        GLOBAL_SCANJOB,
        /** ScanJobs for a single project */
        PROJECT_SCANJOB
    }

    /**
     * Written as an XML attribute. No setter exists here, so only unmarshalling can make it true.
     */
    @XmlAttribute(name = "isDefault", required = true)
    private boolean m_isDefault = false;
    /**
     * New jobs start as global scan jobs unless setType changes this.
     */
    private final ObjectProperty<ScanJobType> m_type = new SimpleObjectProperty<>(ScanJobType.GLOBAL_SCANJOB);

    /**
     * Constructor.
     *
     * @param scanStrategy type of scan strategy
     * @param name         name of scan job
     */
    protected ScanJob(ScanStrategy scanStrategy, String name) {
        m_scanStrategy = scanStrategy;
        setLabel(name);
    }

    /**
     * Copy constructor.
     *
     * @param other not <code>null</code>
     */
    ScanJob(final ScanJob other) {
        // m_isDefault is not copied. A copy made here always starts with isDefault false, whatever
        // the source held.
        m_scanStrategy = other.getScanStrategy();
        selectedProperty().set(other.selectedProperty().get());
        setLabel(other.getLabel());
        disabledProperty().set((other.disabledProperty().get()));
        setType(other.getType());
    }

    /**
     * Get scan strategy of this job
     *
     * @return scan strategy
     */
    public final ScanStrategy getScanStrategy() {
        return m_scanStrategy;
    }

    /**
     * Getter
     *
     * @return <code>true</code> means default scan job; default <code>false</code>
     */
    public boolean isDefault() {
        return m_isDefault;
    }

    /**
     * Setter
     *
     * @param type not <code>null</code>
     */
    public void setType(ScanJobType type) {
        m_type.set(type);
    }

    /**
     * Getter
     *
     * @return type of scan job
     */
    public ScanJobType getType() {
        return m_type.get();
    }

    /**
     * Property getter
     *
     * @return type of scan job
     */
    public ObjectProperty<ScanJobType> typeProperty() {
        return m_type;
    }


}
