package de.galrivio.sopas.etlogic.spc.system;

import de.galrivio.sopas.one.toolkit.fx.jaxb.LongPropertyXmlAdapter;
import de.galrivio.sopas.one.toolkit.fx.jaxb.StringPropertyXmlAdapter;

import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Encapsulates a device of the system configuration
 */
@XmlAccessorType( XmlAccessType.NONE )
public class SystemDeviceInfo
{

  @XmlAttribute( name = "UID", required = true )
  @XmlJavaTypeAdapter( LongPropertyXmlAdapter.class )
  private final LongProperty m_uidProperty                   = new SimpleLongProperty( 0 );

  @XmlAttribute( name = "typeId", required = true )
  @XmlJavaTypeAdapter( StringPropertyXmlAdapter.class )
  private final SimpleStringProperty m_typeIdProperty               = new SimpleStringProperty();

  @XmlAttribute( name = "instanceId", required = true )
  @XmlJavaTypeAdapter(StringPropertyXmlAdapter.class)
  private final SimpleStringProperty m_instanceIdProperty           = new SimpleStringProperty();

  /**
   * Creates new SystemDeviceInfo with default values
   * <p>
   * Is needed for JAXB
   * </p>
   */
  public SystemDeviceInfo(){
    // JAXB needs a no-argument constructor. It uses UID 0 and empty strings, which required XML
    // attributes then overwrite.
    this(0L);
  }
  
  /**
   * Constructs SystemDeviceInfo with default TypeId and InstanceId
   * 
   * @param uid
   */
  public SystemDeviceInfo(Long uid){
	  this(uid, "", "");
  }
    
  /**
   * Creates new SystemDeviceInfo with given values
   * 
   * @param uid
   * @param typeId
   * @param instanceId
   */
  public SystemDeviceInfo(Long uid, String typeId, String instanceId){
    // Goes through the setters so the JavaFX properties, not plain fields, hold the values. Bound
    // UI listeners see the same updates.
    setUID(uid);
    setTypeId(typeId);
    setInstanceId(instanceId);
  }

  /**
   * @return UID of SystemDeviceInfo as LongProperty. For bindings at UI.
   */
  public LongProperty uidProperty()
  {
    return m_uidProperty;
  }
  
  /**
   * @return UID of SystemDeviceInfo 
   */
  public Long getUID()
  {
    return m_uidProperty.get();
  }
  
  /**
   * @param uid - of SystemDeviceInfo
   */
  public void setUID(Long uid)
  {
    m_uidProperty.set(uid);
  }

  /**
   * @return TypeId of SystemDeviceInfo as StringProperty. For bindings at UI.
   */
  public SimpleStringProperty typeIdProperty()
  {
    return m_typeIdProperty;
  }
  
  /**
   * @return TypeId of SystemDeviceInfo
   */
  public String getTypeId()
  {
    return m_typeIdProperty.get();
  }
  
  /**
   * @param typeId - of SystemDeviceInfo
   */
  public void setTypeId(String typeId)
  {
    this.m_typeIdProperty.set(typeId);
  }
  
  /**
   * @return InstanceId of SystemDeviceInfo as StringProperty. For bindings at UI.
   */
  public SimpleStringProperty instanceIdProperty()
  {
    return m_instanceIdProperty;
  }
  
  /**
   * @return InstanceId of SystemDeviceInfo
   */
  public String getInstanceId()
  {
    return m_instanceIdProperty.get();
  }
  
  /**
   * @param instanceId - of SystemDeviceInfo
   */
  public void setInstanceId(String instanceId)
  {
    this.m_instanceIdProperty.set(instanceId);
  }
  
  /**
   * Prints UID, typeId and instanceId, in that order.
   */
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append( "SystemDeviceInfo [" );
    builder.append( "UID=" );
    builder.append( getUID() );
    builder.append( ", typeId=" );
    builder.append( getTypeId() );
    builder.append( ", instanceId=" );
    builder.append( getInstanceId() );
    builder.append( "]" );
    return builder.toString();
  }
  
  /**
   * Two infos are equal only when UID, instanceId and typeId all match. A subclass instance can
   * also compare equal, because the check uses instanceof.
   */
  @Override
  public boolean equals(Object o)
  {
    if (o == null)
    {
      return false;
    }
    if (!(o instanceof SystemDeviceInfo))
    {
      return false;
    }
    SystemDeviceInfo l_other = (SystemDeviceInfo) o;
    // getUID() boxes the primitive long, so the values are compared with equals and not by
    // reference.
    if (!l_other.getUID().equals(getUID()))
    {
      return false;
    }
    if (!l_other.getInstanceId().equals(getInstanceId()))
    {
      return false;
    }
    if (!l_other.getTypeId().equals(getTypeId()))
    {
      return false;
    }
    return true;
  }
}
