/*
 * Links a device logbook view to device parameters and methods through channel entities, and
 * supplies the view with filter, button and column texts and with icons. After construction,
 * createAllCIDObjects resolves each channel name from the component arguments and creates every
 * channel entity, returning false at the first part it cannot obtain. createAllTextRes and
 * createAllIcons fill the text and image fields. Outside the test environment createAllTextRes
 * must run after createAllCIDObjects, because it reads the compression flag through
 * iceDPDataAreCompressed. The read, write and execute methods then go through those entities, and
 * in the test environment they skip the device and return fixed values instead.
 */
package de.galrivio.sopas.devices.scu.frontend.devicepage.log.common;

import de.galrivio.sopas.framework.common.services.ServiceHelper;
import de.galrivio.sopas.framework.frontend.channel.ChannelException;
import de.galrivio.sopas.framework.frontend.channel.IChannelEntity;
import de.galrivio.sopas.framework.frontend.channel.IChannelFactory;

/**
 * getIChannelEntity, clearChannelCache, isDeviceOnline, getCurrentUserLevel, getUserLevelObject
 * and the iChannelFactory field are not declared here, so they are inherited through
 * BasicChannelManager; everything this class stores is filled by the three create methods and read
 * back through the getters.
 */
public class SCULogChannelManager extends BasicChannelManager 
{
  
  //----- Model dieser Komponente 
  private IModelToETSCULog  modelToETSCULog   = null;
  
  //----- Merker/Flags 
  private boolean   resAreInit  = false;  // resAreInit = true => Resourcen wurden initialisiert
  
  // IChannelEntity objects. Diese Objekte kapseln die CID-Objekte
  private IChannelEntity  iceDPMemoryInUse              = null; // IChannelEntity, daran ist die CID-Variable ParaMemoryInUse addiert
  private IChannelEntity  iceDPDataAreCompressed        = null; // IChannelEntity, daran ist die CID-Variable ParaComp addiert
  private IChannelEntity  iceDPMemory                   = null; // IChannelEntity, daran ist die CID-Variable ParaMemory addiert
  private IChannelEntity  iceDPNewEntry                 = null; // IChannelEntity, daran ist die CID-Variable ParaLogBookNewEntry addiert
  private IChannelEntity  iceMeDataAtIDExec             = null; // IChannelEntity, daran ist die CID-Methode MethGetLogBookDataAtID addiert
  private IChannelEntity  iceMeDataAtIDArg              = null; // IChannelEntity, daran ist ParaParaMethGetLogBookDataAtID_Location addiert, stellt das Argument fuer die CID-Methode dar
  /**
   * Each result entity addresses one element of the same method result by index; the count sits at
   * element [7], outside the order [0] to [6] of the other fields.
   */
  private IChannelEntity  iceMeDataAtIDResultDeviceName = null; // Element [0] des Ergebnisses der CID-Methode (Geraetename)
  private IChannelEntity  iceMeDataAtIDResultCount      = null; // Element [7] des Ergebnisses der CID-Methode (Anzahl)
  private IChannelEntity  iceMeDataAtIDResultText       = null; // Element [1] des Ergebnisses der CID-Methode (Text)
  private IChannelEntity  iceMeDataAtIDResultClass      = null; // Element [2] des Ergebnisses der CID-Methode (Klassifizierung)
  private IChannelEntity  iceMeDataAtIDResultDateA      = null; // Element [3] des Ergebnisses der CID-Methode (Datum A)
  private IChannelEntity  iceMeDataAtIDResultTimeA      = null; // Element [4] des Ergebnisses der CID-Methode (Uhrzeit A)
  private IChannelEntity  iceMeDataAtIDResultDateB      = null; // Element [5] des Ergebnisses der CID-Methode (Datum B)
  private IChannelEntity  iceMeDataAtIDResultTimeB      = null; // Element [6] des Ergebnisses der CID-Methode (Uhrzeit B)
  private IChannelEntity  iceDPFilterName               = null; // IChannelEntity, daran ist die CID-Variable ParaFilterName addiert
  private IChannelEntity  iceMeRefreshExec              = null; // IChannelEntity, daran ist die CID-Methode MethRefresh addiert 
  private IChannelEntity  iceMeRefreshResult            = null; // IChannelEntity, daran ist ParaResMethRefresh_Location addiert, stellt das Ergebnis der CID-Methode dar
  private IChannelEntity  iceMeEraseExec                = null; // IChannelEntity, daran ist die CID-Methode MethErase addiert
  
  /**
   * Both values hold "0" until createAllCIDObjects replaces them with the raw argument text. The
   * user level is parsed only when read; the filter count is only checked for presence.
   */
  private String visCountOfFilterValue = "0";
  private String visUserLevelToDeleteValue = "0";
  
  // Gespeicherte Werte aus der resources.property-Datei
  private String[] filterNames          = null;
  /**
   * Parallel to filterNames: index i here holds the value written to and compared with the filter
   * channel, and index i of filterNames holds the text shown for it; both have ten entries once
   * createAllTextRes has run, and both stay null before that.
   */
  private String[] filterTextResNames   = null;
  /**
   * Header row of the log table, rebuilt on every createAllTextRes call; it has ten entries,
   * including the count column at index 3, when data are compressed, and nine otherwise.
   */
  private Object[]  columnNames          = null;
  private String   nameResetButton      = null;
  private String   nameExportButton     = null;
  private String   nameUpdateButton     = null;
  private String   nameNextDataButton   = null;
  private String   nameLastDataButton   = null;
  private String   nameEntryInfo        = null;
  private String   messageDirectoryIsProtected = null;
  private String   fileDialogTitle      = null;
  
  // Gespeicherte Images fuer die Icons und LEDs
  private Object redLEDIcon     = null;
  /**
   * All icon fields stay null unless the environment is ENV_ET, the only case in which
   * createAllIcons loads them.
   */
  private Object greenLEDIcon   = null;
  private Object dataCompIcon      = null;
  private Object dataUnCompIcon  = null;
  private Object ringBufIcon   = null;
  private Object warningIcon    = null;
  private Object memoryIcon     = null;
  
  /**
   * Keeps the model, which every other method asks for the environment; in ENV_TEST no channel
   * factory is looked up, because no device channel is ever touched in that mode.
   */
  public SCULogChannelManager(IModelToETSCULog _modelToETSCULog)
  {                                 
    this.modelToETSCULog = _modelToETSCULog;     
    
    // Environment 2 = Testlauf ohne Geraet, dort wird keine ChannelFactory benoetigt
    if(this.modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST)
    {
    try
    {
      // The factory goes into the inherited iChannelFactory field; any lookup failure is rethrown
      // unchecked, so construction fails rather than producing a manager without a factory.
      iChannelFactory =(IChannelFactory) ServiceHelper.getDefaultServiceManager().lookup("ChannelFactory");
    }
    catch(Exception e)
    {
      // Wrapping in RuntimeException keeps the constructor free of checked exceptions while still
      // aborting it.
      throw new RuntimeException(e);
    } 
    }
  }
  
  /**
   * Fills the column headers on every call, and the filter, button and message texts only on the
   * first call, either from resources or, in the test environment, from fixed German and English
   * texts. It always returns true, and any failed lookup is left for the caller to notice in the
   * texts themselves.
   */
  public boolean createAllTextRes()
  {
    
    // Both filter arrays are sized by this count, which must match the ten filter entries written
    // below.
    int countOfFilters = 10;
    
    // The first 15 characters of the text returned for an invented key serve as a marker: any
    // later text that starts with them counts as a missing resource. That returned text must be at
    // least 15 characters long, or substring throws StringIndexOutOfBoundsException.
    if(this.modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST)
    {
    
      // Der Anfang des Textes fuer einen unbekannten Schluessel dient zum Erkennen fehlender Resourcen
        String noTextResFound = modelToETSCULog.getStringFromResourceKey("abcdefghijklmnopqrstuvwxyz123456789").substring(0, 15);
        
      // Die Spalte "Anzahl" gibt es nur, wenn komprimierte Daten in den Geraeten anliegen 
        if(this.getDPDataAreCompressedValue() == true)
          columnNames = new Object[] {modelToETSCULog.getStringFromResourceKey("TxtTableColumnID"),
                                      "   ",
                                      modelToETSCULog.getStringFromResourceKey("TxtTableColumnDeviceName"),
                                      modelToETSCULog.getStringFromResourceKey("TxtTableColumnCount"),
                                      modelToETSCULog.getStringFromResourceKey("TxtTableColumnText"),
                                      modelToETSCULog.getStringFromResourceKey("TxtTableColumnClass"),
                                      modelToETSCULog.getStringFromResourceKey("TxtTableColumnDateAppeared"),
                                      modelToETSCULog.getStringFromResourceKey("TxtTableColumnTimeAppeared"),
                                      modelToETSCULog.getStringFromResourceKey("TxtTableColumnDateDisappear"),
                                      modelToETSCULog.getStringFromResourceKey("TxtTableColumnTimeDisappear")};
        else                  
          columnNames = new Object[] {modelToETSCULog.getStringFromResourceKey("TxtTableColumnID"),
                                      "   ",
                                      modelToETSCULog.getStringFromResourceKey("TxtTableColumnDeviceName"),
                                      modelToETSCULog.getStringFromResourceKey("TxtTableColumnText"),
                                      modelToETSCULog.getStringFromResourceKey("TxtTableColumnClass"),
                                      modelToETSCULog.getStringFromResourceKey("TxtTableColumnDateStart"),
                                      modelToETSCULog.getStringFromResourceKey("TxtTableColumnTimeStart"),
                                      modelToETSCULog.getStringFromResourceKey("TxtTableColumnDateStop"),
                                      modelToETSCULog.getStringFromResourceKey("TxtTableColumnTimeStop")};
                                                 
      // Filter- und Buttontexte werden nur einmal ausgelesen
        if(!resAreInit)
        {
          // Filterarray wird fuer die zehn festen Filter-Resourcen angelegt
            filterNames = new String[countOfFilters];
            // Both arrays are allocated only on the first call, so later calls keep the texts read
            // now even if the resources change.
            filterTextResNames = new String[countOfFilters];
            
          // Namen der Resourcen in das filterTextResNames-Array schreiben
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
            
          // Je nach Environment werden unterschiedliche Resource-Schluessel verwendet
            if(this.modelToETSCULog.getEnv() == IModelToETSCULog.ENV_ET)
              for(int i=0; i<filterTextResNames.length; i++ )
                filterNames[i] = modelToETSCULog.getStringFromResourceKey("TX_CID_CHOICE_CIDLogBook_eFilterName_" + filterTextResNames[i]);
            
            else
              for(int i=0; i<filterTextResNames.length; i++ )
                filterNames[i] =  modelToETSCULog.getStringFromResourceKey(filterTextResNames[i]);
          
          // Das erzeugen der Buttonbeschriftungen
            nameResetButton   = modelToETSCULog.getStringFromResourceKey("TxtNameResetButton");
            nameExportButton  = modelToETSCULog.getStringFromResourceKey("TxtNameExportButton");
            nameUpdateButton  = modelToETSCULog.getStringFromResourceKey("TxtNameUpdateButton");
            nameLastDataButton  = modelToETSCULog.getStringFromResourceKey("TxtLastDataButton");
            nameNextDataButton  = modelToETSCULog.getStringFromResourceKey("TxtNextDataButton");
            
            nameEntryInfo = modelToETSCULog.getStringFromResourceKey("TxtEntryInfo");
            
            messageDirectoryIsProtected = modelToETSCULog.getStringFromResourceKey("TxtMessageDirectoryIsProtected");
            // When the resource is missing, a fixed English text replaces it; the button labels
            // and filter names above are kept as returned, without such a check.
            if(messageDirectoryIsProtected.startsWith(noTextResFound))
              messageDirectoryIsProtected = "The selected directory is protected";
            
            fileDialogTitle = modelToETSCULog.getStringFromResourceKey("TxtFileDialogTitle");
            // Same marker test as above, with its own English fallback for the export dialog
            // title.
            if(fileDialogTitle.startsWith(noTextResFound))
              fileDialogTitle = "Export all data from Logbook";
            
        }
    }
     // Testlauf 
     else
     {
       
       // Die Spalte "Anzahl" gibt es nur, wenn komprimierte Daten in den Geraeten anliegen 
          if(this.getDPDataAreCompressedValue() == true)
            columnNames = new Object[] {"Nr",
                                        "   ",
                                        "Gerätename",
                                        "Anzahl",
                                        "Text",
                                        "Klassifizierung",
                                        "Datum(E)",
                                        "Erschienen",
                                        "Datum(G)",
                                        "Gehen"};
          else                  
            columnNames = new Object[] {"Nr",
                                        "   ",
                                        "Gerätename",
                                        "Text",
                                        "Klassifizierung",
                                        "Datum(S)",
                                        "UhrzeitStart",
                                        "Datum(E)",
                                        "UhrzeitEnde"};
          
         // In the test environment both filter arrays hold the same plain English strings, since
         // neither a resource lookup nor a device is involved.
         if(!resAreInit)
         {
           filterTextResNames = new String[countOfFilters];
           
         // Namen der Resourcen in das filterTextResNames-Array schreiben
           filterTextResNames[0] = "Failure on";
           filterTextResNames[1] = "Failure off";
           filterTextResNames[2] = "Maintenance on";
           filterTextResNames[3] = "Maintenance off";
           filterTextResNames[4] = "Uncertain on";
           filterTextResNames[5] = "Uncertain off";
           filterTextResNames[6] = "Extended on";
           filterTextResNames[7] = "Extended off";
           filterTextResNames[8] = "All on";
           filterTextResNames[9] = "All off";
          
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
          
         // Das erzeugen der Buttonbeschriftungen
           this.nameResetButton   = "Reset";
           this.nameExportButton  = "Export";
           this.nameUpdateButton  = "Update";
           this.nameLastDataButton  = "Last Data";
           this.nameNextDataButton  = "Next Data";
           this.nameEntryInfo = "Entries";
            
           // These match the English fallbacks used outside the test environment when the
           // resources are missing.
           this.messageDirectoryIsProtected = "The selected directory is protected";
           this.fileDialogTitle = "Export all data from Logbook";
         }         
     }
    // Die Resource-Init. setzten, damit man die Resources nicht erneut ausliest
      resAreInit = true;
      
      // Because resAreInit is set in both branches, a repeat call rebuilds only columnNames, for
      // instance so that the table picks up a changed compression flag.
      return true;
  }

 /**
  *  Laed die fuer die Komponente notwendigen Icons, dabei erfolgt KEINE Formatierung (z.B. Skalierung) an den Images
  * 
  */
  public boolean createAllIcons()
  {
    // Erzeugen der benoetigten Images
    if(this.modelToETSCULog.getEnv() == IModelToETSCULog.ENV_ET)
    {    
      // Images are loaded without scaling and only in ENV_ET; in every other environment the
      // fields keep null, and the method returns true either way.
      this.redLEDIcon   = modelToETSCULog.getIcon("ImgLEDred");
      this.greenLEDIcon = modelToETSCULog.getIcon("ImgLEDgreen");
      this.dataCompIcon       = modelToETSCULog.getIcon("ImgComp");
      this.dataUnCompIcon      = modelToETSCULog.getIcon("ImgUnComp");
      this.ringBufIcon      = modelToETSCULog.getIcon("ImgRing");
      this.warningIcon      = modelToETSCULog.getIcon("ImgWarn");
      this.memoryIcon       = modelToETSCULog.getIcon("ImgMemory");
    }
    
    return true;
  }
  
    // Eine Methode um alle Channels zu erzeugen die die Komponente benoetigt
    // Channel-Typen: 0 = Variable, 2 = Refresh-Rate, 6 = Methoden-Argument, 8 = Methoden-Ergebnis, 9 = Methoden-Ausfuehrung
    public boolean createAllCIDObjects()
    {                                                        
      // The five variable channels come first, each with its refresh-rate channel; any false logs
      // the failing channel and returns at once, leaving the fields of later steps null.
      if( !createICEDPMemoryInUse() ) 
      {
        Utility.printErrorMessage(this, "createAllChannels", "Erstellen von Channel DPMemoryInUse fehlgeschlagen");
        return false;
      }
    
      if( !createICEDPDataAreCompressed() ) 
      {
        Utility.printErrorMessage(this, "createAllChannels", "Erstellen von Channel DPDataAreCompressed fehlgeschlagen");
        return false;
      }
    
      if( !createICEDPMemory() ) 
      {
        Utility.printErrorMessage(this, "createAllChannels", "Erstellen von Channel DPMemory fehlgeschlagen");
        return false;
      }
    
      if( !createICEDPNewEntry() ) 
      {
        Utility.printErrorMessage(this, "createAllChannels", "Erstellen von Channel DPNewEntryET fehlgeschlagen");
        return false;
      }
    
      if( !createICEDPFilterName() ) 
      {
        Utility.printErrorMessage(this, "createAllChannels", "Erstellen von Channel DPFilterName fehlgeschlagen");
        return false;
      } 
    
      // The argument and every result entity are addressed through the method's channel name;
      // appending an element index such as ".[3]" to the result name selects one field of the
      // result.
      String helpNameDataAtID               = getCIDMethodeName("MethGetLogBookDataAtID");
      String helpNameResultGetLogBookDataAtID   = getCIDName("ParaResMethGetLogBookDataAtID_Location", "Para", "Parameter");
  
      // Type 6 binds the method argument, which setMeDataAtIDArgValue later fills with the entry
      // index before the method is run.
      iceMeDataAtIDArg = getIChannelEntity(6, helpNameDataAtID, getCIDName("ParaParaMethGetLogBookDataAtID_Location", "Para", "Parameter") );
  
      if(iceMeDataAtIDArg == null)
      {
        Utility.printErrorMessage(this, "createAllChannels", "Erstellen von Channel MeDataAtIDArg fehlgeschlagen");
        return false;
      };
  
      // Element [0] carries the device name; each result entity is checked right after creation so
      // that the log names the first one missing.
      iceMeDataAtIDResultDeviceName = getIChannelEntity(8, helpNameDataAtID, helpNameResultGetLogBookDataAtID + "." + "[0]");
  
      if(iceMeDataAtIDResultDeviceName == null)
      {
        Utility.printErrorMessage(this, "createAllChannels", "Erstellen von Channel MeDataAtIDResultDeviceName fehlgeschlagen");
        return false;
      };
    
      // Element [7] is the count; it is read out of index order, matching the extra count column
      // createAllTextRes builds for compressed data.
      iceMeDataAtIDResultCount = getIChannelEntity(8, helpNameDataAtID, helpNameResultGetLogBookDataAtID + "." + "[7]");
    
      if(iceMeDataAtIDResultCount == null)
      {
        Utility.printErrorMessage(this, "createAllChannels", "Erstellen von Channel MeDataAtIDResultCount fehlgeschlagen");
        return false;
      }
    
      iceMeDataAtIDResultText = getIChannelEntity(8, helpNameDataAtID, helpNameResultGetLogBookDataAtID + "." + "[1]");
    
      if(iceMeDataAtIDResultText == null)
      {
        Utility.printErrorMessage(this, "createAllChannels", "Erstellen von Channel MeDataAtIDResultText fehlgeschlagen");
        return false;
      }
        
      iceMeDataAtIDResultClass = getIChannelEntity(8, helpNameDataAtID, helpNameResultGetLogBookDataAtID + "." + "[2]");
    
      if(iceMeDataAtIDResultClass == null)
      {
        Utility.printErrorMessage(this, "createAllChannels", "Erstellen von Channel MeDataAtIDResultClass fehlgeschlagen");
        return false;
      }
      
      iceMeDataAtIDResultDateA = getIChannelEntity(8, helpNameDataAtID, helpNameResultGetLogBookDataAtID + "." + "[3]");
    
      if(iceMeDataAtIDResultDateA == null)
      {
        Utility.printErrorMessage(this, "createAllChannels", "Erstellen von Channel MeDataAtIDResultDateA fehlgeschlagen");
        return false;
      }
                                                                                                               
      iceMeDataAtIDResultTimeA = getIChannelEntity(8, helpNameDataAtID, helpNameResultGetLogBookDataAtID + "." + "[4]");
    
      if(iceMeDataAtIDResultTimeA == null)
      {
        Utility.printErrorMessage(this, "createAllChannels", "Erstellen von Channel MeDataAtIDResultTimeA fehlgeschlagen");
        return false;
      }
                                                                                                                  
      iceMeDataAtIDResultDateB = getIChannelEntity(8, helpNameDataAtID, helpNameResultGetLogBookDataAtID + "." + "[5]");
    
      if(iceMeDataAtIDResultDateB == null)
      {
        Utility.printErrorMessage(this, "createAllChannels", "Erstellen von Channel MeDataAtIDResultDateB fehlgeschlagen");
        return false;
      }
                                                                                                                                                         
      iceMeDataAtIDResultTimeB = getIChannelEntity(8, helpNameDataAtID, helpNameResultGetLogBookDataAtID + "." + "[6]");
    
      if(iceMeDataAtIDResultTimeB == null)
      {
        Utility.printErrorMessage(this, "createAllChannels", "Erstellen von Channel MeDataAtIDResultTimeB fehlgeschlagen");
        return false;
      } 
                                                                                                                                            
      // Type 9 is the execution channel of the method; execMeDataAtID triggers it by writing null
      // to it.
      iceMeDataAtIDExec = getIChannelEntity(9, helpNameDataAtID);         
    
      if(iceMeDataAtIDExec == null)
      {
        Utility.printErrorMessage(this, "createAllChannels", "Erstellen von Channel MeDataAtIDExec fehlgeschlagen");
        return false;
      }
    
      iceMeRefreshExec  = getIChannelEntity(9, getCIDMethodeName("MethRefresh"));
    
      if(iceMeRefreshExec == null)
      {
        Utility.printErrorMessage(this, "createAllChannels", "Erstellen von Channel MeRefreshExec fehlgeschlagen");
        return false;
      }
    
      // The refresh result is a single value, not an indexed element; getMeRefreshResultValue
      // parses it as a number after removing dots.
      iceMeRefreshResult = getIChannelEntity(8, getCIDMethodeName("MethRefresh"), getCIDName("ParaResMethRefresh_Location", "Para", "Parameter"));
    
      if(iceMeRefreshResult == null)
      {
        Utility.printErrorMessage(this, "createAllChannels", "Erstellen von Channel MeRefreshResult fehlgeschlagen");
        return false;                        
      }                  
    
      iceMeEraseExec  = getIChannelEntity(9, getCIDMethodeName("MethErase"));
    
      if(iceMeEraseExec == null)
      {
        Utility.printErrorMessage(this, "createAllChannels", "Erstellen von Channel MeEraseExec fehlgeschlagen");
        return false;
      }
                                                                                          
    
    // VisualisierungsObjekte initialisieren
      visCountOfFilterValue = modelToETSCULog.getValuesFromArguments("VisCountOfFilter");
    
      // These two values come from the component arguments, not from the device; a missing
      // argument yields null and fails the whole setup, even though both fields started as "0".
      if(visCountOfFilterValue == null)
      {
        Utility.printErrorMessage(this, "createAllChannels", "Visualization-Objekt VisCountOfFilter nicht vorhanden");
        return false;
      } 
      
      visUserLevelToDeleteValue = modelToETSCULog.getValuesFromArguments("VisUserLevelToDelete");
    
      if(visUserLevelToDeleteValue == null)
      {
        Utility.printErrorMessage(this, "createAllChannels", "Visualization-Objekt visUserLevelToDeleteValue nicht vorhanden");
        return false;
      } 
      
    // Bei allen Channels den Cache loeschen
        this.clearChannelCache();
    
    // The channel cache is cleared only on full success; an early false return leaves it as it
    // was.
    return true;
    }
  
   //*****************************************************************************************************
  //****************** Erstellt alle VariablenString bzw. MethodenString und Parameterstrings ******
  //********** Diese Extra-Funktionen erleichtern das Erstellen und Lesen des CID-Baumsegments *******
  private String getCIDVariableName(String _vidKey)
  {
    // Appends "_DeviceParameter"; for example "ParaMemory" is looked up as
    // "ParaMemory_DeviceParameter" and, failing that, as "ParameterMemory_DeviceParameter".
    return getCIDName(_vidKey + "_DeviceParameter", "Para", "Parameter");
  }

  private String getCIDMethodeName(String _vidKey)
  {      
    // "MethRefresh" becomes "MethRefresh_DeviceMethod", with "MethodeRefresh_DeviceMethod" as the
    // fallback key.
    return getCIDName(_vidKey + "_DeviceMethod", "Meth", "Methode");
  }
  
  /**
   * Resolves a channel name from the component arguments, first under the given key, then under
   * the key with its leading _newKeyStart replaced by _oldKeyStart; it returns null when neither
   * is found, or at once when the key does not start with _newKeyStart.
   */
  private String getCIDName(String _vidKey, String _newKeyStart, String _oldKeyStart)
  {
    String cidMethodName;
  // Zunaechst wird versucht, den Channelnamen ueber den neuen Vistags zu finden
      if( ( cidMethodName = modelToETSCULog.getValuesFromArguments(_vidKey)) != null)
      {
        return cidMethodName;
      }
      
      
    // Falls nicht fuendig, wird probiert den Channelnamen ueber die alten Vistags zu finden
      else if(_vidKey.startsWith(_newKeyStart))
      {
      // Neuer _vidKey erzeugen
        _vidKey = _oldKeyStart + _vidKey.substring(_newKeyStart.length());
        
        // For example "ParaResMethRefresh_Location" with "Para" and "Parameter" becomes
        // "ParameterResMethRefresh_Location"; a null from this second lookup is returned as is.
        return modelToETSCULog.getValuesFromArguments(_vidKey);
      }
      
    // Wenn weder ein Channelname mit dem alten oder dem neuen Vistag gefunden wurde
      return null;
  }
  ///////////////////////////////////////////////////////////////////////////////////////////////////////////
  //////////////////////// alle MethodeParameter und alle variablen, die zur Komponente gehoeren     /////////
  //////////////////////// werden hier erzeugt.                                                      /////////
  ///////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Initialisierungen fuer alle Variablen, die die Komponente benoetigt
  // Diese Funktionen werden in createAllCIDObjects aufgerufen 
  private boolean createICEDPFilterName()
  {
    // Every createICEDP method follows the same scheme: bind the variable as a type 0 entity, then
    // write "10000" to the type 2 refresh-rate entity of the same name; a missing variable or a
    // failed write returns false.
    String helpName = getCIDVariableName("ParaFilterName");

    this.iceDPFilterName = this.getIChannelEntity(0, helpName);
    
    if(iceDPFilterName != null)
      try
      {
        // The value goes to a second entity fetched with type 2 for the same name, not to the
        // variable entity kept in the field.
        getIChannelEntity(2, helpName).setValue("10000", "Logbuch");
      }
      catch(ChannelException e)
      {
        Utility.printErrorMessage(this, "createAllChannels", "Für den Channel iceDPFilterName konnte die refresh-Rate nicht eingestellt werden.");
        System.out.println(e.getMessage());
        return false;
      }  
   else return false;
    
    return true;
  }

  private boolean createICEDPMemory()
  {
    String helpName = getCIDVariableName("ParaMemory");
    this.iceDPMemory = this.getIChannelEntity(0, helpName);
    
    if(iceDPMemory != null)
      try
      {
        getIChannelEntity(2, helpName).setValue("10000", "Logbuch");
      }
      catch(ChannelException e)
      {
        Utility.printErrorMessage(this, "createAllChannels", "Für den Channel iceDPMemory konnte die refresh-Rate nicht eingestellt werden.");
        System.out.println(e.getMessage());
        return false;
      }  
   else return false;
    
    return true;
  }

  private boolean createICEDPDataAreCompressed()
  {
    // This entity supplies the compression flag read by getDPDataAreCompressedValue and, through
    // it, by createAllTextRes.
    String helpName = getCIDVariableName("ParaComp");
    this.iceDPDataAreCompressed = this.getIChannelEntity(0, helpName);
    
    if(iceDPDataAreCompressed != null)
      try
      {
        getIChannelEntity(2, helpName).setValue("10000", "Logbuch");
      }
      catch(ChannelException e)
      {
        Utility.printErrorMessage(this, "createAllChannels", "Für den Channel iceDPDataAreCompressed konnte die refresh-Rate nicht eingestellt werden.");
        System.out.println(e.getMessage());
        return false;
      }  
   else return false;
    
    return true;
  }           

  private boolean createICEDPMemoryInUse()
  {
    // This is the first entity createAllCIDObjects creates, so a failure here stops the setup
    // before any other entity exists.
    String helpName = getCIDVariableName("ParaMemoryInUse");
    
    iceDPMemoryInUse  = this.getIChannelEntity(0, helpName);
    
    if(iceDPMemoryInUse != null)
      try
      {
        getIChannelEntity(2, helpName).setValue("10000", "Logbuch");
      }
      catch(ChannelException e)
      {
        Utility.printErrorMessage(this, "createAllChannels", "Für den Channel iceDPMemoryInUse konnte die refresh-Rate nicht eingestellt werden.");
        System.out.println(e.getMessage());
        return false;
      }  
   else return false;
    
    return true;
  }
  
  public Object getMemoryInUseVariableObject()
  {
    // Returns the entity itself as Object, or null before createAllCIDObjects has reached this
    // step.
    return iceDPMemoryInUse;
  }
  
  public int getDPMemoryInUseValue()
  {           
    if(this.modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST)
    {
    try
      {
        // The raw channel text must be a plain integer; a non-numeric value or a channel error is
        // logged and read as 0, the same value the test environment returns.
        return Integer.parseInt( iceDPMemoryInUse.getValue());
      }
      catch(NumberFormatException e)
      {
        Utility.printErrorMessage(this, "getDPMemoryInUseValue", "Eine NumberFormatException ist aufgetreten");
        return 0;
      }
    catch(ChannelException e)
      {
        Utility.printErrorMessage(this, "getDPMemoryInUseValue", "Eine ChannelException ist aufgetreten");
        return 0;
      } 
    }
    
    return 0;
  }
  
  public Object getDataAreCompressedVariableObject()
  {
    return iceDPDataAreCompressed;
  }
  
  public boolean getDPDataAreCompressedValue()
  {
    if(this.modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST)
    {
    try
      {
      // Only the exact choice text "TxtRsChoiceLogBookComp" counts as compressed; any other text
      // is false, and a channel error is also read as false.
      if( !iceDPDataAreCompressed.getValue().equals("TxtRsChoiceLogBookComp") )
        return false;
      else return true;
      }
      catch(ChannelException e)
      {
        Utility.printErrorMessage(this, "getICEDPDataAreCompressed", "Eine ChannelException ist aufgetreten");
        return false;
      } 
    }
    // The test environment always reports compressed data, so test runs build the ten-column
    // header with the count column.
    return true;
  }
  
  public Object getMemoryVariableObject()
  {
    return iceDPMemory;
  }

  public boolean getDPMemoryValue()
  {
    if(this.modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST)
    {
    try
      {
      // True only for the exact choice text "TxtRsChoiceLogBookRingBuf"; other texts and channel
      // errors give false, while the test environment reports true.
      if( !iceDPMemory.getValue().equals("TxtRsChoiceLogBookRingBuf") )
        return false;
      else return true;
      }
      catch(ChannelException e)
      {
        Utility.printErrorMessage(this, "getICEDPMemory", "Eine ChannelException ist aufgetreten");
        return false;
      } 
    }
    return true;
  }
  
  private boolean createICEDPNewEntry()
   {
    String helpName = getCIDVariableName("ParaLogBookNewEntry");
    iceDPNewEntry = this.getIChannelEntity(0, helpName);
    
    if(iceDPNewEntry != null)
      try
      {
        getIChannelEntity(2, helpName).setValue("10000", "Logbuch");
      }
      catch(ChannelException e)
      {
        Utility.printErrorMessage(this, "createAllChannels", "Für den Channel iceDPNewEntry konnte die refresh-Rate nicht eingestellt werden.");
        System.out.println(e.getMessage());
        return false;
      }  
   else return false;
    
    return true;
  }

  public Object getNewEntryVariableObject()
  {
    return iceDPNewEntry;
  }
  
  public boolean getDPNewEntryValue()
  {
    if(this.modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST)
    {
    try
      {
      // Only the text "1" means a new entry; the test environment always reports none.
      if( !iceDPNewEntry.getValue().equals("1") )
        return false;
      else return true;
      }
      catch(ChannelException e)
      {
        Utility.printErrorMessage(this, "getDPNewEntryValue", "Eine ChannelException ist aufgetreten");
        return false;
      } 
    }
    return false;
  }
  
  public void setDPNewEntryValueToFalse()
  {
    if(this.modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST)
    {
    try
      {
        // Writes the literal text "False", which getDPNewEntryValue reads as no new entry because
        // it differs from "1".
        iceDPNewEntry.setValue("False", "Logbuch");
      }
      catch(ChannelException e)
      {
        Utility.printErrorMessage(this, "setDPNewEntryValueToFalse", "Eine ChannelException ist aufgetreten");
        System.out.println(e.getMessage());
      }  
    }
  }
  
  public void execMeDataAtID()
  {
    if(this.modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST)
    {
    try
      {
      // Runs the read of one entry, chosen beforehand with setMeDataAtIDArgValue; the fields are
      // then fetched through the result getters. While the device is offline nothing is sent and
      // nothing is logged.
      if(isDeviceOnline() == true)
        iceMeDataAtIDExec.setValue(null, "Logbuch");
      }
      catch(ChannelException e)
      {
        Utility.printErrorMessage(this, "execMeDataAtID", "MeDataAtID konnte nicht ausgeführt werden");
        System.out.println(e.getMessage());
      }  
    }
  }
  
  public void setMeDataAtIDArgValue(int _index)
  {
    if(this.modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST)
    {
    try
      {      
        // The index is sent as decimal text, so 5 becomes "5"; no range check happens here, and
        // test mode sends nothing.
        this.iceMeDataAtIDArg.setValue(Integer.toString(_index), "Logbuch");
      }
      catch(ChannelException e)
      {
        Utility.printErrorMessage(this, "setMeDataAtIDArgValue", "MeDataAtID Argument konnte nicht gesetzt werden"); 
        System.out.println(e.getMessage());
      } 
    }
  }
  
  public Object getMeDataAtIDResultDeviceNameValue()
  {
    if(this.modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST)
    {
    try
      {
      // All eight result getters share this scheme: an offline device gives an empty string, a
      // channel error gives null after logging, and the test environment gives "Test".
      if(isDeviceOnline() == false)
        return "";
        
      return iceMeDataAtIDResultDeviceName.getValue();
      }
      catch(ChannelException e)
      {
        Utility.printErrorMessage(this, "getMeDataAtIDResultDeviceNameValue", "- Value konnte nicht ausgelesen werden");
        System.out.println(e.getMessage());
        return null;
      } 
    }
    return "Test";
  }
  
  public Object getMeDataAtIDResultCountValue()
  {
    if(this.modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST)
    {
    try
      {
      if(isDeviceOnline() == false)
        return "";
      
      return iceMeDataAtIDResultCount.getValue();
      }
      catch(ChannelException e)
      {
        Utility.printErrorMessage(this, "getMeDataAtIDResultCountValue", "- Value konnte nicht ausgelesen werden");
        System.out.println(e.getMessage());
        return null;
      } 
    }
    return "Test";
  }
  
  public Object getMeDataAtIDResultTextValue()
  {
    if(this.modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST)
    {
    try
      {
      if(isDeviceOnline() == false)
        return "";
      
      return iceMeDataAtIDResultText.getValue();
      }
      catch(ChannelException e)
      {
        Utility.printErrorMessage(this, "getMeDataAtIDResultTextValue", "- Value konnte nicht ausgelesen werden");
        System.out.println(e.getMessage());
        return null;
      } 
    }
    return "Test";
  }
  
  public Object getMeDataAtIDResultClassValue()
  {
    if(this.modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST)
    {
    try
      {
      if(isDeviceOnline() == false)
        return "";
       
      return iceMeDataAtIDResultClass.getValue();
      }
      catch(ChannelException e)
      {
        Utility.printErrorMessage(this, "getMeDataAtIDResultClassValue", "- Value konnte nicht ausgelesen werden");
        System.out.println(e.getMessage());
        return null;
      } 
    }
    return "Test";
  }
  
  public Object getMeDataAtIDResultDateAValue()
  {
    if(this.modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST)
    {
    try
      {
      if(isDeviceOnline() == false)
        return "";
      
      return iceMeDataAtIDResultDateA.getValue();
      }
      catch(ChannelException e)
      {
        Utility.printErrorMessage(this, "getMeDataAtIDResultDateAValue", "- Value konnte nicht ausgelesen werden");
        System.out.println(e.getMessage());
        return null;
      } 
    }
    return "Test";
  }
  
  public Object getMeDataAtIDResultTimeAValue()
  {
    if(this.modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST)
    {
    try
      {
      if(isDeviceOnline() == false)
        return "";
      
      return iceMeDataAtIDResultTimeA.getValue();
      }
      catch(ChannelException e)
      {
        Utility.printErrorMessage(this, "getMeDataAtIDResultTimeAValue", "- Value konnte nicht ausgelesen werden");
        System.out.println(e.getMessage());
        return null;
      } 
    }
    return "Test";
  }
  
  public Object getMeDataAtIDResultDateBValue()
  {
    if(this.modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST)
    {
    try
      {
      if(isDeviceOnline() == false)
        return "";
      
      return iceMeDataAtIDResultDateB.getValue();
      }
      catch(ChannelException e)
      {
        Utility.printErrorMessage(this, "getMeDataAtIDResultDateBValue", "- Value konnte nicht ausgelesen werden");
        System.out.println(e.getMessage());
        return null;
      } 
    }
    return "Test";
  }
  
  public Object getMeDataAtIDResultTimeBValue()
  {
    if(this.modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST)
    {
    try
      {
      if(isDeviceOnline() == false)
        return "";
      
      return iceMeDataAtIDResultTimeB.getValue();
      }
      catch(ChannelException e)
      {
        Utility.printErrorMessage(this, "getMeDataAtIDResultTimeBValue", "- Value konnte nicht ausgelesen werden");
        System.out.println(e.getMessage());
        return null;
      } 
    }
    return "Test";
  }
  
  public void setDPFilterNameValue(int _index)
  {
    if(this.modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST)
    {
    try
      {
        // Writes the resource name at _index, not the display text from filterNames, so
        // createAllTextRes must have run and _index must lie in 0 to 9; any other index throws
        // ArrayIndexOutOfBoundsException.
        iceDPFilterName.setValue(filterTextResNames[_index], "Logbuch");
      }
      catch(ChannelException e)
      {
        Utility.printErrorMessage(this, "setDPFilterNameValue", "- Value konnte nicht gesetzt werden");
        System.out.println(e.getMessage());
      } 
    }
  }
  
  public int getDPFilterNameValue()
  {
    if(this.modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST)
    {
    try
      {     
        String actualFilter = iceDPFilterName.getValue();
        
        int i=0;
        // Case-insensitive linear search: a channel value of "txtrschoicelogbook_filter_all_off"
        // yields 9, while a value matching no entry, null included, yields 10, one past the last
        // filter.
        while(i < filterTextResNames.length && !filterTextResNames[i].equalsIgnoreCase(actualFilter))
          i++;
        
        return i;
      }
      catch(ChannelException e)
      {
        Utility.printErrorMessage(this, "getDPFilterNameValue", "- Value konnte nicht ausgelesen werden");
        System.out.println(e.getMessage());
        return 0;
      } 
    }
    return 0;
  }
  
  public void execMeRefresh()
  {
    if(this.modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST)
    {
    try
      {
        // While the device is offline the refresh request is dropped without logging.
        if(isDeviceOnline() == true)
          iceMeRefreshExec.setValue(null, "Logbuch");
      }
      catch(ChannelException e)
      {
        Utility.printErrorMessage(this, "execMeRefresh", "MeRefreshExec konnte nicht ausgeführt werden");
        System.out.println(e.getMessage());
      } 
    }
  }
  
  public int getMeRefreshResultValue()
  {
    if(this.modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST)
    {
    try
      {           
        if(isDeviceOnline() == true)
        {
          // Punkte (Tausendertrenner) entfernen, bevor der Wert geparst wird
          String str    = iceMeRefreshResult.getValue();
          char   ch;
          // The dots are stripped before parsing, so "1.234" becomes "1234" and parses to 1234; a
          // text that is empty after stripping, or holds anything Integer.parseInt rejects, throws
          // NumberFormatException and yields 0.
          StringBuffer bufferX  = new StringBuffer( str.length() );
          
          for(int i = 0; i < str.length(); i++)
          {
            ch = str.charAt(i);
              if( ch != '.' )
                bufferX.append(ch);
          }
        
          return Integer.parseInt(bufferX.toString() );
        }
           // An offline device reads as 0, the same value a parse or channel error produces.
           return 0;
      }
      catch(NumberFormatException e)
      {
        Utility.printErrorMessage(this, "getDPDataNumberValue", "Eine NumberFormatException ist aufgetreten");
        return 0;
      }
      catch(ChannelException e)
      {
        Utility.printErrorMessage(this, "getDPDataNumberValue", "Eine ChannelException ist aufgetreten");
        return 0;
      }  
    }
    return 0;
  }
  
  public void execMeErase()
  {
    if(this.modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST)
    {
    try
      {
        // Erasing is sent only while the device is online; no user level is checked in this
        // method.
        if(isDeviceOnline() == true)
          iceMeEraseExec.setValue(null, "Logbuch");
      }
      catch(ChannelException e)
      {
        Utility.printErrorMessage(this, "execMeErase", "MeEraseExec konnte nicht ausgeführt werden");
        System.out.println(e.getMessage());
      } 
    }
  }
  
  public int getVisUserLevelToDeleteValue()
  {
    if(this.modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST)
    {
    try
      {
        // Parses the argument text taken in createAllCIDObjects; before that the field still holds
        // "0", and a non-numeric argument is logged and read as 0.
        return Integer.parseInt(visUserLevelToDeleteValue);
      }
      catch(NumberFormatException e)
      {
        Utility.printErrorMessage(this, "getVisUserLevelToDeleteValue", "Eine NumberFormatException ist aufgetreten");
        return 0;
      } 
    }
    return 0;
  }
  //******************* Zugriffsmethoden auf Resources *************************************************
  //***********************************************************************************************
  public int getUserLevel()
  {
    if(this.modelToETSCULog.getEnv() != IModelToETSCULog.ENV_TEST)
    {
      // The test environment has no device connection and reports level 0 instead.
      return getCurrentUserLevel();
    }
    return 0;
  }
   
  
  
  /**
   * Returns the array itself rather than a copy, so changes by the caller reach this manager; null
   * before createAllTextRes.
   */
  public String[] getFilterNames()
  {
    return filterNames;
  }
  
  /**
   * Returns the array built at the last createAllTextRes call, with ten or nine headers depending
   * on the compression flag at that time.
   */
  public Object[] getColumnNames()
  {
    return columnNames;
  }
  
  /**
   * This getter and the other icon getters return null outside ENV_ET or before createAllIcons.
   */
  public Object getRedLEDIcon()
  {
    return redLEDIcon;
  }

  public Object getGreenLEDIcon()
  {
    return greenLEDIcon;
  }    
  
  public Object getDataCompIcon()
  {
    return dataCompIcon;
  }
  
  public Object getDataUnCompIcon()
  {
    return dataUnCompIcon;
  }
  
  public Object getRingBufIcon()
  {
    return ringBufIcon;
  }
  
  public Object getWarningIcon()
  {
    return warningIcon;
  }

  public Object getMemoryIcon()
  {
    return memoryIcon;
  }
  
  
  public String getNameExportButton()
  {
    return nameExportButton;
  }
  
  public String getNameLastDataButton()
  {
    return nameLastDataButton;
  }
  
  public String getNameNextDataButton()
  {
    return nameNextDataButton;
  }
  
  public String getNameResetButton()
  {
    return nameResetButton;
  }
  
  public String getNameUpdateButton()
  {
    return nameUpdateButton;
  }
  
  public String getNameEntryInfo()
  {
    return nameEntryInfo;
  }

  public String getMessageDirectoryIsProtected()
  {                   
    return messageDirectoryIsProtected;
  }
  
  public String getFileDialogTitle()
  {
    return fileDialogTitle;
  }

  /**
   * Returns the filter entity as Object, or null until createAllCIDObjects has bound it.
   */
  public Object getFilterNameVariableObject()
  {
    return iceDPFilterName;
  }

  public boolean updateCIDVariableNodes()
  {
    return false;
  }

  public void writeCIDVariable()
  {
  }

  public Object getUserLevelVariableObject()
  {
      return getUserLevelObject();
  }
  
}
