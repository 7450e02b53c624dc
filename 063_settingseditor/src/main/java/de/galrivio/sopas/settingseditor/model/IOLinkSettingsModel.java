/*
 * Holds the IO-Link settings: the ConnectionId chosen for the connection, plus an observable list
 * of ConnectionId values for callers to fill and read. The chosen ID is a JavaFX property written
 * to XML through a typed adapter. The class overrides the IO-Link variant check of SettingsModel
 * so it can be detected and returned typed.
 */
package de.galrivio.sopas.settingseditor.model;

import de.galrivio.iolink.communication.ConnectionId;
import de.galrivio.sopas.one.toolkit.fx.jaxb.ObjectPropertyXmlAdapter;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "IOLinkSettingsModel")
public final class IOLinkSettingsModel extends SettingsModel
{
  /**
   * Has no XmlAttribute, unlike the selected ID below, so it is not written out with it.
   */
  private final ObservableList<ConnectionId> m_connectionIDs = FXCollections.observableArrayList();

  /**
   * No initial value, so the selected ID is null until set or read from XML.
   */
  @XmlAttribute(name = "connectionID", required = true)
  @XmlJavaTypeAdapter(value = ConnectionIDXmlAdapter.class)
  private final ObjectProperty<ConnectionId> m_connectionIDProperty = new SimpleObjectProperty<>();

  public IOLinkSettingsModel()
  {
    super();
  }
  
  public ObservableList<ConnectionId> getConnectionIDs()
  {
    return m_connectionIDs;
  }

  public ObjectProperty<ConnectionId> connectionIDProperty()
  {
    return m_connectionIDProperty;
  }

  public void setConnectionID(ConnectionId conId)
  {
    m_connectionIDProperty.set(conId);
  }

  public ConnectionId getConnectionID()
  {
    return m_connectionIDProperty.get();
  }

  @Override
  public boolean isIOLinkVariant()
  {
    return true;
  }

  @Override
  public IOLinkSettingsModel toIOLinkVariant()
  {
    return this;
  }
    
  /**
   * Empty subclass that fixes the type argument, since the annotation above needs a concrete
   * adapter class.
   */
  private static class ConnectionIDXmlAdapter extends de.galrivio.sopas.one.toolkit.fx.jaxb.ObjectPropertyXmlAdapter<ConnectionId>
  {
  }
}
