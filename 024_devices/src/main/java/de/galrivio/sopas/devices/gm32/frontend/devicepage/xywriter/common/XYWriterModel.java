package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common;

import java.io.File;
import java.io.IOException;
import java.util.List;

/*
 **************************************************************
 *
 * Description:	Diese Klasse stellt das Model dar.
 *
 **************************************************************
 */

public class XYWriterModel extends BasicModel implements IXYWriterModel {
	private IModelToETXYWriter modelToETXYWriter;
	private Data data = new Data();
	private XYWriterModelController modelController;
	private IVariableManager xyWriterVariableManager = null;
	private boolean cont = false;					// wird beim abwählen der Checkbox auf false gesetzt
	private boolean rec = false;							// wird beim abwählen der Checkbox auf false gesetzt
	private int time = 300;								// default zeitintervall 300
	private boolean measuredValueIsBind = true;		// default wert für den Radiobutton

	private boolean wave = false;

	private boolean zoomMode = false;				// default ist: Kein Zoom-Modus

	/*
	 * erste Position des ersten Mauserlicks
	 */
	private int firstXPos = -1;

	/*
	 * zweite Position des ersten Mauserlicks
	 */
	private int firstYPos = -1;

	/*
	 * erste Position des zweiten Mauserlicks
	 */
	private int secondXPos = -1;

	/*
	 * zweite Position des zweiten Mauserlicks
	 */
	private int secondYPos = -1;

	private String fileName;
	private String filePath;

	/*
	 * index für die Speicherung
	 */
	private int fileIndex = 0;

	private String[] fileExtension = new String[1];
	private final String fileDescription = new String("Spectrum Files");

	private boolean editElementIsInit = false;

	/*
	 * Spektrum-Endbild
	 */
	private File tempFileSpecImage;

	/**
	 * Konstruktor
	 */
	public XYWriterModel(IModelToETXYWriter _modelToETXYWriter) {
		super(null);
		modelToETXYWriter = _modelToETXYWriter;
		// The extension is stored without a dot. File names add the dot when they are built.
		fileExtension[0] = "spe";
	}

	/**
	 * Wird vom EditElement gesetzt. Nach setzen dieses Wertes werden das Channel-Manager und
	 * das Model-Controller initalisiert.
	 * @param _name
	 */
	public void setDeviceName(String _name) {
		// The variable manager must exist before the controller is built, because the controller
		// constructor reads it through getXYWriterChannelManager. Until this method has run,
		// modelController is null and every method that delegates to it fails.
		xyWriterVariableManager = XYWriterVariableManagerFactory.createVariableManager(modelToETXYWriter);
		setVariableManager(xyWriterVariableManager);
		xyWriterVariableManager.setDeviceName(_name);
		super.setDeviceName(_name);

		modelController = new XYWriterModelController(this, data, modelToETXYWriter);
	}
	
	/**
	 * Menthode rotiert die beiden übergebenen Positionen.
	 */
	private void rotateXYPos() {
		// Ermittele erste und zweite Werte
		// 1. Xpos
		int helpPos = 0;

		// Each axis is ordered on its own. Example: clicks (50,10) and (20,30) become (20,10) and
		// (50,30).
		if (secondXPos < firstXPos) {
			helpPos = secondXPos;
			secondXPos = firstXPos;
			firstXPos = helpPos;
		}

		// 2. Ypos
		if (secondYPos < firstYPos) {
			helpPos = secondYPos;
			secondYPos = firstYPos;
			firstYPos = helpPos;
		}
	}

	/**
	 * Stoppt den Cyclischen-Timer.
	 * @see de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common.IXYWriterModel#stopCyclicalTimer()
	 */
	public void stopCyclicalTimer() {
		modelController.stopCyclicalTimer();
	}

	/**
	 * Schickt einen Event, um alle Threads zu stoppen.
	 */
	public void sendStopAllThreadsEvent() {
		informObserver(IXYWriterModel.OBS_STOP_ALL_THREADS);
	}

	/**
	 * Setze den aktuellen Dateiindex.
	 * @param _index
	 */
	public void setFileIndex(int _index) {
		fileIndex = _index;
	}

	/**
	 * Gibt den aktuellen Dateiindex zurück.
	 * @return
	 */
	public int getFileIndex() {
		return fileIndex;
	}

	/**
	 * Gibt den Dateinamen zurück.
	 * @return
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Gibt den Pfad der Datei zurück.
	 * @return
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * Diese Methode gibt die Environment zurück.
	 */
	public int getEnvironment() {
		return modelToETXYWriter.getEnv();
	}

	/**
	 * View or Controler tells the model that the Cont Checkbox is clicked.
	 * for model:
	 * - start or stop the cyclical loading
	 */
	public void setCheckboxCont(boolean _b) {
		cont = _b;

		if (cont) {
			modelController.updateSpectrumCyclically(true);
		}
		else {
			modelController.updateSpectrumCyclically(false);
		}

	}

	public boolean getCont() {
		return cont;
	}

	/**
	 * View or Controler tells the model that the Rec Checkbox is clicked.
	 * - inform observer
	 */
	public void setCheckboxRec(boolean _b) {
		rec = _b;
		// Only unchecking has side effects. Saving stops and the last file name is dropped, so the
		// print output no longer lists it.
		if (!_b) {
			modelController.setSaveSpec(false);
			modelController.clearCompleteFileName();
			informObserver(IXYWriterModel.OBS_REC_IS_INACTIV);
		}
	}

	public boolean getRec() {
		return rec;
	}

	public void setUpdateTime(int _time) {
		time = _time;
	}


	public int getTime() {
		return time;
	}

	/**
	 * View or Controler tells the model that the MeasuredValue (binär/inter) Radiobutton
	 * is change.
	 * for model:
	 * - inform observer
	 */
	public void setMeasuredValueIsBind(boolean _b) {
		measuredValueIsBind = _b;
		informObserver(IXYWriterModel.OBS_OPT_IS_CHANGED);
	}

	public boolean getMeasuredValueIsBind() {
		return measuredValueIsBind;
	}

	/**
	 * View or Controler tells the model that the<code> getwave </code> checkbox is clicked.
	 * - inform observer
	 * - stop zoom mode
	 * - create new load thread
	 *
	 */
	public void setCheckboxWave(boolean _b) {
		wave = _b;

		informObserver(IXYWriterModel.OBS_X_TO_WAVE);

		// Zoom is left before the new load thread starts. The clicks are reset before
		// setZoomMode(false), so Data receives the reset positions.
		if (zoomMode) {
			informObserver(IXYWriterModel.OBS_MODEL_LEAVE_ZOOMMODE);
			setXYFirstMouseClick(-1, -1);
			setXYSecondMouseClick(-1, -1);
			setZoomMode(false);
		}

		modelController.createLoadThread();
	}

	public boolean getWave() {
		return wave;
	}

	/**
	 * View or Controler tells the model that the <code>Update </code> button is pressed.
	 * for model:
	 * - create new Thread
	 */
	public void updateButtonIsPressed() {
		modelController.createLoadThread();
	}


	/**
	 *
	 * @param _mode true means Zoom Mode
	 */
	public void setZoomMode(boolean _mode) {
		zoomMode = _mode;
		data.setZoomMode(_mode, firstXPos, firstYPos, secondXPos, secondYPos);
	}

	public boolean getZoomMode() {
		return zoomMode;
	}

	/** Gets length of the vector for x.
	 *
	 * @return
	 */
	public long getXArrayLength() {
		return data.getXDataLength();
	}

	/** Gets length of the vector for y.
	 *
	 * @return
	 */
	public long getYArrayLength() {
		return data.getYDataLength();
	}

	/** get y vector for the value of vector[_index]
	 *
	 * @param _index
	 * @return
	 */
	public float getSpectrumValueOfIndex(int _index) {
		return data.getYDataFromID(_index);
	}


	/** gets x vector for the value of vector[_index]
	 *
	 * @param _index
	 * @return
	 */
	public float getWaveValueOfIndex(int _index) {
		return data.getXDataFromID(_index);
	}

	/** View or Controler set the first mouse click.
	 *
	 * @param xPos
	 * @param yPos
	 */
	public void setXYFirstMouseClick(int xPos, int yPos) {
		if (zoomMode) {
			// In zoom mode the click is relative to the zoomed view, and adding the start index
			// stores an absolute position. Example: a start index of 100 and a click at 5 give
			// 105.
			firstXPos = data.getStartXIndex() + xPos;
			firstYPos = data.getStartYIndex() + yPos;
		}
		else {
			firstXPos = xPos;
			firstYPos = yPos;
		}
	}

	/** View or Controler set the second mouse click.
	 * for model:
	 * - rotate first click and second click if second click is smaller
	 *
	 * @param xPos
	 * @param yPos
	 */
	public void setXYSecondMouseClick(int xPos, int yPos) {
		if (zoomMode) {
			secondXPos = data.getStartXIndex() + xPos;
			secondYPos = data.getStartYIndex() + yPos;
		}
		else {
			secondXPos = xPos;
			secondYPos = yPos;
		}

		// Afterwards first <= second holds on each axis separately.
		rotateXYPos();
	}

	/** get celm from data (maxX)
	 *
	 * @return
	 */
	public float getFMaxX() {
		return data.getFMaxX();
	}

	/** get celm from data (minX)
	 *
	 * @return
	 */
	public float getFMinX() {
		return data.getFMinX();
	}

	/** get celm from data (getFMaxY)
	 *
	 * @return
	 */
	public float getFMaxY() {
		return data.getFMaxY();
	}

	/** get celm from data (getFMinY)
	 *
	 * @return
	 */
	public float getFMinY() {
		return data.getFMinY();
	}

	/** get the first x-Pos which the user clicked,
	 * if in zoom modus the old absolutat positons
	 *
	 * @return
	 */
	public int getFirstXPos() {
		return firstXPos;
	}

	/** get the first y Pos which the user clicked,
	 * if in zoom modus the old absolutat positons.
	 *
	 * @return
	 */
	public int getFirstYPos() {
		return firstYPos;
	}

	/**get the second x-Pos which the user clicked,
	 * if in zoom modus the old absolutat positons.
	 *
	 * @return
	 */
	public int getSecondXPos() {
		return secondXPos;
	}

	/** get the second y Pos which the user clicked,
	 * if in zoom modus the old absolutat positons.
	 *
	 * @return
	 */
	public int getSecondYPos() {
		return secondYPos;
	}

	public void setPathFileName(String _name, String _path) {
		String[] tokens = Utility.separateParamString(_name, "_");
		String name = tokens[0];

		if (tokens.length >= 2) {
			for (int i = 1; i < tokens.length; i++) {
				name = name + "_" + tokens[i];
			}
		}

		// Only the first file of a series is checked. Example: name "run" and path "C:/data/" give
		// "C:/data/run_0000.spe". The path is concatenated as it is, so it needs a trailing
		// separator.
		File f =
			new File(_path + name + "_" + "0000" + "." + fileExtension[0]);

		// An existing series is never appended to. Recording is switched off, and the stored name,
		// path and index stay unchanged.
		if (f.exists()) {
			informObserver(IXYWriterModel.OBS_ERROR_FILENAME_IS_AVAILABLE);
			rec = false;
		}
		else {
			fileName = name;
			filePath = _path;
			fileIndex = 0;
			// Saving is enabled only here. Setting the Rec checkbox to true does not enable it.
			modelController.setSaveSpec(true);
			informObserver(IXYWriterModel.OBS_REC_IS_ACTIV);
		}

	}

	public String[] getFileExtension() {
		return fileExtension;
	}

	public String getFileDescription() {
		return fileDescription;
	}

	/**
	 * Returns the completly Filename to the view.
	 *
	 * @return
	 */
	public String getCompleteFileName() {
		return modelController.getCompleteFileName();
	}

	/**
	 * 
	 * @see de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common.IXYWriterModel#createLoadThread()
	 */
	public void createLoadThread() {
		modelController.createLoadThread();
	}

	/**
	 * Fordert die XYWriterVariableManager auf, alle benoetigten, static-Object-URIKey 
	 * in eine Liste zu setzen.
	 * @see de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common.IXYWriterModel#createAllVariablesAndResources()
	 */
	public void createAllVariablesAndResources() {
		xyWriterVariableManager.createAllTextRes();
		xyWriterVariableManager.createAllCIDObjects();

		// Bei der Offline-Imitation kein Zugriff auf die CIDValue !!!
		if (getEnvironment() != IModelToETXYWriter.ENV_TEST) {
			// When commonListener is set, enabling is skipped entirely.
			if (commonListener != null) {
				return;
			}
			// set enable
			if (!editElementIsInit) {
				xyWriterVariableManager.setEntitisEnabled(true);
				editElementIsInit = true;
			}
		}
	}

	/** if creat Variable Exception so disabeld all entities
	 *
	 */
	public void disableAllVariables(){
		xyWriterVariableManager.disableAllVariables();
	}

	public String getInscriptionCheckBoxConti() {
		return xyWriterVariableManager.getInscriptionCheckBoxConti();
	}

	public String getInscriptionCheckBoxRec() {
		return xyWriterVariableManager.getInscriptionCheckBoxRec();
	}

	public String getInscriptionTextFieldSec() {
		return xyWriterVariableManager.getInscriptionTextFieldSec();
	}

	public String getInscriptionButtonUpdate() {
		return xyWriterVariableManager.getInscriptionButtonUpdate();
	}

	public String getEntryComboBoxMePoCo() {
		return xyWriterVariableManager.getEntryComboBoxMePoCo();
	}

	public String getEntryComboBoxMePoIn() {
		return xyWriterVariableManager.getEntryComboBoxMePoIn();
	}

	public String getInscriptionCheckBoxScXAx() {
		return xyWriterVariableManager.getInscriptionCheckBoxConti();
	}

	public String getMessageSpecIsLoad() {
		return xyWriterVariableManager.getMessageSpecIsLoad();
	}

	public String getMessageWrongTimeRange() {
		return xyWriterVariableManager.getMessageWrongTimeRange();
	}

	public String getMessageFileNameInUse() {
		return xyWriterVariableManager.getMessageFileNameInUse();
	}

	public String getMessageIndexReached() {
		return xyWriterVariableManager.getMessageIndexReached();
	}

	public IVariableManager getXYWriterChannelManager() {
		return xyWriterVariableManager;
	}

	public void redirectThread(Runnable obj) {
		modelToETXYWriter.redirectThread(obj);
	}

	public String getNameOfSpectrum() {
		return xyWriterVariableManager.getNameOfSpectrum();
	}

	public int getPercentLoadStatus() {
		return modelController.getPercentLoadStatus();
	}

	public Object getModelToETEditElementInterface() {
		return modelToETXYWriter;
	}

	public String getMessageDirectoryIsProtected() {
		return xyWriterVariableManager.getMessageDirectoryIsProtected();
	}
	
	public String getFileDialogTitle() {
		return xyWriterVariableManager.getFileDialogTitle();
	}
	
	public void deviceIsOnline() {
		informObserver(IXYWriterModel.OBS_DEVICE_IS_ONLINE);
	}

	public void deviceIsOffline() {
		informObserver(IXYWriterModel.OBS_DEVICE_IS_OFFLINE);
	}

	public void deviceIsInExclusivMode() {
		informObserver(IXYWriterModel.OBS_EXCLUSIVE_MODE_ON);
	}

	public void deviceIsNotInExclusivMode() {
		informObserver(IXYWriterModel.OBS_EXCLUSIVE_MODE_OFF);
	}

	public void allCIDVariablesAreWriteable() {
		informObserver(IXYWriterModel.OBS_WRITE_ACCESS_OK);
	}

	public void oneCIDVariableIsBlocked() {
		informObserver(IXYWriterModel.OBS_NO_WRITE_ACCESS);
	}

	public void buildPrintOutput(StringBuffer _buffer, List _images) {
		try {
			// The temp file is created and marked for deletion at exit before observers are
			// informed. If it cannot be created, nothing is appended to the buffer.
			tempFileSpecImage = File.createTempFile("spec", ".jpg");
			tempFileSpecImage.deleteOnExit();
			informObserver(IXYWriterModel.OBS_CREATE_TEMP_IMAGE);
		} catch (IOException e) {
			e.printStackTrace();
			tempFileSpecImage = null;
			return;
		}

		// Each text falls back to a built-in German default when the resource key yields null.
		String txtResXYWriterPDFDiagramUpdatePart1 = this.testNullString(modelToETXYWriter.getStringFromResourceKey("TxtXYWriterPDFDiagramUpdatePart1"), "Diagramm wird alle ");
		String txtResXYWriterPDFDiagramUpdatePart2 = this.testNullString(modelToETXYWriter.getStringFromResourceKey("TxtXYWriterPDFDiagramUpdatePart2"), " Sekunden aktualisiert.");
		String txtResXYWriterPDFSaveSpecPart1 = this.testNullString(modelToETXYWriter.getStringFromResourceKey("TxtXYWriterPDFSaveSpecPart1"), "Das Spektrum wird in die Datei: ");
		String txtResXYWriterPDFSaveSpecPart2 = this.testNullString(modelToETXYWriter.getStringFromResourceKey("TxtXYWriterPDFSaveSpecPart2"), " gespeichert.");
		String txtResXYWriterPDFViewMode = this.testNullString(modelToETXYWriter.getStringFromResourceKey("TxtXYWriterPDFViewMode"), "Anzeigeart des Diagramms: ");
		String txtResXYWriterPDFSetting = this.testNullString(modelToETXYWriter.getStringFromResourceKey("TxtXYWriterPDFSetting"),"Einstellungen");

		String output = new String();
		String standardOutput = new String();

		if (this.getCont()) {
			standardOutput += this.getOneSpacerTableRow(1, txtResXYWriterPDFDiagramUpdatePart1 + getTime() + txtResXYWriterPDFDiagramUpdatePart2, true);
		}

		// The file row appears only while recording and after at least one spectrum has been
		// written.
		if (this.getRec() && this.getCompleteFileName() != null) {
			standardOutput += this.getOneSpacerTableRow(1, txtResXYWriterPDFSaveSpecPart1 + getCompleteFileName() + txtResXYWriterPDFSaveSpecPart2, true);
		}

		standardOutput += this.getOneSpacerTableRow(1, txtResXYWriterPDFViewMode + (this.measuredValueIsBind ? this.getEntryComboBoxMePoCo() : this.getEntryComboBoxMePoIn()) , true);

		if (tempFileSpecImage != null) {
			// This text is passed unescaped so the XSL-FO element stays markup. All other row
			// texts are escaped.
			standardOutput += this.getOneSpacerTableRow(1, 
														"<fo:external-graphic src=\"" + tempFileSpecImage.getAbsolutePath() + "\" content-width=\"150mm\" />", 
														false);
		}

		output += this.getTable(1, txtResXYWriterPDFSetting, standardOutput);

		_buffer.append(output);
		// The image reference is cleared at the end, so getTempFileSpecImage returns non-null only
		// while this method runs.
		tempFileSpecImage = null;
	}

	private String testNullString(String _strToTest, String _altString) {
		if (_strToTest != null) {
			return _strToTest;
		}
		else {
			return _altString;
		}
	}

	private String getTable(int _columnCount, String _tableHeadline, String _tableContent) {
		String output = new String();

		output += "<fo:table table-layout=\"fixed\" width=\"100%\">";
	
		// This is integer division: 3 columns give 33% each, and a column count of 0 throws
		// ArithmeticException.
		int percentageOfOneColumn = 100 / _columnCount;
		for (int columnIndex = 0; columnIndex < _columnCount; ++columnIndex) {
			output += "\t<fo:table-column column-width=\"" + percentageOfOneColumn + "%\" />";
		}
	
		output += " <fo:table-body>";
	
		// First row is the table headline.
		output += "  <fo:table-row>";
		// The headline cell spans all columns.
		output += "   <fo:table-cell number-columns-spanned=\"" + _columnCount + "\">";
		output += "    <fo:block line-height=\"2.5\" font-weight=\"bold\">";
		output += "     <fo:inline text-decoration=\"underline\">" + this.escapeXML(_tableHeadline) + "</fo:inline>";
		output += "    </fo:block>";
		output += "   </fo:table-cell>";
		output += "  </fo:table-row>";
	
		output += _tableContent;
	
		// End the table.
		output += " </fo:table-body>";
		output += "</fo:table>";
		
		return output;
	}

	
	private String getOneSpacerTableRow(int _columnCount, String _text, boolean _enableEscapeXML) {
		String output = new String();

		output += "  <fo:table-row>";
		output += "   <fo:table-cell number-columns-spanned=\"" + _columnCount + "\">";
		output += "    <fo:block>";
		output += "     <fo:inline>" + (_enableEscapeXML ? this.escapeXML(_text) : _text) + "</fo:inline>";
		output += "    </fo:block>";
		output += "   </fo:table-cell>";
		output += "  </fo:table-row>";

		return output;
	}

	private String escapeXML(String str) {
		if (str == null) {
			return null;
		}
  
		String rep = null;
		int idx = str.length();
		// Walks from the last character to the first, so each replacement only changes the string
		// after idx and the indices still to visit stay valid. Example: "a<b" becomes "a&lt;b".
		// Null input returns null.
		while (--idx >=0) {
			switch (str.charAt(idx)) {
				case '\'' :
					rep = "&apos;";
					break;
				case '\"' :
					rep = "&quot;";
					break;
				case '<' :
					rep = "&lt;";
					break;
				case '>' :
					rep = "&gt;";
					break;
				case '&' :
					rep = "&amp;";
					break;
				default :
					rep = null;
					break;
			}
	
			if (rep != null) {
				str = str.substring(0, idx) + rep + str.substring(idx + 1);
			}
		}
  
  		return str;
	}

	public File getTempFileSpecImage() {
		return tempFileSpecImage;
	}
}
