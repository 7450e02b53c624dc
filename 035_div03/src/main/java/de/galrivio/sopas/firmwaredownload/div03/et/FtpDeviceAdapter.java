package de.galrivio.sopas.firmwaredownload.div03.et;

import de.galrivio.sopas.firmwaredownload.div03.common.FtpDeviceException;
import de.galrivio.sopas.firmwaredownload.div03.common.IFtpDevice;
import de.galrivio.sopas.firmwaredownload.div03.common.IFtpFeedbackListener;
import de.galrivio.sopas.framework.common.IDeviceEvent;
import de.galrivio.sopas.framework.common.IDeviceEventListener;
import de.galrivio.sopas.framework.common.IDeviceMethod;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.ListenerSupport;
import de.galrivio.sopas.framework.common.RefreshMode;
import de.galrivio.sopas.framework.common.communication.ChannelInfo;
import de.galrivio.sopas.utils.Assert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This is the implementation of the interface {@link IFtpDevice}.<br>
 * It calls all necessary methods and get the results in the required data type.
 *
 */
public class FtpDeviceAdapter implements IFtpDevice {

  /**
   * This class represents an adapter for a {@link IDeviceEventListener} interface.
   *
   */
  private static class FtpFeedbackEventAdapter extends ListenerSupport<Object> implements IDeviceEventListener {

    /**
     * Adds a {@link IFtpFeedbackListener} to the list of listeners for this object.
     *
     * @param listener is the listener to add.
     */
    public void addFtpFeedbackListener(IFtpFeedbackListener listener) {

      // Listeners are stored as plain Object. valueChanged casts them back to
      // IFtpFeedbackListener, so only that type may be added.
      super.addListener(listener);
    }


    /**
     * Removes a {@link IFtpFeedbackListener} from the list of listeners for this object.
     *
     * @param listener must be the listener to remove.
     */
    public void removeFTPFeedbackListener(IFtpFeedbackListener listener) {
      super.removeListener(listener);
    }


    /**
     * Handle the changed device event.
     *
     * @param dev The source of the changed value.
     * @param value The new value itself (avoid getting it from dev, might return invalid values).
     */
    public void valueChanged(Object dev, Object value) {
      // Events whose value is not a Map, or has no "Message" entry, leave this null and are
      // dropped. A non-String message throws a ClassCastException here.
      String l_message = null;

      if (value instanceof Map<?, ?>) {
        Map<?, ?> l_map = (Map<?, ?>) value;
        l_message = (String) l_map.get(FtpDeviceAdapter.FEEDBACK_MESSAGE);
      }

      // events without a message are ignored
      if (l_message != null) {
        Iterator<?> l_iterator = getSafeListenerIterator();

        while (l_iterator.hasNext()) {
          IFtpFeedbackListener l_listener = (IFtpFeedbackListener) l_iterator.next();
          l_listener.feedbackMessage(l_message);
        }
      }
    }


    /**
     * Handle the changed available state of the event.<br>
     * Nothing to do for internals here.
     *
     * @param publisher The parameter or method implementor.
     * @param isAvailable is the available state of the element
     */
    public void availableStateChanged(Object publisher, boolean isAvailable) {
      // nothing to do
    }


    /**
     * The changed replay state of the event.<br>
     * Nothing to do for internals here.
     *
     * @param publisher The parameter or method implementor.
     * @param isReplaying is the replay state of the element
     */
    public void replayActiveStateChanged(Object publisher, boolean isReplaying) {
      // nothing to do
    }

  }

  // the possible parameter nodes:
  /** Name of {@link IDeviceMethod} to install new firmware */
  private static final String METHOD_FTP_INSTALL = "FTPInstall";

  /** Name of {@link IDeviceMethod} to list current device content */
  private static final String METHOD_FTP_LIST = "FTPList";

  /** Name of {@link IDeviceMethod} to select new configuration for the device */
  private static final String METHOD_FTP_SELECT = "FTPSelect";

  /** name of the incoming parameter value for method {@link FtpDeviceAdapter#METHOD_FTP_SELECT} */
  private static final String FTP_SELECT_PARAMETERVALUE = "ParameterValue";

  /** name of the outgoing parameter value for method {@link FtpDeviceAdapter#METHOD_FTP_LIST} */
  private static final String FTP_LIST_USERLEVEL = "UserLevel";

  /** name of the incoming parameter value for method {@link FtpDeviceAdapter#METHOD_FTP_LIST} */
  private static final String FTP_LIST_RETURNVALUE = "ReturnValue";

  /** Name of {@link IDeviceEvent} to pass feedback messages from the device */
  private static final String EVENT_FTP_FEEDBACK = "FTPFeedback";

  /** Name of String parameter which holds feedback message in event */
  private static final String FEEDBACK_MESSAGE = "Message";

  /** Name of {@link IDeviceParameter} to read FTP credentials from device */
  private static final String PARAM_FTP_CREDENTIALS = "FTPCredentials";

  /** Name of parameter value which represents password value inside {@link IDeviceParameter#getValue()} */
  private static final String FTP_CREDENTIALS_PASSWORD = "password";
  /** Name of parameter value which represents user value inside {@link IDeviceParameter#getValue()} */
  private static final String FTP_CREDENTIALS_USER = "user";

  /** Name of {@link IDeviceMethod} to reset device */
  private static final String METHOD_RESET_DEVICE = "FTPReset";

  /** The name that must match for a SCU device */
  private static final String DEVICE_NAME_SCU = "SCU";

  /** The name that must match for a reference device - the device for the PC */
  private static final String DEVICE_NAME_DUMMY = "DUMMY";

  /**
   * One adapter serves all feedback listeners and is registered with the device event at most once
   * at a time.
   */
  private final FtpFeedbackEventAdapter m_listenerAdapter = new FtpFeedbackEventAdapter();
  private final IDeviceObject m_device;

  // parameters and methods:
  /** Object where FTP credentials are used */
  private final IDeviceParameter m_ftpCredentials;

  /** method to install new firmware */
  private final IDeviceMethod m_ftpInstall;

  /** method to list current device content */
  private final IDeviceMethod m_ftpList;

  /** method to select new configuration for the device */
  private final IDeviceMethod m_ftpSelect;

  /** event to publish feedback message */
  private final IDeviceEvent m_ftpFeedback;

  /** reset device after firmware download has finished */
  private final IDeviceMethod m_reset;


  /**
   * Creates a new internal representation of the given device as FTP device for the FTP upload wizard.
   *
   * @param device the device connected to the PC
   */
  public FtpDeviceAdapter(IDeviceObject device) {
    m_device = device;
    // The device must be online when the adapter is built, because all handles below are looked up
    // now.
    Assert.evalAssertion(m_device.isOnline());

    // Each handle is resolved once and reused for every later call.
    m_ftpCredentials = m_device.getParameter(PARAM_FTP_CREDENTIALS);

    m_ftpInstall = m_device.getMethod(METHOD_FTP_INSTALL);
    m_ftpList = m_device.getMethod(METHOD_FTP_LIST);
    m_ftpSelect = m_device.getMethod(METHOD_FTP_SELECT);
    m_ftpFeedback = m_device.getEvent(EVENT_FTP_FEEDBACK);

    m_reset = m_device.getMethod(METHOD_RESET_DEVICE);
  }


  /**
   * Returns the device type to differentiate the possible implementations for upload handling.
   * The device name is used.
   *
   * @return the device type
   */
  public DeviceType getDeviceType() {
    String l_crtName = m_device.getDeviceName();

    // For SCU the match is a case-insensitive prefix, so "scu100" and "SCU-2" both count as SCU.
    // This check runs first, so such names never reach the DUMMY test.
    if (l_crtName.toLowerCase().startsWith(DEVICE_NAME_SCU.toLowerCase())) {
      // SCUs have special behaviour
      return DeviceType.SCU;
    }

    // DUMMY requires exact, case-sensitive equality, so "dummy" or "DUMMY1" is treated as a
    // sensor.
    if (l_crtName.equals(DEVICE_NAME_DUMMY)) {
      // DUMMY is the PC
      return DeviceType.DUMMY;
    }

    // everything else is treated as a sensor
    return DeviceType.SENSOR;
  }


  /**
   * Returns the IP address for this device.
   *
   * @return the IP address of this device
   */
  public String getIPAdress() {
    ChannelInfo l_channelInfo = m_device.getChannelInfo();
    // The cast requires the channel to store the address as a String.
    return (String) l_channelInfo.get("IP_ADDRESS");
  }


  /**
   * Calls the SOPAS method for installing the new firmware.<br>
   * Any exceptions raised during execution are propagated.
   *
   * @throws FtpDeviceException if special problems are encountered
   */
  public void ftpInstall() throws FtpDeviceException {
    // Every exception, runtime ones included, is wrapped in FtpDeviceException, so callers handle
    // a single type. The other device calls below do the same.
    try {
      m_ftpInstall.call();
    }
    catch (Exception exception) {
      throw new FtpDeviceException(exception);
    }
  }


  /**
   * Returns available configurations of the sensor.<br>
   * Any exceptions raised during execution are propagated.
   *
   * @return the list of available configurations.
   * @throws FtpDeviceException if problems occurred while sending or receiving the SOPAS call
   */
  public String[] ftpList() throws FtpDeviceException {
    // the current user level is passed to the device:
    short l_userLevel = (short) m_device.getAuthenticator().getCurrentUserLevel().intValue();

    try {
      HashMap<String, Short> l_arg = new HashMap<String, Short>();
      // The user level was narrowed to short, so values above 32767 wrap around; for example,
      // 32768 is sent as -32768.
      l_arg.put(FTP_LIST_USERLEVEL, l_userLevel);
      // The reply must be a Map holding a String[] under "ReturnValue". A wrong type is wrapped
      // like any other failure, while a missing entry returns null.
      Map<?, ?> l_reply = (Map<?, ?>) m_ftpList.call(l_arg);
      return (String[]) l_reply.get(FTP_LIST_RETURNVALUE);
    }
    catch (Exception exception) {
      throw new FtpDeviceException(exception);
    }
  }


  /**
   * Selects the device configurations to set ready to run.<br>
   * Any exceptions raised during execution are propagated.
   *
   * @param files of the selected files
   * @throws FtpDeviceException if problems occurred while sending or receiving the SOPAS call
   */
  public void ftpSelect(String[] files) throws FtpDeviceException {
    try {
      HashMap<String, String[]> l_arg = new HashMap<String, String[]>();
      // The array is passed on as given, without checks for null or emptiness.
      l_arg.put(FTP_SELECT_PARAMETERVALUE, files);
      m_ftpSelect.call(l_arg);
    }
    catch (Exception exception) {
      throw new FtpDeviceException(exception);
    }
  }


  /**
   * Resets the device.<br>
   * This is necessary in order to activate the new firmware.<br>
   * Any exceptions raised during execution are propagated.
   * 
   * @throws FtpDeviceException is thrown if any errors occurred during the execution of the method.
   */
  public void resetDevice() throws FtpDeviceException {
    try {
      m_reset.call();
    }
    catch (Exception exception) {
      throw new FtpDeviceException(exception);
    }
  }


  /**
   * Gets the FTP password for the operation.<br>
   * Any exceptions raised during execution are propagated.
   *
   * @return the calculated value
   * @throws FtpDeviceException if problems occurred while sending or receiving the SOPAS call
   */
  public String getFTPPassword() throws FtpDeviceException {
    try {
      // The credentials are read fresh on every call, so user and password come from two separate
      // reads of the parameter.
      Map<?, ?> l_credentials = (Map<?, ?>) m_ftpCredentials.getValue();
      return (String) l_credentials.get(FTP_CREDENTIALS_PASSWORD);
    }
    catch (Exception exception) {
      throw new FtpDeviceException(exception);
    }
  }


  /**
   * Gets the FTP user for the operation.<br>
   * Any exceptions raised during execution are propagated.
   *
   * @return the calculated value
   * @throws FtpDeviceException if problems occurred while sending or receiving the SOPAS call
   */
  public String getFTPUser() throws FtpDeviceException {
    try {
      Map<?, ?> l_credentials = (Map<?, ?>) m_ftpCredentials.getValue();
      return (String) l_credentials.get(FTP_CREDENTIALS_USER);
    }
    catch (Exception exception) {
      throw new FtpDeviceException(exception);
    }
  }


  /**
   * Adds a {@link IFtpFeedbackListener} to the list of listeners for this object.
   *
   * @param listener is the listener to add - may be null (no-op).
   */
  public void addFtpFeedbackListener(IFtpFeedbackListener listener) {
    // A null listener is ignored, so it never counts toward registration.
    if (listener != null) {
      // the listener adapter handles the multiple storage cases:
      boolean l_needToRegister = m_listenerAdapter.isEmpty();
      m_listenerAdapter.addFtpFeedbackListener(listener);

      if (l_needToRegister) {
        m_ftpFeedback.addDeviceEventListener(m_listenerAdapter, RefreshMode.event());
      }
    }
  }


  /**
   * Removes a {@link IFtpFeedbackListener} from the list of listeners for this object.
   *
   * @param listener must be the listener to remove.
   */
  public void removeFTPFeedbackListener(IFtpFeedbackListener listener) {
    m_listenerAdapter.removeFTPFeedbackListener(listener);
    // The subscription is dropped when the last listener leaves, and a later add subscribes again.
    // Removing any listener while the list is already empty also calls removeDeviceEventListener.
    if (m_listenerAdapter.isEmpty()) {
      m_ftpFeedback.removeDeviceEventListener(m_listenerAdapter);
    }
  }

}
