/*
 * Connects a log model to its view. The constructor registers this object as the model's observer,
 * and from then on the view changes only in response to message ids the model passes to update.
 * The OBS_INIT_VIEW message starts the one-time setup. This setup creates resources and channels,
 * hands names and icons to the view, builds the buttons and icons, loads filters and data, and
 * builds the table. The button handlers, called from the view, forward to the model. They then
 * toggle the paging buttons and recolour the per-row LEDs.
 */
package de.galrivio.sopas.devices.scu.frontend.devicepage.log.common;

import java.util.Observable;
import java.util.Observer;

public class SCULogController implements Observer {
	
	private ISCULogModel scuLogModel;
	
	private ISCULogView scuLogView;

	
	/**
	 * Registering here is required because the view is set up only when the model later sends
	 * OBS_INIT_VIEW, and without registration that message would never arrive.
	 */
	public SCULogController(ISCULogModel _scuLogModel, ISCULogView _scuLogView){
		scuLogModel = _scuLogModel;
		scuLogView = _scuLogView;			
		
		scuLogModel.addObserver(this);		
	}
	
	/**
	 * Variable listeners are registered only when channel and resource creation succeeds. On
	 * failure a message goes to standard output and the view is left unconfigured.
	 */
	private void initAfterCreateObjects(){
		
		boolean allChannelsOkay=true;
		if (!scuLogModel.createAllResAndChannels()){
			System.out.println("Das anlegen aller Channels und aller Resourcen war nicht erfolgreich");
			allChannelsOkay = false;
		} else {			
			scuLogModel.registerAllListenerToVariables();		
		}
		
		if (allChannelsOkay){			
			// Names and icons must reach the view before createAllButtons and createAllIcons,
			// which build the controls from them.
			scuLogView.setNameResetButton(scuLogModel.getResetButtonName());
			scuLogView.setNameExportButton(scuLogModel.getExportButtonName());
			scuLogView.setNameUpdateButton(scuLogModel.getUpdateButtonName());
			scuLogView.setNameNextDataButton(scuLogModel.getNextDataButtonName());
			scuLogView.setNameLastDataButton(scuLogModel.getLastDataButtonName());
			scuLogView.setNameEntriesLabel(scuLogModel.getLabelEntriesName());
			scuLogView.setRedLEDIcon(scuLogModel.getRedLEDIcon());
			scuLogView.setGreenLEDIcon(scuLogModel.getGreenLEDIcon());
			scuLogView.setDataCompIcon(scuLogModel.getDataCompIcon());
			scuLogView.setDataUnCompIcon(scuLogModel.getDataUnCompIcon());
			scuLogView.setRingBufIcon(scuLogModel.getRingBufIcon());
			scuLogView.setWarningIcon(scuLogModel.getWarningIcon());
			scuLogView.setMemoryIcon(scuLogModel.getMemoryIcon());			
			
			scuLogView.createAllButtons();
			scuLogView.createAllIcons();			
			
			activateResetButton();
			
			// In the ENV_SCU environment export is unavailable, so its button is disabled right
			// after creation.
			if (scuLogModel.getEnv() == IModelToETSCULog.ENV_SCU){
				scuLogView.deactivateExportButton();
			}			
			
			scuLogView.deactivateUpdateButton();
			
			scuLogView.deactivateLastButton();
			
			// The filters are loaded before the combo box is filled, and the data before the table
			// is built, because both view calls read the model's current state.
			scuLogModel.loadFilter();
			scuLogView.initComboBoxFilter(scuLogModel.getAllFilter(), scuLogModel.getActualFilter());
			
			scuLogModel.loadData();

			initTableInView();
			
			scuLogView.setCountOfEntries(scuLogModel.getCountOfEntries());
		} 
	}
	
	/**
	 * Builds the table from the model's headers and rows, then colours each row's LED from that
	 * same array, then refreshes the status panel. Also reused after a compression-mode change
	 * once the old table is reinitialised.
	 */
	private void initTableInView(){
		Object[] helpNames = scuLogModel.getTableHeaderNames();
		Object[][] helpObjectArray = scuLogModel.getData();
		scuLogView.createTableForData(helpNames, helpObjectArray);
		selectRedLEDs(helpObjectArray);
		repaintStatusView();				
	}
	
	/**
	 * Copies memory use, compression state and ring-buffer-versus-warning mode from the model into
	 * the status panel, then repaints it once.
	 */
	private void repaintStatusView(){		 
		scuLogView.setMemoryInUse(scuLogModel.getMemoryInUse());
		if (scuLogModel.getDataCompressed()){
			scuLogView.setDataAreCompressed();	
		} else {
			scuLogView.setDataAreUnCompressed();
		}		
		if (scuLogModel.getMemoryAtRingBuf()){
			scuLogView.setSaveAsRingBuffer();
		} else {
			scuLogView.setSaveAsWarningMode();
		}		
		scuLogView.repaintStatusPanel();
	}
	
	

	// arg is the message id passed by the model to informObserver
	public void update(Observable o, Object arg) {
		// The cast means a non-Integer arg throws ClassCastException and a null arg throws
		// NullPointerException on unboxing. Ids not listed fall through with no effect.
		switch ((Integer) arg) {
			case ISCULogModel.OBS_INIT_VIEW :
				initAfterCreateObjects();
				break;
			case ISCULogModel.OBS_NEW_DATA :
				scuLogView.activateUpdateButton();
				break;
			case ISCULogModel.OBS_REPAINT_STATUS_VIEW : 
				repaintStatusView();
				break;
			case ISCULogModel.OBS_NEXT_BUTTON_DEACTIVATE :
				scuLogView.deactivateNextButton();
				break;
			case ISCULogModel.OBS_LAST_BUTTON_DEACTIVATE :
				scuLogView.deactivateLastButton();
				break;
			case ISCULogModel.OBS_NEW_DATA_LOAD :
				scuLogView.updateData(scuLogModel.getData());
				scuLogView.setCountOfEntries(scuLogModel.getCountOfEntries());
				break;
			case ISCULogModel.OBS_UPDATE_BUTTON_DEACTIVATE:
				scuLogView.deactivateUpdateButton();
				break;
			case ISCULogModel.OBS_DATA_COMPMODE_CHANGE:
				scuLogView.reinitialiesTable();
				initTableInView();
				break;
			case ISCULogModel.OBS_USER_LEVEL_CHANGE:
				activateResetButton();
				break;
			case ISCULogModel.OBS_MEMORY_IS_FULL:
				scuLogView.setTextMemoryInfoToBoldRed();
				break;
			case ISCULogModel.OBS_MEMORY_NOT_FULL:
				scuLogView.setTextMemoryInfoToBlack();
				break;
			// Reloads the data and refreshes the count and memory. Next is enabled only when the
			// entries exceed one page: with 120 entries and 50 rows shown, Next becomes active,
			// while with 50 entries it does not. Last is always disabled here.
			case ISCULogModel.OBS_DEVICE_IS_ONLINE:				
				scuLogView.setFilterComboBoxEnable(true);
				scuLogModel.loadData();
				scuLogView.updateData(scuLogModel.getData());
				scuLogView.setCountOfEntries(scuLogModel.getCountOfEntries());
				scuLogView.setMemoryInUse(scuLogModel.getMemoryInUse());
				scuLogView.repaintStatusPanel();
				scuLogView.deactivateLastButton();
				if (scuLogModel.getCountOfEntries()>scuLogModel.getNumberOfMaxRowsToShow()){
					scuLogView.activateNextButton();
				}
				break;
			// While offline, filtering is disabled, memory is shown as 0 and both paging buttons
			// are disabled, but the model's data is still reloaded and shown.
			case ISCULogModel.OBS_DEVICE_IS_OFFLINE:
				scuLogView.setFilterComboBoxEnable(false);
				scuLogModel.loadData();
				scuLogView.updateData(scuLogModel.getData());
				scuLogView.setCountOfEntries(scuLogModel.getCountOfEntries());
				scuLogView.setMemoryInUse(0);
				scuLogView.repaintStatusPanel();
				scuLogView.deactivateLastButton();
				scuLogView.deactivateNextButton();
				break;
			case ISCULogModel.OBS_FILTER_CHANGE:
				scuLogView.setActualFilter(scuLogModel.getActualFilter());
				break;
			case ISCULogModel.OBS_TERMINATE:
				scuLogView.reinitialiesTable();
				break;
		}
	}
	
	/**
	 * The model writes the file only when the view reports, after its dialog closes, that data
	 * must be saved.
	 */
	public void pressedExportButton(){
		scuLogView.showFileDialog(scuLogModel.getFileExtension(), scuLogModel.getFileDescription());
		if (scuLogView.getDataMustSave()){
			scuLogModel.exportData(scuLogView.getFilePath(), scuLogView.getFileName());
		}
	}
	
	public void pressedResetButton(){
		scuLogModel.resetData();
		scuLogView.deactivateResetButton();
	}
	
	/**
	 * Refreshes from the model and re-enables Next, disables Update and Last, recolours the LEDs
	 * from the new model data, and re-checks whether Reset may be enabled, since the entry count
	 * may have changed.
	 */
	public void pressedUpdateButton(){
		scuLogView.deactivateUpdateButton();
		scuLogView.activateNextButton();
		scuLogModel.updateData();
		scuLogView.deactivateLastButton();
		selectRedLEDs(null);
		activateResetButton();
	}
	
	/**
	 * After moving forward a page, Last becomes available. The LEDs are recoloured from the page
	 * the model now holds.
	 */
	public void pressedNextDataButton(){
		scuLogView.activateLastButton();
		scuLogModel.loadNextData();
		selectRedLEDs(null);
	}
	
	public void pressedLastDataButton(){
		scuLogView.activateNextButton();
		scuLogModel.loadLastData();
		selectRedLEDs(null);
	}
	
	/**
	 * Always disables Reset first, then enables it only if there are entries and the user level
	 * meets the deletion level. For example, 3 entries with level 2 against a required 2 enables
	 * it, while 0 entries keeps it disabled whatever the level.
	 */
	private void activateResetButton(){
		scuLogView.deactivateResetButton();
		if (scuLogModel.getCountOfEntries()>0){
			if (scuLogModel.getUserLevel()>=scuLogModel.getUserLevelToDeleteEntries()){
				scuLogView.activateResetButton();
			}				
		}
	}
	
	/**
	 * Changing the filter reuses the Update button's sequence, so the data, paging buttons and
	 * LEDs are refreshed under the new filter.
	 */
	public void changeActualFilterID(int _filterID){
		scuLogModel.setActualFilter(_filterID);
		pressedUpdateButton();
	}
	
	/**
	 * A null argument means the model's current data is used. Row i whose column 8 text equals
	 * either dash string gets a red LED at index i, and every other row gets a green one.
	 */
	private void selectRedLEDs(Object[][] _data){
		if (_data == null){
			_data = scuLogModel.getData();
		}
		for(int i=0;i<_data.length;i++){					
			if ((_data[i][8].toString().equals("--------")) || (_data[i][8].toString().equals("------"))){
				scuLogView.setRedLEDAtID(i);
			} else {
				scuLogView.setGreenLEDAtID(i);						
			}
		}
	}
	
	public String getMessageDirectoryIsProtected(){
		return scuLogModel.getMessageDirectoryIsProtected();
	}
	
	public String getFileDialogTitle(){
		return scuLogModel.getFileDialogTitle();
	}
}
