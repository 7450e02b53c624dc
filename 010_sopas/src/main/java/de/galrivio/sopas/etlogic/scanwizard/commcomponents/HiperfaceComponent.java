/*
 * Represents the Hiperface connection, which carries only the shared selection, label and
 * timeouts; it overrides the type test and cast and delegates its copy to the superclass.
 */
package de.galrivio.sopas.etlogic.scanwizard.commcomponents;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "HiperfaceComponent")
public class HiperfaceComponent
  extends CommunicationComponent
{
  
  public CommunicationComponentId getId()
  {
    return CommunicationComponentId.HIPERFACE;
  }

  
  public boolean isHiperfaceComponent()
  {
    return true;
  }

  
  public HiperfaceComponent toHiperfaceComponent()
  {
    return this;
  }

  public void copyInto(HiperfaceComponent _into)
  {
    super.copyInto(_into);
  }

  
  public String toString() {
    return "[HiperfaceComponent: selected=" + isSelected() + "]";
  }
}
