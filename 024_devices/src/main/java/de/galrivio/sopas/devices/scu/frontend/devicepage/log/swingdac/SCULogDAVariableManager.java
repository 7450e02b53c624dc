/*
 * Connects an SCU logbook view to device variables and methods, and supplies its texts, icons,
 * column headers and live values through the overridden getters. Setup runs through
 * createAllCIDObjects, which looks up five variables, three methods and two visualization
 * arguments by key, registers cyclic refresh on the variables and then takes a node snapshot of
 * each via updateCIDVariableNodes. Most value getters read those cached nodes, and
 * createAllTextRes checks the compression choice through them, so that snapshot has to exist
 * first. A logbook entry is fetched in three steps: setMeDataAtIDArgValue builds the argument,
 * execMeDataAtID invokes the method and stores its result, and the getMeDataAtIDResult getters
 * read children of that stored result. Outside ENV_TEST, texts come from resource keys; in the
 * test environment fixed strings are used instead.
 */
package de.galrivio.sopas.devices.scu.frontend.devicepage.log.swingdac;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.devices.scu.frontend.devicepage.log.common.IModelToETSCULog;
import de.galrivio.sopas.devices.scu.frontend.devicepage.log.common.Utility;

public class SCULogDAVariableManager extends BasicDAVariableManager {
	
	/**
	 * Same object as the one passed to the superclass, kept here with its specific type for
	 * resource, icon and argument lookups.
	 */
	private IModelToETSCULog                      modelToETSCULog                      = null;
	/**
	 * Set after the first createAllTextRes call; from then on only the column headers are rebuilt,
	 * while filter names, button names and messages keep their first values.
	 */
	private boolean                               resAreInit                           = false;
	
	/**
	 * These defaults hold until createAllCIDObjects reads the arguments; the user level parses to 0.
	 */
	private String                                visCountOfFilterValue                = "0";
	private String                                visUserLevelToDeleteValue            = "0";
	/**
	 * Display text for each filter, indexed like filterTextResNames; this array is what
	 * getFilterNames hands out.
	 */
	private String[]                              filterNames;
	/**
	 * Keys matched against the filter choice label in getDPFilterNameValue, so the index of a
	 * match is the filter id; outside ENV_TEST they are resource keys, in ENV_TEST plain text.
	 */
	private String[]                              filterTextResNames;
	/**
	 * Table headers: ten entries when data are compressed, which adds a count column, and nine
	 * otherwise.
	 */
	private Object[]                              columnNames;
	
	/**
	 * Button and message texts are filled once by createAllTextRes and handed out unchanged by the
	 * matching getters.
	 */
	private String                                nameResetButton;
	private String                                nameExportButton;
	private String                                nameUpdateButton;
	private String                                nameNextDataButton;
	private String                                nameLastDataButton;
	private String                                nameEntryInfo;
	private String                                messageDirectoryIsProtected;
	private String                                fileDialogTitle;
	/**
	 * Icons are loaded only in ENV_ET; in any other environment these stay null.
	 */
	private Object                                redLEDIcon;
	private Object                                greenLEDIcon;
	private Object                                dataCompIcon;
	private Object                                dataUnCompIcon;
	private Object                                ringBufIcon;
	private Object                                warningIcon;
	private Object                                memoryIcon;
	
	/**
	 * Each device variable below comes with the node last read by updateCIDVariableNodes and the
	 * cyclic refresh instruction registered on it, which disableAllVariables removes again.
	 */
	private IDAVariable                           memoryInUse;
	private IDANode                               memoryInUseMainNode;
	private DARefreshInstruction                  memoryInUseRefresh;
	
	private IDAVariable                           dataAreCompressed;
	private IDANode                               dataAreCompressedMainNode;
	private DARefreshInstruction                  dataAreCompressedRefresh;
	
	private IDAVariable                           memory;
	private IDANode                               memoryMainNode;
	private DARefreshInstruction                  memoryRefresh;
	
	private IDAVariable                           newEntry;
	private IDANode                               newEntryMainNode;
	private DARefreshInstruction                  newEntryRefresh;
	
	private IDAVariable                           filterName;
	private IDANode                               filterNameMainNode;
	private DARefreshInstruction                  filterNameRefresh;
	
	private IDAMethod                             dataAtIDMethod;
	/**
	 * Argument node built by setMeDataAtIDArgValue and sent by the next execMeDataAtID.
	 */
	private IDANode                               dataAtIDMethodArgs;
	private String                                dataAtIDMethodeArgsName;
	/**
	 * Result child stored by the last execMeDataAtID that ran online; the result getters read its
	 * children, and it keeps its old value while offline or after a failed call.
	 */
	private IDANode                               dataAtIDMethodResult;
	private String                                dataAtIDMethodeResultName;
	
	private IDAMethod                             refreshMethod;
	/**
	 * Whole result node of the last execMeRefresh; null until that method has run online, which
	 * getMeRefreshResultValue maps to 0.
	 */
	private IDANode                               refreshMethodResult;
	private String                                refreshMethodResultName;
	
	private IDAMethod                             eraseMethod;
	
	public SCULogDAVariableManager(IModelToETSCULog _modelToETSCULog) {
		super(_modelToETSCULog);
		modelToETSCULog = _modelToETSCULog;
	}
	
	@Override
	public boolean createAllTextRes() {
		// Fixed at ten to match the ten filter entries set below.
		int countOfFilters = 10;
		if (this.modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST) {
			// Reads dataAreCompressedMainNode, so updateCIDVariableNodes must have run before this
			// method.
			if (getDPDataAreCompressedValue()) {
				// The second header is a blank of three spaces; the compressed layout adds a count
				// column and uses appeared/disappeared labels in place of start/stop.
				Object[] helpNames = {modelToETSCULog.getStringFromResourceKey("TxtTableColumnID"),
						                                "   ",
						                                modelToETSCULog.getStringFromResourceKey("TxtTableColumnDeviceName"),
						                                modelToETSCULog.getStringFromResourceKey("TxtTableColumnCount"),
						                                modelToETSCULog.getStringFromResourceKey("TxtTableColumnText"),
						                                modelToETSCULog.getStringFromResourceKey("TxtTableColumnClass"),
						                                modelToETSCULog.getStringFromResourceKey("TxtTableColumnDateAppeared"),
						                                modelToETSCULog.getStringFromResourceKey("TxtTableColumnTimeAppeared"),
						                                modelToETSCULog.getStringFromResourceKey("TxtTableColumnDateDisappear"),
						                                modelToETSCULog.getStringFromResourceKey("TxtTableColumnTimeDisappear")
				};
				columnNames = helpNames;
			} else {
				Object[] helpNames = {modelToETSCULog.getStringFromResourceKey("TxtTableColumnID"),
						                                "   ",
						                                modelToETSCULog.getStringFromResourceKey("TxtTableColumnDeviceName"),
						                                modelToETSCULog.getStringFromResourceKey("TxtTableColumnText"),
						                                modelToETSCULog.getStringFromResourceKey("TxtTableColumnClass"),
						                                modelToETSCULog.getStringFromResourceKey("TxtTableColumnDateStart"),
						                                modelToETSCULog.getStringFromResourceKey("TxtTableColumnTimeStart"),
						                                modelToETSCULog.getStringFromResourceKey("TxtTableColumnDateStop"),
						                                modelToETSCULog.getStringFromResourceKey("TxtTableColumnTimeStop")
				};
				columnNames = helpNames;
			}
			
			if (!this.resAreInit) {
				// The arrays hold the ten fixed filter resources filled below, whatever
				// VisCountOfFilter says.
				filterNames = new String[countOfFilters];
				filterTextResNames = new String[countOfFilters];
				filterTextResNames[0] = "TxtRsChoiceLogBook_Filter_Failure_on";
				filterTextResNames[1] = "TxtRsChoiceLogBook_Filter_Failure_off";
				filterTextResNames[2] = "TxtRsChoiceLogBook_Filter_Maintenance_on";
				filterTextResNames[3] = "TxtRsChoiceLogBook_Filter_Maintenance_off";
				filterTextResNames[4] = "TxtRsChoiceLogBook_Filter_Uncertain_on";
				filterTextResNames[5] = "TxtRsChoiceLogBook_Filter_Uncertain_off";
				filterTextResNames[6] = "TxtRsChoiceLogBook_Filter_Extended_on";
				filterTextResNames[7] = "TxtRsChoiceLogBook_Filter_Extended_off";
				filterTextResNames[8] = "TxtRsChoiceLogBook_Filter_All_on";
				filterTextResNames[9] = "TxtRsChoiceLogBook_Filter_All_off";
				// In ENV_ET each display name is looked up under a prefixed key, e.g. index 0 uses
				// TX_CID_CHOICE_CIDLogBook_eFilterName_TxtRsChoiceLogBook_Filter_Failure_on; other
				// environments use the bare key.
				if (modelToETSCULog.getEnv() == IModelToETSCULog.ENV_ET){
					for (int i = 0; i < filterTextResNames.length; i++) {
						filterNames[i] = this.modelToETSCULog.getStringFromResourceKey(
							"TX_CID_CHOICE_CIDLogBook_eFilterName_" + filterTextResNames[i]);
					}
				}else{
					for (int i = 0; i < filterTextResNames.length; i++) {
						filterNames[i] = this.modelToETSCULog.getStringFromResourceKey(filterTextResNames[i]);
					}
				}
				
				nameResetButton = this.modelToETSCULog.getStringFromResourceKey("TxtNameResetButton");
				nameExportButton = this.modelToETSCULog.getStringFromResourceKey("TxtNameExportButton");
				nameUpdateButton = this.modelToETSCULog.getStringFromResourceKey("TxtNameUpdateButton");
				nameLastDataButton = this.modelToETSCULog.getStringFromResourceKey("TxtLastDataButton");
				nameNextDataButton = this.modelToETSCULog.getStringFromResourceKey("TxtNextDataButton");
				nameEntryInfo = this.modelToETSCULog.getStringFromResourceKey("TxtEntryInfo");
				messageDirectoryIsProtected =
						this.modelToETSCULog.getStringFromResourceKey("TxtMessageDirectoryIsProtected");
				// Only this message and the file dialog title get a fallback when their resource
				// is missing; the other names may stay null.
				if (messageDirectoryIsProtected == null) {
					messageDirectoryIsProtected = "The selected directory is protected";
				}
				fileDialogTitle = this.modelToETSCULog.getStringFromResourceKey("TxtFileDialogTitle");
				if (fileDialogTitle == null) {
					fileDialogTitle = "Export all data from Logbook";
				}
			}
		} else {
			// Fixed headers for ENV_TEST; the compressed layout again has one column more than the
			// other.
			if (getDPDataAreCompressedValue()) {
				Object[] helpNames = {"Nr",
						                                "   ",
						                                "Gerätename",
						                                "Anzahl",
						                                "Text",
						                                "Klassifizierung",
						                                "Datum(E)",
						                                "Erschienen",
						                                "Datum(G)",
						                                "Gehen"
				};
				columnNames = helpNames;
			} else {
				Object[] helpNames = {"Nr", "   ", "Gerätename", "Text", "Klassifizierung", "Datum(S)", "UhrzeitStart", "Datum(E)", "UhrzeitEnde"};
				columnNames = helpNames;
			}
			
			if (!this.resAreInit) {
				// In ENV_TEST the match keys and the display names are the same texts, so the
				// choice label is compared with the plain filter text.
				this.filterTextResNames = new String[countOfFilters];
				this.filterTextResNames[0] = "Failure on";
				this.filterTextResNames[1] = "Failure off";
				this.filterTextResNames[2] = "Maintenance on";
				this.filterTextResNames[3] = "Maintenance off";
				this.filterTextResNames[4] = "Uncertain on";
				this.filterTextResNames[5] = "Uncertain off";
				this.filterTextResNames[6] = "Extended on";
				this.filterTextResNames[7] = "Extended off";
				this.filterTextResNames[8] = "All on";
				this.filterTextResNames[9] = "All off";
				
				this.filterNames = new String[countOfFilters];
				this.filterNames[0] = "Failure on";
				this.filterNames[1] = "Failure off";
				this.filterNames[2] = "Maintenance on";
				this.filterNames[3] = "Maintenance off";
				this.filterNames[4] = "Uncertain on";
				this.filterNames[5] = "Uncertain off";
				this.filterNames[6] = "Extended on";
				this.filterNames[7] = "Extended off";
				this.filterNames[8] = "All on";
				this.filterNames[9] = "All off";
				
				this.nameResetButton = "Reset";
				this.nameExportButton = "Export";
				this.nameUpdateButton = "Update";
				this.nameLastDataButton = "Last Data";
				this.nameNextDataButton = "Next Data";
				this.nameEntryInfo = "Entries";
				this.messageDirectoryIsProtected = "The selected directory is protected";
				this.fileDialogTitle = "Export all data from Logbook";
			}
		}
		// Set in every environment, so any later call skips both resource blocks.
		resAreInit = true;
		return true;
	}
	
	@Override
	public boolean createAllIcons() {
		// Only ENV_ET loads icons; elsewhere all icon getters return null, and the method returns
		// true either way.
		if (this.modelToETSCULog.getEnv() == IModelToETSCULog.ENV_ET){
			this.redLEDIcon = modelToETSCULog.getIcon("ImgLEDred");
			this.greenLEDIcon = modelToETSCULog.getIcon("ImgLEDgreen");
			this.dataCompIcon = modelToETSCULog.getIcon("ImgComp");
			this.dataUnCompIcon = modelToETSCULog.getIcon("ImgUnComp");
			this.ringBufIcon = modelToETSCULog.getIcon("ImgRing");
			this.warningIcon = modelToETSCULog.getIcon("ImgWarn");
			this.memoryIcon = modelToETSCULog.getIcon("ImgMemory");
		}
		return true;
	}
	
	@Override
	public boolean createAllCIDObjects() {
		// memoryInUse is looked up first; if it is missing, nothing else is created and the method
		// fails in the final else branch.
		memoryInUse = (IDAVariable) controlInterface.getDAVariable(this.getCIDVariableName("ParaMemoryInUse"));
		if (memoryInUse != null) {
			// Every variable gets its own cyclic refresh instruction with the same period of
			// 10000, registered right after lookup; a type error stops setup and returns false.
			memoryInUseRefresh =
					DARefreshInstruction.getCyclicInstance(10000);
			try {
				memoryInUse.addRefreshInstruction(memoryInUseRefresh);
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
				return false;
			}
			
			newEntry = (IDAVariable) controlInterface.getDAVariable(this.getCIDVariableName("ParaLogBookNewEntry"));
			if (newEntry != null) {
				newEntryRefresh =
						DARefreshInstruction.getCyclicInstance(10000);
				try {
					newEntry.addRefreshInstruction(newEntryRefresh);
				} catch (DAInvalidTypeException e) {
					e.printStackTrace();
					return false;
				}
			} else {
				Utility.printErrorMessage(this,
						"createAllCIDObjects",
						"Erstellen von Variablenobjekt newEntry fehlgeschlagen");
				return false;
			}
			dataAreCompressed =
					(IDAVariable) controlInterface.getDAVariable(this.getCIDVariableName("ParaComp"));
			if (dataAreCompressed != null) {
				dataAreCompressedRefresh =
						DARefreshInstruction.getCyclicInstance(10000);
				try {
					dataAreCompressed.addRefreshInstruction(dataAreCompressedRefresh);
				} catch (DAInvalidTypeException e) {
					e.printStackTrace();
					return false;
				}
			} else {
				Utility.printErrorMessage(this,
						"createAllCIDObjects",
						"Erstellen von Variablenobjekt dataAreCompressed fehlgeschlagen");
				return false;
			}
			
			memory = (IDAVariable) controlInterface.getDAVariable(this.getCIDVariableName("ParaMemory"));
			if (memory != null) {
				memoryRefresh = DARefreshInstruction.getCyclicInstance(10000);
				try {
					memory.addRefreshInstruction(memoryRefresh);
				} catch (DAInvalidTypeException e) {
					e.printStackTrace();
					return false;
				}
			} else {
				Utility.printErrorMessage(this,
						"createAllCIDObjects",
						"Erstellen von Variablenobjekt memory fehlgeschlagen");
				return false;
			}
			
			filterName = (IDAVariable) controlInterface.getDAVariable(this.getCIDVariableName("ParaFilterName"));
			if (filterName != null) {
				filterNameRefresh =
						DARefreshInstruction.getCyclicInstance(10000);
				try {
					filterName.addRefreshInstruction(filterNameRefresh);
				} catch (DAInvalidTypeException e) {
					e.printStackTrace();
					return false;
				}
			} else {
				Utility.printErrorMessage(this,
						"createAllCIDObjects",
						"Erstellen von Variablenobjekt filterName fehlgeschlagen");
				return false;
			}
			
			// Methods are resolved with the Meth/Methode prefixes, while their argument and result
			// names are keys resolved with the Para/Parameter fallback.
			dataAtIDMethod = (IDAMethod) controlInterface.getDAMethod(this.getCIDMethodeName("MethGetLogBookDataAtID"));
			if (dataAtIDMethod == null) {
				Utility.printErrorMessage(this,
						"createAllCIDObjects",
						"Erstellen von Methodenobjekt dataAtIDMethod fehlgeschlagen");
				return false;
			} else {
				// Example: if ParaParaMethGetLogBookDataAtID_Location is absent, only the leading
				// Para is swapped, giving ParameterParaMethGetLogBookDataAtID_Location.
				dataAtIDMethodeArgsName =
						this.getCIDName("ParaParaMethGetLogBookDataAtID_Location", "Para", "Parameter");
				if (dataAtIDMethodeArgsName == null) {
					Utility.printErrorMessage(this,
							"createAllCIDObjects",
							"Erstellen von String dataAtIDMethodeArgsName fehlgeschlagen");
					return false;
				}
				
				// Method result
				dataAtIDMethodeResultName =
						this.getCIDName("ParaResMethGetLogBookDataAtID_Location", "Para", "Parameter");
				if (dataAtIDMethodeResultName == null) {
					Utility.printErrorMessage(this,
							"createAllCIDObjects",
							"Erstellen von String dataAtIDMethodeResultName fehlgeschlagen");
					return false;
				}
			}
			
			refreshMethod = (IDAMethod) controlInterface.getDAMethod(this.getCIDMethodeName("MethRefresh"));
			if (refreshMethod == null) {
				Utility.printErrorMessage(this,
						"createAllCIDObjects",
						"Erstellen von Methodenobjekt refreshMethod fehlgeschlagen");
				return false;
			} else {
				// Method result
				refreshMethodResultName = this.getCIDName("ParaResMethRefresh_Location", "Para", "Parameter");
				if (refreshMethodResultName == null) {
					Utility.printErrorMessage(this,
							"createAllCIDObjects",
							"Erstellen von String refreshMethodResultName fehlgeschlagen");
					return false;
				}
			}
			
			// The erase method needs no argument or result names, as it is invoked with freshly
			// created args.
			eraseMethod = (IDAMethod) controlInterface.getDAMethod(this.getCIDMethodeName("MethErase"));
			if (eraseMethod == null) {
				Utility.printErrorMessage(this,
						"createAllCIDObjects",
						"Erstellen von Methodenobjekt eraseMethod fehlgeschlagen");
				return false;
			}
			
			// The value is stored as text and never parsed. A null here fails setup.
			visCountOfFilterValue = modelToETSCULog.getValuesFromArguments("VisCountOfFilter");
			if (visCountOfFilterValue == null) {
				Utility.printErrorMessage(this,
						"createAllCIDObjectss",
						"Visualization-Objekt VisCountOfFilter nicht vorhanden");
				return false;
			}
			
			// Kept as text here and parsed only when getVisUserLevelToDeleteValue is called.
			visUserLevelToDeleteValue = modelToETSCULog.getValuesFromArguments("VisUserLevelToDelete");
			if (visUserLevelToDeleteValue == null) {
				Utility.printErrorMessage(this,
						"createAllCIDObjects",
						"Visualization-Objekt visUserLevelToDeleteValue nicht vorhanden");
				return false;
			}
		} else {
			Utility.printErrorMessage(this,
					"createAllCIDObjects",
					"Erstellen von Variablenobjekt memoryInUse fehlgeschlagen");
			return false;
		}
		// Takes the first node snapshots, which the getDP getters and createAllTextRes
		// dereference; a read failure fails setup.
		if (!this.updateCIDVariableNodes()) {
			return false;
		}
		return true;
	}
	
	private String getCIDVariableName(String _vidKey) {
		return (this.getCIDName(_vidKey, "Para", "Parameter"));
	}
	
	private String getCIDMethodeName(String _vidKey) {
		return (this.getCIDName(_vidKey, "Meth", "Methode"));
	}
	
	// Falls der Schlüssel nicht gefunden wird, wird der alte Präfix statt des neuen versucht
	private String getCIDName(String _vidKey, String _newKeyStart, String _oldKeyStart) {
		// Example: MethRefresh is tried as given, then as MethodeRefresh; a key that does not
		// start with the new prefix, such as TxtFoo, gets no second try and yields null.
		String cidName = modelToETSCULog.getValuesFromArguments(_vidKey);
		if (cidName != null) {
			return cidName;
		} else if (_vidKey.startsWith(_newKeyStart)) {
			_vidKey = _oldKeyStart + _vidKey.substring(_newKeyStart.length());
			return modelToETSCULog.getValuesFromArguments(_vidKey);
		}
		return null;
	}
	
	@Override
	public void execMeDataAtID() {
		// Offline, nothing is invoked and the previous result stays in place; online, the returned
		// node is narrowed to the child named dataAtIDMethodeResultName before it is stored.
		try {
			if (isDeviceOnline()) {
				dataAtIDMethodResult =
						dataAtIDMethod.invoke(dataAtIDMethodArgs).getChild(dataAtIDMethodeResultName);
			}
		} catch (DAException ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void setMeDataAtIDArgValue(int _index) {
		// A new argument node is created on each call, so only the latest index is sent, e.g.
		// index 5 sets the argument child to the number 5; a failing set is printed and leaves
		// that child unset.
		dataAtIDMethodArgs = dataAtIDMethod.createArgs();
		try {
			dataAtIDMethodArgs.getChild(dataAtIDMethodeArgsName).setNumber(new Integer(_index));
		} catch (DAInvalidTypeException e) {
			e.printStackTrace();
		} catch (DAInvalidValueException e) {
			e.printStackTrace();
		} catch (DAInvalidPathException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public Object getMeDataAtIDResultClassValue() {
		// Each result getter reads one fixed child as a string: 0 device name, 1 text, 2 class, 3
		// date A, 4 time A, 5 date B, 6 time B and 7 count; each returns an empty string while
		// offline and null when the child cannot be read.
		if (isDeviceOnline()) {
			try {
				return dataAtIDMethodResult.getChild("2").getString();
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			}
		} else {
			return "";
		}
		// Reached only after reading the child threw one of the caught exceptions.
		return null;
	}
	
	@Override
	public Object getMeDataAtIDResultCountValue() {
		if (isDeviceOnline()) {
			try {
				return dataAtIDMethodResult.getChild("7").getString();
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			}
		} else {
			return "";
		}
		return null;
	}
	
	@Override
	public Object getMeDataAtIDResultDateAValue() {
		if (isDeviceOnline()) {
			try {
				return dataAtIDMethodResult.getChild("3").getString();
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			}
		} else {
			return "";
		}
		return null;
	}
	
	@Override
	public Object getMeDataAtIDResultDateBValue() {
		if (isDeviceOnline()) {
			try {
				return dataAtIDMethodResult.getChild("5").getString();
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			}
		} else {
			return "";
		}
		return null;
	}
	
	@Override
	public Object getMeDataAtIDResultDeviceNameValue() {
		if (isDeviceOnline()) {
			try {
				return dataAtIDMethodResult.getChild("0").getString();
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			}
		} else {
			return "";
		}
		return null;
	}
	
	@Override
	public Object getMeDataAtIDResultTextValue() {
		if (isDeviceOnline()) {
			try {
				return dataAtIDMethodResult.getChild("1").getString();
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			}
		} else {
			return "";
		}
		return null;
	}
	
	@Override
	public Object getMeDataAtIDResultTimeAValue() {
		if (isDeviceOnline()) {
			try {
				return dataAtIDMethodResult.getChild("4").getString();
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			}
		} else {
			return "";
		}
		return null;
	}
	
	@Override
	public Object getMeDataAtIDResultTimeBValue() {
		if (isDeviceOnline()) {
			try {
				return dataAtIDMethodResult.getChild("6").getString();
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
			}
		} else {
			return "";
		}
		return null;
	}
	
	@Override
	public void execMeErase() {
		try {
			if (isDeviceOnline()) {
				// The returned node is not kept; the device is asked to erase only while online.
				eraseMethod.invoke(eraseMethod.createArgs());
			}
		} catch (DAException ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void execMeRefresh() {
		try {
			if (isDeviceOnline()) {
				// Stores the whole node; getMeRefreshResultValue later picks its child by
				// refreshMethodResultName.
				refreshMethodResult = refreshMethod.invoke(refreshMethod.createArgs());
			}
		} catch (DAException ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public Object[] getColumnNames() {
		return columnNames;
	}
	
	@Override
	public boolean getDPDataAreCompressedValue() {
		try {
			// True only when the cached choice label equals TxtRsChoiceLogBookComp exactly, case
			// included; any other label or a type error gives false.
			if (!dataAreCompressedMainNode.getChoice().getLabel().equals("TxtRsChoiceLogBookComp")) {
				return false;
			}
			return true;
		} catch (DAInvalidTypeException ex) {
			ex.printStackTrace();
		} 
		return false;
	}
	
	@Override
	public int getDPFilterNameValue() {
		try {
			int i;
			// Example: in ENV_ET a label of TxtRsChoiceLogBook_Filter_Maintenance_on matches index
			// 2, with case ignored. With no match the loop runs out and returns 10, the array
			// length; a type error returns 0, the same value as the first filter.
			String actualFilter = filterNameMainNode.getChoice().getLabel();
			for (i = 0; i < filterTextResNames.length; i++) {
				if (filterTextResNames[i].equalsIgnoreCase(actualFilter)) {
					break;
				}
			}
			return i;
		} catch (DAInvalidTypeException ex) {
			ex.printStackTrace();
		}
		return 0;
	}
	
	@Override
	public int getDPMemoryInUseValue() {
		try {
			// Value of the cached node, not a fresh device read; a type error gives 0.
			return memoryInUseMainNode.getNumber().intValue();
		} catch (DAInvalidTypeException ex) {
			ex.printStackTrace();
		}
		return 0;
	}
	
	@Override
	public boolean getDPMemoryValue() {
		try {
			// True only for the label TxtRsChoiceLogBookRingBuf, compared case-sensitively.
			if (!memoryMainNode.getChoice().getLabel().equals("TxtRsChoiceLogBookRingBuf")) {
				return false;
			}
			return true;
		} catch (DAInvalidTypeException ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	@Override
	public boolean getDPNewEntryValue() {
		try {
			// Read from the cached node, so it reflects the last updateCIDVariableNodes call.
			return newEntryMainNode.getBoolean();
		} catch (DAInvalidTypeException ex) {
			ex.printStackTrace();
		} 
		return false;
	}
	
	@Override
	public Object getDataAreCompressedVariableObject() {
		return dataAreCompressed;
	}
	
	@Override
	public Object getDataCompIcon() {
		return dataCompIcon;
	}
	
	@Override
	public Object getDataUnCompIcon() {
		return dataUnCompIcon;
	}
	
	@Override
	public String getFileDialogTitle() {
		return fileDialogTitle;
	}
	
	@Override
	public Object getFilterNameVariableObject() {
		return filterName;
	}
	
	@Override
	public String[] getFilterNames() {
		return filterNames;
	}
	
	@Override
	public Object getGreenLEDIcon() {
		return greenLEDIcon;
	}
	
	@Override
	public Object getMemoryIcon() {
		return memoryIcon;
	}
	
	@Override
	public Object getMemoryInUseVariableObject() {
		return memoryInUse;
	}
	
	@Override
	public Object getMemoryVariableObject() {
		return memory;
	}
	
	@Override
	public String getMessageDirectoryIsProtected() {
		return messageDirectoryIsProtected;
	}
	
	@Override
	public String getNameEntryInfo() {
		return nameEntryInfo;
	}
	
	@Override
	public String getNameExportButton() {
		return nameExportButton;
	}
	
	@Override
	public String getNameLastDataButton() {
		return nameLastDataButton;
	}
	
	@Override
	public String getNameNextDataButton() {
		return nameNextDataButton;
	}
	
	@Override
	public String getNameResetButton() {
		return nameResetButton;
	}
	
	@Override
	public String getNameUpdateButton() {
		return nameUpdateButton;
	}
	
	@Override
	public Object getNewEntryVariableObject() {
		return newEntry;
	}
	
	@Override
	public Object getRedLEDIcon() {
		return redLEDIcon;
	}
	
	@Override
	public Object getRingBufIcon() {
		return ringBufIcon;
	}
	
	@Override
	public int getUserLevel() {
		return getCurrentUserLevel();
	}
	
	@Override
	public int getVisUserLevelToDeleteValue() {
		try {
			// Example: "3" gives 3; a non-numeric text, or a null, which Integer.parseInt also
			// rejects with NumberFormatException, prints a message and yields 0.
			return Integer.parseInt(this.visUserLevelToDeleteValue);
		} catch (NumberFormatException e) {
			Utility.printErrorMessage(this,
					"getVisUserLevelToDeleteValue",
					"Eine NumberFormatException ist aufgetreten");
		}
		return 0;
	}
	
	@Override
	public Object getWarningIcon() {
		return warningIcon;
	}
	
	@Override
	public int getMeRefreshResultValue() {
		// 0 covers offline, no refresh run yet and read errors alike, so callers cannot tell these
		// cases from a real 0.
		if (isDeviceOnline()) {
			try {
				if (refreshMethodResult == null) {
					return 0;
				}
				return (refreshMethodResult.getChild(refreshMethodResultName).getNumber().intValue());
			} catch (DAInvalidTypeException e) {
				e.printStackTrace();
				return 0;
			} catch (DAInvalidPathException e) {
				e.printStackTrace();
				return 0;
			}
		}
		return 0;
	}
	
	@Override
	public void setDPNewEntryValueToFalse() {
		try {
			// The cached node is changed first and then written back, so the device value changes
			// only if the write succeeds, while the local node shows false either way.
			newEntryMainNode.setBoolean(false);
			newEntry.write(newEntryMainNode);
		} catch (DAInvalidTypeException e) {
			e.printStackTrace();
		} catch (DAException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setDPFilterNameValue(int _filterid) {
		try {
			// _filterid must be a valid index into the enum's choices; an
			// ArrayIndexOutOfBoundsException is not among the caught exceptions. The choice is set
			// on the cached node before that node is written.
			filterNameMainNode.setChoice(filterNameMainNode.getChoiceAttributes().getEnum().getChoices()[_filterid]);
			filterName.write(filterNameMainNode);
		} catch (DAInvalidTypeException e) {
			e.printStackTrace();
		} catch (DAInvalidValueException e) {
			e.printStackTrace();
		} catch (DAException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean updateCIDVariableNodes() {
		try {
			// Reads in a fixed order and stops at the first failure, leaving earlier nodes already
			// replaced and later ones holding their previous snapshot.
			memoryInUseMainNode = memoryInUse.read();
			dataAreCompressedMainNode = dataAreCompressed.read();
			memoryMainNode = memory.read();
			newEntryMainNode = newEntry.read();
			filterNameMainNode = filterName.read();
		} catch (DAException ex) {
			ex.printStackTrace();
			return false;
		} 
		return true;
	}
	
	@Override
	public Object getUserLevelVariableObject() {
		return getUserLevelObject();
	}
	
	@Override
	public void writeCIDVariable(){
		//do nothing
	}
	
	@Override
	public void disableAllVariables() {
		try {
			// A type error on one removal skips all the removals after it.
			memoryInUse.removeRefreshInstruction(memoryInUseRefresh);
			dataAreCompressed.removeRefreshInstruction(dataAreCompressedRefresh);
			memory.removeRefreshInstruction(memoryRefresh);
			newEntry.removeRefreshInstruction(newEntryRefresh);
			filterName.removeRefreshInstruction(filterNameRefresh);
		} catch (DAInvalidTypeException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setEntitisEnabled(boolean _value) {
		//	do nix
	}

}
