package de.galrivio.sopas.etlogic.compare;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.List;

public interface IDeviceCompareWindow
{
  /**
   * Opens {@link IDeviceCompareWindow}.
   */
  void open();

  /**
   * Opens {@link IDeviceCompareWindow} showing the given {@link IETDevice}s already compared.
   */
  void open(List<IETDevice> devices);

  /**
   * Tries to bring DeviceCompareWindow to front.
   */
  void toFront();

  /**
   * Closes {@link IDeviceCompareWindow}.
   */
  void close();

  /**
   * Supplies the handler the model uses for user level questions and error dialogs.
   */
  IMessageBoxHandler getMessageBoxHander();

}
