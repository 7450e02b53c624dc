/*
 * Supplies the texts and spectrum data for the XY writer. createAllTextRes fills labels and
 * messages from resources and arguments, or fixed strings in test mode, and settles whether the
 * newer result layout applies. createAllCIDObjects then looks up the spectrum method and, when
 * online, invokes it once. execSpecMethod invokes it again on later calls and, in the newer
 * layout, parses colon-separated number strings into the values array. getCountOfValues and
 * getSpecValueAtID read either the raw result array or those parsed, scaled values. The steps must
 * run in that order, because the location names and the layout flag come from the first.
 */
package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swingdac;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common.IModelToETXYWriter;
import de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common.Utility;

public class XYWriterDAVariableManager
	extends BasicDAVariableManager {
	
	private IModelToETXYWriter     modelToETXYWriter;
	/**
	 * Starts as ENV_TEST and is replaced by the model's environment in the constructor. ENV_TEST
	 * switches every method to fixed texts and zero data.
	 */
	private int                    env                             = IModelToETXYWriter.ENV_TEST;

	/**
	 * True selects the newer layout, which has a number-of-values entry, a scale factor and an
	 * array of colon strings. createAllTextRes can overwrite the constructor's choice from
	 * KEY_OP_MODE, and clears it if any of the four location names is missing.
	 */
	private boolean                opModeIsNew                     = false;
	
	private String                 inscriptionCheckBoxConti        = null;
	private String                 inscriptionCheckBoxRec          = null;
	private String                 inscriptionTextFieldSec         = null;
	private String                 inscriptionButtonUpdate         = null;
	private String                 entryComboBoxMePoCo             = null;
	private String                 entryComboBoxMePoIn             = null;
	/**
	 * This is the only label with a preset value, and runtime mode never reassigns it.
	 */
	private String                 inscriptionCheckBoxScXAx        = "scaling x-axle";
	private String                 messageSpecIsLoad               = null;
	private String                 messageStringWrongTimeRange     = null;
	private String                 messageStringFileNameInUse      = null;
	private String                 messageStringIndexReached       = null;
	private String                 messageDirectoryIsProtected;
	private String                 fileDialogTitle;

	private String                 locationNameNumberOfValues;
	private String                 locationNameScaleFactor;
	private String                 locationNameSpectroType;
	private String                 locationNameMethResultArray;

	/**
	 * Set by createAllCIDObjects after its own invocation. The next execSpecMethod call then skips
	 * invoking and only clears the flag, and the calls after that invoke again.
	 */
	private boolean                execAfterFirstTime = false;
	/**
	 * Length of the result array. In the old layout this is the number of values; in the new
	 * layout it is the number of strings to parse.
	 */
	private int                    countOfArray       = 0;
	/**
	 * Parsed values of the new layout, sized to the reported number of values.
	 */
	private float[]				   values;
	private int                    newOpModeNumberOfValues = 0;
	private float                  newOpModeScaleFactor    = 0;

	private IDAMethod              meSpectrum;
	private IDANode                meSpectrumResult;
	

	/**
	 * Public, and also returned by getNameOfSpectrum. Runtime mode fills it from
	 * VisNameOfSpectrum, with a fallback.
	 */
	public String nameOfSpectrum         = null;

	/**
	 * Konstruktor
	 * @param _modelToETXYWriter Schnittstelle, ueber die mit dem Modell kommuniziert wird
	 */
	public XYWriterDAVariableManager(IModelToETXYWriter _modelToETXYWriter) {

		// run constructor of BasicDAVariableManager
		super(_modelToETXYWriter);

		this.modelToETXYWriter = _modelToETXYWriter;

		this.env = this.modelToETXYWriter.getEnv();
		
		// Only the initial choice; createAllTextRes may overwrite it.
		if (this.env == IModelToETXYWriter.ENV_SCU) {
			opModeIsNew = true;
		}
	}

	/**
	 * Erzeugen aller Beschriftungen.
	 * @return true, wenn alles ok
	 */
	public boolean createAllTextRes() {
		if (this.env != IModelToETXYWriter.ENV_TEST) {
			String  keyOpMode;
			// The layout changes only when this argument exists. A value ending in ASY_SCU turns
			// it on, any other value turns it off, and an absent argument keeps the constructor's
			// choice.
			keyOpMode = this.modelToETXYWriter.getValuesFromArguments("KEY_OP_MODE");
			if (keyOpMode != null) {
				if (keyOpMode.endsWith("ASY_SCU")) {
					opModeIsNew = true;
				} else {
					opModeIsNew = false;
				}
			}
			this.inscriptionCheckBoxConti  = this.modelToETXYWriter.getStringFromResourceKey("TxtEEXYWriterConti");
			this.inscriptionCheckBoxRec    = this.modelToETXYWriter.getStringFromResourceKey("TxtEEXYWriterRec");
			this.inscriptionTextFieldSec   = this.modelToETXYWriter.getStringFromResourceKey("TxtEEXYWriterSec");
			this.inscriptionButtonUpdate   = this.modelToETXYWriter.getStringFromResourceKey("TxtEEXYWriterUpdate");
			this.entryComboBoxMePoCo       = this.modelToETXYWriter.getStringFromResourceKey("TxtEEXYWriterMePoCo");
			this.entryComboBoxMePoIn       = this.modelToETXYWriter.getStringFromResourceKey("TxtEEXYWriterMePoIn");
			this.messageSpecIsLoad         = this.modelToETXYWriter.getStringFromResourceKey("TxtEEXYWriterSpecIsLo");
			String testString              = modelToETXYWriter.getStringFromResourceKey("TxtEEXYWriterMesTimeRange");
			// Message lookups fall back to built-in texts when a key is absent. The seven labels
			// above have no fallback and may stay null.
			this.messageStringWrongTimeRange = testString == null ? "Falscher Zeitbereich (1 - 9999)" : testString;
			testString                     = modelToETXYWriter.getStringFromResourceKey("TxtEEXYWriterMesFileName");
			this.messageStringFileNameInUse    = testString == null ? "Der von Ihnen eingegeben Dateiname ist bereits vorhanden" : testString;
			testString                     = modelToETXYWriter.getStringFromResourceKey("TxtEEXYWriterMesIndex");
			this.messageStringIndexReached     = testString == null ? "Der Index 9999 wurde erreicht. Die Speicherung wurde beendet" : testString;
			this.messageDirectoryIsProtected = modelToETXYWriter.getStringFromResourceKey("TxtEEXYWriterMessageDirectoryIsProtected"); 
			if (messageDirectoryIsProtected == null) {
				this.messageDirectoryIsProtected = "The selected directory is protected";
			}
			this.fileDialogTitle  = modelToETXYWriter.getStringFromResourceKey("TxtEEXYWriterFileDialogTitle");
			if (fileDialogTitle == null) {
				this.fileDialogTitle = "Create new Spectrum File";
			}
			this.nameOfSpectrum            = modelToETXYWriter.getValuesFromArguments("VisNameOfSpectrum");
			if (nameOfSpectrum == null) {
				this.nameOfSpectrum = "Spectrum";
			}
			// The new layout needs all four location names. If any is missing, the manager falls
			// back to the old layout instead of failing later in the parser.
			if (opModeIsNew) {
				this.locationNameNumberOfValues = modelToETXYWriter.getValuesFromArguments("LocationNameNumberOfValues");
				this.locationNameScaleFactor    = modelToETXYWriter.getValuesFromArguments("LocationNameScaleFactor");
				this.locationNameSpectroType    = modelToETXYWriter.getValuesFromArguments("LocationNameSpectroType");
				this.locationNameMethResultArray = modelToETXYWriter.getValuesFromArguments("LocationNameMethResultArray");
				if ( (this.locationNameNumberOfValues == null) || (this.locationNameScaleFactor == null) || (this.locationNameSpectroType == null) || (this.locationNameMethResultArray == null) ) {
					opModeIsNew = false;
				}
			}
		} else {  // alle Beschriftungen für den Designmode als Strings beschreiben
			this.inscriptionCheckBoxConti      = "continuously";
			this.inscriptionCheckBoxRec        = "record";
			this.inscriptionTextFieldSec       = "sec";
			this.inscriptionButtonUpdate       = "Update";
			this.entryComboBoxMePoCo           = "measuring points connect";
			this.entryComboBoxMePoIn           = "measuring points indicate";
			this.inscriptionCheckBoxScXAx      = "scaling x-axle";
			this.messageSpecIsLoad             = "spectrum is loaded";
			this.nameOfSpectrum                = "Testspektrum";
			this.messageStringWrongTimeRange   = "Wrong Timerange";
			this.messageStringFileNameInUse    = "The insert Filename is in use";
			this.messageStringIndexReached     = "The index 9999 is arrived \u2013 save stopped";
			this.messageDirectoryIsProtected   = "The selected directory is protected";
			this.fileDialogTitle               = "Create new Spectrum File";

		}
		return true;
	}

	/**
	 * Erzeugen der CID Objecte.
	 * @return false, falls das Methodenobjekt nicht erstellt werden konnte.
	 */
	public boolean createAllCIDObjects() {
		if (this.env != IModelToETXYWriter.ENV_TEST) {
			// The method name comes from the MethSpectrum argument, or from the older
			// Methode-prefixed key through getCIDName.
			this.meSpectrum = (IDAMethod)
			this.controlInterface.getDAMethod(getCIDMethodeName("MethSpectrum"));

			if (this.meSpectrum == null) {
				Utility.printErrorMessage(this, "createAllCIDObjects", "Erstellen von Methodenobjekt meSpectrum fehlgeschlagen");
				return false;
			} else {
				if (!opModeIsNew) {
					// The old layout reads its array location from ParaResMethSpectrum_Location,
					// or from ParameterResMethSpectrum_Location when that is absent.
					this.locationNameMethResultArray = getCIDName("ParaResMethSpectrum_Location", "Para", "Parameter");
				}
				try {
					if (isDeviceOnline()) {
						// The method is only invoked online. Offline, the result stays null, the
						// count stays 0, and the method still returns true.
						this.meSpectrumResult = this.meSpectrum.invoke(this.meSpectrum.createArgs());
					}
				} catch (DAException e) {
					e.printStackTrace();
				}
				// Set even when the invocation failed or was skipped, so the next execSpecMethod
				// call does nothing either way.
				this.execAfterFirstTime = true;
				try {
					if (this.meSpectrumResult != null) {
						// Lookup exceptions are only printed, so fields assigned before a throwing
						// lookup keep their new values. If the scale-factor lookup throws, the
						// count and the number of values are set but values is not allocated.
						this.countOfArray = this.meSpectrumResult.getChild(locationNameMethResultArray).getArrayLength();
						if (opModeIsNew) {
							this.newOpModeNumberOfValues = this.meSpectrumResult.getChild(this.locationNameNumberOfValues).getNumber().intValue();
							this.newOpModeScaleFactor    = this.meSpectrumResult.getChild(this.locationNameScaleFactor).getNumber().floatValue();
							this.values = new float[this.newOpModeNumberOfValues];				
						}
					}					
				} catch (DAInvalidTypeException e4) {
					e4.printStackTrace();
				} catch (DAInvalidPathException e5) {
					e5.printStackTrace();
				}
				return true;
			}
		} else {  // Designtime
			return true; 
		}
	}

	/**
	 * Bildet den CIDMethodenname anhand der &uuml;bergebenen VID.
	 * @param _vidKey    Ziel-VID
	 * @return           Name der Methode.
	 */
	private String getCIDMethodeName(String _vidKey) {
		return getCIDName(_vidKey, "Meth", "Methode");
	}

	/**
	 * Returns the argument for _vidKey if present. Otherwise, a key starting with _newKeyStart is
	 * retried with that prefix swapped, so MethSpectrum becomes MethodeSpectrum; any other key
	 * yields null.
	 */
	private String getCIDName(String _vidKey, String _newKeyStart, String _oldKeyStart) {
		String cidMethodName = this.modelToETXYWriter.getValuesFromArguments(_vidKey);
		if (cidMethodName != null) {
			return cidMethodName;
		}
		if (_vidKey.startsWith(_newKeyStart)) {
			// Verkappte Abwärtskompatibilität
			_vidKey = _oldKeyStart + _vidKey.substring(_newKeyStart.length());
			return this.modelToETXYWriter.getValuesFromArguments(_vidKey);
		} else {
			return null;
		}
	}

	/**
	 * Holt Beschriftung CheckBox.
	 * @return Beschriftungsstring
	 */
	public String getInscriptionCheckBoxConti() {
		return this.inscriptionCheckBoxConti;
	}
	
	/**
	 * Holt Beschriftung CheckBoxRec
	 * @return Beschriftungsstring
	 */
	public String getInscriptionCheckBoxRec() {
		return this.inscriptionCheckBoxRec;
	}
	
	/**
	 * Holt Beschriftung TextFieldSec
	 * @return Beschriftungsstring
	 */
	public String getInscriptionTextFieldSec() {
		return this.inscriptionTextFieldSec;
	}
	
	/**
	 * Holt Beschriftung ButtonUpdate
	 * @return Beschriftungsstring
	 */
	public String getInscriptionButtonUpdate() {
		return this.inscriptionButtonUpdate;
	}
	
	/**
	 * Holt Eintrag ComboBoxMePoCo
	 * @return Eintragsstring
	 */
	public String getEntryComboBoxMePoCo() {
		return this.entryComboBoxMePoCo;
	}
	
	/**
	 * Holt Eintrag ComboBoxMePoIn
	 * @return Eintragsstring
	 */
	public String getEntryComboBoxMePoIn() {
		return this.entryComboBoxMePoIn;
	}

	public String getMessageSpecIsLoad() {
		return this.messageSpecIsLoad;
	}

	/**
	 * createAllTextRes always fills this field, so this fallback only shows before that call.
	 */
	public String getMessageWrongTimeRange() {
		if (this.messageStringWrongTimeRange != null) {
			return this.messageStringWrongTimeRange;
		} else {
			return "Falscher Zeitbereich";
		}
	}

	public String getMessageFileNameInUse() {
		if (this.messageStringFileNameInUse != null) {
			return this.messageStringFileNameInUse;
		} else {
			return "Der von Ihnen eingegebene Filename ist bereits vorhanden";
		}
	}

	public String getMessageIndexReached() {
		if (this.messageStringIndexReached != null) {
			return this.messageStringIndexReached;
		} else {
			return "Der Index 999 wurde erreicht - Speicherung wurde beendet";
		}
	}
	
	public String getNameOfSpectrum() {
		return this.nameOfSpectrum;
	}
	
	/**
	 * Holt die Meldung, wenn ein Spectrum in ein geschuetztes Verzeichnis abgelegt werden sollte.
	 * @return Message
	 */
	public String getMessageDirectoryIsProtected(){
		return this.messageDirectoryIsProtected;
	}
	
	/**
	 * Holt den Namen des FileDialogs.
	 * @return Name des Fileguis
	 */
	public String getFileDialogTitle() {
		return this.fileDialogTitle;
	}
	
	/**
	 * Führt die Spectrummethode aus, wenn im Runtime und online.
	 */
	public void execSpecMethod() {
		// In test mode nothing is invoked and the stored data stays as it is.
		if (this.modelToETXYWriter.getEnv() != IModelToETXYWriter.ENV_TEST){
			if (!execAfterFirstTime) {
				try {
					if (isDeviceOnline()) {
						try {
							this.meSpectrumResult = this.meSpectrum.invoke(this.meSpectrum.createArgs());
						} catch (DAException e1) {
							e1.printStackTrace();
						}
						try {
							if (this.meSpectrumResult != null) {
								this.countOfArray = this.meSpectrumResult.getChild(locationNameMethResultArray).getArrayLength();
								if (this.opModeIsNew) {
									this.newOpModeNumberOfValues = this.meSpectrumResult.getChild(this.locationNameNumberOfValues).getNumber().intValue();
									this.newOpModeScaleFactor    = this.meSpectrumResult.getChild(this.locationNameScaleFactor).getNumber().floatValue();
									// Reallocates only when the reported count changes, so the
									// array is reused while the count stays the same.
									if (this.values == null || this.values.length != this.newOpModeNumberOfValues) {
										this.values = new float[this.newOpModeNumberOfValues];
									}
								}
							}
						} catch (DAInvalidTypeException e3) {
							e3.printStackTrace();
						} catch (DAInvalidPathException e4) {
							e4.printStackTrace();
						}
						if (this.opModeIsNew) {
							int valueIndex  = 0;
							int firstIndex  = 0;
							int lastIndex   = 0;
							int stringLength = 0;
							String helpString = null;
							// Each element holds numbers that each follow a colon, and the loop
							// parses from just past one colon up to the next. For ":1.5:2:" it
							// reads 1.5 (chars 1 to 4) and then 2 (chars 5 to 6). valueIndex runs
							// on across all elements, so values fill in order.
							for (int i=0;i<this.countOfArray; i++){
								firstIndex = 0;
								lastIndex = 0;
								try {
									helpString = meSpectrumResult.getChild(this.locationNameMethResultArray).getChild(Integer.toString(i)).getString();
								} catch (DAInvalidTypeException e) {
									e.printStackTrace();
								} catch (DAInvalidPathException e) {
									e.printStackTrace();
								}
								stringLength = helpString.length();
								while ( stringLength > (firstIndex + 1)) {
									lastIndex = helpString.indexOf(':', firstIndex + 1);
									this.values[ valueIndex] = Float.parseFloat(helpString.substring(firstIndex + 1, lastIndex));
									firstIndex = lastIndex;
									valueIndex += 1;
								}
							}
						}
					}
				} catch (NumberFormatException e2) {
					System.out.println("Falsches Format");
				}
			} else {
				// Consumes the skip set by createAllCIDObjects, so the following call invokes the
				// method again.
				this.execAfterFirstTime = false;
			}
		}
	}

	/**
	 * Holt die Anzahl der Spectrumwerte aus dem Array.
	 * @return Anzahl der Werte
	 */
	public int getCountOfValues (){
		if (this.modelToETXYWriter.getEnv() != IModelToETXYWriter.ENV_TEST){
			try {
				// The old layout counts the result array. The new layout counts the values array,
				// which gives 0 until it has been allocated.
				if (!opModeIsNew) {
					return this.countOfArray;
				} else {
					return this.values == null ? 0 : this.values.length;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return 0;
			}
		} else {
			return 0;
		}
	}
	
	/**
	 * Hole Spectrumwert mittels Index.
	 * @param _id Index des Wertes in der Arrayvariable
	 * @return    Spectrumwert
	 */
	public float getSpecValueAtID(int _id) {
		if (this.modelToETXYWriter.getEnv() != IModelToETXYWriter.ENV_TEST){
			if (isDeviceOnline()) {
				// The old layout reads the number live from the result child named by the decimal
				// index; for example, _id 3 reads child "3". Lookup errors return 0.
				if (!opModeIsNew) {
					try {
						if (isDeviceOnline()) {
							return meSpectrumResult.getChild(this.locationNameMethResultArray).getChild(Integer.toString(_id)).getNumber().floatValue();
						} else {
							return 0;
						}
					} catch (DAInvalidTypeException e1) {
						e1.printStackTrace();
						return 0;
					} catch (DAInvalidPathException e2) {
						e2.printStackTrace();
						return 0;
					}
				}else {
					// The new layout returns the parsed value times the scale factor, so 2.0 with
					// a factor of 0.5 gives 1.0. A factor of exactly 1 returns the stored value
					// unchanged.
					if (this.newOpModeScaleFactor != 1) {
						return this.values[_id] * this.newOpModeScaleFactor;
					}else {
						return this.values[_id];
					}
				}
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}
		
	/**
	 * Entitaeten ein bzw. ausschalten.
	 * @param _value Soll-Zustand
	 */
	public void setEntitisEnabled(boolean _value){
	}
	
	/**
	 * @see de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common.IVariableManager#disableAllVariables()
	 */
	public void disableAllVariables() {
	}

	public boolean updateCIDVariableNodes() {
		return true;
	}

	public void writeCIDVariable() {
	}

}
