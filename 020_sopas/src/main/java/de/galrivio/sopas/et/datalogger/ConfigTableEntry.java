/*
 * A row of the data-logger configuration table that wraps either a single device variable or a
 * logging group. The full constructor fills the JavaFX properties that a table can bind to: device
 * name, serial number, description, path and type. Each value is computed once from the variable
 * or group. Description, path and type are derived by private helpers that check whether a
 * variable is present. Entries sort by their description text.
 */
package de.galrivio.sopas.et.datalogger;

import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.sudd.vid.LoggingGroupHandler;
import de.galrivio.sopas.zero.api.ZAException;

import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * The entry class that represents the entry of a variable or a logging group in
 * the configuration table.
 */
public class ConfigTableEntry implements Comparable<ConfigTableEntry>
{
    private final static Logger LOG = Logger.getLogger(ConfigTableEntry.class.getName());

    private BooleanProperty m_selectedProperty;
    private StringProperty m_deviceNameProperty;
    private StringProperty m_serialNumberProperty;
    private StringProperty m_descriptionProperty;
    private StringProperty m_pathProperty;
    private ObjectProperty<ConfigEntryType> m_typeProperty;

    private ICoreDevice m_device;
    private ICoreVariable m_variable;
    private LoggingGroupHandler.LoggingGroupInfo m_loggingGroupInfo;
    /**
     * The id is independent of the other properties and is set only through setId.
     */
    private final SimpleStringProperty m_id = new SimpleStringProperty();

    /** Default constructor */
    public ConfigTableEntry()
    {
        // Nothing to do here
    }

    /**
     * Creates the configtableentry.
     * <p>
     * Only one parameter <b>variable</b> or <b>group</b> must be set!
     * </p>
     * 
     * @param selected
     *            Is this entry selected?
     * @param device
     *            Reference to device.
     * @param variable
     *            Reference to variable.
     * @param group
     *            Reference to group.
     */
    public ConfigTableEntry(boolean selected, ICoreDevice device, ICoreVariable variable, LoggingGroupHandler.LoggingGroupInfo group, String serialnumber)
    {
        // one and only one of the two parameters must be null
        m_loggingGroupInfo = group;
        // After the no-argument constructor the property fields stay null. The property accessors,
        // isSelected and compareTo therefore need this constructor.
        m_selectedProperty = new SimpleBooleanProperty();
        m_selectedProperty.set(selected);
        m_device = device;
        m_variable = variable;

        // Bean properties
        m_deviceNameProperty = new SimpleStringProperty(getDevice().getIdent().getName() + " (" + getDevice().getLocationName() + ")");
        m_serialNumberProperty = new SimpleStringProperty(serialnumber);
        // Description, path and type are evaluated once here. A later setDevice does not refresh
        // them or the device name.
        m_descriptionProperty = new SimpleStringProperty(getDescriptionInternal());
        m_pathProperty = new SimpleStringProperty(getPathInternal());
        m_typeProperty = new SimpleObjectProperty<>(getTypeInternal());
    }

    public String getId()
    {
        return m_id.get();
    }

    public void setId(String v)
    {
        m_id.set(v);
    }

    public Boolean isSelected()
    {
        return m_selectedProperty.get();
    }

    public String getDeviceName()
    {
        return m_deviceNameProperty.get();
    }

    public StringProperty deviceNameProperty()
    {
        return this.m_deviceNameProperty;
    }

    public StringProperty serialNumberProperty()
    {
        return this.m_serialNumberProperty;
    }

    public void setSelected(Boolean selected)
    {
        m_selectedProperty.set(selected);
    }

    public BooleanProperty selectedProperty()
    {
        return this.m_selectedProperty;
    }

    /**
     * Returns the core device
     * 
     * @return the coredevice
     */
    public ICoreDevice getDevice()
    {
        return m_device;
    }

    /** Set coredevice */
    public void setDevice(ICoreDevice device)
    {
        this.m_device = device;
    }

    /**
     * Variables use their plain name. Groups use a localized caption from the device's resources.
     */
    private String getDescriptionInternal()
    {
        if (m_variable != null)
        {
            return m_variable.getName();
        }

        try
        {
            // The key is the group's resource prefix followed by ".Caption".
            String l_localizedDescription = m_device.getSddAccess().getResources()
                    .getString(m_loggingGroupInfo.getResources() + ".Caption");
            return l_localizedDescription;
        }
        catch (ZAException | MissingResourceException e)
        {
            // On a missing resource the group ident is shown instead, so the row still has a
            // description.
            LOG.log(Level.SEVERE, "Resource not found: " + m_loggingGroupInfo.getResources(), e);
            return m_loggingGroupInfo.getIdent();
        }
    }

    public String getDescription()
    {
        return m_descriptionProperty.get();
    }

    public StringProperty descriptionProperty()
    {
        return this.m_descriptionProperty;
    }

    /**
     * Groups have no variable path and get an empty string.
     */
    private String getPathInternal()
    {
        if (m_variable != null)
        {
            return m_variable.getFullName();
        }
        return "";
    }

    public String getPath()
    {
        return m_pathProperty.get();
    }

    public StringProperty pathProperty()
    {
        return this.m_pathProperty;
    }

    /**
     * @return Does entry contain a {@link LoggingGroupHandler.LoggingGroupInfo}?
     */
    public Boolean isGroup()
    {
        // The result depends only on whether a variable is present, so an entry without a
        // variable, including one made by the no-argument constructor, counts as a group.
        if (m_variable == null)
        {
            return true;
        }
        return false;
    }

    /**
     * Groups always map to LOGGINGGROUP. This method never returns LOGGINGGROUP_WITH_EVENT.
     */
    private ConfigEntryType getTypeInternal()
    {
        if (m_variable != null)
        {
            if (m_variable.isEventProvided())
            {
                return ConfigEntryType.VARIABLE_WITH_EVENT;
            }
            return ConfigEntryType.VARIABLE;
        }

        return ConfigEntryType.LOGGINGGROUP;
    }

    public ConfigEntryType getType()
    {
        return m_typeProperty.get();
    }

    public ObjectProperty<ConfigEntryType> typeProperty()
    {
        return this.m_typeProperty;
    }

    public LoggingGroupHandler.LoggingGroupInfo getLoggingGroupInfo()
    {
        return m_loggingGroupInfo;
    }

    @Override
    public int compareTo(ConfigTableEntry o)
    {
        // Natural String order on the descriptions, so the sort is case-sensitive.
        return getDescription().compareTo(o.getDescription());
    }

    @Override
    public String toString()
    {
        // When a group is set its ident is returned, even if a variable was also given.
        if (m_loggingGroupInfo != null)
        {
            return m_loggingGroupInfo.getIdent();
        }
        return m_variable.getName();
    }
}
