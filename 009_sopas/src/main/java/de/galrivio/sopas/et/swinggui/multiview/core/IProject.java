/*
 * Contract for a project seen as an ordered list of device objects with lookups by GUID or UID,
 * plus a label, file name, password and quick-start flag. Changes are reported to project
 * listeners, to property-change listeners by property name, and to after-device-added listeners.
 * Device positions are indexes into the list that getDevices returns.
 */
package de.galrivio.sopas.et.swinggui.multiview.core;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.framework.common.IAfterDeviceAddedListener;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.util.UID;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.beans.PropertyChangeListener;
import java.util.List;

public interface IProject {

  /**
   * Property names for the property-change listeners; ProjectImpl fires only PROP_LABEL, with the
   * old and new label as values.
   */
  String PROP_FILE_NAME = "project.file.name";

  String PROP_PASSWORD  = "project.password";

  String PROP_LABEL = "project.label";
  String PROP_MODIFIED = "project.modified";

  List<IDADevice> getDADevices();
  IDADevice getDADeviceByUID(Long l_devID);

  List<IDeviceObject> getDevices();
  IDeviceObject getDeviceByGUID(long l_guid);
  IDeviceObject getDeviceByUID(UID uid);
  String getFileName();

  boolean isModified();

  String getLabel();
  void setLabel(String newLabel);

  IDeviceObject addDevice(Ident ident);
  void removeDevice(IDeviceObject device);

  void setQuickStart(boolean quickStart);
  boolean getQuickStart();

  String getPassword();
  void setPassword(String password);

  void addProjectListener(IProjectListener listener);
  void removeProjectListener(IProjectListener listener);

  boolean wasLoadedFromOldVersion();

  void setFileName(String fileName);

  /**
   * In ProjectImpl this is List.indexOf on the device list, so the match uses equals and a device
   * that is not in the list gives -1.
   */
  int getDevicePosition(IDeviceObject device);

  /**
   * Reorder the list so that selected device will be moved to newIndex position and all devices between will be moved
   * one position forward or backward.
   * 
   * @param device
   * @param newIndex
   */
  void setDevicePosition(IDeviceObject device, int newIndex);

  void addPropertyChangeListener(PropertyChangeListener l);
  void removePropertyChangeListener(PropertyChangeListener l);

  void addPropertyChangeListener(String propertyName, PropertyChangeListener l);
  void removePropertyChangeListener(String propertyName, PropertyChangeListener l);

  void addAfterDeviceAddedListener(IAfterDeviceAddedListener afterDeviceAddedListener);
  void removeAfterDeviceAddedListener(IAfterDeviceAddedListener afterDeviceAddedListener);

  void beginModifications();
  void endModifications();
}
