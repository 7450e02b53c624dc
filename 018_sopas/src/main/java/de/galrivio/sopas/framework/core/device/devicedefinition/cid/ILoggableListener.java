package de.galrivio.sopas.framework.core.device.devicedefinition.cid;

/**
 * wird über neue Log-Werte benachrichtigt
 */
public interface ILoggableListener
{
  /**
   * neuer Wert
   * @param src Quelle
   * @param newValue neuer Wert
   * @param tick Zeitstempel
   */
  public void newLogValue(Object src, Object newValue, long tick);
}
