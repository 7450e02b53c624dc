package de.galrivio.sopas.devices.scu.frontend.devicepage.log.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Seitenmodel der SCU Logbuch Seite.
 * Verwaltung der Oberfläche.
 * Liest die Logbuchdaten über den Variablenmanager und informiert die View.
 * Speichert erfolgte Eingaben des Nutzers und gibt diese an die View weiter.
 * 
 */
public class SCULogModel extends BasicModel implements ISCULogModel {

	/** Referenz auf den Variablenverwalter */
	private IVariableManager scuLogVariableManager;
	/** Referenz auf die Schnittstelle, über welche die CIDs erreicht werden */
	private IModelToETSCULog modelToETSCULog;
	/** Attribut für die Speicherbelegung */
	private int memoryInUse = 0;
	/** History der Speicherbelegung */
	private int memoryInUseHistory = 0;
	/** Attribut um festzustellen ob Datensätze komprimiert gespeichert werden */
	private boolean dataCompressed = true;
	/** Attribut um festzustellen ob Datensätze komprimiert gespeichert werden - History */
	private boolean dataCompressedHistory = true;
	/** Attribut um festzustellen ob die Datensätze nach einer 
	 * Ringpufferstrategie gespeichert sind */
	private boolean memoryAtRingBuf = true;
	/** Attribut um festzustellen ob die Datensätze nach einer 
	 * Ringpufferstrategie gespeichert sind - History */
	private boolean memoryAtRingBufHistory = true;
	/** Attribut Anzahl der neuen Datensätze */
	private int newEntry = 0;
	/** Attribut ob neue Datensätze anstehen */
	private boolean newEntryIsTrue = false;
	/** Aktuell eingestellter Filter */
	private int currentFilter;
	/** Aktuell eingestellter Filter - History*/ 
	private int currentFilterHistory = 0;
	/** Namen aller Filter */
	private String[] allFilter;
	/** Die zu ladenenden Daten */
	private Object[][] data = null;
	/** Die Namen der einzelnen Tabellenkolumnen */
	private Object[] names;	
	/** Dateiendung für den Export */
	private String[] fileExtension = new String[1];
	/** Dateiendebeschreibung */
	private final String fileDescription = new String("LogBook Files");
	/** Anzahl der Zeilen, die maximal geladen werden sollen */
	private static final int numberToLoadData = 20;
	/** Anzahl der Zeilen, die eigentlich zu laden sind 
	 * (kann abweichen wenn weniger Einträge als NumberToLoadData vorhanden sind) */
	private int realNumberToLoadData = 0;
	/** Anzahl der Zeilen, die sich beim Blättern überlappen */
	private static final int lapNumber = 3;
	/** Startindex ab dem geladen werden soll */
	private int activStartIndex = 0;
	/** Aktueller Userlevel des Gerätes */
	private int userLevel = 0;
	
	/**
	 * Konstruktor dieses Models.
	 * Setzt die übergebene Referenz und die Dateiendung für den Export.
	 * 
	 * @param _etSCULogToModel Objekt, über welches die CIDs erreicht werden
	 */
	public SCULogModel (IModelToETSCULog _etSCULogToModel) {
		super(null);
		this.modelToETSCULog = _etSCULogToModel;
		// Stored without a dot; exportData adds the dot itself.
		fileExtension[ 0 ] = "log";
	}
	
	/**
	 * Erzeugt den Variablenmanager und setzt den übergebenen
	 * Gerätenamen im Variablenmanager und in der Basisklasse.
	 * 
	 * @param _name der Gerätename
	 */
	public void setDeviceName(String _name) {
		// A new variable manager is created on every call. This must run before any method that
		// uses scuLogVariableManager, which is null until then.
		scuLogVariableManager = SCULogVariableManagerFactory.createVariableManager(modelToETSCULog);
		setVariableManager(scuLogVariableManager);
		scuLogVariableManager.setDeviceName(_name);
		super.setDeviceName(_name);
	}
	
	/**
	 * Methode um den Observer über eine Änderung
	 * zu informieren. 
	 * Hierbei wird das übergebene Objekt an den Observer
	 * weitergereicht.
	 * @param _args an den Observer zu übergebende Kennung.
	 * Wenn die View für diese Kennung eine Reaktion definiert hat,
	 * wird diese auch ausgeführt.
	 */
	public void informObserver(int _args) {
		// The changed flag is set before notifying and cleared afterwards, so each call delivers
		// one notification even when the same code repeats.
		setChanged();
		notifyObservers(new Integer(_args));
		clearChanged();
	}

	/**
	 * Erzeugt alle Resscourcen und Channels der notwendigen
	 * CIDObjekte
	 * 
	 * @return true wenn alle Resscourcen und Channels erzeugt wurden
	 */
	public boolean createAllResAndChannels() {
		// Stops at the first failing step; the later steps are not attempted.
		if (scuLogVariableManager.createAllCIDObjects() == false) {
			Utility.printErrorMessage(this, "createAllResAndChannels", "Nicht alle Channels konnten erstellt werden");
			return false;
		}
		else if (scuLogVariableManager.createAllTextRes() == false) {
			Utility.printErrorMessage(this, "createAllTextRes", "Nicht alle Texresourcen konnten erstellt werden");
			return false;
		}
		else if (scuLogVariableManager.createAllIcons() == false) {
			Utility.printErrorMessage(this, "createAllIcons", "Nicht alle Icons konnten erstellt werden");
			return false;
		}
		return true;
	}
	
	/**
	 * Registriert alle Listener an den notwendigen Velva Objekten.
	 * 
	 * @return true wenn das Registrieren ohne Fehler durchgeführt werden kann
	 */
	public boolean registerAllListenerToVariables() {
    	// In environment 2 no device variables are used; nothing is registered and true is still
    	// returned.
    	if (getEnv() != IModelToETSCULog.ENV_TEST) {
			// Makes registration idempotent: listeners are built only on the first call.
			if (commonListener != null) return true;
			commonListener = new VariableListenerProxy[6];
			
			Object iceDPMemoryInUse = 
	    		scuLogVariableManager.getMemoryInUseVariableObject();
		    commonListener[0] = new VariableListenerProxy(iceDPMemoryInUse,
		    		modelToETSCULog, scuLogVariableManager) {
		    	public void execValueChanged() {
		    		if (createMemoryInUseInfo()) {
		    			informObserver(ISCULogModel.OBS_REPAINT_STATUS_VIEW);
		    		}
		    	}
		    };
		    
		    
		    Object iceDPDataAreCompressed = 
	    		scuLogVariableManager.getDataAreCompressedVariableObject();
		    commonListener[1] = new VariableListenerProxy(iceDPDataAreCompressed,
		    		modelToETSCULog, scuLogVariableManager) {
		    	public void execValueChanged() {
		    		// The row width depends on dataCompressed, so loaded rows must be rebuilt
		    		// before the view is told (codes 9 and 2).
		    		if (createDataCompressedInfo()) {
		    			loadData();
		    			informObserver(ISCULogModel.OBS_DATA_COMPMODE_CHANGE);
		    			informObserver(ISCULogModel.OBS_REPAINT_STATUS_VIEW);
		    		}
		    	}
		    };

			Object iceDPMemory =
				scuLogVariableManager.getMemoryVariableObject();
			commonListener[2] = new VariableListenerProxy(iceDPMemory, modelToETSCULog,
					scuLogVariableManager) {
				public void execValueChanged() {
					if (createMemoryIsRingBufferInfo()) {
						informMemoryFullState();
						informObserver(ISCULogModel.OBS_REPAINT_STATUS_VIEW);
					}
				}
			};

			Object iceNewEntry = scuLogVariableManager.getNewEntryVariableObject();
			commonListener[3] = new VariableListenerProxy(iceNewEntry,
					modelToETSCULog, scuLogVariableManager) {
				public void execValueChanged() {
					boolean test = scuLogVariableManager.getDPNewEntryValue();
					// Code 1 is sent only on the first true value; newEntryIsTrue stays set until
					// updateData clears it. Code 2 follows on every change.
					if (test && !newEntryIsTrue) {
						informObserver(ISCULogModel.OBS_NEW_DATA);
						newEntryIsTrue = true;
					}					
					informObserver(ISCULogModel.OBS_REPAINT_STATUS_VIEW);
				}
			};

			Object iceDPUserLevel =
				scuLogVariableManager.getUserLevelVariableObject();
			commonListener[4] = new VariableListenerProxy(iceDPUserLevel, modelToETSCULog,
					scuLogVariableManager) {
				public void execValueChanged() {
					createUserLevelInfo();
					informObserver(ISCULogModel.OBS_USER_LEVEL_CHANGE);
				}
			};

			Object iceDPFilter = scuLogVariableManager.getFilterNameVariableObject();
			commonListener[5] = new VariableListenerProxy(iceDPFilter, 
					modelToETSCULog, scuLogVariableManager) {
				public void execValueChanged() {
					currentFilter = scuLogVariableManager.getDPFilterNameValue();
					// Code 15 is sent only when the device filter differs from the last value seen
					// here.
					if (currentFilter != currentFilterHistory) {
						currentFilterHistory = currentFilter;
						informObserver(ISCULogModel.OBS_FILTER_CHANGE);
					}
				}
			};
			
			// Entities are enabled and listeners attached before the initial reads, so that later
			// changes are reported through the listeners.
			scuLogVariableManager.setEntitisEnabled(true);
			attachAllVariableListener();
			// Current values are read once here. Each create*Info compares against its history
			// field (initially 0 or true), so an initial value equal to that default counts as no
			// change.
			// The ring-buffer flag is read before createMemoryInUseInfo, so the full/not-full
			// decision uses the current ring-buffer value.
			createMemoryIsRingBufferInfo();
			createMemoryInUseInfo();
			createDataCompressedInfo();
			createUserLevelInfo();
    	}
		return true;
	}
	
	/**
	 * Methode liest die aktuelle Speicherbelegung aus
	 * @return true wenn sich der Wert geändert hat
	 */
	public boolean createMemoryInUseInfo() {
		memoryInUse = scuLogVariableManager.getDPMemoryInUseValue();
		// Returns false without notifying when the value equals the last stored one.
		if (memoryInUse == memoryInUseHistory)
			return false;
		memoryInUseHistory = memoryInUse;
		informMemoryFullState();
		return true;
	}
	
	private void informMemoryFullState() {
		// Only outside ring-buffer mode can a level of 100 or more report a full memory (code 11);
		// in ring-buffer mode the result is always code 12.
		if (!memoryAtRingBuf) {
			if (memoryInUse >= 100) {
				/* Der Speicher ist voll */
				informObserver(ISCULogModel.OBS_MEMORY_IS_FULL);
			}
			else informObserver(ISCULogModel.OBS_MEMORY_NOT_FULL);
		}
		else informObserver(ISCULogModel.OBS_MEMORY_NOT_FULL);
	}
	
	/**
	 * Methode um zu erfragen, ob die Datensätze komprimiert
	 * gespeichert werden.
	 * @return true wenn sich der Wert geändert hat
	 */
	public boolean createDataCompressedInfo() {
		dataCompressed = scuLogVariableManager.getDPDataAreCompressedValue();
		if (dataCompressed == dataCompressedHistory)
			return false;
		dataCompressedHistory = dataCompressed;
		return true;
	}
	
	/**
	 * Methode um zu erfragen, ob die Daten nach einer
	 * Ringpufferstrategie gespeichert werden.
	 * @return true wenn sich der Wert geändert hat
	 */
	public boolean createMemoryIsRingBufferInfo() {
		// Changes here make the listener re-evaluate the full/not-full state and send code 2.
		memoryAtRingBuf = scuLogVariableManager.getDPMemoryValue();
		if (memoryAtRingBuf == memoryAtRingBufHistory) return false;
		memoryAtRingBufHistory = memoryAtRingBuf;
		return true;
	}
	
	/**
	 * Methode liest den aktuellen Userlevel aus.
	 */
	public void createUserLevelInfo() {
		userLevel = scuLogVariableManager.getUserLevel();
	}
	
	/**
	 * Methode um zu erfragen, wie viele neue Datensätze
	 * für das Logbuch anstehen.
	 */
	private void createDataCountInfo() {
		newEntry = scuLogVariableManager.getMeRefreshResultValue();
		// Re-reading the count always jumps back to the first page.
		activStartIndex = 0;
	}
	
	/**
	 * Mehtode gibt die aktuelle Speicherbelegung zurück.
	 * 
	 * @return die Speicherbelegung in Prozent
	 */
	public int getMemoryInUse() {
		return memoryInUse;
	}
	
	/**
	 * Methode gibt zurück, ob die Daten komprimiert gespeichert 
	 * werden.
	 * @return true wenn die Daten komprimiert gespeichert werden
	 */
	public boolean getDataCompressed() {
		return dataCompressed;
	}
	
	/**
	 * Methode gibt zurück, ob die Daten nach einer Ringpufferstrategie 
	 * gespeichert werden.
	 * @return true wenn die Daten im Ringpuffer gespeichert werden
	 */
	public boolean getMemoryAtRingBuf() {
		return memoryAtRingBuf;
	}
	

	/**
	 * Methode um die aktuellen Daten zu
	 * exportieren.
	 * @param filePath Absoluter Pfad, wo die Datei abgespeichert werden soll
	 * @param fileName Name der Datei
	 */
	public void exportData(String filePath, String fileName) {
		File f;
		// The check compares the bare extension without a dot, so any path already ending in "log"
		// is used unchanged; otherwise ".log" is appended.
		if (!filePath.endsWith(fileExtension[ 0 ]))
			f = new File(filePath + "." + fileExtension[ 0 ]);
		else f = new File(filePath);
		FileWriter fileWriter = null;

		try {
			// false overwrites an existing file.
			fileWriter = new FileWriter(f, false);
			if (modelToETSCULog.isLoadRealData() != IModelToETSCULog.DATA_TEST) {
				int tempLogBookDataNumber = scuLogVariableManager.getMeRefreshResultValue();
				Object[] tempObj;
				// Pass i = -1 writes the header from names, so loadData must have run before
				// export. Real mode re-queries every entry from the device, not just the loaded
				// page.
				for (int i = -1; i < tempLogBookDataNumber; i++) {
					if (i == -1) tempObj = getTableHeaderNames(); else tempObj = loadOneDataEntry(i);
					for (int j = 0; j < tempObj.length; j++) {
						// Column 1 is the blank placeholder and is left out of the export; values
						// are separated by commas, and each line ends with the platform line
						// separator.
						if (j != 1) {
							fileWriter.write(tempObj[ j ].toString());
							if (j == tempObj.length - 1)
								fileWriter.write(System.getProperty("line.separator"));
							else fileWriter.write(",");
						}
					}
				}
			}
			else {
				/* Testdaten sollen geladen werden */
				Object[] tempObj;
				// Test mode writes a header plus 20 rows (indices 0..19).
				for (int i = -1; i < 20; i++) {
					if (i == -1) tempObj = getTableHeaderNames();
					else tempObj = loadOneTestDataEntry(i);
					for (int j = 0; j < tempObj.length; j++) {
						if (j != 1) {
							fileWriter.write(tempObj[ j ].toString());
							if (j == tempObj.length - 1)
								fileWriter.write(System.getProperty("line.separator"));
							else fileWriter.write(",");
						}
					}
				}
			}		
		}
		catch (IOException e) {
			// Errors are only printed; the caller gets no failure result.
			System.out.println(e.getMessage());
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
		}
		finally {
			// Close errors are ignored, so a failing close does not replace an earlier exception.
			if (fileWriter != null) {
				try {
					fileWriter.close();
				}
				catch (IOException ex) {
				}
			}
		}
	}

	/**
	 * Methode um die Daten des Logbuchs
	 * zuruecksetzen.
	 */
	public void resetData() {
		/* der Startindex muss auf 0 gesetzt werden, damit alle 
		 * geschriebenen Daten gelesen werden koennen 
		 * Kann beim naechsten lesen einen neuen Wert erhalten.
		 */
		activStartIndex = 0;
		// After erasing, updateData re-reads the count; codes 3 and 4 then mark both paging
		// directions as exhausted, followed by code 8.
		scuLogVariableManager.execMeErase();
		updateData();
		informObserver(ISCULogModel.OBS_NEXT_BUTTON_DEACTIVATE);
		informObserver(ISCULogModel.OBS_LAST_BUTTON_DEACTIVATE);
		informObserver(ISCULogModel.OBS_UPDATE_BUTTON_DEACTIVATE);
	}
	
	/**
	 * Methode zum auslesen des Modus.
	 * 
	 * @return Den Modus in dem geladen wird
	 */
	public int getEnv (){
		return modelToETSCULog.getEnv();
	}

	/**
	 * Methode um die einzelnen Tabellendaten
	 * zu bekommen.
	 */
	public Object[][] getData() {
		return data;
	}

	/**
	 * Methode um die Tabellenheader zu bekommen.
	 * ( Das sind die Spaltennamen).
	 */
	public Object[] getTableHeaderNames() {
		return names;
	}

	/**
	 * Methode um die Daten des Logbuchs zu lesen.
	 * Bevor gelesen wird, wird ermittelt
	 * wie viele Einträge vorhanden sind.
	 */
	public void loadData() {
		if (modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST) {
			// Outside environment 2 the entry count is refreshed first, and the start index is
			// reset to 0 as a result.
			scuLogVariableManager.execMeRefresh();
			createDataCountInfo();
		}
		// Text resources are recreated so that the column names read next are current; the result
		// of that call is ignored.
		scuLogVariableManager.createAllTextRes();
		names = scuLogVariableManager.getColumnNames();	
		loadDataFromChannelEntity();
	}
	
	/**
	 * Lesen der nächsten 20 Einträge. 
	 * Erst wenn alle Einträge gelesen wurden 
	 * wird die View informiert, dass es weitere nicht
	 * gibt (Button disabeln)
	 */
	public void loadNextData() {
		// Pages overlap by lapNumber rows. With 34 entries and 20 rows per page, the start moves 0
		// → 17. Since 17 + 20 ≥ 34, it is clamped back to 14 so the last page stays full, and code
		// 3 reports that no further page exists.
		activStartIndex = activStartIndex + 
			realNumberToLoadData - lapNumber;
		if (activStartIndex + realNumberToLoadData >= newEntry) {
			activStartIndex = 
				newEntry - realNumberToLoadData;
			informObserver(ISCULogModel.OBS_NEXT_BUTTON_DEACTIVATE);
		}
		loadDataFromChannelEntity();
		informObserver(ISCULogModel.OBS_NEW_DATA_LOAD);
	}
	
	/**
	 * Lesen der vorherigen Einträge. 
	 * Erst wenn der Anfang erreicht wurde 
	 * wird die View informiert, dass es weitere nicht
	 * gibt (Button disabeln)
	 */
	public void loadLastData() {
		// Steps back by one page minus the overlap, e.g. 14 - 20 + 3 = -3. This is clamped to 0,
		// and code 4 reports that the start has been reached.
		activStartIndex = activStartIndex - 
			realNumberToLoadData + lapNumber;
		if (activStartIndex <= 0) {
			activStartIndex = 0;
			informObserver(ISCULogModel.OBS_LAST_BUTTON_DEACTIVATE);
		}
		loadDataFromChannelEntity();
		informObserver(ISCULogModel.OBS_NEW_DATA_LOAD);
	}
	
	private void loadDataFromChannelEntity() {
		if (modelToETSCULog.isLoadRealData() != IModelToETSCULog.DATA_TEST) {
			// realNumberToLoadData = min(newEntry, 20); e.g. 34 entries give 20 and 7 entries give
			// 7. With 0 entries, data becomes an empty array.
			realNumberToLoadData = newEntry;
			if (realNumberToLoadData > numberToLoadData) 
				realNumberToLoadData = numberToLoadData;

			data = new Object[ realNumberToLoadData ][];
			int j = 0;
			// Only rows from activStartIndex up to activStartIndex + realNumberToLoadData are
			// fetched; each one is a separate device call.
			for (int i = activStartIndex; i < newEntry; i++) {
				if (i < activStartIndex + realNumberToLoadData) {
					data[ j ] = loadOneDataEntry(i);
					j++;
				}
			}
			// Code 3 is sent when everything fits on one page: fewer than 20 rows, or exactly 20
			// entries.
			if (data.length < numberToLoadData || newEntry == numberToLoadData) {
				informObserver(ISCULogModel.OBS_NEXT_BUTTON_DEACTIVATE);
			}
		}
		else {
			/* Daten zu Testzwecken */
			newEntry = 34;
			realNumberToLoadData = newEntry;
			data = new Object[ realNumberToLoadData ][]; 
			createTestData();
		}
	}

	/**
	 * Holt von der ME MESingleDataAtID alle daten zum übergebenen Index
	 * und baut daraus eine Tabellenzeile
	 * @param _index der Index zu dem die Daten geladen werden sollen
	 * @return ein Array mit den nötigen Strings
	 */
	private Object[] loadOneDataEntry(int _index) {
		Object[] obj;
		// Rows are 10 wide when compressed and 9 wide otherwise; the count column exists only in
		// compressed mode. The layout is index, blank placeholder, device name, [count], text,
		// class, date A, time A, date B, time B.
		if (dataCompressed) obj = new Object[ 10 ];
		else obj = new Object[ 9 ];
		// The argument must be set before execMeDataAtID, because the result getters read the
		// answer to that call.
		scuLogVariableManager.setMeDataAtIDArgValue(_index);
		scuLogVariableManager.execMeDataAtID();
		int z = 0;
		// Shown row numbers start at 1, while the device index starts at 0.
		obj[ z ] = new Integer(_index + 1);
		z++; obj[ z ] = "    ";
		z++; obj[ z ] = scuLogVariableManager.getMeDataAtIDResultDeviceNameValue();
		if (dataCompressed) {
			z++; obj[ z ] = scuLogVariableManager.getMeDataAtIDResultCountValue();
		}
		z++; obj[ z ] = scuLogVariableManager.getMeDataAtIDResultTextValue();
		z++; obj[ z ] = scuLogVariableManager.getMeDataAtIDResultClassValue();
		z++; obj[ z ] = scuLogVariableManager.getMeDataAtIDResultDateAValue();
		z++; obj[ z ] = scuLogVariableManager.getMeDataAtIDResultTimeAValue();
		z++; obj[ z ] = scuLogVariableManager.getMeDataAtIDResultDateBValue();
		z++; obj[ z ] = scuLogVariableManager.getMeDataAtIDResultTimeBValue();
		return obj;
	}

	/**
	 * Testdaten lesen
	 */
	private Object[] loadOneTestDataEntry(int _index) {
		// Row numbers here start at 0, unlike loadOneDataEntry, which starts at 1.
		Object[] obj = 
	     {Integer.toString(_index), "    ", "Anfang", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"};
	    return obj;
	}

	/**
	 * Lesen des aktellen Filters.
	 */
	public void loadFilter() {
		// In test mode the filter is fixed at 0, but the filter names still come from the variable
		// manager.
		if (modelToETSCULog.isLoadRealData() != IModelToETSCULog.DATA_TEST)
			currentFilter = scuLogVariableManager.getDPFilterNameValue();
		else
			currentFilter = 0;
		allFilter = scuLogVariableManager.getFilterNames();
	}
	
	/**
	 * Gibt den Button Namen fuer den Reset Button zurück
	 * @return String mit dem Namen des Buttons
	 */
	public String getResetButtonName() {
		return scuLogVariableManager.getNameResetButton();
	}
	
	/**
	 * Gibt den Button Namen fuer den Export Button zurück
	 * @return String mit dem Namen des Buttons
	 */
	public String getExportButtonName() {
		return scuLogVariableManager.getNameExportButton();
	}
	
	/**
	 * Gibt den Button Namen fuer den Update Data Button zurück
	 * @return String mit dem Namen des Buttons
	 */
	public String getUpdateButtonName() {
		return scuLogVariableManager.getNameUpdateButton();
	}
	
	/**
	 * Gibt den Button Namen fuer den NextData Button zurück
	 * @return String mit dem Namen des Buttons
	 */
	public String getNextDataButtonName() {
		return scuLogVariableManager.getNameNextDataButton();
	}
	
	/**
	 * Gibt den Button Namen fuer den LastData Button zurück
	 * @return String mit dem Namen des Buttons
	 */
	public String getLastDataButtonName() {
		return scuLogVariableManager.getNameLastDataButton();
	}
	
	/**
	 * Dateiendung.
	 */
	public String[] getFileExtension() {
		return fileExtension;
	}

	/**
	 * Dateiendebeschreibung.
	 */
	public String getFileDescription() {
		return fileDescription;
	}
	
	/**
	 * Methode um den aktuellen Filter zu bekommen
	 * @return der aktuelle Filter
	 */
	public int getActualFilter() {
		return currentFilter;
	}
	
	/**
	 * Methode um die Nummer des aktuell gesetzten
	 * Filters zu setzen
	 * @param _filterID ID des Filters der aktiviert werden soll
	 */
	public void setActualFilter(int _filterID) {
		currentFilter = _filterID;
		// currentFilterHistory is not updated here, so the filter listener still sends code 15 if
		// the device then reports the new value.
		scuLogVariableManager.setDPFilterNameValue(_filterID);
	}
	
	/**
	 * Methode um alle Namen der Filter zu bekommen
	 * @return die Namen der Fitler auf die Filterressource
	 */
	public String[] getAllFilter() {
		return allFilter;
	}
	
	/**
	 * Methode um die Daten zu updaten.
	 * Zusätzlich wird die Kennung für neue Einträge zurückgesetzt.
	 */
	public void updateData() {
		if (modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST) {
			// In environment 2 no refresh takes place and newEntry keeps its previous value.
			scuLogVariableManager.execMeRefresh();
			// The new-entry flag is cleared both here and on the device, so the listener can
			// report code 1 again on the next new entry.
			newEntryIsTrue = false;
			scuLogVariableManager.setDPNewEntryValueToFalse();
			createDataCountInfo();
		}
		loadDataFromChannelEntity();
		informObserver(ISCULogModel.OBS_NEW_DATA_LOAD);
	}
	
	/**
	 * Methode um das RedLED-Icon zu bekommen
	 * @return das RedLED-Icon
	 */
	public Object getRedLEDIcon() {
		return scuLogVariableManager.getRedLEDIcon();
	}

	/**
	 * Methode um das GreenLED-Icon zu bekommen
	 * @return das GreenLED-Icon
	 */
	public Object getGreenLEDIcon() {
		return scuLogVariableManager.getGreenLEDIcon();
	}
	
	/**
	 * Methode um das DataComp-Icon zu bekommen
	 * @return das DataComp-Icon
	 */
	public Object getDataCompIcon() {
		return scuLogVariableManager.getDataCompIcon();
	}

	/**
	 * Methode um das DataUnComp-Icon zu bekommen
	 * @return das DataUnComp-Icon
	 */
	public Object getDataUnCompIcon() {
		return scuLogVariableManager.getDataUnCompIcon();
	}

	/**
	 * Methode um das RingBuf-Icon zu bekommen
	 * @return das RingBuf-Icon
	 */
	public Object getRingBufIcon() {
		return scuLogVariableManager.getRingBufIcon();
	}

	/**
	 * Methode um das Warn-Icon zu bekommen
	 * @return das Warn-Icon
	 */
	public Object getWarningIcon() {
		return scuLogVariableManager.getWarningIcon();
	}

	/**
	 * Methode um das Memory-Icon zu bekommen
	 * @return das Memory-Icon
	 */
	public Object getMemoryIcon() {
		return scuLogVariableManager.getMemoryIcon();
	}
	
	/**
	 * Methode um die Anzahl der Einträge zu bekommen
	 */
	public int getCountOfEntries() {
		// Environment 2 returns 34, the size of the test table.
		if (getEnv() != IModelToETSCULog.ENV_TEST)
			return scuLogVariableManager.getMeRefreshResultValue();
		else return 34;
	}
	
	/**
	 * Methode, die die Meldung zurück gibt, die angezeigt wird,
	 * wenn das Verzeichnis geschützt ist.
	 * @return den String, der anschließend angezeigt wird
	 */
	public String getMessageDirectoryIsProtected() {
		return scuLogVariableManager.getMessageDirectoryIsProtected();
	}
	
	/**
	 * Methode die den Titel des FileChoosers liefert.
	 * @return String mit dem Titel des FileChoosers
	 */
	public String getFileDialogTitle() {
		return scuLogVariableManager.getFileDialogTitle();
	}
	
	/**
	 * Methode um den Namen für die aktuelle
	 * Eintragsanzahl zu ermitteln.
	 * @return der Name der da angezeigt werden soll
	 */
	public String getLabelEntriesName() {
		return scuLogVariableManager.getNameEntryInfo();
	}

	/**
	 * Methode, um das aktuelle Userlevel zu bekommen.
	 * @return der aktuelle Userlevel
	 */
	public int getUserLevel() {
		return userLevel;
	}

	/**
	 * Methode, um Userlevel zu bekommen, das angibt auf welchem 
	 * Level man sein muss, um Logbucheinträge löschen zu dürfen.
	 * @return der aktuelle UserLevel ab dem man das Löschen aller 
	 * Logbucheinträge ausführen darf
	 */
	public int getUserLevelToDeleteEntries() {
		return scuLogVariableManager.getVisUserLevelToDeleteValue();
	}
	
	/**
	 * Über diese Methode wird das Element abgefragt, welches das 
	 * ModelToETEditElementInterface für alle ETEdit Objekte
	 * hält.
	 * @return Das Element, das dieses Interface enthält.
	 */
	public Object getModelToETEditElementInterface() {
		return modelToETSCULog;
	}
	
	/**
	 * Methode um die View zu informieren, dass das Gerät online ist.
	 * Es wird die dazu registrierte Aktion ausgeführt.
	 */
	public void deviceIsOnline() {
		informObserver(ISCULogModel.OBS_DEVICE_IS_ONLINE);
	}
	
	/**
	 * Methode um die View zu informieren, dass das Gerät offline ist.
	 * Es wird die dazu registrierte Aktion ausgeführt.
	 */
	public void deviceIsOffline() {
		informObserver(ISCULogModel.OBS_DEVICE_IS_OFFLINE);
	}
	
	/**
	 * Deaktiviert alle Variablen des Variablenmanagers.
	 */
	public void disableAllVariables() {
		scuLogVariableManager.disableAllVariables();
	}
	
	/**
	 * Diese Methode erzeugt den auszudruckenden String für das Logbuch. 
	 * @param _buffer buffer , an welchen die zu erstellenden Strings angehängt werden sollen
	 * @param _images wird nicht verwendet
	 */
	public void buildPrintOutput(StringBuffer _buffer, List _images) {
		String output = new String();
		
		String standardOutput = new String();
		// The printed column count is the row width minus the skipped column 1: 9 when compressed,
		// 8 otherwise.
		int columnCount = 8;
		if (dataCompressed) columnCount = 9;
		// Each report text falls back to the English default when its resource key has no value.
		String txtResSCULog = testNullString(modelToETSCULog.getStringFromResourceKey("TxtResSCULogPDF"), "logbook");
		String txtResSCULogStorageOccupancy = testNullString(modelToETSCULog.getStringFromResourceKey("TxtResSCULogPDFStorageOccupancy"), "storage occupancy: ");
		String txtResSCULogDataSaveOptComp = testNullString(modelToETSCULog.getStringFromResourceKey("TxtResSCULogPDFDataSaveOptComp"), "data are stored compressed");
		String txtResSCULogDataSaveOptUnComp = testNullString(modelToETSCULog.getStringFromResourceKey("TxtResSCULogPDFDataSaveOptUnComp"), "data are stored uncompressed");
		String txtResSCULogCircularBuffer = testNullString(modelToETSCULog.getStringFromResourceKey("TxtResSCULogPDFCircularBuffer"), "circular buffer mode");
		String txtResSCULogWarnMode = testNullString(modelToETSCULog.getStringFromResourceKey("TxtResSCULogPDFWarnMode"), "warn mode");
		String txtResSCULogCurrentFilterPart1 = testNullString(modelToETSCULog.getStringFromResourceKey("TxtResSCULogPDFCurrentFilterPart1"), "current filter: ");
		String txtResSCULogCurrentFilterPart2 = testNullString(modelToETSCULog.getStringFromResourceKey("TxtResSCULogPDFCurrentFilterPart2"), "entries");
		standardOutput += getOneSpacerTableRow(columnCount, txtResSCULogStorageOccupancy + " " + getMemoryInUse() + "%");
		standardOutput += getOneSpacerTableRow(columnCount, (dataCompressed) ? txtResSCULogDataSaveOptComp : txtResSCULogDataSaveOptUnComp);
		standardOutput += getOneSpacerTableRow(columnCount, (memoryAtRingBuf) ? txtResSCULogCircularBuffer : txtResSCULogWarnMode);
		// currentFilter is used as an index into the filter names, so it must be within that
		// array.
		standardOutput += getOneSpacerTableRow(columnCount, txtResSCULogCurrentFilterPart1 + " " + scuLogVariableManager.getFilterNames()[currentFilter] +
				" (" + getCountOfEntries() + ")" + txtResSCULogCurrentFilterPart2);
		standardOutput += getOneSpacerTableRow(columnCount, " ");
		
		/* Spalte 1 wird nicht ausgegeben, die folgenden Spalten rücken nach */
		int columnIndexSubtrahend = 0;
		
	    // Column 1 is dropped and later columns shift left by one (columnIndexSubtrahend). This
	    // requires names.length == columnCount + 1, i.e. 10 names when compressed and 9 otherwise.
	    String[] tempNames = new String[columnCount];
	    for (int nameIndex = 0; nameIndex < names.length; nameIndex++) {
	    	if (nameIndex != 1) tempNames[nameIndex - columnIndexSubtrahend] = (String)names[nameIndex];
		    if (nameIndex == 1) columnIndexSubtrahend = 1;
	    }
	    standardOutput += getOneTableRow(null, tempNames, true);
	    
	    columnIndexSubtrahend = 0;
	    for (int rowIndex = 0; rowIndex < data.length; rowIndex++) {
	    	String[] tempStringArray = new String[columnCount];
	    	// The same shift applies to each data row; column 1 holds null in the test rows but is
	    	// never converted to a string. data must be loaded before printing.
	    	for (int columnIndex = 0; columnIndex < data[rowIndex].length; columnIndex++) {
	    		if (columnIndex != 1) 
	    			tempStringArray[columnIndex - columnIndexSubtrahend] = data[rowIndex][columnIndex].toString();
		    	if (columnIndex == 1) columnIndexSubtrahend = 1;
	    	}
	    	standardOutput += getOneTableRow(null, tempStringArray, false);
			columnIndexSubtrahend = 0;
	    }
		
		output += getTable(columnCount, txtResSCULog, standardOutput);
		_buffer.append(output);
	}
	
	/**
	 * Methode, die in einem String nach null sucht und wenn Null gefunden wurde
	 * einen String zurück gibt, der in der Stringvariable übergeben wurde.
	 * @param _strToTest Teststring
	 * @param _altString String, der gesetzt werden soll, wenn Null gefunden wurde
	 * @return String, der zum weiteren Verwenden in anderen Methoden benötigt wird.
	 */
	private	String testNullString(String _strToTest, String _altString) {
		if (_strToTest != null) return _strToTest; else return _altString;
	}
	
	public int getNumberOfMaxRowsToShow() {
		// Maximum rows per page, the same limit used by loadDataFromChannelEntity.
		return numberToLoadData;
	}
	
	/** 
	 * Methode, welche die Tabelle für den PDF-Report erstellt und dann zurück gibt
	 * @param _columnCount Anzahl der Spalten für die Tabelle
	 * @param _tableHeadline Titel für die Tabelle
	 * @param _tableContent Tabelleninhalt
	 * @return XSL-FO-Quellcode der Tabelle
	 */
	private String getTable(int _columnCount, String _tableHeadline, String _tableContent) {
		String output = new String();
		output += "<fo:table table-layout=\"fixed\" width=\"100%\">";
		// Integer division: 9 columns give 11% each (99% total), and 8 give 12% each (96% total).
		int percentageOfOneColumn = 100/_columnCount;
		for (int columnIndex = 0; columnIndex < _columnCount; columnIndex++) output += "	<fo:table-column column-width=\"" + percentageOfOneColumn + "%\" />";
		output += " <fo:table-body>";
		/* Tabellenüberschrift mit fettem Text */
		output += "  <fo:table-row>";
		// The headline spans all columns, so _columnCount must equal the number of cells per row.
		output += "   <fo:table-cell number-columns-spanned=\"" + _columnCount + "\">";
		output += "    <fo:block line-height=\"2.5\" font-weight=\"bold\">";
		output += "     <fo:inline text-decoration=\"underline\">" + escapeXML(_tableHeadline) + "</fo:inline>";
		output += "    </fo:block>";
		output += "   </fo:table-cell>";
		output += "  </fo:table-row>";
		/* Der eigentliche Zeileninhalt */
		output += _tableContent;
		output += " </fo:table-body>";
		output += "</fo:table>";
		return output;
	}
	
	/** 
	 * Methode, welche die Tabellenzeile für den PDF-Report erstellt und dann zurück gibt
	 * @param _name wird nicht verwendet
	 * @param _values Parameterspalte mit den Werten
	 * @param _underline Text unterstrichen oder normal
	 * @return XSL-FO-Quellcode der Tabellenzeile
	 */
	private String getOneTableRow(String _name, String[] _values, boolean _underline) {
		String output = new String();
		output += "<fo:table-row>";
		String beforeText = "";
		String afterText = "";
		// Used for the header row; every cell is wrapped in the same underline inline.
		if (_underline) {
			beforeText = "<fo:inline text-decoration=\"underline\">";
			afterText = "</fo:inline>";
		}
		for (int valueIndex = 0; valueIndex < _values.length; valueIndex++) {
			output += "	<fo:table-cell>";
			output += "	 <fo:block font-size=\"8pt\">" + beforeText + escapeXML(_values[valueIndex]) + afterText + "</fo:block>";
			output += "	</fo:table-cell>";
		}
		output += "</fo:table-row>";
		return output;
	}
	
	/** 
	 * Methode, welche für den PDF-Report eine über alle Spalten
	 * reichende Zeile mit dem übergebenen Text erzeugt
	 * @param _columnCount Anzahl der Spalten für die eine Tabelle vorhanden ist
	 * @param _text Text, der eingefügt wird
	 * @return XSL-FO-Quellcode der Tabellenzeile
	 */
	private String getOneSpacerTableRow(int _columnCount, String _text) {
		String output = new String();
		output += "  <fo:table-row>";
		output += "   <fo:table-cell number-columns-spanned=\"" + _columnCount + "\">";
		output += "    <fo:block>";
		output += "     <fo:inline>" + escapeXML(_text) + "</fo:inline>";
		output += "    </fo:block>";
		output += "   </fo:table-cell>";
		output += "  </fo:table-row>";		
		return output;
	}
	
	/**
	 * Escaped all xml data.
	 *
	 * @param str
	 * @return The escaped string.
	 */
	private	String escapeXML(String str) {
	    if (str == null)
	        return null;
	    String rep = null;
	    // Walks from the end so that a replacement never shifts characters still to be checked;
	    // "a<b" becomes "a&lt;b" in one pass. A null input is returned as null, and string
	    // concatenation then writes the text "null" into the cell.
	    for (int idx = str.length(); --idx >= 0; ) {
	        switch( str.charAt( idx ) ) {
	            case '&': rep = "&amp;"; break;
	            case '<': rep = "&lt;"; break;
	            case '>': rep = "&gt;"; break;
	            case '\'': rep = "&apos;"; break;
	            case '"': rep = "&quot;"; break;
	            default:
	                continue;
	        }
	        str = str.substring( 0, idx ) + rep + str.substring( idx+1 );
	    }
	    return str;
	}

	public void deviceIsInExclusivMode() {}

	public void deviceIsNotInExclusivMode() {}

	public void allCIDVariablesAreWriteable() {}

	public void oneCIDVariableIsBlocked() {}
	
	/**
	 * Fills data from a fixed 34-row table laid out like loadOneDataEntry; the count column
	 * appears only in the compressed variant.
	 */
	private void createTestData() {
		if (dataCompressed) {
			Object[][] os = new Object[][]{
					new Object[]{"1", null, "Anfang", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"2", null, "GM32(1)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "------", "------"},
					new Object[]{"3", null, "GM32(2)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"4", null, "GM32(3)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "------", "------"},
					new Object[]{"5", null, "GM32(4)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"6", null, "GM32(5)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"7", null, "GM32(6)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"8", null, "GM32(7)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "------", "------"},
					new Object[]{"9", null, "GM32(8)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "------", "------"},
					new Object[]{"10", null, "GM32(9)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"11", null, "GM32(10)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"12", null, "GM32(11)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"13", null, "GM32(12)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "------", "------"},
					new Object[]{"14", null, "GM32(13)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"15", null, "GM32(14)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"16", null, "GM32(15)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "------", "------"},
					new Object[]{"17", null, "GM32(16)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"18", null, "GM32(17)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"19", null, "GM32(18)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "------", "------"},
					new Object[]{"20", null, "GM32(19)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"21", null, "GM32(20)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "------", "------"},
					new Object[]{"22", null, "GM32(21)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"23", null, "GM32(22)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"24", null, "GM32(23)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"25", null, "GM32(24)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "------", "------"},
					new Object[]{"26", null, "GM32(25)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "------", "------"},
					new Object[]{"27", null, "GM32(26)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"28", null, "GM32(27)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"29", null, "GM32(28)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"30", null, "GM32(29)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "------", "------"},
					new Object[]{"31", null, "GM32(30)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"32", null, "GM32(31)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"33", null, "GM32(32)", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "------", "------"},
					new Object[]{"34", null, "Ende", "52", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"}
			};
			Object[][] helpData = os;
			int j = 0;
			// Copies the window from activStartIndex onward, at most realNumberToLoadData rows.
			for (int i = activStartIndex; i < newEntry; i++) {
				if (i < activStartIndex + realNumberToLoadData) {
					data[ j ] = helpData[ i ];
					j++;
				}
			}
		}
		else {
			Object[][] os = new Object[][]{
					new Object[]{"1", null, "Anfang", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"2", null, "GM32(1)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "------", "------"},
					new Object[]{"3", null, "GM32(2)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"4", null, "GM32(3)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "------", "------"},
					new Object[]{"5", null, "GM32(4)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"6", null, "GM32(5)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"7", null, "GM32(6)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"8", null, "GM32(7)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "------", "------"},
					new Object[]{"9", null, "GM32(8)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "------", "------"},
					new Object[]{"10", null, "GM32(9)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "------", "------"},
					new Object[]{"11", null, "GM32(10)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"12", null, "GM32(11)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"13", null, "GM32(12)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "------", "------"},
					new Object[]{"14", null, "GM32(13)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"15", null, "GM32(14)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"16", null, "GM32(15)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "------", "------"},
					new Object[]{"17", null, "GM32(16)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"18", null, "GM32(17)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"19", null, "GM32(18)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "------", "------"},
					new Object[]{"20", null, "GM32(19)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"21", null, "GM32(20)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "------", "------"},
					new Object[]{"22", null, "GM32(21)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"23", null, "GM32(22)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"24", null, "GM32(23)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"25", null, "GM32(24)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "------", "------"},
					new Object[]{"26", null, "GM32(25)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "------", "------"},
					new Object[]{"27", null, "GM32(26)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "------", "------"},
					new Object[]{"28", null, "GM32(27)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"29", null, "GM32(28)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"30", null, "GM32(29)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "------", "------"},
					new Object[]{"31", null, "GM32(30)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"32", null, "GM32(31)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"},
					new Object[]{"33", null, "GM32(32)", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "------", "------"},
					new Object[]{"34", null, "Ende", "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", "Fehler", "250205", "112532", "260205", "091137"}
			};
			Object[][] helpData = os;
			
			for (int i = activStartIndex; i < newEntry; 
			i++) {
				if (	i 
						< activStartIndex + realNumberToLoadData) {
					
					data[ 
					i 
					] = helpData[ 
					i
					];
				}
			}
		}
	}
}
