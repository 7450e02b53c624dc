package de.galrivio.sopas.devices.scu.frontend.devicepage.log.common;

/**
 *
 * Interface of the log view.
 *
 *
 */
public interface ISCULogView
{

	/**
	 * Creates and initialises all buttons for the updatebutton and the
	 * savebutton...
	 */
	public void createAllButtons();

	/**
	 * Creates and initialises all icons for future use
	 */
	public void createAllIcons();

	/**
	 * Initialises the filter combobox
	 *
	 * @param _filterDescriptions descriptions of the filters
	 * @param _selectedFilterNumber index of the filter to select initially
	 */
	public void initComboBoxFilter(String[] _filterDescriptions, int _selectedFilterNumber);

	/**
	 * create the table for the data.
	 *
	 * ########### Implementation note xp ###########
	 *
	 * set the attribute mustResize to true if the xp should instanciate a new
	 * table. These case will only be used in the xp-env. because the xp-env.
	 * has a principal problem to unload modules dynamically.
	 *
	 */
	public void createTableForData(Object[] _columnNames, Object[][] data);

	/**
	 * Switch the state of the GreenLED (icon) by the index of the axis.
	 * Possible values are 0-9
	 *
	 * @param axisID
	 *            index of the axis
	 */
	public void setGreenLEDAtID(int axisID);

	/**
	 * Switch the state of the RedLED (icon) by the index of the axis. Possible
	 * values are 0-9
	 *
	 * @param axisID
	 *            index of the axis
	 */
	public void setRedLEDAtID(int axisID);


	/** changes the memory-in-use-text to Bold-red*/
	public void setTextMemoryInfoToBoldRed ();

	/** changes the memory-in-use-text to normal-black*/
	public void setTextMemoryInfoToBlack ();

	/**
	 * Sets the count of entries
	 *
	 * @param count
	 *            count of entries
	 */
	public void setCountOfEntries(int count);

	/**
	 * Shows the current memory in use as a value in percent.
	 */
	public void setMemoryInUse(int _memoryInUse);

	/**
	 *
	 * Set the memory bar ring buffer text in the status panel
	 *
	 */
	public void setSaveAsRingBuffer();

	/**
	 * Sets the Panel 'SaveAs'-Button to be prominent
	 *
	 */
	public void setSaveAsWarningMode();

	/**
	 *
	 * Set the compression panel icon and text to a compressed setting
	 *
	 */
	public void setDataAreCompressed();

	/**
	 *
	 * Set the compression panel icon and text to a uncompressed setting
	 *
	 */
	public void setDataAreUnCompressed();

	/**
	 * deactivate the export-button
	 */
	public void deactivateExportButton();


	/**
	 * activate the update-button
	 */
	public void activateUpdateButton();


	/**
	 * deactivate the update-button
	 */
	public void deactivateUpdateButton();


	/**
	 * activate the last-info-button
  	 */
	public void activateLastButton();


	/**
	 * deactivate the last-info-button
	 */
	public void deactivateLastButton();


	/**
	 * activate the next-info-button
	 */
	public void activateNextButton();


	/**
	 *deactivate the next-info-button
	 */
	public void deactivateNextButton();


	/**
	 * activate the reset-button
	 */
	public void activateResetButton();


	/**
	 * deactivate the reset-button
	 */
	public void deactivateResetButton();

	/**
	 *
	 * Set the button's name for "Export"
	 *
	 */
	public void setNameExportButton(String _text);

	/**
	 *
	 * Set the button's name for "Last"
	 *
	 */
	public void setNameLastDataButton(String _text);

	/**
	 *
	 * Set the button's name for "Next"
	 *
	 */
	public void setNameNextDataButton(String _text);

	/**
	 *
	 * Set the button's name for "Reset"
	 *
	 */
	public void setNameResetButton(String _text);

	/**
	 *
	 * Set the button's name for "Update"
	 *
	 */
	public void setNameUpdateButton(String _text);

	/**
	 *
	 * Set the label's name for "Entries"
	 *
	 */
	public void setNameEntriesLabel(String _text);

	/**
	 * set the an image-icon containing a red LED
	 */
	public void setRedLEDIcon(Object _icon);

	/**
	 * set the an image-icon containing a green LED
	 */
	public void setGreenLEDIcon(Object _icon);

	/**
	 * set the an image-icon containing the data-compressed-symbol
	 */
	public void setDataCompIcon(Object _icon);

	/**
	 * set the an image-icon containing the data-unCompressed-symbol
	 */
	public void setDataUnCompIcon (Object _icon);

	/**
	 * set the an image-icon containing the data-RingBuf-symbol
	 */
	public void setRingBufIcon (Object _icon);

	/**
	 * set the an image-icon containing the warning-symbol
	 */
	public void setWarningIcon (Object _icon);

	/**
	 * set the an image-icon containing the memory-symbol
	 */
	public void setMemoryIcon (Object _icon);

	/**
	*
	* Refresh data in table
	*
	* @param data data to fill the table
	*/
	public void updateData(Object[][] data);
	/**
   * Opens the modal save-file-dialog, which is activated through the
   * "save file as" button.<br>
   *
   * @param _fileExtension
   *            contains the fileExtensions for the fileDialog.
   * @param _strRepOfFileExtension
   *            contains the description of the fileExtension.
   */
	public void showFileDialog(String[] _fileExtension,
			String _strRepOfFileExtension);

	/**
	 * Returns whether the value of the <b>dataMustSave</b>-Attribute
	 * <p>
	 *
	 * the has to be saved automatically . The equals-call is not needed because
	 * the <b>fileName</b> String is the same String-Object.
	 *
	 * @return the <b>dataMustSave</b>-Attribute
	 */
	public boolean getDataMustSave();

	/**
   * simply reset the <b>dataMustSave</b>-Attribute to false<br>
   */
	public void resetDataMustSave();


	/**
	 * Returns the filename to be written to Memorystick
	 *
	 * @return the filename to be written
	 */
	public String getFileName();

	/**
	 * Returns the filepath to be written to Memorystick
	 *
	 * @return the filepath to be written
	 */
	public String getFilePath();

	/**
	 * starts the panel repaining of info- status
	 *
	 */
	public void repaintStatusPanel();

	/**
	 * starts reinitialisieren of table
	 *
	 */
	public void reinitialiesTable();

	/**
   * simply set the actual filter to filter the data.
   * @param newFilter - contains the identifier of the filter.
   */
	public void setActualFilter(int newFilter);

	/**
   * simply enable or disable the filter ComboBox
   * @param _active TRUE the filter ComboBox will be set enabled otherwise disabled
   */
	public void setFilterComboBoxEnable(boolean _active);
}
