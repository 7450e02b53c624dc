/*
 * Maps one SoftsensorIdent element of ETSoftsensors.xml, holding name, version, install flag,
 * fingerprint and file path as XML attributes. Each value lives in a JavaFX property, and the
 * StringPropertyXmlAdapter and BooleanPropertyXmlAdapter convert between these properties and the
 * attribute values. Equality and hashing cover all five values. ETSoftsensors keeps these objects
 * in a HashSet, so its add and remove calls match whole entries rather than name and version
 * alone.
 */
package de.galrivio.sopas.etlogic.softsensor.installation;

import de.galrivio.sopas.one.toolkit.fx.jaxb.BooleanPropertyXmlAdapter;
import de.galrivio.sopas.one.toolkit.fx.jaxb.StringPropertyXmlAdapter;

import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Representation of the SoftsensorIdent element in the ETSoftsensors.xml file.
 *
 */
public class SoftsensorIdent
{
  
  /**
   * required = true marks the attribute as mandatory in the schema that ETSoftsensors.main
   * generates through JAXB.
   */
  @XmlAttribute(name = "name", required = true)
  @XmlJavaTypeAdapter(StringPropertyXmlAdapter.class)
  private final StringProperty m_nameProperty = new SimpleStringProperty(null);

  @XmlAttribute(name = "version", required = true)
  @XmlJavaTypeAdapter(StringPropertyXmlAdapter.class)
  private final StringProperty m_versionProperty = new SimpleStringProperty(null);

  /**
   * Defaults to false until the constructor or unmarshalling sets it; the constructor's javadoc
   * reads true as start automatically.
   */
  @XmlAttribute(name = "installSoftsensor", required = true)
  @XmlJavaTypeAdapter(BooleanPropertyXmlAdapter.class)
  private final BooleanProperty m_installSoftsensorProperty = new SimpleBooleanProperty(false);
  
  @XmlAttribute(name = "fingerprint", required = true)
  @XmlJavaTypeAdapter(StringPropertyXmlAdapter.class)
  private final StringProperty m_fingerprintProperty = new SimpleStringProperty(null);

  /**
   * Filled from the constructor parameter p_filename, so the attribute name and the parameter name
   * differ.
   */
  @XmlAttribute(name = "filepath", required = true)
  @XmlJavaTypeAdapter(StringPropertyXmlAdapter.class)
  private final StringProperty m_filepathProperty = new SimpleStringProperty(null);

  /**
   * JAXB only.
   */
  public SoftsensorIdent()
  {

  }
  
  /**
   * Create a new SoftsensorIdent.
   * 
   * @param p_name
   *          the name of the soft sensor
   * @param p_version
   *          the version of the soft sensor
   * @param p_installSoftsensor
   *          true to start the soft sensor automatically, false to ignore
   * @param p_fingerprint
   *          the fingerprint of the soft sensor
   * @param p_filename
   *          the filename to store the executable soft sensor
   */
  public SoftsensorIdent(String p_name, String p_version, boolean p_installSoftsensor, String p_fingerprint, String p_filename)
  {
    // The property fields are final, so values are stored through set calls on the existing
    // property objects rather than by replacing them.
    m_nameProperty.set(p_name);
    m_versionProperty.set(p_version);
    m_installSoftsensorProperty.set(p_installSoftsensor);
    m_fingerprintProperty.set(p_fingerprint);
    m_filepathProperty.set(p_filename);
  }
  
  /**
   * ETSoftsensors.getSoftsensorIdent matches entries against an Ident using only this value and
   * getVersion, ignoring the other three fields.
   */
  public String getName()
  {
    return m_nameProperty.get();
  }
  
  public String getVersion()
  {
    return m_versionProperty.get();
  }
  
  public boolean isInstallSoftsensor()
  {
    return m_installSoftsensorProperty.get();
  }
  
  public String getFingerprint()
  {
    return m_fingerprintProperty.get();
  }
  
  public String getFilepath()
  {
    return m_filepathProperty.get();
  }

  /**
   * Two idents that differ only in installSoftsensor (true vs false) are unequal, so both can sit
   * in the ETSoftsensors set at once. In the same way, removeSoftsensors removes an entry only
   * when all five values match.
   */
  @Override
  public boolean equals(Object p_o)
  {
    if (p_o == this)
    {
      return true;
    }
    // instanceof is false for null, so equals(null) returns false without a separate null check.
    if (p_o instanceof SoftsensorIdent == false)
    {
      return false;
    }
    SoftsensorIdent l_ident = (SoftsensorIdent) p_o;
    // Objects.equals treats two null values as equal, so idents built with the no-argument
    // constructor and never filled compare equal.
    if (Objects.equals(getName(), l_ident.getName()) && //
        Objects.equals(getVersion(), l_ident.getVersion()) && //
        Objects.equals(isInstallSoftsensor(), l_ident.isInstallSoftsensor()) && //
        Objects.equals(getFingerprint(), l_ident.getFingerprint()) && //
        Objects.equals(getFilepath(), l_ident.getFilepath()))
    {
      return true;
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // Hashes the same five values that equals compares, so equal idents land in the same HashSet
    // bucket.
    return Objects.hash(getName(), getVersion(), isInstallSoftsensor(), getFingerprint(), getFilepath());
  }

  @Override
  public String toString()
  {
    // Produces text such as "[SoftsensorIdent: name=A, version=1, installSoftsensor=true,
    // fingerprint=F, filepath=P]", and null values are printed as "null".
    StringBuilder l_builder = new StringBuilder();
    l_builder.append("[SoftsensorIdent: name=").append(getName());
    l_builder.append(", version=").append(getVersion());
    l_builder.append(", installSoftsensor=").append(isInstallSoftsensor());
    l_builder.append(", fingerprint=").append(getFingerprint());
    l_builder.append(", filepath=").append(getFilepath());
    l_builder.append("]");
    return l_builder.toString();
  }
  
}
