package de.galrivio.sopas.framework.core.device.devicedefinition.cid;

import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces.ITransferable;
import de.galrivio.sopas.framework.core.device.refresh.IRefreshable;
import de.galrivio.sopas.framework.core.device.refreshrelations.IRefreshRelations;

/**
 * repräsentiert die definierten funktionalen Eigenschaften eines Parameters aus dem Device
 */
public interface IParameter extends ITransferable, IRefreshable, IDeviceParameter, ILoggable, IRefreshRelations
{
  /**
   * hat der tool-Wert bereits dem über das Parameter kommunizierte Wert-verglichen
   * @param value Wert
   * @return hat der tool-Wert bereits dem über das Parameter kommunizierte Wert-verglichen
   */
  public boolean compareToolValueTo(final Object value);

  /**
   * liegt der gleiche Datentyp vor
   * @param other anderer Parameter
   * @return liegt der gleiche Datentyp vor
   */
  public boolean isSameTypeAs(IParameter other);

  /**
   * flag, ob der Parameter für die Synchronizität verwendet werden muss
   * @return flag, ob der Parameter für die Synchronizität verwendet werden muss
   */
  public boolean compareForSynchronism();


  /**
   * verfügbar setzen
   * @param isAvailable verfügbar setzen
   */
  public void setAvailable(final boolean isAvailable);

  /**
   * konsistent setzen
   * @param consistent konsistent
   */
  public void setConsistent(final boolean consistent);

  /**
   * modifiziert setzen-nicht modifizierbare Parameter müssen den Aufruf ignorieren
   * @param modifyState modifiziert
   */
  public void setModified(final boolean modifyState);

  /**
   * synchronisiert setzen
   * @param inSyncState synchronisiert
   */
  public void setInSync(final boolean inSyncState);

  /**
   * schreibbar setzen
   * @param writable schreibbar
   */
  public void setWritable(final boolean writable);

  /**
   * default Value des Parameters
   * @return default Value
   */
  public Object getDefaultValue();

  /**
   * Name used towards the device. ParameterBuilder resets it to null for each parameter, so it can
   * be null. ItemIdentifierFactory.safeCreate then falls back to the item name.
   */
  public String getCommunicationName();
}
