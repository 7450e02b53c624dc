package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common;

import java.io.File;
import java.util.Observer;

/**
 * Modell des XY-Schreibers.
 */

public interface IXYWriterModel {
	/**
	 * Observer-EventID: 0 Bedeutung: Nicht spezifiziert
	 */
	public final static int OBS_SPEC_LOAD_START = 0;

	/**
	 * Observer-EventID: 1 Bedeutung: Das Spektrum-Array ist gueltig, die Bilder
	 * sollen erneuert werden.
	 */
	public final static int OBS_SPEC_LOAD_FINISH = 1;

	/**
	 * Observer-EventID: 2 Bedeutung: Das Spektrum soll wieder erscheinen.
	 */
	public static final int OBS_SHOW_SPEC = 2;

	/**
	 * Observer-EventID: 3 Bedeutung: Eine Option wurde veraendert.
	 */
	public static final int OBS_OPT_IS_CHANGED = 3;

	/**
	 * Observer-EventID: 4 Bedeutung: Zeitbereich wurde verandert.
	 */
	public static final int OBS_X_TO_WAVE = 4;

	/**
	 * Observer-EventID: 5 Bedeutung: View neu zeichnen.
	 */
	public static final int OBS_REPAINT_VIEW = 5;

	/**
	 * Observer-EventID: 6 Bedeutung: Das Laden des Spektrums beginnt, wenn
	 * cyclic.
	 */
	public final static int OBS_SPEC_LOAD_START_CYCL = 6;

	/**
	 * Observer-EventID: 7 Bedeutung: Das Spektrum und Waveform Array ist
	 * gueltig, die Bilder sollen erneuert werden, wenn cyclic.
	 */
	public final static int OBS_SPEC_LOAD_FINISH_CYCL = 7;

	/**
	 * Observer-EventID: 8 Bedeutung: Alle aktiven Threads stoppen.
	 */
	public static final int OBS_STOP_ALL_THREADS = 8;

	/**
	 * Observer-EventID: 9 Bedeutung: Setze Rec-Checkbox auf aktiv.
	 */
	public static final int OBS_REC_IS_ACTIV = 9;

	/**
	 * Observer-EventID: 10 Bedeutung: Setze Rec-Checkbox auf inaktiv
	 */
	public static final int OBS_REC_IS_INACTIV = 10;

	/**
	 * Observer-EventID: 11 Bedeutung: Zoom Modus verlassen
	 */
	public static final int OBS_MODEL_LEAVE_ZOOMMODE = 11;

	/**
	 * Observer-EventID: 20, Bedeutung: Dateiname ist nun gueltig, view kann
	 * voellig aktiviert werden.
	 */
	public final static int OBS_ERROR_FILENAME_IS_AVAILABLE = 20;

	/**
	 * Observer-EventID: 21, Bedeutung: Der Dateiindex 9999 ist erreicht.
	 */
	public final static int OBS_ERROR_FILENAME9999_REACHED = 21;

	/**
	 * Observer-EventID: 30, Bedeutung: View: Alle Komponenten die nun gueltig
	 * sind, muessen neu beschrieben werden.
	 */
	public final static int OBS_INIT_VIEW = 30;

	/**
	 * Observer-EventID: 31, Bedeutung: Zustand des Modells kann abgefragt
	 * werden. (Ist beispielsweise noch ein Thread aktiv?)
	 */

	public final static int OBS_TERMINATE = 31;

	/**
	 * Observer-EventID: 32, Bedeutung: Device ist online
	 */

	public final static int OBS_DEVICE_IS_ONLINE = 32;

	/**
	 * Observer-EventID: 33, Bedeutung: Device ist offline
	 */
	public final static int OBS_DEVICE_IS_OFFLINE = 33;

	/**
	 * Observer-EventID: 34, Bedeutung: Zugriff auf das Device noch nicht
	 * moeglich.
	 */
	public final static int OBS_NO_WRITE_ACCESS = 34;

	/**
	 * Observer-EventID: 35, Bedeutung: Zugriff auf das Device moeglich.
	 */
	public final static int OBS_WRITE_ACCESS_OK = 35;

	/**
	 * Observer-EventID: 36, Bedeutung: Exclusivmodus ist eingeschaltet.
	 */
	public final static int OBS_EXCLUSIVE_MODE_ON = 36;

	/**
	 * Observer-EventID: 37, Bedeutung: Exclusivmodus ist ausgeschaltet.
	 */
	public final static int OBS_EXCLUSIVE_MODE_OFF = 37;

	/**
	 * Observer-EventID: 38, Bedeutung: Es soll das Spektrum in ein temporaeres
	 * Image geschrieben werden.
	 */
	public final static int OBS_CREATE_TEMP_IMAGE = 38;

	public void addObserver(Observer o);

	public void deleteObserver(Observer o);

	/**
	 * i should be one of the OBS_ event IDs above. Observers tell events apart only by this
	 * number, so a new ID needs a value not yet used. The IDs fall in groups: 0 to 11 for writer
	 * state, 20 and 21 for the file name, 30 to 38 for view and device state.
	 */
	public void informObserver(int i);

	public int getEnvironment();

	public void setCheckboxCont(boolean b);

	public boolean getCont();

	public void setCheckboxRec(boolean b);

	public boolean getRec();

	public void setUpdateTime(int i);

	public int getTime();

	public void setMeasuredValueIsBind(boolean b);

	public boolean getMeasuredValueIsBind();

	public void setCheckboxWave(boolean b);

	public boolean getWave();

	public void updateButtonIsPressed();

	public void setZoomMode(boolean b);

	public boolean getZoomMode();

	/**
	 * Lengths are long, but the value getters below take an int index, so only the first
	 * Integer.MAX_VALUE entries can be addressed.
	 */
	public long getXArrayLength();

	public long getYArrayLength();

	public float getSpectrumValueOfIndex(int i);

	public float getWaveValueOfIndex(int i);

	public void setXYFirstMouseClick(int dintervall, int dintervall0);

	public void setXYSecondMouseClick(int dintervall, int dintervall0);

	public float getFMaxX();

	public float getFMinX();

	public float getFMaxY();

	public float getFMinY();

	public int getFirstXPos();

	public int getFirstYPos();

	public int getSecondXPos();

	public int getSecondYPos();

	public void setPathFileName(String s, String s0);

	public String[] getFileExtension();

	public String getFileDescription();

	public String getCompleteFileName();

	public void setDeviceName(String s);

	public void createLoadThread();

	public void stopCyclicalTimer();

	public void sendStopAllThreadsEvent();

	public void createAllVariablesAndResources();

	/**
	 * OBS_ERROR_FILENAME9999_REACHED is the event for this index reaching 9999.
	 * OBS_ERROR_FILENAME_IS_AVAILABLE reports a usable file name.
	 */
	public int getFileIndex();

	public void setFileIndex(int i);

	public String getFilePath();

	public String getFileName();

	public IVariableManager getXYWriterChannelManager();

	/**
	 * Each of these texts has an IXYWriterView setter of the same name, such as
	 * setInscriptionCheckBoxConti, so renaming one side means renaming the other.
	 */
	public String getInscriptionCheckBoxConti();

	public String getInscriptionCheckBoxRec();

	public String getInscriptionTextFieldSec();

	public String getInscriptionButtonUpdate();

	public String getEntryComboBoxMePoCo();

	public String getEntryComboBoxMePoIn();

	public String getInscriptionCheckBoxScXAx();

	public String getMessageSpecIsLoad();

	public String getMessageWrongTimeRange();

	public String getMessageFileNameInUse();

	public String getMessageIndexReached();

	public String getMessageDirectoryIsProtected();

	public String getFileDialogTitle();

	public String getNameOfSpectrum();

	public int getPercentLoadStatus();

	public void disableAllVariables();

	public void redirectThread(Runnable arb);

	public boolean isDeviceOnline();

	/**
	 * Abfrage, ob das bearbeitete Device im Exclusivmodus steht.
	 * 
	 * @return Boolean true wenn der Exclusivenmodus eingeschaltet ist, sonst
	 *         false.
	 */
	public boolean isDeviceInExclusivMode();

	/**
	 * Holt sich eine temporaere Datei fuer das temporaere Speichern des
	 * Schreiberbildes ab.
	 */
	public File getTempFileSpecImage();

}
