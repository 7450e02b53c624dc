/*
 * Contract for the state behind the device-compare window: choosing and filtering devices,
 * building and exposing the compare tree, the edit flag that governs copying, the compare log and
 * export. DeviceCompareModel implements it and runs building, copying and export as queued tasks.
 */
package de.galrivio.sopas.etlogic.compare;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;

public interface IDeviceCompareModel
{
  ObservableList<IETDevice> getComparedDevicesUnmodifiable();

  int getMaxSupportedNumOfDevices();

  /**
   * DeviceCompareModel answers false for null, for an already compared device, or when the maximum
   * number of devices is reached.
   */
  boolean isAddingPossible(IETDevice device);

  boolean addDevice(IETDevice device);

  boolean removeDevice(IETDevice device);

  void removeAll();

  ReadOnlyObjectProperty<ITreeNode> rootProperty();

  ITreeNode getRoot();

  boolean isBuildingDeviceCompareTreePossible();

  void buildDeviceCompareTree();

  ReadOnlyBooleanProperty buildingTreeProperty();

  boolean isBuildingTree();

  BooleanProperty editEnabledProperty();

  void setEditEnabled(boolean enabled);

  boolean isEditEnabled();

  /**
   * Copies the given nodes from source to target; DeviceCompareModel throws IllegalStateException
   * unless editing is enabled.
   */
  void copy(IETDevice source, IETDevice target, List<ITreeNode> nodes, IResultHandler<Void> resultHandler,
      IMessageBoxHandler messageBoxHandler);

  ObservableList<IETDevice> getAvailableDevicesUnmodifiable();

  Optional<IETDevice> findDeviceByUUID(Long uuid);

  StringProperty deviceFilterProperty();

  void setDeviceFilter(String filter);

  String getDeviceFilter();

  void clearDeviceFilter();

  IDeviceCompareLogger getDeviceCompareLogger();

  List<String> getExportFileFormats();

  void export(Path target, ITreeNode start, IDeviceCompareTreeFilter filter, List<IETDevice> devices,
      IMessageBoxHandler msgBoxHandler);

}
