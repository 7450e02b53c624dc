/*
 * Intermediate base for the Talrevia connections that overrides the Talrevia TCP type test and
 * cast, delegates its copy to CommunicationComponent and supplies a generic toString.
 */
package de.galrivio.sopas.etlogic.scanwizard.commcomponents;

public abstract class TalreviaComponent
  extends CommunicationComponent
{
  
  public boolean isTalreviaTCPComponent()
  {
    return false;
  }

  
  public TalreviaTCPComponent toTalreviaTCPComponent() {
    return null;
  }

  protected void copyInto(TalreviaComponent _into)
  {
    super.copyInto(_into);
  }

  
  public String toString() {
    return "[TalreviaComponent: selected=" + isSelected() + "]";
  }
}
