/*
 * Represents the IOLink connection, adding a poll delay to the shared settings and carrying it
 * through the XML and copyInto.
 */
package de.galrivio.sopas.etlogic.scanwizard.commcomponents;

import de.galrivio.sopas.one.toolkit.fx.jaxb.IntegerPropertyXmlAdapter;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "IOLinkComponent")
public class IOLinkComponent
  extends CommunicationComponent
{
  /**
   * Defaults to 200 and is stored as the required polldelay attribute through
   * IntegerPropertyXmlAdapter.
   */
  @XmlAttribute(name = "polldelay", required = true)
  @XmlJavaTypeAdapter(value = IntegerPropertyXmlAdapter.class)
  private final IntegerProperty m_pollDelay = new SimpleIntegerProperty(200);

  
  public CommunicationComponentId getId()
  {
    return CommunicationComponentId.IO_LINK;
  }

  
  public final IntegerProperty pollDelayProperty()
  {
    return m_pollDelay;
  }

  
  public boolean isIOLinkComponent() {
    return true;
  }

  
  public IOLinkComponent toIOLinkComponent() {
    return this;
  }

  /**
   * Copies the shared settings first, then sets the poll delay on the target's own property;
   * toString leaves the poll delay out.
   */
  public void copyInto(IOLinkComponent _into)
  {
    super.copyInto(_into);
    _into.pollDelayProperty().set(m_pollDelay.get());
  }

  
  public String toString() {
    return "[IOLinkComponent: selected=" + isSelected() + "]";
  }
}
