package de.galrivio.sopas.etlogic.tasks.devicereplace;

/**
 * Replace configuration.
 *
 */
public class DeviceReplaceConfiguration {

  //=================================================================
  // MEMBERS ====================================================

  /** The replace device. */
  private boolean m_replaceDevice = false;
  
  /** The restore parameters. */
  private boolean m_restoreParameters = false;
  
  /** The success. */
  private boolean m_success = false;
  
  /** How often to retry */
  private int m_retryCount = 0;
  
  /** Time to wait before trying again */
  private int m_waitBeforeReplace = 0;
  
  //===================================================================
  // CONSTRUCTORS =================================================

  /**
   * Creates the replace configuration.
   * 
   * @param a_restoreParameters the restore parameters.
   * @param a_replaceDevice the replace device.
   * @param a_waitBeforeReplace the time to wait before trying to detect the device new.
   * @param a_retryCount the number of retries to detect the device new.
   */
  public DeviceReplaceConfiguration(
      boolean a_restoreParameters,
      boolean a_replaceDevice,
      int a_waitBeforeReplace,
      int a_retryCount) {
    // Note the parameter order: restore comes first, then replace, so swapping the two booleans
    // compiles but inverts the meaning. Retry count and wait time have no setters and are fixed
    // after construction. Their unit is not set here.
    m_restoreParameters = a_restoreParameters;
    m_replaceDevice = a_replaceDevice;
    m_retryCount = a_retryCount;
    m_waitBeforeReplace = a_waitBeforeReplace;
  }
  
  /**
   * Creates the replace configuration.
   * 
   * @param a_restoreParameters the restore parameters.
   * @param a_replaceDevice the replace device.
   */
  public DeviceReplaceConfiguration(
      boolean a_restoreParameters,
      boolean a_replaceDevice) {
    // Zero wait and zero retries.
    this(a_restoreParameters, a_replaceDevice, 0, 0);
  }

  /**
   * Determines if the replace handler should replace the device.
   * 
   * @return the replace true if the device should be replaced, false otherwise.
   */
  public boolean isReplaceDevice() {
    return m_replaceDevice;
  }

  /**
   * Determines if the replace handler should restore the parameters.
   * 
   * @return the restoreParameters true if the parameter should be restored, false otherwise.
   */
  public boolean isRestoreParameters() {
    return m_restoreParameters;
  }

  /**
   * Indicates if the replace device wizard should replace the device.
   * 
   * @param a_replaceDevice
   *          the replace device to set
   */
  public void setReplaceDevice(boolean a_replaceDevice) {
    // Can be changed after construction, unlike the retry and wait values.
    m_replaceDevice = a_replaceDevice;
  }

  /**
   * Sets whether the device replace wizard should restore the parameters.
   * 
   * @param a_restoreParameters
   *          the restore parameters to set
   */
  public void setRestoreParameters(boolean a_restoreParameters) {
    m_restoreParameters = a_restoreParameters;
  }

  /**
   * Sets the successfull flag in the configuration.
   * 
   * @param a_success is true if the replace was successful, false otherwise.
   */
  public void setSuccessfull(boolean a_success) {
    // The success flag starts false and changes only through this setter.
    m_success = a_success;
  }

  /**
   * Determines if the replace was successful.
   *  
   * @return true if gone successfully through the wizard, false otherwise.
   */
  public boolean wasSuccessfull() {
    return m_success;
  }

  /**
   * The count of retry replacement trys.
   *  
   * @return the number of retrys to detect the device new.
   */
  public int getRetryCount() {
    return m_retryCount;
  }

  /**
   * The time to wait before trying to detect the device new.
   *  
   * @return the time to wait before trying to detect the device new.
   */
  public int getWaitTimeBeforeReplace() {
    return m_waitBeforeReplace;
  }

}
