package de.galrivio.sopas.devices.scu.frontend.devicepage.log.common;

public interface IVariableManager
{
  // ********** static objects **********

  /**
   * contains identifier to get the DP-MemoryInUse-variable-object from the parameter-collection<br>
   * <br>
   * the variable is used from GUI, exportFunctions, ColorFunctions and
   * PanelFunctions<br>
   * The object can changed from all other applikations but we want to catch
   * these object-changes.
   */
  public static final String nameDPMemoryInUse       = "ParaMemoryInUse";     //$NON-NLS-1$

  /**
   * contains identifier to get the DP-DataAreCompressed-variable-object from
   * the parameter-collection<br><BR>
   * The object can changed from all other applikations but we want to catch
   * these object-changes.
   */
  public static final String nameDPComp              = "ParaComp";             //$NON-NLS-1$

  /**
   * contains identifier to get the DP-Memory-variable-object from the
   * parameter-collection<br>
   * <br>
   * Parameter name "Memory"<br>
   * This property can be used to switch between ring buffer and no ring buffer
   * for saving data.. If this property is set, data will be written as DAC in a
   * ring buffer, so in the file there is always the newest log data. If this
   * property is cleared, data will be written in warning mode. In this case,
   * the 512 newest log entries are written to persistant memory, e.g. in flash.
   * Note - changing this property does only erase old or current data, the
   * current setmode will be realized with the next new inserted data; see also
   * ParaLogBook / Maximum / RW. Note - changing this property does not cause a valid 
   * log entry (see ParaLogBook/ NewEntry).
   */
  public static final String nameDPMemory            = "ParaMemory";           //$NON-NLS-1$

  /**
   * contains identifier to get the DP-NewEntry-variable-object from the
   * parameter-collection<br>
   * <br>
   * Parameter name "LogBookNewEntry"<br>
   * <br>
   * Indicates a new entry of the log book. It should be used for events
   * that have a certain time extension. The start of the event should be
   * indicated. The end of the event is automatically also registered in
   * the log book.
   */
  public static final String nameDPNewEntry          = "ParaLogBookNewEntry";  //$NON-NLS-1$

  /**
   * contains identifier to get the ME-DataAtID-variable-object from the parameter-collection<br>
   * <br>
   * The <b>ME-DataAtID</b>-variable returns the following data: <br>
   * Count, DateStart, TimeStart, DateStop, TimeStop, DeviceName, Class,
   * Text<br>
   * <br>
   * the variable is used from GUI<BR>
   */
  public static final String nameMeDataAtID          = "MethGetLogBookDataAtID";
	
  /**
   * contains identifier to get the ME-DataAtID-variable-object from the parameter-argument-collection<br>
   * <br>
   * the variable argument has to be set to the ID. The variable has always to return the data of the respective ParaNewEntry-node.<br>
   * NewEntry-node is a integer-node out of the ParaLogBookNewEntry-object<br>
   * If an invalid (greater than last entry) <b>ID</b> is set, the correct data of the latest <b>ID</b> (<b>LastIDParaID</b>) will be returned.<br>
   */
  public static final String nameArgGetLogBookDataAtID  = "ParaParaMethGetLogBookDataAtID_Location";
	
  /**
   * contains identifier to get the ME-DataAtID-variable-object from the result-collection<br> 
   */
  public static final String nameResultGetLogBookDataAtID  = "ParaResMethGetLogBookDataAtID_Location";
	
  /**
   * contains identifier to get the DP-FilterName-variable-object from the parameter-collection<br>
   */
  public static final String nameDPFilterName = "ParaFilterName";	
	
  /**
   * contains identifier to get the ME-Refresh-variable-object from the parameter-collection<br>
   * <br>
   * the variable is used from the testFramework.
   * 
   */
  public static final String nameMeRefresh = "MethRefresh";         
  
  /**
   * contains identifier to get the ME-Refresh result-array-object from the result-collection<br>
   * <br>
   * the variable is used from the testFramework.
   */
  public static final String nameResultRefresh = "ParaResMethRefresh_Location";       
	
  /**
   * contains identifier to get the ME-erase-variable-object from the parameter-collection<br>
   * <br>
   * If the method is called, all logbook entries are deleted (including the
   * index counter), except the dont-delete-flagged entrys. If the logbook
   * was in failure mode, the device is set to single connect mode again. In
   * every single case the memory will be cleared until a device-internal event
   * get signaled asynchronously, e.g. a dynamic value of a controller. This
   * could take some time. An return value is not available (visual error if
   * some error should occur)
   */               
  public static final String nameMeErase = "MethErase";
	
  /**
   * in variable <b>VisCountOfFilter</b> the view-counter of the necessary filter are saved
   */
  public static final String nameVisCountOfFilter = "VisCountOfFilter"; //$NON-NLS-1$

  /**
   * in variable<b>VisUserLevelToDelete</b>, the user level needed to delete
   * entries is saved.
   */
  public static final String nameVisUserLevelToDelete = "VisUserLevelToDelete"; //$NON-NLS-1$

  /** contains identifier to get the ID-translation  for the column in the correct language*/
  public static final String txtResColumnID = "TxtTableColumnID";           //$NON-NLS-1$
  
  /** contains identifier to get the COUNT-translation  for the column in the correct language*/
  public static final String txtResColumnCount = "TxtTableColumnCount";     //$NON-NLS-1$
  
  /** contains identifier to get the DEVICE_NAME-translation  for the column in the correct language*/
  public static final String txtResColumnDeviceName = "TxtTableColumnDeviceName"; //$NON-NLS-1$
  
  /** contains identifier to get the TEXT-translation  for the column in the correct language*/
  public static final String txtResColumnText = "TxtTableColumnText";       //$NON-NLS-1$
  
  /** contains identifier to get the CLASS-translation  for the column in the correct language*/
  public static final String txtResColumnClass = "TxtTableColumnClass";     //$NON-NLS-1$
  
  /** contains identifier to get the DATE-START-translation  for the column in the correct language*/
  public static final String txtResColumnDateStart = "TxtTableColumnDateStart"; //$NON-NLS-1$
  
  /** contains identifier to get the TIME-START-translation  for the column in the correct language*/
  public static final String txtResColumnTimeStart = "TxtTableColumnTimeStart"; //$NON-NLS-1$
  
  /** contains identifier to get the DATE-STOP-translation  for the column in the correct language*/
  public static final String txtResColumnDateStop = "TxtTableColumnDateStop"; //$NON-NLS-1$
  
  /** contains identifier to get the TIME-STOP-translation  for the column in the correct language*/
  public static final String txtResColumnTimeStop = "TxtTableColumnTimeStop"; //$NON-NLS-1$
  
  /** contains identifier to get the DATE-APPEARED-translation  for the column in the correct language*/
  public static final String txtResColumnDateAppeared = "TxtTableColumnDateAppeared"; //$NON-NLS-1$
  
  /** contains identifier to get the TIME-APPEARED-translation  for the column in the correct language*/
  public static final String txtResColumnTimeAppeared = "TxtTableColumnTimeAppeared"; //$NON-NLS-1$
  
  /** contains identifier to get the DATE-DISAPPEAR-translation  for the column in the correct language*/
  public static final String txtResColumnDateDisappear = "TxtTableColumnDateDisappear"; //$NON-NLS-1$
  
  /** contains identifier to get the TIME-DISAPPEAR-translation  for the column in the correct language*/
  public static final String txtResColumnTimeDisappear = "TxtTableColumnTimeDisappear"; //$NON-NLS-1$

  /** contains identifier to get the FAILURE-translation  for the combobox in the correct language*/
  public static final String txtResChoiceLogBookFilterFailureOn = "TxtRsChoiceLogBook_Filter_Failure_on"; //$NON-NLS-1$

  /** contains identifier to get the FAILURE-translation  for the combobox in the correct language*/
  public static final String txtResChoiceLogBookFilterFailureOff = "TxtRsChoiceLogBook_Filter_Failure_off"; //$NON-NLS-1$

  /** contains identifier to get the MAINTENANCE-translation for the combobox in the correct language*/
  public static final String txtResChoiceLogBookFilterMaintenanceOn = "TxtRsChoiceLogBook_Filter_Maintenance_on"; //$NON-NLS-1$

  /** contains identifier to get the MAINTENANCE-translation for the combobox in the correct language*/
  public static final String txtResChoiceLogBookFilterMaintenanceOff = "TxtRsChoiceLogBook_Filter_Maintenance_off"; //$NON-NLS-1$

  /** contains identifier to get the UNCERTAIN-translation for the combobox in the correct language*/
  public static final String txtResChoiceLogBookFilterUncertainOn = "TxtRsChoiceLogBook_Filter_Uncertain_on"; //$NON-NLS-1$

  /** contains identifier to get the UNCERTAIN-translation for the combobox in the correct language*/
  public static final String txtResChoiceLogBookFilterUncertainOff = "TxtRsChoiceLogBook_Filter_Uncertain_off"; //$NON-NLS-1$
  
  /** contains identifier to get the EXTENDED-translation for the combobox in the correct language*/
  public static final String txtResChoiceLogBookFilterExtendedOn = "TxtRsChoiceLogBook_Filter_Extended_on"; //$NON-NLS-1$

  /** contains identifier to get the EXTENDED-translation for the combobox in the correct language*/
  public static final String txtResChoiceLogBookFilterExtendedOff = "TxtRsChoiceLogBook_Filter_Extended_off"; //$NON-NLS-1$
  
  /** contains identifier to get the ALL-translation for the combobox in the correct language*/
  public static final String txtResChoiceLogBookFilterAllOn = "TxtRsChoiceLogBook_Filter_All_on"; //$NON-NLS-1$

  /** contains identifier to get the ALL-translation for the combobox in the correct language*/
  public static final String txtResChoiceLogBookFilterAllOff = "TxtRsChoiceLogBook_Filter_All_off"; //$NON-NLS-1$

  /** contains identifier to get the "Reset"-translation for the button in the correct language*/
  public static final String txtResResetButton = "TxtNameResetButton"; //$NON-NLS-1$

  /** contains identifier to get the "Export"-translation for the button in the correct language*/
  public static final String txtResExportButton = "TxtNameExportButton"; //$NON-NLS-1$

  /** contains identifier to get the "Update"-translation for the button in the correct language*/
  public static final String txtResUpdateButton = "TxtNameUpdateButton"; //$NON-NLS-1$
  
  /** contains identifier to get the "Next"-translation for the button in the correct language*/
  public static final String txtResNextDataButton = "TxtNextDataButton"; //$NON-NLS-1$
  
  /** contains identifier to get the "Last"-translation for the button in the correct language*/
  public static final String txtResLastDataButton = "TxtLastDataButton"; //$NON-NLS-1$

  /** contains identifier to get the "Entrys"-translation for the label in the correct language*/
  public static final String txtResEntryInfo = "TxtEntryInfo"; //$NON-NLS-1$

  /** contains identifier to get the "message directory is protected"-translation in the correct language*/
  public static final String txtResMessDirectoryIsProtected = "TxtMessageDirectoryIsProtected"; //$NON-NLS-1$

  /** contains identifier to get the "filedialog title"-translation in the correct language*/
  public static final String txtResFileDialogTitle = "TxtFileDialogTitle"; //$NON-NLS-1$

    /** contains identifier to get the String "Logbook: Data are compressed"*/
  public static final String txtResChoiceLogBookComp    = "TxtRsChoiceLogBookComp";
  
  /** contains identifier to get the String "Logbook: Saving in ring buffer mode"*/
  public static final String txtResChoiceLogBookRingBuf = "TxtRsChoiceLogBookRingBuf";
  

  // ********** methods **********

  /**
   * sets the current device for all variable and fill all needed new variable-objects<br>
   *
   * @param _deviceName
   *          contains the device-identifier.
   */
  public void setDeviceName(String _deviceName);

  /**
   * Returns whether the device is online or offline. This affects the other flags!<BR>
   *
   * @return true if device is online, false for offline.
   */
  public boolean isDeviceOnline();

  /**
   * Returns whether the device is in exclusiv mode.<BR>
   *
   * the device is in exclusiv-mode if the spik-connection is active and the
   * no-spik-connection icon will be displayed<br>
   *
   * @return true if device is in exclusiv-mode, false no exclusiv-mode.
   */
  public boolean isDeviceInExclusivMode();

  /**
   * simply returns the current user-level<br>
   *
   * @return returns the current user-level
   */
  public int getCurrentUserLevel();

  /**
   * gets the write-access user level of all CID-Variables.<BR>
   *
   * @return a integer-array with the write-access user levels of all CID-Variables
   */
  public int[] getWriteAccessUserlevelsOfCIDVariables();


  /**
   * simply gets the user level-object out of the collection<br>
   *
   * @return returns the user level - object
   */
  public Object getUserLevelObject();

  /**
   * simply gets the exclusiv-mode-object out of the collection<br>
   *
   * @return returns the exclusiv-mode - object
   */
  public Object getExclusivModeObject();

  /**
   * simply gets the deviceIsOnline-object out of the collection<br>
   *
   * @return returns the device is online - object
   */
  public Object getDeviceIsOnlineObject();

  /**
    * creates all needed variables from the collection DAC-objects,
    * returns TRUE if all objects found
    *
    * @return true or false
    */
  public boolean createAllCIDObjects();

  /**
   * creates all Text-Ressources necessary for the column header of the table and the label
   *
   * @return true or false
   */
  public boolean createAllTextRes();

  /**
   * creates all Image-Ressources necessary for the leds
   *
   * @return true or false
   */
  public boolean createAllIcons();

  /**
   * simply enable or disable the used entities
   * (ParaComp, ParaMemory, ParaLogBookNewEntry, MethErase)
   *
   * @param _active TRUE enabled otherwise disabled
   */
  public void setEntitisEnabled(boolean _active);


  /**
   * update all nodes to the variables needed for this application
   * (ParaComp, ParaMemory, ParaLogBookNewEntry)<br>
   * The variable <b>MethErase</b> will be updated if the method are used.
   * 
   * @return true or false
   */
  public boolean updateCIDVariableNodes();
  
  /**
   * write all provided CID-variables with the current values
   * (ParaComp, ParaMemory, ParaMemoryInUse)
   */
  public void writeCIDVariable ();

  /**
   * simply disable all needed variables (deleteEntry)
   */
  public void disableAllVariables();

  /**
   * simply returns the provided variable-value
   * @return the variable Object or Null if the variable does not exists
   */
  public Object getMemoryInUseVariableObject ();

  /**
   * simply returns the provided variable-value
   * @return the variable Object or Null if the variable does not exists
   */
  public Object getDataAreCompressedVariableObject ();

  /**
   * simply returns the provided variable-value
   * @return the variable Object or Null if the variable does not exists
   */
  public Object getMemoryVariableObject ();

  /**
   * simply returns the provided variable-value
   * @return the variable Object or Null if the variable does not exists
   */
  public Object getNewEntryVariableObject ();

  /**
   * simply returns the user-level-variable
   * @return the variable Object or Null if the variable does not exists
   */
  public Object getUserLevelVariableObject ();

  /**
   * simply returns the FilterName-Object
   * @return the variable Object or Null if the variable does not exists
   */
  public Object getFilterNameVariableObject ();
  
  /**
   * simply returns the last provided variable-value out the template-store
   * @return the value stored in the template variable or FALSE if the variable does not exists
   */
  public boolean getDPNewEntryValue ();

  /**
   * simply returns the last provided variable-value out the template-store
   * @return the value stored in the template variable
   */
  public int getDPFilterNameValue ();

  /**
   * simply returns the last provided variable-value out the template-store
   * @return the value stored in the template variable or 0 if the variable does not exists
   */
  public int getDPMemoryInUseValue ();

  /**
   * simply returns the last provided variable-value out the template-store
   * @return the value stored in the template variable or FALSE if the variable does not exists
   */
  public boolean getDPDataAreCompressedValue ();

  /**
   * simply returns the last provided variable-value out the template-store
   * @return the value stored in the template variable or FALSE if the variable does not exists
   */
  public boolean getDPMemoryValue ();

  /**
   * simply returns the last provided variable-value out the template-store
   */
  public int getUserLevel ();

  /**
   * simply returns the last provided result-value out the template-store
   * @return the value resulting from the method MeRefresh or ERROR_CID if the results does not exists
   */
  public int getMeRefreshResultValue ();

  /**
   * simply executes the method MeErase
   */
  public void execMeErase ();

  /**
   * simply executes the method <b>MeRefresh</b>.
   * Because this method has always a return value, no
   * wrong parameters has to be checked ...
   */
  public void execMeRefresh();

  /**
   * returns the translated column-headers of the data table
   * @return an array with all column-header names
   */
  public Object[] getColumnNames ();

  /**
   * simply set the ID to search any data with the MeDataAtID method
   * @param _id contains the required id to get the data from the template-store
   */
  public void setMeDataAtIDArgValue (int _id);

  /**
   * simply executes the methode MeDataAtID.
   */
  public void execMeDataAtID();

  /**
   * simply gets the deviceName-value out of the MeDataAtID
   * @return the string containing the deviceName(Topology) or "ERROR" if an error occurs
   */
  public Object getMeDataAtIDResultDeviceNameValue ();

  /**
   * simply gets the count-value out of the MeDataAtID
   * @return the count or null if an error occurs
   */
  public Object getMeDataAtIDResultCountValue();

  /**
   * simply gets the text-value out of the MeDataAtID
   * @return the string containing the text or ERROR if an error occurs
   */
  public Object getMeDataAtIDResultTextValue();

  /**
   * simply gets the class-value out of the MeDataAtID
   * @return the string containing the class or ERROR if an error occurs
   */
  public Object getMeDataAtIDResultClassValue();

  /**
   * simply gets the timeA-value out of the MeDataAtID
   * @return the string containing the timeA or ERROR if an error occurs
   */
  public Object getMeDataAtIDResultTimeAValue();

  /**
   * simply gets the dateA-value out of the MeDataAtID
   * @return the string containing the dateA or ERROR if an error occurs
   */
  public Object getMeDataAtIDResultDateAValue();

  /**
   * simply gets the dateB-value out of the MeDataAtID
   * @return the string containing the dateB or ERROR if an error occurs
   */
  public Object getMeDataAtIDResultDateBValue();

  /**
   * simply gets the timeB-value out of the MeDataAtID
   * @return the string containing the timeB or ERROR if an error occurs
   */
  public Object getMeDataAtIDResultTimeBValue();

  /**
   * Returns the eventNames for listing in the choice-object
   *
   * @return a string-array containing all entrys for the choice-list.
   */
  public String[] getFilterNames();


  /**
   * Returns the text for the reset-button<br>
   *
   * @return for the reset-button<br>
   */
  public String getNameResetButton();


  /**
   * Returns the text for the export-button<br>
   *
   * @return for the export-button<br>
   */
  public String getNameExportButton();

  /**
   * Returns the text for the update-button<br>
   *
   * @return for the update-button<br>
   */
  public String getNameUpdateButton();


  /**
   * Returns the text for the next-data-button<br>
   *
   * @return for the next-data-button<br>
   */
  public String getNameNextDataButton();


  /**
   * Returns the text for the last-data-button<br>
   *
   * @return for the last-data-button<br>
   */
  public String getNameLastDataButton();


  /**
   * set the value of the <b>DPFilterName</b>-variable
   * @param _filterName contains the new value
   */
  public void setDPFilterNameValue (int _filterName);

  /**
   * set the value of the <b>DPNewEntry</b>-variable to false
   */
  public void setDPNewEntryValueToFalse ();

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
   *
   * @return the nameEntryInfo<br>
   */
  public String getNameEntryInfo ();

  /**
   * simply get the Value of the entity <b> VisUserLevelToDelete</b>
   * which gives the user-level needed to delete entries
   *
   * @return the user-level needed to delete entries
   */
  public int getVisUserLevelToDeleteValue ();
 }
