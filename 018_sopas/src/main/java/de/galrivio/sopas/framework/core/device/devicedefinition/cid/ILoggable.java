package de.galrivio.sopas.framework.core.device.devicedefinition.cid;

import de.galrivio.sopas.framework.common.RefreshMode;
import de.galrivio.sopas.framework.common.TypeCheckException;

/**
 * definiert die generellen Basisfunktionalitäten von Parametern und Statusinformationen für das Loggen
 * jeder Parameter und Statusinformation implementiert dieses Interface
 */
public interface ILoggable
{
  /**
   * ist das Replay aktiviert
   * @return Replay ist aktiviert
   */
  public boolean isReplayActive();

  /**
   * Replay aktivieren / deaktivieren
   * @param enable Replay aktivieren
   */
  public void setReplayActive(final boolean enable);

  /**
   * Wert abfragen, es wird nicht der Wert genommen, welcher auch auf dem Device den Parameter hat, sondern ein extra
   * durch {@link #setToolValue(Object, long)} gesetzter Wert genommen.
   * @return Wert
   */
  public Object getToolValue();

  /**
   * Zeitstempel des werts
   * @return Zeitstempel des werts
   */
  public long getTimeStamp();

  /**
   * Wert abfragen, Zeitstempel abfragen
   * @param toolValue Wert
   * @param tick Zeitstempel
   */
  public void setToolValue(final Object toolValue, final long tick);

  /**
   * Konvertiert den Wert zu einem String
   * @param value Wert
   * @return Wert als String
   */
  public String convertValueToString(final Object value);

  /**
   * Konvertiert einen String in einen Wert des Device
   * @param valueString String
   * @return Wert des Device
   * @throws de.galrivio.sopas.framework.common.TypeCheckException Wenn der String nicht dem Typ des Device entspricht
   */
  public Object convertStringToValue(final String valueString) throws TypeCheckException;

  /**
   * Listener hinzufügen.
   * @param listener Listener
   * @param refreshMode wann soll geupdatet werden?
   */
  public void addLoggableListener(ILoggableListener listener, RefreshMode refreshMode);

  /**
   * Listener entfernen
   * @param listener Listener
   */
  public void removeLoggableListener(final ILoggableListener listener);

}
