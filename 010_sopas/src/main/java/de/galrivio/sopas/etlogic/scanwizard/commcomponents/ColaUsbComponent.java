/*
 * Marks the USB CoLa connection, which adds no settings beyond its superclass; it supplies only
 * its id, the type test and cast overrides, and a copy that delegates upward.
 */
package de.galrivio.sopas.etlogic.scanwizard.commcomponents;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ColaUsbComponent")
public class ColaUsbComponent
  extends ColaComponent
{
  
  @Override
  public CommunicationComponentId getId()
  {
    return CommunicationComponentId.COLA_USB;
  }

  
  @Override
  public boolean isColaUsbComponent()
  {
    return true;
  }

  
  @Override
  public ColaUsbComponent toColaUsbComponent() {
    return this;
  }

  public void copyInto(ColaUsbComponent _into)
  {
    super.copyInto(_into);
  }

  
  @Override
  public String toString() {
    return "[ColaUsbComponent: selected=" + isSelected() + "]";
  }
}
