package de.galrivio.sopas.devices.scu.frontend.devicepage.log.common;

import java.util.List;
import java.util.Observer;

public interface ISCULogModel
{
  /**
   * Init flag for internal purposes </br> <u>inits the view</u>
   */
  static public final int OBS_INIT_VIEW                           = 0;
  /**
   * Init flag for internal purposes </br> <u>get new data</u> and distribute it
   * to the table
   */
  static public final int OBS_NEW_DATA                            = 1;
  /**
   * Init flag for internal purposes </br> <u>repaints the status-view</u> and
   * check the status of the devcie or memory.
   */
  static public final int OBS_REPAINT_STATUS_VIEW                 = 2;
  /**
   * Init flag for internal purposes </br> <u>disable the next-button</u>
   */
  static public final int OBS_NEXT_BUTTON_DEACTIVATE              = 3;
  /**
   * Init flag for internal purposes </br> <u>disable the last-button</u>
   */
  static public final int OBS_LAST_BUTTON_DEACTIVATE              = 4;
  /**
   * Init flag for internal purposes </br> <u>get new data and changes the status
   * of the last- and next-button</u> dependent of these data
   */
  static public final int OBS_NEW_DATA_LOAD                       = 5;
  /**
   * Init-flag for internal purposes </br> <u>disable the update-button</u>.
   * Dependent of this flag, the update-button will be deactivated.</BR>
   */
  public static final int OBS_UPDATE_BUTTON_DEACTIVATE            = 8;
  /**
   * Init-flag for internal purposes </br> <u>repaints the initcolor of the
   * compressed/uncompressed-symbol</u>. </BR>
   */
  public static final int OBS_DATA_COMPMODE_CHANGE                = 9;
  /**
   * Init-flag for internal purposes </br> <u>inform the observer if the
   * userlevel has change</u> dependent of this level some work has to be done.
   * </BR>
   */
  public static final int OBS_USER_LEVEL_CHANGE                   = 10;
  /**
   * Init-flag for internal purposes </br> <u>The memory is full</u> and he will
   * delete oldest entries when new data comes.
   */
  public static final int OBS_MEMORY_IS_FULL                      = 11;
  /**
   * Init-flag for internal purposes </br> <u>The memory is not full</u> and he
   * will add newest entries without delete oldest entries when new data come.
   */
  public static final int OBS_MEMORY_NOT_FULL                     = 12;
  /**
   * Init-flag for internal purposes </br> The application has to disable all
   * functions, some must be deactivated e.g. entries deleted or restartet dataupdate <br>
   */
  public static final int OBS_DEVICE_IS_ONLINE                    = 13;

  /**
   * Init-flag for internal purposes </br> The application has to enable all
   * functions. <br>
   */
  public static final int OBS_DEVICE_IS_OFFLINE                   = 14;

  /**
   * Init-flag for internal purposes </br> <u>Inform the observer that the device has load another datas </u>
   */
  public static final int OBS_FILTER_CHANGE                       = 15;

  /**
   * Init-flag for internal purposes <br> <u>Inform the observer to leave the application </u><br>
   */
  public static final int OBS_TERMINATE                           = 16;


  /**
   * simply get the helpful integer enviroment (DEFINED in IModelToETSCULog)
   * @return the env used (ENV_SCU, ENV_ET, ENV_TEST,....)
   */
  public int getEnv ();

  /**
   * creates all Cid's for the channel-management (all registrierte). If an error occurs, the error-text is stored
   * in the errorTxt.
   * @return true if all channels found, otherwise false
   */
  public boolean createAllResAndChannels();

  /**
   * simply start all used toolReference listener (attach the listener to the variable-listener)
   * @return true or false
   */
  public boolean registerAllListenerToVariables();

  /**
   * Adds an observer to the set of observers of this object.
   *
   * @param o
   *            the observer to add.
   */
  public void addObserver(Observer o);

  /**
   * Deletes an observer from the set of observers of this object.
   *
   * @param o
   *            the observer to be deleted.
   */
  public void deleteObserver(Observer o);

  /**
   * Calls the <tt>update</tt> method of each <tt>Observer</tt>
   * registered for this object. All
   * <tt>Observer</tt>s will be informed with the informObserverFlag (INIT,
   * NEW_DATA, STATUS_VIEW ...).
   *
   * @param _informObserverFlag
   *            contains the the flag wich should be handed to the the function
   *            Observer.update(Observable, Object)
   *
   * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
   */
  public void informObserver(int _informObserverFlag);

  /**
   * load the data dependent of the entered fromID info.
   */
  public void loadData();

  /**
   * load the next data dependent of the table length
   */
  public void loadNextData();

  /**
   * load the last data dependent of the table length
   */
  public void loadLastData();

  /**
   * updates only the data from the device. There will not be loaded more data
   * from the device only an correct table update.
   */
  public void updateData ();

  /**
   * resets all data and clear the table
   */
  public void resetData();

  /**
   * simply returns the data
   *
   * @return the table data
   */
  public Object[][] getData();

  /**
   * returns the translated column-headers of the data table
   *
   * @return an array with all column-header names
   */
  public Object[] getTableHeaderNames ();

  /**
   * simply returns the actual memory in use
   *
   * @return the memory in use
   */
  public int getMemoryInUse();

  /**
   * Returns whether the datas should be compressed or not
   *
   * @return flag for data compressing
   */
  public boolean getDataCompressed();

  /**
   * Returns whether the memory flag is set or not
   *
   * @return flag for memory = FULL
   */
  public boolean getMemoryAtRingBuf();
  /**
  *
  * @return the user level set on the device, user level means "device user"
  */
  public int getUserLevel();

  /**
   * returns the user level needed for delete log book entries (not only read/write)
   *
   * the value has to be retrieved from the device.
   *
   * For that the variable has to be set.
   *
   * @return the user level needed for delete log book entries
  */
  public int getUserLevelToDeleteEntries();

  /**
   * simply start getting the filter from the device
   */
  public void loadFilter ();

  /**
   * simply get the actual filter to filter the data.
   * @return the filter. ( use the filter-High_Values declared in the DEFILTER-logbook-class)
   */
  public int getActualFilter ();

  /**
  * simply set the actual filter to filter the data.
  * @param filterID - contains the identifier of the filter.
  */
  public void setActualFilter (int filterID);

  /**
   * simply get a string-array for filter in the correct VISION-VIEW order
   * @return a string-array last position is "All"
   */
   public String[]  getAllFilter ();

  /**
   * export all Data into a File with the given filename and path. <br>
   *
   * Wrong parameters will be detected.
   *
   * @param _fileName
   *            contains the name of the File
   * @param _filePath
   *            contains the path of the File
   */
  public void exportData(String _fileName, String _filePath);

  /**
   *
   * @return an array of fileExtensions <br>
   */
  public String[] getFileExtension();

  /**
   *
   * @return a StringRepresentation for the fileExtensions <br>
   */
  public String getFileDescription();

  /**
   * Returns the text for the reset-button<br>
   *
   * @return for the reset-button<br>
   */
   public String getResetButtonName();


   /**
    * Returns the text for the export-button<br>
    *
    * @return for the export-button<br>
    */
  public  String getExportButtonName();

  /**
   * Returns the text for the update-button<br>
   *
   * @return for the update-button<br>
   */
  public  String getUpdateButtonName();


  /**
   * Returns the text for the next-data-button<br>
   *
   * @return for the next-data-button<br>
   */
  public  String getNextDataButtonName();


  /**
   * Returns the text for the last-data-button<br>
   *
   * @return for the last-data-button<br>
   */
  public  String getLastDataButtonName();

  /**
   * Returns the text for the "x Entries" - label<br>
   *
   * @return for the "x Entries" - label<br>
   */
  public  String getLabelEntriesName();

  /**
   *
   * @return the message if a user try to write to a protected directory<br>
   */
  public String getMessageDirectoryIsProtected ();

  /**
   *
   * @return the filedialogtitle<br>
   */
  public String getFileDialogTitle ();

  /**
   * Returns the view count of all entries in the memory<br>
   * @return the view count of all entries
   */
  public int getCountOfEntries();

   /**
    *
    * @return an image-icon containing a red LED
    */
   public Object getRedLEDIcon();

   /**
    *
    * @return an image-icon containing a green LED
    */
   public Object getGreenLEDIcon();


   /**
    *
    * @return an image-icon containing the data-compressed-symbol
    */
   public Object getDataCompIcon();

   /**
    *
    * @return an image-icon containing the data-unCompressed-symbol
    */
   public Object getDataUnCompIcon();

   /**
    *
    * @return an image-icon containing the data-RingBuf-symbol
    */
   public Object getRingBufIcon();

   /**
    *
    * @return an image-icon containing the warning-symbol
    */
   public Object getWarningIcon();

   /**
    *
    * @return an image-icon containing the memory-symbol
    */
   public Object getMemoryIcon();


  /**
   * removes all registered VariableListeners
   * @param _testEnv TRUE if the testenv. use it otherwise FALSE
   */
  public void removeAllVariableListener(boolean _testEnv);

  /**
   * simply disable all needed variables (deleteEntry)
   */
  public void disableAllVariables();

  /**
  * build the output if the user wants to print according to the shown table
  *
  * @param _output the buffer the print output is written to
  * @param _dataToPrint the data to print
  *
  */
  public void buildPrintOutput(StringBuffer _output, List _dataToPrint);

  /**
   * Returns the currently allowed number of rows to display
   *
   * @return the number of rows
   */
  public int getNumberOfMaxRowsToShow();
}
