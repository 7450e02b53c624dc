package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common;

import de.galrivio.sopas.framework.common.services.ServiceHelper;
import de.galrivio.sopas.framework.frontend.channel.ChannelException;
import de.galrivio.sopas.framework.frontend.channel.IChannelEntity;
import de.galrivio.sopas.framework.frontend.channel.IChannelFactory;

public class XYWriterChannelManager extends BasicChannelManager {

  private IModelToETXYWriter modelToETXYWriter;

  /**
   * Haelt die Environmentart: 0 = Kein Teach, 2 = Simulationsmode
   */
  private int env = IModelToETXYWriter.ENV_TEST;

  /**
   * true, wenn ein neues GMS-Modell (ASY_SCU) angeschlossen ist
   */
  private boolean opModeIsNew = false;

  /**
   * TextRes String for CheckBox "Continuously" in XYWriter
   */
  private String inscriptionCheckBoxConti = null;

  /**
   * TextRes String for CheckBox "Record" in XYWriter
   */
  private String inscriptionCheckBoxRec = null;

  /**
   * TextRes String for TextField "sec" in XYWriter
   */
  private String inscriptionTextFieldSec = null;

  /**
   * TextRes String for Button "Update" in XYWriter
   */
  private String inscriptionButtonUpdate = null;

  /**
   * TextRes String for ComboBox "Meassuring points connect" in XYWriter
   */
  private String entryComboBoxMePoCo = null;

  /**
   * TextRes String for ComboBox "Meassuring points indicate" in XYWriter
   */
  private String entryComboBoxMePoIn = null;

  /**
   * TextRes String for Meesage Spectrum is load
   */
  private String messageSpecIsLoad = null;

  /**
   * TextRes String for Message _WrongTimeRange
   */
  private String messageStringWrongTimeRange = null;
  /**
  * TextRes String for Message _FileNameInUse
  */
 private String messageStringFileNameInUse = null;
 /**
  * TextRes String for Message _IndexReachd
  */
  private String messageStringIndexReached = null;


  private IChannelEntity iceMeSpecExec = null;

  private IChannelEntity iceMeSpecArrayLength = null;

  private IChannelEntity[] iceMeSpecResult = null;

   private IChannelEntity iceMeSpecResultNumberOfValues = null;

   private IChannelEntity iceMeSpecResultScaleFactor = null;

   private int newOpModeNumberOfValues = 0;

   private float newOpModeScaleFactor = 0;

   /**
   * Enthaelt den Namen des Spektrums
   */
  public String nameOfSpectrum = null;

  /**
  * Enthaelt den LocationNameNumberOfValues
  */
 private String locationNameNumberOfValues;

 /**
  * Enthaelt den LocationNameScaleFactor
  */
 private String locationNameScaleFactor;

 /**
  * Enthaelt den LocationNameSpectroType
  */
 private String locationNameSpectroType;

 /**
  * Enthaelt den LocationNameMethResultArray
  */
 private String locationNameMethResultArray;


 private float[] values;

  /**
   * Haelt die Anzahl der Elemente im Array iceMeSpecResult
   */
  private int countOfArray = 0;

  private String messageDirectoryIsProtected;


  /**
   * FileDialogTitle for select File
   */
  private String fileDialogTitle;

  /**
   * Verhindert das erneute Ausfuehren der Spektrumsmethode direkt nach createAllCIDObjects()
   */
  private boolean execAfterFirstTime = false;


  /**
   * @param _modelToETXYWriter The modelToETXYWriter to set.
   */
  public XYWriterChannelManager(IModelToETXYWriter _modelToETXYWriter) {
    this.modelToETXYWriter = _modelToETXYWriter;
    this.env = _modelToETXYWriter.getEnv();

    // This is only the starting value. createAllTextRes may overwrite it from KEY_OP_MODE and the
    // location arguments.
    if (env == IModelToETXYWriter.ENV_SCU) // Kein Teach angeklemmt
      opModeIsNew = true;

    // In simulation no channel factory is looked up. The channel-creating and reading methods skip
    // their work whenever env is 2.
    if (env != IModelToETXYWriter.ENV_TEST) { // Laeuft nicht im Simulationsmode, nur bei Nichtsimulation Sopas-Services uebergeben
      try {
        iChannelFactory = (IChannelFactory) ServiceHelper.getDefaultServiceManager().
            lookup("ChannelFactory");
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * erzeugt TextRes der Dashboard und weiterer Klassen
   *
   * @return true
   */
  @Override
  public boolean createAllTextRes() {

    if (env != IModelToETXYWriter.ENV_TEST) { // Wenn kein Simulationsmode
      // The first 15 characters returned for this key serve as the marker for a missing resource.
      // Any text below that starts with this marker is replaced by a built-in default. A result
      // shorter than 15 characters makes substring throw.
      String noTextResFound = modelToETXYWriter.getStringFromResourceKey("abcdefghijklmnopqrstuvwxyz123456789").
          substring(0, 15);
      /*
       * Zugriff auf Arguments ETXYXWriter
       *
       * Untersuchung, welches Modell des GMS (alt/neu) durch Key_OP_MODE
       * (Bsp: ASY_TTM.ASY_SCU) an der Visu angeschlossen ist
       */
      String keyOpMode = modelToETXYWriter.getValuesFromArguments("KEY_OP_MODE");
      // Without KEY_OP_MODE the mode set in the constructor stays, which means new mode only when
      // env is 0.
      if (keyOpMode != null) { // Wenn Key_OP_MODE vorhanden und nicht null
        // neues GMS SCU
        if (keyOpMode.endsWith("ASY_SCU"))
          opModeIsNew = true;
        // altes GMS
        else
          opModeIsNew = false;
      }

      // Description for the Button "Continuously" in XY-Writer
      inscriptionCheckBoxConti = modelToETXYWriter.getStringFromResourceKey("TxtEEXYWriterConti");

      // Description for the Button  "Record" in XY-Writer
      inscriptionCheckBoxRec = modelToETXYWriter.getStringFromResourceKey("TxtEEXYWriterRec");

      // Description for the Button "sec" in XY-Writer
      inscriptionTextFieldSec = modelToETXYWriter.getStringFromResourceKey("TxtEEXYWriterSec");

      // Description for the Button "Update" in XY-Writer
      inscriptionButtonUpdate = modelToETXYWriter.getStringFromResourceKey("TxtEEXYWriterUpdate");

      entryComboBoxMePoCo = modelToETXYWriter.getStringFromResourceKey("TxtEEXYWriterMePoCo");

      entryComboBoxMePoIn = modelToETXYWriter.getStringFromResourceKey("TxtEEXYWriterMePoIn");

      messageSpecIsLoad = modelToETXYWriter.getStringFromResourceKey("TxtEEXYWriterSpecIsLo");

      String testString = modelToETXYWriter.getStringFromResourceKey("TxtEEXYWriterMesTimeRange");
      messageStringWrongTimeRange = testString.startsWith(noTextResFound) ? "Falscher Zeitbereich (1 - 9999)"
          : testString;

      testString = modelToETXYWriter.getStringFromResourceKey("TxtEEXYWriterMesFileName");
      messageStringFileNameInUse = testString.startsWith(noTextResFound) ? "Der von Ihnen eingegeben Dateiname ist bereits vorhanden"
          : testString;

      testString = modelToETXYWriter.getStringFromResourceKey("TxtEEXYWriterMesIndex");
      messageStringIndexReached = testString.startsWith(noTextResFound) ? "Der Index 9999 wurde erreicht. Die Speicherung wurde beendet"
          : testString;

      messageDirectoryIsProtected = modelToETXYWriter.getStringFromResourceKey("TxtEEXYWriterMessageDirectoryIsProtected");
      if (messageDirectoryIsProtected.startsWith(noTextResFound))
        messageDirectoryIsProtected = "The selected directory is protected";


      fileDialogTitle = modelToETXYWriter.getStringFromResourceKey("TxtEEXYWriterFileDialogTitle");
      if (fileDialogTitle.startsWith(noTextResFound))
        fileDialogTitle = "Create new Spectrum File";


      // Spektrumsname
      nameOfSpectrum = modelToETXYWriter.getValuesFromArguments("VisNameOfSpectrum");
      if (nameOfSpectrum == null)
        nameOfSpectrum = "Spectrum";

      if (opModeIsNew) { // Bei neuem GMS-Modell
        locationNameNumberOfValues = modelToETXYWriter.getValuesFromArguments("LocationNameNumberOfValues");
        locationNameScaleFactor = modelToETXYWriter.getValuesFromArguments("LocationNameScaleFactor");
        locationNameSpectroType = modelToETXYWriter.getValuesFromArguments("LocationNameSpectroType");
        locationNameMethResultArray = modelToETXYWriter.getValuesFromArguments("LocationNameMethResultArray");

        // New mode needs all four locations. If one is missing, the code switches back to old
        // mode, and createAllCIDObjects then takes the result array name from the arguments.
        if (locationNameNumberOfValues == null ||
            locationNameScaleFactor == null ||
            locationNameSpectroType == null ||
            locationNameMethResultArray == null) { // Wenn einer dieser Parameter nicht vorhanden fall auf altes TTM zurueck
          opModeIsNew = false;
        }
      }

    }
    else { // Wenn Simulationsmode eingeschaltet

      // Description for the Button "Continuously" in XY-Writer
      inscriptionCheckBoxConti = "continuously";

      // Description for the Button  "Record" in XY-Writer
      inscriptionCheckBoxRec = "record";

      // Description for the Button "sec" in XY-Writer
      inscriptionTextFieldSec = "sec";

      // Description for the Button "Update" in XY-Writer
      inscriptionButtonUpdate = "Update";

      entryComboBoxMePoCo = "measuring points connect";

      entryComboBoxMePoIn = "measuring points indicate";

      messageSpecIsLoad = "spectrum is loaded";

      // Spektrumsname
      nameOfSpectrum = "Testspektrum";

      // Zeitbereich
      messageStringWrongTimeRange = "Wrong Timerange";

      // gewaehlter File bereits vorhanden
      messageStringFileNameInUse = "The insert Filename is in use";

      //Speicherzaehler 9999 erreicht
      messageStringIndexReached = "The index 9999 is arrived \u2013 save stopped";

      //Record Ordner schreibgeschuetzt
      messageDirectoryIsProtected = "The selected directory is protected";

      //Title fuer die Filedialog
      fileDialogTitle = "Create new Spectrum File";
    }

    return true;
  }

  /**
   * erzeugt die Channel Objekte der CIDs des Dashboards und weiterer Klassen
   *
   * @return true bei Erfolg, false wenn ein Channel nicht erstellt werden konnte
   */
  @Override
  public boolean createAllCIDObjects() {

    if (env != IModelToETXYWriter.ENV_TEST) { // Nur bei Nichtsimulation

      /*
       * MeSpecExec
       */
      String methodeSpectrumDeviceMethod = getCIDMethodeName("MethSpectrum");
      iceMeSpecExec = getIChannelEntity(9,
                                        methodeSpectrumDeviceMethod);
      if (iceMeSpecExec == null) {
        Utility.printErrorMessage(this, "createAllChannels",
                                  "Erstellen von Channel MeSpecExec fehlgeschlagen");
        return false;
      }

      if (opModeIsNew) { // Wenn neues GMS-Modell

        /*
         * MeSpecResultNumberOfValues
         */
        iceMeSpecResultNumberOfValues = getIChannelEntity(8,
            methodeSpectrumDeviceMethod, locationNameNumberOfValues);
        if (iceMeSpecResultNumberOfValues == null) {
          Utility.printErrorMessage(this, "createAllChannels",
              "Erstellen von Channel MeSpecResultNumberOfValues fehlgeschlagen");
          return false;
        }

        /*
         * MeSpecResultScaleFactor
         */
        iceMeSpecResultScaleFactor = getIChannelEntity(8,
            methodeSpectrumDeviceMethod, locationNameScaleFactor);
        if (iceMeSpecResultScaleFactor == null) {
          Utility.printErrorMessage(this, "createAllChannels",
              "Erstellen von Channel MeSpecResultScaleFactor fehlgeschlagen");
          return false;
        }

      }
      else {
        // Name der Resultliste
        locationNameMethResultArray = getCIDName("ParaResMethSpectrum_Location", "Para", "Parameter");
      }

      /*
       * MeSpecResultArrayLength
       */
      iceMeSpecArrayLength = getIChannelEntity(8,
                                               methodeSpectrumDeviceMethod,
                                               locationNameMethResultArray + "/arraylength");
      if (iceMeSpecArrayLength == null) {
        Utility.printErrorMessage(this, "createAllChannels",
                                  "Erstellen von Channel MeSpecArrayLength fehlgeschlagen");
        return false;
      }

      // Runs the spectrum method before the result length is read, so the length reflects a fresh
      // result. On the first run countOfArray is still 0 and iceMeSpecResult is not built yet, so
      // the parse loop in execSpecMethod has nothing to iterate.
      if (isDeviceOnline())
        execSpecMethod();

      execAfterFirstTime = true;

      /*
       * countOfArray sowie beim neuen GMS-Modell Anzahl der Werte und Skalierungsfaktor
       */
      try {
        countOfArray = Integer.parseInt(iceMeSpecArrayLength.getValue());
        if (opModeIsNew) {
          newOpModeNumberOfValues = Integer.parseInt(iceMeSpecResultNumberOfValues.getValue());
          newOpModeScaleFactor = Float.parseFloat(iceMeSpecResultScaleFactor.getValue());
          values = new float[newOpModeNumberOfValues];
        }
      }
      catch (NumberFormatException e) { // Antwort der SPS nicht im erwarteten Format
        System.out.println("NumberFormatException");
        e.printStackTrace();
      }
      catch (ChannelException e) { // Fehler beim ausfuehren des physikalischen Auslesens des Wertes der Variablen
        System.out.println("ChannelException");
        e.printStackTrace();
      }

      /*
       * MeSpecResult Array
       */
      iceMeSpecResult = new IChannelEntity[countOfArray];

      for (int i = 0; i < countOfArray; i++) {
        iceMeSpecResult[i] = getIChannelEntity(8,
                                               methodeSpectrumDeviceMethod,
                                               locationNameMethResultArray + ".[" + i + "]");
        if (iceMeSpecResult[i] == null) {
          Utility.printErrorMessage(this, "createAllChannels",
                                    "Erstellen von Channel MeSpecResult " + i + " fehlgeschlagen");
          return false;
        }
      }
    }

    // Also reached in simulation, where no channels were created.
    clearChannelCache();
    return true;
  }

  /**
   * Wird benutzt um den Namen der Methode aus den Arguments zu bekommen. Gesucht wird nach dem Schluessel
   * _vidKey + "_DeviceMethod"; beginnt dieser mit "Meth", wird ersatzweise mit "Methode" am Anfang gesucht.
   * <p/>
   * Diese Methode gibt nur den Methodennamen zurueck
   *
   * @param _vidKey String
   * @return Methodenname
   */
  private String getCIDMethodeName(String _vidKey) {
    // For example, "MethSpectrum" looks up "MethSpectrum_DeviceMethod" first, then
    // "MethodeSpectrum_DeviceMethod".
    return getCIDName(_vidKey + "_DeviceMethod", "Meth", "Methode");
  }

  /**
   * Holt den Wert zu dem Key in den Argumenten. Wenn dieser nicht gefunden wird wird der Key noch einmal geandert und nochmal gesucht.
   *
   * @param _vidKey       String
   * @param _newKeyStart  String
   * @param _oldKeyStart  String
   * @return String
   */
  private String getCIDName(String _vidKey, String _newKeyStart, String _oldKeyStart) {
    String cidMethodName = modelToETXYWriter.getValuesFromArguments(_vidKey);

    if (cidMethodName != null)
      return cidMethodName;

    // Retries once with the prefix swapped. For example, "ParaResMethSpectrum_Location" becomes
    // "ParameterResMethSpectrum_Location". Returns null when neither key exists or when the key
    // lacks the prefix.
    if (_vidKey.startsWith(_newKeyStart)) {
      _vidKey = _oldKeyStart + _vidKey.substring(_newKeyStart.length());
      return modelToETXYWriter.getValuesFromArguments(_vidKey);
    }

    return null;
  }

  /**
   * @return inscriptionCheckBoxConti
   */
  @Override
  public String getInscriptionCheckBoxConti() {
    return inscriptionCheckBoxConti;
  }

  /**
   * @return inscriptionCheckBoxRec
   */
  @Override
  public String getInscriptionCheckBoxRec() {
    return inscriptionCheckBoxRec;
  }

  @Override
  public String getInscriptionTextFieldSec() {
    return inscriptionTextFieldSec;
  }

  @Override
  public String getInscriptionButtonUpdate() {
    return inscriptionButtonUpdate;
  }

  @Override
  public String getEntryComboBoxMePoCo() {
    return entryComboBoxMePoCo;
  }

  @Override
  public String getEntryComboBoxMePoIn() {
    return entryComboBoxMePoIn;
  }

  @Override
  public String getMessageSpecIsLoad() {
    return messageSpecIsLoad;
  }

  /**
   * @return String
   */
  @Override
  public String getMessageWrongTimeRange() {
    // Falls back to built-in text while the field is still null, i.e. before createAllTextRes has
    // run. The two getters below work the same way.
    if(messageStringWrongTimeRange != null)
      return messageStringWrongTimeRange;
    return "Falscher Zeitbereich";
  }


  /**
   * @return String
   */
  @Override
  public String getMessageFileNameInUse() {
    if(messageStringFileNameInUse != null)
      return messageStringFileNameInUse;
    return "Der von Ihnen eingegebene Filename ist bereits vorhanden";
  }

  /**
   * @return String
   */
  @Override
  public String getMessageIndexReached() {
    if(messageStringIndexReached != null)
      return messageStringIndexReached;
    return "Der Index 999 wurde erreicht - Speicherung wurde beendet";
  }


  @Override
  public String getNameOfSpectrum() {
    return nameOfSpectrum;
  }

  /**
   * Spektrumsmethode ausfuehren
   */
  @Override
  public void execSpecMethod() {
    if (modelToETXYWriter.getEnv() != IModelToETXYWriter.ENV_TEST) {
      // createAllCIDObjects runs this once with the flag still false and then sets it. The next
      // call therefore only clears the flag and skips execution, and the call after that executes
      // again.
      if (!execAfterFirstTime) {
        try {
          if (isDeviceOnline()) {
            iceMeSpecExec.setValue(null, "XYWriter");
            if(opModeIsNew){
                // The number of values may change between invocations, so it is read again here.
                newOpModeNumberOfValues = Integer.parseInt(iceMeSpecResultNumberOfValues.getValue());
                newOpModeScaleFactor = Float.parseFloat(iceMeSpecResultScaleFactor.getValue());
                if (values == null || values.length != newOpModeNumberOfValues) {
                  values = new float[newOpModeNumberOfValues];
                }
                // valueIndex is not reset per entry. Values from all result entries are appended
                // in order into one flat array, sized by the device's number-of-values reading.
                int valueIndex = 0;
                int firstIndex = 0;
                int lastIndex = 0;
                int stringLength = 0;
                String helpString = null;
                for (int i = 0; i < countOfArray; i++) {
                  firstIndex = 0;
                  lastIndex = 0;
                  helpString = iceMeSpecResult[i].getValue();
                  stringLength = helpString.length();
                  // Werte sind durch ':' getrennt
                  while(stringLength > firstIndex + 1){
                    lastIndex = helpString.indexOf(':',firstIndex + 1);
                    values[valueIndex] = Float.parseFloat(helpString.substring(firstIndex + 1, lastIndex));
                    firstIndex = lastIndex;
                    valueIndex++;
                  }
                }
            }

          }
        }
        catch (ChannelException e) {
          e.printStackTrace();
        }
        catch (NumberFormatException e) { // Antwort der SPS nicht im erwarteten Format
          System.out.println("Falsches Format");
        }
      }
      else {
        execAfterFirstTime = false;
      }

    }
  }

  /**
   * @return int
   */
  @Override
  public int getCountOfValues() {
    if (modelToETXYWriter.getEnv() != IModelToETXYWriter.ENV_TEST) {
      try {
        // New mode counts the individual parsed values. Old mode re-reads the element count from
        // the device.
        return opModeIsNew ? (values != null ? values.length : 0) :
            Integer.parseInt(iceMeSpecArrayLength.getValue());
      }
      catch (NumberFormatException e) {
        e.printStackTrace();
      }
      catch (ChannelException e) {
        e.printStackTrace();
      }
    }
    return 0;
  }

  /**
   * Fragt den Wert aus dem Array aus den die Werte fuer die Raumkurven gelesen werden ab
   */
  @Override
  public float getSpecValueAtID(int _id) {
    // Returns 0 in simulation, when the device is offline, or when the channel read fails.
    if (modelToETXYWriter.getEnv() != IModelToETXYWriter.ENV_TEST && isDeviceOnline()) {
      try {

        // Old mode reads the live channel on every call and converts a decimal comma, so "12,5"
        // becomes 12.5. New mode returns the values cached by execSpecMethod.
        if (!opModeIsNew) {
          String helpRValueString = iceMeSpecResult[_id].getValue();
          helpRValueString = helpRValueString.replace(',', '.');
          return Float.parseFloat(helpRValueString);
        }
        else if (newOpModeScaleFactor != 1) {
          return values[_id] * newOpModeScaleFactor;
        }
        else {
          return values[_id];
        }
      }

      catch (ChannelException e) {
        e.printStackTrace();
      }
    }
    return 0;
  }


  @Override
  public String getMessageDirectoryIsProtected(){
    return messageDirectoryIsProtected;
  }

  @Override
  public String getFileDialogTitle() {
    return fileDialogTitle;
  }



  @Override
  public void writeCIDVariable() {
  }

  @Override
  public boolean updateCIDVariableNodes() {
    return false;
  }
}
