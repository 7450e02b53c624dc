/*
 * Base for the connection kinds the scan wizard can select. It stores three timeouts as
 * JAXB-serialized integer properties and pins the inherited label to the localized name of the
 * subclass's id. It also orders components by that id. Each is/to pair here is a type test and
 * cast that returns false or throws, and matching subclasses override them.
 */
package de.galrivio.sopas.etlogic.scanwizard.commcomponents;

import de.galrivio.sopas.one.toolkit.fx.Selectable;
import de.galrivio.sopas.one.toolkit.fx.jaxb.IntegerPropertyXmlAdapter;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public abstract class CommunicationComponent
  extends Selectable
  implements Comparable<CommunicationComponent>
{
  /**
   * Timeouts default to 500, 500 and 0 and are written as required attributes through
   * IntegerPropertyXmlAdapter.
   */
  @XmlAttribute(name = "scanTimeout", required = true)
  @XmlJavaTypeAdapter(IntegerPropertyXmlAdapter.class)
  private final IntegerProperty m_scanTimeout = new SimpleIntegerProperty(500);

  @XmlAttribute(name = "connectTimeout", required = true)
  @XmlJavaTypeAdapter(IntegerPropertyXmlAdapter.class)
  private final IntegerProperty m_connectTimeout = new SimpleIntegerProperty(500);

  @XmlAttribute(name = "additionalTimeout", required = true)
  @XmlJavaTypeAdapter(IntegerPropertyXmlAdapter.class)
  private final IntegerProperty m_additionalTimeout = new SimpleIntegerProperty(0);

  
  public final IntegerProperty scanTimeoutProperty()
  {
    return this.m_scanTimeout;
  }

  
  public final IntegerProperty connectTimeoutProperty()
  {
    return this.m_connectTimeout;
  }

  
  public final IntegerProperty additionalTimeoutProperty()
  {
    return this.m_additionalTimeout;
  }

  /**
   * Calls the abstract getId before any subclass field initializer or constructor body has run, so
   * getId must not read instance fields; every getId shown returns a constant.
   */
  protected CommunicationComponent()
  {
    final String l_localizedName = getId().getLocalizedName();
    setLabel(l_localizedName);

    // keep the label fixed to the localized name
    labelWrapper().addListener(new ChangeListener<String>()
    {
      
      // Resetting the label inside the listener fires it once more with the localized name, which
      // then matches, so the recursion stops after one step.
      public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        if (!l_localizedName.equals(newValue))
          CommunicationComponent.this.setLabel(l_localizedName);
      }
    });
  }

  
  public abstract CommunicationComponentId getId();

  /**
   * Copies label, selection and the three timeouts onto the target's existing properties; subclass
   * copyInto methods call this first and then copy their own fields.
   */
  protected <T extends CommunicationComponent> void copyInto(T _into)
  {
    _into.setLabel(getLabel());
    _into.setSelected(isSelected());

    _into.additionalTimeoutProperty().set(this.m_additionalTimeout.get());
    _into.connectTimeoutProperty().set(this.m_connectTimeout.get());
    _into.scanTimeoutProperty().set(this.m_scanTimeout.get());
  }

  
  /**
   * Orders by each id's declaration position in CommunicationComponentId, e.g. COLA_ETHERNET (0)
   * sorts before COLA_USB (2); two components with the same id compare as equal.
   */
  public int compareTo(CommunicationComponent cc)
  {
    return Integer.valueOf(getId().ordinal()).compareTo(Integer.valueOf(cc.getId().ordinal()));
  }

  
  public boolean isColaComponent() {
    return false;
  }

  
  public ColaComponent toColaComponent() {
    throw new UnsupportedOperationException();
  }

  
  public boolean isColaSerialComponent() {
    return false;
  }

  
  public ColaSerialComponent toColaSerialComponent() {
    throw new UnsupportedOperationException();
  }

  
  public boolean isColaTcpComponent() {
    return false;
  }

  
  public ColaTCPComponent toColaTcpComponent() {
    throw new UnsupportedOperationException();
  }

  
  public boolean isColaUsbComponent() {
    return false;
  }

  
  public ColaUsbComponent toColaUsbComponent() {
    throw new UnsupportedOperationException();
  }

  
  public boolean isSerialLinkComponent() {
    return false;
  }

  
  public SerialLinkComponent toSerialLinkComponent() {
    throw new UnsupportedOperationException();
  }

  
  public boolean isODSeriesComponent() {
    return false;
  }

  
  public TalreviaTCPComponent toTalreviaTCPComponent() {
    throw new UnsupportedOperationException();
  }

  
  public ODSeriesComponent toODSeriesComponent() {
    throw new UnsupportedOperationException();
  }

  
  public boolean isIOLinkComponent() {
    return false;
  }

  
  public IOLinkComponent toIOLinkComponent() {
    throw new UnsupportedOperationException();
  }

  
  public boolean isHiperfaceComponent() {
    return false;
  }

  
  public boolean isTalreviaTCPComponent() {
    return false;
  }

  
  public HiperfaceComponent toHiperfaceComponent() {
    throw new UnsupportedOperationException();
  }
}
