package de.galrivio.sopas.devices.scu.frontend.devicepage.log.common;

import java.util.Observable;

/**
 * 
 * The BasicModel-class implements all basic methodes and attributes to fill the
 * basic-function of the MVC-pattern.<BR>
 * 
 */
public abstract class BasicModel extends Observable
{

  /**
   *  has to be set from the implenting class to store his own commonListener here
   */
  protected VariableListenerProxy[] commonListener;

  /**
   * contains a VariableListenerProxy for the device-online-object
   */
  private VariableListenerProxy vlpDeviceIsOline = null;

  /**
   * contains a VariableListenerProxy for the exlusiv-mode-object
   */
  private VariableListenerProxy vlpExclusivMode = null;

  /**
   * contains a VariableListenerProxy for the user-level-object
   */
  private VariableListenerProxy vlpUserLevel = null;

  /**
   * contains a reference to the IVariableManager-implementation
   */
  private IVariableManager variableManager;

  /**
   * attribute is TRUE if the device is online
   */
  private boolean deviceIsOnline = true;

  /**
   * attribute is TRUE if the device is in exclusiv mode
   */
  private boolean deviceIsInExclusivMode = false;

  /**
   * attribute holds the current-user-level info
   */
  private int currentUserLevel = 0;

  /**
   * attribute is TRUE if all cid-variables are writeable at users current
   * user-level
   */
  private boolean allCIDVariablesAreWriteable = true;

  /**
   * calls setVariableManager
   * 
   * @param _variableManager - contains a reference to the implementation of the
   *          IVariableManager-interface
   */
  public BasicModel(IVariableManager _variableManager)
  {
    // A null manager is accepted. setDeviceName then returns early, so no status listeners are
    // created and the status flags keep their initial values.
    setVariableManager(_variableManager);
  }

  /**
   * simply sets the implementation of the IVariableManager-interface to the
   * class-attribute <BR>
   * 
   * @param _channelManager - contains a reference to the implementation of the
   *          IVariableManager-interface
   */
  public void setVariableManager(IVariableManager _channelManager)
  {
    // Only the reference is replaced. Proxies created earlier by setDeviceName still hold the
    // manager they were built with.
    variableManager = _channelManager;
  }

  /**
   * simply returns the implementation of the IVariableManager-interface
   * 
   * @return IVariableManager
   */
  public IVariableManager getBasicChannelManager()
  {
    // Returns the reference given to the constructor or to setVariableManager, or null if none was
    // given.
    return variableManager;
  }

  /**
   * removes all registered VariableListeners
   */
  public void removeAllVariableListener(boolean _testEnv)
  {
    // remove all registered channel listeners of the device
    if (_testEnv == false)
    {
      // When _testEnv is true, the common listeners are not detached, but the array is still
      // dropped below. The three status listeners are detached in both cases.
      if (commonListener != null)
      {
        for (int i = 0; i < commonListener.length; i++)
        {
          if (commonListener[i] != null)
          {
            commonListener[i].detachListener();
          }// if (commonListener[i]!= null)
        }// for (int i = 0; i < commonListener.length; i++)
      }// if (commonListener != null)
    }// if (_testEnv == false)
    // After this, attachAllVariableListener does nothing until the subclass assigns commonListener
    // again.
    commonListener = null;

    // set device-online-status-listener free
    if (vlpDeviceIsOline != null)
    {
      vlpDeviceIsOline.detachListener();
      // Nulling each proxy after detaching it makes a second call a no-op for that proxy.
      vlpDeviceIsOline = null;
    }// if (vlpDeviceIsOline != null)

    // set exclusiv-mode-status-listener free
    if (vlpExclusivMode != null)
    {
      vlpExclusivMode.detachListener();
      vlpExclusivMode = null;
    }// if (vlpExclusivMode != null)

    // set user-level-status-listener free
    if (vlpUserLevel != null)
    {
      vlpUserLevel.detachListener();
      vlpUserLevel = null;
    }// if (vlpUserLevel != null)
  }

  /**
   * enable all registered CIDVariableListeners
   */
  public void attachAllVariableListener()
  {
    // Null entries are skipped. A null array, never set or cleared by removeAllVariableListener,
    // attaches nothing.
    if (commonListener != null)
    {
      for (int i = 0; i < commonListener.length; i++)
      {
        if (commonListener[i] != null)
        {
          commonListener[i].attachListener();
        }// if (commonListener[i]!= null)
      }// for (int i = 0; i < commonListener.length; i++)
    }// if (commonListener != null)
  }

  /**
   * sets the current device to all variable-nodes and fill the new variable-nodes<br>
   * 
   * @param _deviceName - contains the device-identifier
   */
  public void setDeviceName(String _deviceName)
  {
    // Without a manager nothing is read, so the flags keep their defaults: online, not exclusive,
    // user level 0, all writable.
    if (variableManager == null)
    { // if no channel-management exists, has to be exist for testing
      return;
    }// if (variableManager == null)

    // The device name is set first so that the status reads and status objects below refer to the
    // new device.
    variableManager.setDeviceName(_deviceName);

    // create device-is-online-listener
    deviceIsOnline = variableManager.isDeviceOnline();
    // deviceIsOnline was just read from the manager, so this call fires deviceIsOnline() or
    // deviceIsOffline() only if the state changed between the two reads. The initial state itself
    // triggers no callback.
    setOnlineStatus();
    // On each change the handler re-reads the state from the manager rather than using a value
    // passed with the notification.
    vlpDeviceIsOline = new VariableListenerProxy(variableManager.getDeviceIsOnlineObject(),
        getModelToETEditElementInterface(), variableManager)
    {
      public void execValueChanged()
      {
        BasicModel.this.setOnlineStatus();
      }// public void execValueChanged()
    };
    // The proxy is attached only after the field is primed, so the first notification compares
    // against the current state.
    vlpDeviceIsOline.attachListener();

    // create exclusiv-mode-listener
    deviceIsInExclusivMode = variableManager.isDeviceInExclusivMode();
    // This is primed the same way as the online status, so the initial exclusive mode triggers no
    // callback.
    setExclusivModeStatus();
    vlpExclusivMode = new VariableListenerProxy(variableManager.getExclusivModeObject(),
        getModelToETEditElementInterface(), variableManager)
    {// VariableListenerProxy
      public void execValueChanged()
      {
        BasicModel.this.setExclusivModeStatus();
      }// public void execValueChanged()
    };// vlpExclusivMode = new VariableListenerProxy(...
    vlpExclusivMode.attachListener();

    // create user-level-listener
    currentUserLevel = ~variableManager.getCurrentUserLevel();
    // currentUserLevel was set to a value that differs from the current level, so the write
    // access is recomputed here and the matching callback fires.
    setCIDVariablesAreWriteable();
    vlpUserLevel = new VariableListenerProxy(variableManager.getUserLevelObject(),
        getModelToETEditElementInterface(), variableManager)
    {// VariableListenerProxy
      public void execValueChanged()
      {// if one of the listened variables has change - it has to be this application-specific
        BasicModel.this.setCIDVariablesAreWriteable();
      }// public void execValueChanged()
    };// vlpUserLevel = new VariableListenerProxy ... ;
    vlpUserLevel.attachListener();
  }// public void setDeviceName(String _deviceName)

  /**
   * sets the attribute <b>deviceIsOnline</b> to the newest state, and calls the
   * deviceIsOffline or the deviceIsOnline-method if necessary <BR>
   */
  private void setOnlineStatus()
  {
    // This is only reached after setDeviceName passed its null check, so variableManager is
    // non-null here.
    boolean newOnlineStatus = variableManager.isDeviceOnline();

    // Callbacks fire only on a transition. Repeated notifications with an unchanged state are
    // ignored.
    if (newOnlineStatus != deviceIsOnline)
    {
      // The field is stored before the callback, so the callback already sees the new state
      // through isDeviceOnline().
      deviceIsOnline = newOnlineStatus; // save the newest state
      if (deviceIsOnline == true)// true if device is online
      {
        deviceIsOnline();
      }// if (deviceIsOnline)
      else
      {
        deviceIsOffline();
      }// else if (deviceIsOnline)
    }// if (newOnlineStatus != deviceIsOnline)
  }// private void setOnlineStatus()

  /**
   * sets the attribute <b>deviceIsInExclusivMode</b> to the newest state, and
   * calls the deviceIsInExclusivMode and the deviceIsNotInExclusivMode-method
   * if necessary <BR>
   */
  private void setExclusivModeStatus()
  {
    boolean newExclusivModeStatus = variableManager.isDeviceInExclusivMode();

    if (newExclusivModeStatus != deviceIsInExclusivMode)
    {
      // As with the online status, the field is stored before the callback runs.
      deviceIsInExclusivMode = newExclusivModeStatus; // save the newest state

      if (deviceIsInExclusivMode == true)// true if device is in exclusiv-mode
      {
        deviceIsInExclusivMode();
      }// if (deviceIsInExclusivMode == true)
      else
      {
        deviceIsNotInExclusivMode();
      }// else if (deviceIsInExclusivMode == true)
    }// if (newExclusivModeStatus != deviceIsInExclusivMode)
  }// private void setExclusivModeStatus()

  /**
   * sets the attribute <b>allCIDVariablesAreWriteable</b> to the newest state,
   * and call the allCIDVariablesAreWriteable or oneCIDVariableIsBlocked
   * if necessary<BR>
   */
  private void setCIDVariablesAreWriteable()
  {
    int newUserLevel = variableManager.getCurrentUserLevel();
    // Writability is rechecked only when the user level changes. A change in the required write
    // levels at the same user level is not picked up here.
    if (newUserLevel == currentUserLevel)
    { // no change in user level
      return;
    }// if (newUserLevel == currentUserLevel)

    currentUserLevel = newUserLevel; // save the current user level
    // If the manager returns null, the flag stays true and no callback is made.
    allCIDVariablesAreWriteable = true; // assume, all cid variables are
    // writable

    // get all user levels to write the provided nodes

    int[] variableWriteAccessUserLevels;

    variableWriteAccessUserLevels = variableManager.getWriteAccessUserlevelsOfCIDVariables();

    if (variableWriteAccessUserLevels != null)
    {
      for (int idx = 0; idx < variableWriteAccessUserLevels.length; idx++)
      {// compare current user level with all nodes
        // The comparison is strict, so a variable whose write level equals the current level
        // counts as writable. Example: levels {1, 3, 4} block at 4 for current level 3, and all
        // pass for level 4.
        if (variableWriteAccessUserLevels[idx] > currentUserLevel)
        { // level of write access > current user level
          allCIDVariablesAreWriteable = false;
          oneCIDVariableIsBlocked();
          // The loop stops at the first blocking level, so oneCIDVariableIsBlocked() runs at most
          // once per check.
          break;
        }// if (variableWriteAccessUserLevels[idx] > currentUserLevel)
        else
        {// sucessful checked user level.
          allCIDVariablesAreWriteable = true;
        }// else if (variableWriteAccessUserLevels[idx] > currentUserLevel)
      }// for (int idx = 0; idx < variableWriteAccessUserLevels.length; idx++)

      // This branch is also taken for an empty array, which counts as all writable.
      if (allCIDVariablesAreWriteable == true)
      {
        allCIDVariablesAreWriteable();
      }// if (allCIDVariablesAreWriteable)
    }// if (variableWriteAccessUserLevels != null)
  }// private void setCIDVariablesAreWriteable()

  /**
   * sets the changed-flag and informs all observers with the handed _args.</BR>
   * 
   * @param _args - contains the arguments wich should be handed to the the
   *          function Observer.update(Observable, Object)
   */
  public void informObserver(int _args)
  {
    // Observable.notifyObservers only notifies while the changed flag is set, so setChanged must
    // come first.
    setChanged();
    // Observers receive the flag boxed as an Integer in the second argument of Observer.update.
    notifyObservers(new Integer(_args));
    clearChanged();
  }

  // ########## Abstract methods ##########

  /**
   * this-function will be called if the device has an online-status<br><br>
   * <b>!!!!!! important !!!!!!</b><br>
   * the implemented MODEL-class has to declare the function and must implement
   * it ase redirection of the real operations<br>
   */
  abstract public void deviceIsOnline();

  /**
   * this-function will be called if the device has an offline-status<br><br>
   * <b>!!!!!! important !!!!!!</b><br>
   * the implemented MODEL-class has to declare the function and must implement
   * it ase redirection of the real operations<br>
   */
  abstract public void deviceIsOffline();

  /**
   * this-function will be called if the device is in exclusiv mode<br><br>
   * <b>!!!!!! important !!!!!!</b><br>
   * the implemented MODEL-class has to declare the function and must implement
   * it ase redirection of the real operations<br>
   */
  abstract public void deviceIsInExclusivMode();

  /**
   * this-function will be called if the device is not in exclusiv mode<br><br>
   * <b>!!!!!! important !!!!!!</b><br>
   * the implemented MODEL-class has to declare the function and must implement
   * it ase redirection of the real operations<br>
   */
  abstract public void deviceIsNotInExclusivMode();

  /**
   * this-function will be called if all CIDVariables are writeable dependent of
   * the current user level.<br><br>
   * <b>!!!!!! important !!!!!!</b><br>
   * the implemented MODEL-class has to declare the function and must implement
   * it ase redirection of the real operations<br>
   */
  abstract public void allCIDVariablesAreWriteable();

  /**
   * this-function will be called if one of the CIDVariables became a read-only
   * variable dependent of the current user level.<br><BR>
   * <b>!!!!!! important !!!!!!</b><br>
   * the implemented MODEL-class has to declare the function and must implement
   * it ase redirection of the real operations<br>
   */
  abstract public void oneCIDVariableIsBlocked();

  /**
   * this-function will be called when the listeners are created in setDeviceName<br><br>
   * <b>!!!!!! important !!!!!!</b><br>
   * the implemented MODEL-class has to declare the function and must implement
   * it ase redirection of the real operations<br>
   * 
   * @return returns a reference to a modelToETEditElementInterface-implementation
   */
  abstract public Object getModelToETEditElementInterface();

  /**
   * simply return TRUE if the device is in online-mode
   * 
   * @return deviceIsOnline
   */
  public boolean isDeviceOnline()
  {
    return deviceIsOnline;
  }

  /**
   * simply return TRUE if the device is in exclusiv-mode
   * 
   * @return deviceIsInExclusivMode
   */
  public boolean isDeviceInExclusivMode()
  {
    return deviceIsInExclusivMode;
  }

  /**
   * simply return TRUE if all CIDVariables are writeable dependent of the
   * current user level
   * 
   * @return allCIDVariablesAreWriteable
   */
  public boolean isEveryCIDVariableWriteable()
  {
    return allCIDVariablesAreWriteable;
  }

  /**
   * simply return the current user level.<BR>
   * 
   * @return currentUserLevel
   */
  public int getCurrentUserLevel()
  {
    return currentUserLevel;
  }

}// public class BasicModel extends Observable
