package de.galrivio.sopas.etlogic.spc.system;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Id and name of a system in the system configuration
 */
@XmlAccessorType( XmlAccessType.NONE )
public class SystemInfo
{

  @XmlAttribute( name = "id", required = true )
  private String m_id;

  @XmlAttribute( name = "name", required = true )
  private String m_name;

  /**
   * Creates new SystemInfo with empty id and name
   * <p>
   * Is needed for JAXB
   * </p>
   */
  public SystemInfo()
  {
    this("", "");
  }

  /**
   * @param id
   * @param name
   */
  public SystemInfo(String id, String name)
  {
    m_id = id;
    m_name = name;
  }

  /**
   * @return id of the system
   */
  public String getId()
  {
    return m_id;
  }

  /**
   * @return name of the system
   */
  public String getName()
  {
    return m_name;
  }
}
