package de.galrivio.sopas.etlogic.softsensor;

import de.galrivio.sopas.etlogic.softsensor.installation.ETSoftsensorsWritingException;
import de.galrivio.sopas.etlogic.softsensor.installation.SoftsensorIdent;
import de.galrivio.sopas.etlogic.tasks.emulator.CommunicationSettings;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.database.InstallableSoftsensor;
import de.galrivio.sopas.framework.sdd.database.SoftSensorIdent;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;

import java.io.IOException;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.collections.ObservableList;

/**
 * Interface to the soft sensor manager, which provides the facilities to start/stop a soft sensor and to modify the ETSoftsensors.xml file.
 *
 */
public interface ISoftSensorManager
{
  /**
   * Get a list with all installed soft sensors.
   * @return the list of the idents
   */
  ObservableList<SoftSensorIdent> getSoftSensorIdents();

  /**
   * Get the soft sensor ident for a given ident.
   * @param p_ident the ident to search a soft sensor ident
   * @return the soft sensor ident or null if not installed
   */
  SoftSensorIdent getSoftSensorIdentFor(Ident p_ident);

  /**
   * Start the given soft sensor.
   * @param p_ident the soft sensor ident
   * @param p_progressTask the progress task
   * @return the soft sensor, which has been started
   * @throws IOException  if something went wrong
   */
  SoftSensor startSoftSensor(SoftSensorIdent p_ident, ITaskProgressSupport p_progressTask) throws IOException;

  /**
   * Start the given soft sensor.
   * @param p_ident the soft sensor ident
   * @param p_settings the connection settings to the real device
   * @param p_progressTask the progress task
   * @return the soft sensor, which has been started
   * @throws IOException  if something went wrong
   */
  SoftSensor startSoftSensor(SoftSensorIdent p_ident, CommunicationSettings p_settings, ITaskProgressSupport p_progressTask) throws IOException;

  /**
   * Stop the given soft sensor.
   * 
   * @param p_softSensor the soft sensor, which has to be stopped
   * @throws InterruptedException if something went wrong
   */
  void stopSoftSensor(SoftSensor p_softSensor) throws InterruptedException;
  
  /**
   * Cancel start the given soft sensor.
   */
  void cancelStartSoftSensor();

  /**
   * Update or add the given soft sensors to the ETSoftsensors.xml file.
   * @param p_enable true to enable as startable soft sensors, false to remove them
   * @param p_softsensors the soft sensors to install
   * @throws ETSoftsensorsWritingException if something went wrong
   */
  void updateETSoftsensors(boolean p_enable, List<InstallableSoftsensor> p_softsensors) throws ETSoftsensorsWritingException;

  /**
   * Remove a soft sensor from the ETSoftsensors.xml file.
   * @param p_ident the ident of the soft sensor to remove from the file
   * @throws ETSoftsensorsWritingException if something went wrong
   */
  void removeFromETSoftsensors(Ident p_ident) throws ETSoftsensorsWritingException;

  /**
   * Get the entry of the ETSoftsensors.xml file for the given ident.
   * @param p_ident the ident of the soft sensor
   * @return the entry of the file
   */
  SoftsensorIdent getSoftsensorIdentFromETSoftsensors(Ident p_ident);

  /**
   * Get the property with can indicate, whether the ETSoftsensors.xml is writable.
   * @return the property, which can indicate, whether the file is writable
   */
  BooleanProperty getEditableXmlProperty();
    
}
