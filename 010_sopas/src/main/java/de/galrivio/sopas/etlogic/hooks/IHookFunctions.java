package de.galrivio.sopas.etlogic.hooks;

import de.galrivio.sopas.framework.sudd.vid.hooks.SavePermanentHookInfo;

import javax.swing.Action;

/**
 * Interface which is used to perform hook related operations.
 */
public interface IHookFunctions {

  /**
   * Returns the save permanent hook, if exists. Otherwise <code>null</code>.
   * @return save permanent hook action
   */
  Action getSavePermanentHook();
  
  /**
   * Returns the save permanent hook info, if exists. Otherwise <code>null</code>.
   * @return save permanent hook info
   */
  SavePermanentHookInfo getSavePermanentHookInfo();
  
  /**
   * Executes the after update configuration hook, if exists.
   */
  void onAfterUpdateConfiguration();
  
  /**
   * Executes the before update configuration hook, if exists.
   */
  void onBeforeUpdateConfiguration();
  
  /**
   * Stops the background activity hook, if exists.
   */
  void onStopBackgroundActivity();
  
  /**
   * Starts the background activity hook, if exists.
   */
  void onStartBackgroundActivity();
  
  /**
   * Executes the finishdownloadall hook, if exists.
   */
  void onFinishDownloadAll();
  
  /**
   * Executed the begin download all hook, if exists.
   */
  void onBeginDownloadAll();
  
  /**
   * Executes the DeviceAdded hook, if exists.
   */
  void onDeviceAdded();
  
  /**
   * Executes the DeviceRemoved hook, if exists.
   */
  void onDeviceRemoved();
}
