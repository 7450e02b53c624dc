/*
 * Holds one device of a project as a JAXB-mapped record whose values live mostly in JavaFX
 * properties, so UI code can bind to the same objects that are written to and read from XML.
 * Because the access type is NONE, only the annotated fields take part in XML binding, and the
 * getters and setters are ignored by JAXB. Property fields pass through adapter classes. Two of
 * these, for the hub address and the remote path lists, are nested here and turn a list property
 * into an array and back. Users, slots, identity and target device are plain fields that their
 * setters replace wholesale, and isSystem decides from the slot list whether the entry has slots.
 */
package de.galrivio.sopas.etlogic.spc;

import de.galrivio.sopas.etlogic.tasks.emulator.CommunicationSettings;
import de.galrivio.sopas.framework.device.model.CommState;
import de.galrivio.sopas.one.toolkit.fx.jaxb.BooleanPropertyXmlAdapter;
import de.galrivio.sopas.one.toolkit.fx.jaxb.DoublePropertyXmlAdapter;
import de.galrivio.sopas.one.toolkit.fx.jaxb.LongPropertyXmlAdapter;
import de.galrivio.sopas.one.toolkit.fx.jaxb.StringPropertyXmlAdapter;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.utils.RemotePath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A device in the Easy Toolbox Project.
 */
@XmlAccessorType(XmlAccessType.NONE)
public class ETDeviceInfo 
{
    /** UID */
    @XmlAttribute(name = "UID", required = true)
    @XmlJavaTypeAdapter(value = LongPropertyXmlAdapter.class)
    private final LongProperty m_uidProperty = new SimpleLongProperty(0L);

    /** Is device selected in easy toolbox? */
    @XmlAttribute(name = "selected", required = false)
    @XmlJavaTypeAdapter(value = BooleanPropertyXmlAdapter.class)
    private final BooleanProperty m_selectedProperty = new SimpleBooleanProperty( false );
    
    /** Serial Number */
    @XmlAttribute(name = "serialNumber", required = false)
    @XmlJavaTypeAdapter(value = StringPropertyXmlAdapter.class)
    private final SimpleStringProperty m_serialNumberProperty = new SimpleStringProperty();
    
    /** Location name */
    @XmlAttribute(name = "locationName", required = false)
    @XmlJavaTypeAdapter(value = StringPropertyXmlAdapter.class)
    private final SimpleStringProperty m_locationNameProperty = new SimpleStringProperty();
    
    /** Communication state (online/offline) */
    @XmlAttribute(name = "commState", required = false)
    @XmlJavaTypeAdapter(value = CommStatePropertyXmlAdapter.class)
    private final SimpleObjectProperty<CommState> m_commStateProperty = new SimpleObjectProperty<>();
    
    /**
     * Not final, and replaced by setSDDIdent. getDeviceName and getDeviceVersion dereference it
     * without a check, so a null ident, from the two-argument constructor or from
     * setSDDIdent(null), makes them throw NullPointerException.
     */
    @XmlElement(name = "SDDIdent", required = true)
    private SDDIdent m_ident;
    
    /**
     * Each ETUser becomes a User element inside a Users wrapper. setUsers stores the caller's list
     * itself, so later changes to that list show up here and in the next marshalled output.
     */
    @XmlElementWrapper(name = "Users", required = false)
    @XmlElements(   
            {@XmlElement(name = "User")}
    )
    private List<ETUser> m_users = new ArrayList<ETUser>();
    
    /**
     * Grid and free coordinates are kept as two independent X/Y pairs, each written as its own
     * element rather than an attribute. Unset values read as 0.0, the SimpleDoubleProperty
     * default.
     */
    @XmlElement(name = "GridPositionX", required = false)        
    @XmlJavaTypeAdapter(value = DoublePropertyXmlAdapter.class)
    private final SimpleDoubleProperty m_gridPositionXProperty = new SimpleDoubleProperty();
    
    @XmlElement(name = "GridPositionY", required = false)
    @XmlJavaTypeAdapter(value = DoublePropertyXmlAdapter.class)
    private final SimpleDoubleProperty m_gridPositionYProperty = new SimpleDoubleProperty();
    
    @XmlElement(name = "FreePositionX", required = false)
    @XmlJavaTypeAdapter(value = DoublePropertyXmlAdapter.class)
    private final SimpleDoubleProperty m_freePositionXProperty = new SimpleDoubleProperty();
    
    @XmlElement(name = "FreePositionY", required = false)    
    @XmlJavaTypeAdapter(value = DoublePropertyXmlAdapter.class)
    private final SimpleDoubleProperty m_freePositionYProperty = new SimpleDoubleProperty();
    
    /**
     * Starts as a fresh instance, so it is non-null for a new device unless
     * setDeviceWindowStageInfo(null) is called.
     */
    @XmlElement(name = "DeviceWindowStageInfo", required = false)
    private DeviceWindowStageInfo m_stageInfo = new DeviceWindowStageInfo();
    
    /**
     * Null until set or unmarshalled, and toString then prints it as "null".
     */
    @XmlElement(name = "TargetDevice", required = false)
    private TargetDevice m_targetDevice;
    
    @XmlElement(name = "Settings", required = false)
    @XmlJavaTypeAdapter(value = SettingsPropertyXmlAdapter.class)
    private final SimpleObjectProperty<Settings> m_settingsProperty = new SimpleObjectProperty<>();
    
    /**
     * Held as a list inside an object property. HubAddressXmlAdapter maps it to repeated Integer
     * values in XML.
     */
    @XmlElement(name = "HubAddress", required = false)
    @XmlJavaTypeAdapter(value = HubAddressXmlAdapter.class)
    private final SimpleObjectProperty<List<Integer>> m_hubAddressProperty = new SimpleObjectProperty<>();
    
    /**
     * Mapped by RemotePathXmlAdapter in the same way the hub address is mapped, element by
     * element.
     */
    @XmlElement(name = "RemotePath", required = false)
    @XmlJavaTypeAdapter(value = RemotePathXmlAdapter.class)
    private final SimpleObjectProperty<List<RemotePath>> m_remotePathProperty = new SimpleObjectProperty<>();
        
    /** Emulated device */
    @XmlElement(name= "ConnectedToSoftSensor", required = false )
    @XmlJavaTypeAdapter(value = BooleanPropertyXmlAdapter.class)
    private BooleanProperty m_connectedToSoftSensorProperty = new SimpleBooleanProperty();
    
    /** Communication settings used by the real device's framework passed to the emulator */
    @XmlElement(name = "SoftSensorRealDeviceCommunicationSettings", required = false )
    @XmlJavaTypeAdapter(value = CommunicationSettingsPropertyXmlAdapter.class)
    private final SimpleObjectProperty<CommunicationSettings> m_softSensorRealDeviceCommunicationSettingsProperty = new SimpleObjectProperty<CommunicationSettings>();

    /**
     * A non-empty slot list is what makes isSystem return true. Like the users list, setSlots
     * keeps the caller's list itself.
     */
    @XmlElementWrapper(name = "Slots", required = false)
    @XmlElements({@XmlElement(name = "Slot")})
    private List<ETSlot> m_slots = new ArrayList<ETSlot>();

    /** Constructor for JAXB */
    public ETDeviceInfo()
    {
        // JAXB needs this no-argument constructor. It starts with UID 0 and an empty SDDIdent,
        // which unmarshalling then overwrites from the UID attribute and the SDDIdent element.
        this(0L,new SDDIdent());
    }

    /**
     * Creates a new ETDeviceInfo.
     * 
     * @param a_uid Unique identifier of the device
     * @param a_ident Identification of the device
     */
    public ETDeviceInfo(final Long a_uid, final SDDIdent a_ident)
    {
        super();
        // setUID unboxes the Long into the primitive LongProperty, so passing a null a_uid throws
        // NullPointerException here.
        this.setUID(a_uid);
        m_ident = a_ident;
    }

    /**
     * The list is not copied, so getUsers later returns this same object.
     */
    public void setUsers(final List<ETUser> users)
    {
        m_users = users;
    }
    
    public void setSlots(List<ETSlot> a_slots)
    {
        m_slots = a_slots;
    }
    
    /**
     * Returns the live list, or null after setSlots(null). isSystem checks for both cases.
     */
    public List<ETSlot> getSlots()
    {
        return m_slots;
    }

    /**
     * Returns the devices name.
     *
     * @return device name
     */
    public String getDeviceName()
    {
        // Delegates to the ident, which must be non-null.
        return m_ident.getName();
    }

    /**
     * Returns the devices version.
     *
     * @return device version
     */
    public String getDeviceVersion()
    {
        return m_ident.getVersion();
    }    
    
    public LongProperty uidProperty()
    {
        return m_uidProperty;
    }

    /**
     * Returns the devices unique id.
     *
     * @return UID
     */
    public Long getUID()
    {
        // Boxes the primitive property value, so the result is never null. An unset UID reads as
        // 0.
        return m_uidProperty.get();
    }

    /**
     * Sets the devices uid
     *
     * @param a_uid UID to set
     */
    public void setUID(Long a_uid)
    {
        // Auto-unboxing of a_uid happens here, and a null value throws NullPointerException.
        m_uidProperty.set(a_uid);
    }

    public SDDIdent getSDDIdent()
    {
        return m_ident;
    }
   
    public BooleanProperty selectedProperty()
    {
        return m_selectedProperty;
    }
    
    public TargetDevice getTargetDevice()
    {
        return m_targetDevice;
    }

    public void setTargetDevice(TargetDevice a_targetDevice)
    {
        m_targetDevice = a_targetDevice;
    }
    
    public SimpleDoubleProperty getGridPositionXProperty()
    {
        return m_gridPositionXProperty;
    }

    public SimpleDoubleProperty getGridPositionYProperty()
    {
        return m_gridPositionYProperty;
    }
    
    public SimpleDoubleProperty getFreePositionXProperty()
    {
        return m_freePositionXProperty;
    }
    
    public SimpleDoubleProperty getFreePositionYProperty()
    {
        return m_freePositionYProperty;
    }
    
    public DeviceWindowStageInfo getDeviceWindowStageInfo()
    {
        return m_stageInfo;
    }
    
    public void setDeviceWindowStageInfo( DeviceWindowStageInfo info )
    {
        m_stageInfo = info;
    }

    public List<ETUser> getUsers()
    {
        return m_users;
    }

    public void setSDDIdent(SDDIdent a_ident)
    {
        m_ident = a_ident;
    }

    public SimpleObjectProperty<Settings> settingsProperty()
    {
        return m_settingsProperty;
    }

    public Settings getSettings()
    {
        return m_settingsProperty.get();
    }

    public void setSettings( Settings a_settings )
    {
        m_settingsProperty.set( a_settings );
    }
    
    public SimpleStringProperty serialNumberProperty()
    {
        return m_serialNumberProperty;
    }
    
    public String getSerialNumber()
    {
        return m_serialNumberProperty.get();
    }
    
    public void setSerialNumber( String a_serialNumber )
    {
        m_serialNumberProperty.set( a_serialNumber );
    }
    
    public SimpleStringProperty locationNameProperty()
    {
        return m_locationNameProperty;
    }
    
    public String getLocationName()
    {
        return m_locationNameProperty.get();
    }
    
    public void setLocationName( String a_locationName )
    {
        m_locationNameProperty.set( a_locationName );
    }
    
    public SimpleObjectProperty<CommState> commStateProperty()
    {
        return m_commStateProperty;
    }
    
    public CommState getCommState()
    {
        return m_commStateProperty.get();
    }
    
    public void setCommState( CommState a_commState )
    {
        m_commStateProperty.set( a_commState );
    }
    
    public ObjectProperty<List<Integer>> hubAddressProperty()
    {
        return m_hubAddressProperty;
    }
    
    public ObjectProperty<List<RemotePath>> remotePathProperty()
    {
        return m_remotePathProperty;
    }
    
    public List<Integer> getHubAddress()
    {
        return m_hubAddressProperty.get();
    }
    
    public List<RemotePath> getRemotePath()
    {
        return m_remotePathProperty.get();
    }
    
    public BooleanProperty connectedToSoftSensorProperty()
    {
        return m_connectedToSoftSensorProperty;
    }
    
    public boolean isConnectedToSoftSensor()
    {
        return m_connectedToSoftSensorProperty.get();
    }
    
    public SimpleObjectProperty<CommunicationSettings> softSensorRealDeviceCommunicationSettingsProperty()
    {
        return m_softSensorRealDeviceCommunicationSettingsProperty;
    }
    
    public CommunicationSettings getSoftSensorRealDeviceCommunicationSettings()
    {
        return m_softSensorRealDeviceCommunicationSettingsProperty.get();
    }

    /**
     * @param a_simulatedCommSettings The communication settings to set.
     */
    public void setSoftSensorRealDeviceCommunicationSettings( CommunicationSettings a_simulatedCommSettings )
    {
        m_softSensorRealDeviceCommunicationSettingsProperty.set( a_simulatedCommSettings );
    }
    
    public void setGridPositionX(double a_x)
    {
        m_gridPositionXProperty.setValue(a_x);
    }
    
    public void setFreePositionX(double a_x)
    {
        m_freePositionXProperty.set(a_x);
    }
    
    public void setGridPositionY(double a_y)
    {
        m_gridPositionYProperty.setValue(a_y);
    }
    
    public void setFreePositionY(double a_y)
    {
        m_freePositionYProperty.set(a_y);
    }
    
    @Override
    public String toString()
    {
        // Reads the positions through the property getters and calls each nested object's
        // toString. Selection, comm state, hub address, remote path, the soft-sensor flag and the
        // slots are not included.
        return "ETDeviceInfo [m_uid=" + getUID() + ", m_ident=" + m_ident
                + ", m_users=" + m_users + ", m_gridPosition="+ getGridPositionXProperty().get() + "," + getGridPositionYProperty().get() + ", m_freePositionXProperty=" + getFreePositionXProperty().get() + "," + getFreePositionYProperty().get() + ", m_targetDevice=" + m_targetDevice + ", m_serialNumber="
                + getSerialNumber() + ", m_locationName=" + getLocationName() + ", settings=" + getSettings() + ", softSensorCommunicationSettings=" + getSoftSensorRealDeviceCommunicationSettings()+ "]";
    }   
    
    
    /**
     * This method is used to distinguish between Slots and actual devices.
     * @return true if the device has slots, otherwise false.
     */
    public boolean isSystem()
    {
        // A null or empty slot list gives false, and a list with one ETSlot gives true. The
        // element contents are not inspected.
        if(getSlots() != null && !getSlots().isEmpty()) 
        {
            return true;
        }
        return false;
    }

    /**
     * An Adapter to translate Hub address between an Integer array in xml and property of List of Integer
     */
    private static class HubAddressXmlAdapter extends XmlAdapter<Integer[], ObjectProperty<List<Integer>>>
    {
        @Override
        public ObjectProperty<List<Integer>> unmarshal( Integer[] a_v ) throws Exception
        {
            // A null array yields a property holding null. Otherwise Arrays.asList gives a
            // fixed-size list backed by the array, so add or remove on getHubAddress() throws
            // UnsupportedOperationException.
            return a_v == null ? new SimpleObjectProperty<List<Integer>>( null ) : new SimpleObjectProperty<List<Integer>>( Arrays.asList( a_v ) );
        }

        @Override
        public Integer[] marshal( ObjectProperty<List<Integer>> a_v )
                throws Exception
        {
            // A null list and an empty list both marshal to the same empty array.
            if( a_v.get() == null )
            {
                return new Integer[0];
            }
            // A zero-length array argument makes toArray allocate a new Integer array of the
            // list's size.
            return a_v.get().toArray( new Integer[0] );
        }
    }
    
    private static class RemotePathXmlAdapter extends XmlAdapter<RemotePath[], ObjectProperty<List<RemotePath>>>
    {
        @Override
        public ObjectProperty<List<RemotePath>> unmarshal( RemotePath[] a_v ) throws Exception
        {
            // Same null handling and fixed-size Arrays.asList result as the hub address adapter.
            return a_v == null ? new SimpleObjectProperty<List<RemotePath>>( null ) : new SimpleObjectProperty<List<RemotePath>>( Arrays.asList( a_v ) );
        }

        @Override
        public RemotePath[] marshal( ObjectProperty<List<RemotePath>> a_v )
                throws Exception
        {
            if( a_v.get() == null )
            {
                return new RemotePath[0];
            }
            // A pre-sized array lets toArray fill it directly. For example, three paths fill a
            // RemotePath[3].
            return a_v.get().toArray( new RemotePath[a_v.get().size()] );
        }
    }
}
