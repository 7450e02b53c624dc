package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common;

/**
 * Fields of an interface are implicitly public, static and final, so every name and key here is a
 * shared constant. The methods cover device state, user level, CID variables, text resources, and
 * the spectrum method with its values.
 */
public interface IVariableManager
{
  /**
   * This string indicates the name of the spectrum device method.
   */
  public String nameMethodeSpectrumDeviceMethod =
      "MethSpectrum";

  /**
   * This string indicates the location name of the spectrum
   * result method parameter.
   */
  public String nameResMethSpectrumLocation =
      "ParaResMethSpectrum_Location";

  /**
   * This string indicates the visualization name of the spectrum.
   */
  public String visNameOfSpectrum =
      "VisNameOfSpectrum";

  /**
   * These are compile-time constants, which classes using them inline. Changing one means
   * recompiling those classes too.
   */
  public String visLocationNameNumberOfValues =
      "LocationNameNumberOfValues";

  public String visLocationNameScaleFactor =
      "LocationNameScaleFactor";

  public String visLocationNameSpectroType =
      "LocationNameSpectroType";

  public String visLocationNameMethResultArray =
      "LocationNameMethResultArray";

  public String nameKeyOpMode = "KEY_OP_MODE";

  public String txtResMessDirectoryIsProtected =
      "TxtEEXYWriterMessageDirectoryIsProtected";

  public String txtResFileDialogTitle =
      "TxtEEXYWriterFileDialogTitle";


  public void setDeviceName(String deviceName);


  /**
   * Asks if the device is online.
   * @return True, if the device is online.
   */
  public boolean isDeviceOnline();


  /**
   * Asks if the device is in exclusive mode.
   * @return True, if the device is in exclusive mode.
   */
  public boolean isDeviceInExclusivMode();


  /**
   * Asks what current user level is active.
   * @return The current userlevel as a number.
   */
  public int getCurrentUserLevel();


  /**
   * Returns the write access userlevels for CIDVariables as an
   * Array.
   * @return Array with the userLevel Numbers.
   */
  public int[] getWriteAccessUserlevelsOfCIDVariables();


  /**
   * @return An Object with a value indicating the user level.
   */
  public Object getUserLevelObject();


  /**
   * @return An Object with a value indicating the exclusive mode status.
   */
  public Object getExclusivModeObject();


  /**
   * @return An Object with a value indicating the online status.
   */
  public Object getDeviceIsOnlineObject();


  /**
   * Creates all CID objects.
   * @return True if every variable was created without any exception.
   */
  public boolean createAllCIDObjects();


  /**
   * Gets all needed text resources and saves them into variables.
   * @return True if every action has been successfully done.
   */
  public boolean createAllTextRes();


  /**
   * This method enables or disables the GUI Entities.
   * @param isEnabled True if the entities are enabled.
   */
  public void setEntitisEnabled(boolean isEnabled);


  /**
   * This method disables all variables.
   */
  public void disableAllVariables();


  /**
   * This method updates all CID variable nodes.
   * @return Returns true, if all values are loaded successfully.
   */
  public boolean updateCIDVariableNodes();


  /**
   * This method writes the CID variable.
   */
  public void writeCIDVariable();


  /**
   * Returns the string with the inscription of the continuing checkbox.
   * @return The String with the inscription of the continuing checkbox.
   */
  public String getInscriptionCheckBoxConti();


  /**
   * Return the string of the inscription of the seconds
   * textfield.
   * @return The inscription of the seconds textfield.
   */
  public String getInscriptionTextFieldSec();


  /**
   * Returns the inscription of the update button.
   * @return The button inscription update.
   */
  public String getInscriptionButtonUpdate();


  /**
   * @return The combobox entry MePoCo.
   */
  public String getEntryComboBoxMePoCo();


  /**
   * @return The combobox entry MePoIn.
   */
  public String getEntryComboBoxMePoIn();


  /**
   * @return The inscription of the rec checkbox.
   */
  public String getInscriptionCheckBoxRec();


  /**
   * Returns the message if a spectrum is loaded.
   * @return The message that should be displayed if a spectrum is loaded.
   */
  public String getMessageSpecIsLoad();


  /**
   * @return A message for a wrong time range.
   */
  public String getMessageWrongTimeRange();


  /**
   * @return The message that the file name is in use.
   */
  public String getMessageFileNameInUse();


  /**
   * @return The message that the index has been reached.
   */
  public String getMessageIndexReached();


  /**
   * Returns the name of the spectrum.
   * @return The name of the spectrum.
   */
  public String getNameOfSpectrum();


  /**
   * Returns a message if the selected directory is protected.
   * @return Warning message, if the selected directory is protected.
   */
  public String getMessageDirectoryIsProtected();


  /**
   * Returns the title of the filedialog.
   * @return The string which sould be shown on the title of the filedialog.
   */
  public String getFileDialogTitle();


  /**
   * Executes the spectrum method.
   */
  public void execSpecMethod();


  /**
   * @return The number of values of the spectrum.
   */
  public int getCountOfValues();


  /**
   * Return the value of the spectrum
   * at the index given as argument.
   * @param id The index position.
   * @return The float value of the spectrum at the index.
   */
  public float getSpecValueAtID(int id);
}
