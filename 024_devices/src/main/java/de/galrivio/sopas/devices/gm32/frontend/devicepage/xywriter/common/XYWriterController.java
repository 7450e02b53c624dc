/*
 * Connects the XY writer view to its model by observing the model's Integer notifications and
 * translating user input into model calls. Nothing is shown until the model sends OBS_INIT_VIEW,
 * which copies the labels into the view, builds it, resets the continuous and record flags to
 * false and then starts loading or locks the controls. After that, each checkbox, combo box, time
 * field and file dialog handler flips a model flag and enables or disables the matching view
 * controls. The combo box labels captured during initialisation are the only state that the
 * handlers share.
 */
package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common;

import java.util.Observable;
import java.util.Observer;

/**
 * <p>
 * Hauptsteuerung für die X-/Y-Kurvendarstellung im XY-Writer
 * </p>
 */
public class XYWriterController implements Observer {

  /**
   * Verweis auf model interface
   */
  private IXYWriterModel model;

  /**
   * Verweis auf IXYWriterView
   */
  private IXYWriterView xyWriter;

  /**
   * This variable represents the mode measuring points connect.
   */
  private String mePoCo = null;

  /**
   * This variable represents the mode measuring points indicate.
   */
  private String mePoIn = null;

  /**
   * Konstruktor
   */
  public XYWriterController(IXYWriterModel _model, IXYWriterView _xyWriter) {
    model = _model;
    xyWriter = _xyWriter;
    // Registering here is what later drives initAfterCreateObjects via the OBS_INIT_VIEW case in
    // update.
    model.addObserver(this);
  }
   /**
   * sets XYWriter Panels (e.g. button <UPDATE> , checkbox <continuously>)
   */
  private void initAfterCreateObjects() {
    xyWriter.setInscriptionCheckBoxConti(model.getInscriptionCheckBoxConti());
    xyWriter.setInscriptionCheckBoxRec(model.getInscriptionCheckBoxRec());
    xyWriter.setInscriptionButtonUpdate(model.getInscriptionButtonUpdate());
    xyWriter.setInscriptionTextFieldSec(model.getInscriptionTextFieldSec());
    xyWriter.setInscriptionCheckBoxScXAx(model.getInscriptionCheckBoxScXAx());
    xyWriter.setEntryComboBoxMePoCo(model.getEntryComboBoxMePoCo());
    xyWriter.setEntryComboBoxMePoIn(model.getEntryComboBoxMePoIn());
    // Kept so setOptions can compare the combo selection; until this runs both are null, so no
    // selection can match them.
    mePoCo = model.getEntryComboBoxMePoCo();
    mePoIn = model.getEntryComboBoxMePoIn();
    xyWriter.createView();
    // Model state is forced to false first and the view then reads it back, so view and model
    // start out agreeing on unchecked boxes.
    model.setCheckboxCont(false);
    xyWriter.setCheckboxCont(model.getCont());
    model.setCheckboxRec(false);
    xyWriter.setCheckboxRec(model.getRec());
    xyWriter.setTextFieldTime(model.getTime());

    if (model.getMeasuredValueIsBind()) {
      xyWriter.setOptions(mePoCo);
    }
    else {
      xyWriter.setOptions(mePoIn);
    }
    xyWriter.setWave(model.getWave());
    // Only ENV_ET keeps the record checkbox usable; every other environment disables it.
    switch (model.getEnvironment()) {
      case IModelToETXYWriter.ENV_ET: // Teach: Keine Deaktivierung
        break;
      default: // Simulation und kein Teach anzeigen: Deaktivierung
        xyWriter.deactivateCheckboxRec();
    }
    // When the device is offline, deactivateCompleteXYWriter also switches continuous mode off if
    // it is on.
    if (model.isDeviceOnline()) {
      model.createLoadThread();
    }
    else {
      deactivateCompleteXYWriter();
    }
  }
  /**
   * Steuert das <Update> button im x-y Writer
   */
  public void updateButtonIsPressed() {
    model.updateButtonIsPressed();
  }
  /**
   * Steuert die continuously Checkbox
   */
  public void setCheckBoxCont() {
    // Acts as a toggle. Leaving continuous mode re-enables the time field, the wave checkbox and
    // the update button, and entering it disables the same three.
    if (model.getCont()) {
      model.setCheckboxCont(false);
      xyWriter.activateTextFieldTime();
      xyWriter.activateCheckboxWave();
      xyWriter.activateUpdateButton();
    }
    else {
      model.setCheckboxCont(true);
      xyWriter.deactivateTextFieldTime();
      xyWriter.deactivateUpdateButton();
      xyWriter.deactivateCheckboxWave();
    }
  }
  /**
   * Steuert die record Checkbox
   */
  public void setCheckBoxRec() {
    // The view box is cleared first and then set from the new model state; only switching
    // recording on opens the save dialog.
    xyWriter.setCheckboxRec(false);
    if (model.getRec()) {
      model.setCheckboxRec(false);
      xyWriter.setCheckboxRec(false);
    }
    else {
      model.setCheckboxRec(true);
      xyWriter.setCheckboxRec(true);
      xyWriter.showSaveFileDialog(model.getFileExtension(), model.getFileDescription());
    }
  }
  /**
   * Steuert das Zeitintervall
   */
  public void setTime(String _time) {
    // Input equal to the current model time returns without any change. Text that is not a number,
    // or a value outside 1 to 9999 such as "0" or "10000", ends in the catch block, which restores
    // the field from the model and shows the range message.
    try {
      // Umwandlung in einen Integerwert
      int time = Integer.parseInt(_time);

      // Änderung nur dann weiterreichen, wenn der Wert
      // zuvor veraendert wurde
      if (time == model.getTime()) {
        return;
      }
      // Zeitwert muss im Bereich 1 bis 9999 liegen
      if (time > 9999 || time < 1) {
        throw new NumberFormatException("Wrong Range");
      }

      // Neuen Zeitwert setzen
      model.setUpdateTime(time);
    }
    catch (NumberFormatException nfe) {
      xyWriter.setTextFieldTime(model.getTime());
      xyWriter.showErrorMessage(model.getMessageWrongTimeRange());
    }
  }
  /**
   * Steuert die ComboBox <Modus>
   */
  public void setOptions(String _option) {
    // The two checks are independent, so a string that matches neither label leaves the bind flag
    // unchanged.
    if (_option.equals(mePoCo)) {
      model.setMeasuredValueIsBind(true);
    }
    if (_option.equals(mePoIn)) {
      model.setMeasuredValueIsBind(false);
    }
  }
  /**
   * Steuert die Wave Checkbox
   */
  public void setWave() {
    if (model.getWave()) {
      model.setCheckboxWave(false);
    }
    else {
      model.setCheckboxWave(true);
    }
  }
  /**
   * Holt den Pfad und den Filename aus dem Dialog und reicht diese an das Model weiter
   */
  public void setPathFileName(String _fileName, String _filePath) {
    String[] result = Utility.separateParamString(_fileName, ".");
    int i = 0;
    // Scans backwards for the last file separator so that the passed path keeps its trailing
    // separator. For example, "C:\rec\a.csv" with "\" stops at index 6 and passes "C:\rec\". If no
    // separator is found, the loop ends at index 0 and only the first character is passed.
    for (i = _filePath.length() - 1; i != 0; i--) {
      if (Character.toString(_filePath.charAt(i)).equals(System.getProperty("file.separator"))) {
        break;
      }
    }
    model.setPathFileName(result[0],_filePath.substring(0, i + 1));
  }
  /**
   * Reagiert auf die, über das Interface durchgereichten, Nachrichten
   */
  @Override
  public void update(Observable o, Object arg) {
    // The START codes disable controls and the FINISH codes re-enable them; the cyclic variants
    // touch only the continuous checkbox.
    switch (((Integer) arg).intValue()) {
      case IXYWriterModel.OBS_SPEC_LOAD_START: // Dashboard-View deaktivieren
        xyWriter.deactivateUpdateButton();
        xyWriter.deactivateCheckbocCont();
        xyWriter.deactivateCheckboxWave();
        break;
      case IXYWriterModel.OBS_SPEC_LOAD_FINISH: // Dashboard-View aktivieren
        xyWriter.activateCheckboxCont();
        xyWriter.activateUpdateButton();
        xyWriter.activateCheckboxWave();
        break;
      case IXYWriterModel.OBS_SPEC_LOAD_START_CYCL:
        xyWriter.deactivateCheckbocCont();
        break;
      case IXYWriterModel.OBS_SPEC_LOAD_FINISH_CYCL:
        xyWriter.activateCheckboxCont();
        break;
      case IXYWriterModel.OBS_ERROR_FILENAME_IS_AVAILABLE: // Dateiname bereits vorhanden
    	  xyWriter.showErrorMessage(model.getMessageFileNameInUse());
    	  xyWriter.setCheckboxRec(false);
    	  break;
      case IXYWriterModel.OBS_ERROR_FILENAME9999_REACHED: // Speicherindex erreicht
    	  xyWriter.showErrorMessage(model.getMessageIndexReached());
    	  xyWriter.setCheckboxRec(false);
    	  break;
      case IXYWriterModel.OBS_INIT_VIEW: // View erzeugen
    	  initAfterCreateObjects();
    	  break;
      case IXYWriterModel.OBS_TERMINATE: // Threads stoppen
          model.stopCyclicalTimer();
          model.sendStopAllThreadsEvent();
    	  break;
      case IXYWriterModel.OBS_DEVICE_IS_ONLINE:
          activateCompleteXYWriter();
    	  break;
      case IXYWriterModel.OBS_DEVICE_IS_OFFLINE:
          deactivateCompleteXYWriter();
    	 break;
      case IXYWriterModel.OBS_NO_WRITE_ACCESS:
          deactivateCompleteXYWriter();
                break;
      case IXYWriterModel.OBS_WRITE_ACCESS_OK:
          activateCompleteXYWriter();
                  break;
      case IXYWriterModel.OBS_EXCLUSIVE_MODE_ON:
          deactivateCompleteXYWriter();
                   break;
      case IXYWriterModel.OBS_EXCLUSIVE_MODE_OFF:
          activateCompleteXYWriter();
                  break;
    }

  }

  private void deactivateCompleteXYWriter(){
    // Calling setCheckBoxCont turns continuous mode off, which re-enables the time field and wave
    // checkbox; the update button it also re-enables is disabled again just below.
    if(model.getCont()){
      setCheckBoxCont();
      xyWriter.setCheckboxCont(false);
    }
    xyWriter.deactivateCheckbocCont();
    xyWriter.deactivateCheckboxRec();
    xyWriter.deactivateUpdateButton();
  }

  /**
   * Re-enables the record checkbox in every environment, including those where
   * initAfterCreateObjects disabled it.
   */
  private void activateCompleteXYWriter(){
    xyWriter.activateCheckboxCont();
    xyWriter.activateCheckboxRec();
    xyWriter.activateUpdateButton();
  }

  public String getMessageDirectoryIsProtected(){
    return model.getMessageDirectoryIsProtected();
  }

  public String getFileDialogTitle(){
    return model.getFileDialogTitle();
  }
}
