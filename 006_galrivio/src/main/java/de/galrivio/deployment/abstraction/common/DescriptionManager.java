/*
 * Supplies the device description used by the deployment code, picking one of three sources in a
 * fixed order. A description file taken from the settings at construction comes first. Failing
 * that, the description is uploaded from the device into a temporary .sdd file, and its path is
 * written back into the settings. Failing that, the built-in XML text in DEFAULTCID is written to
 * a temporary .cid file. The chosen file is held in _sddFile, so once it is set, later calls skip
 * the lookup and upload and only parse that file again. The file's extension then selects the
 * inherited parser: CID for .cid and .xml, SDD for everything else.
 */
package de.galrivio.deployment.abstraction.common;

import de.galrivio.deployment.broker.settings.ProtocolSettingsAccessor;
import de.galrivio.deployment.broker.settings.SettingsScope;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.logging.Logger;

/**
 * Extends DescriptionProvider so that its createFromCID and createFromSDD parsers can be called
 * directly; this subclass adds only the choice and caching of the description file around them.
 */
public class DescriptionManager extends DescriptionProvider 
{
  /**
   * A complete XML device description with a Device root element, used as the last resort when
   * neither the settings nor the device supply a description. getDescription writes it unchanged
   * to a temporary .cid file, so it goes through the CID parser like any other .cid file.
   */
  public static String DEFAULTCID =
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Device xmlns:xsi=\"http://www.w3.org/2001/"
      + "XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"SopasUdd.xsd\"><StandardsInf"
      + "o CIDChecksum=\"652C91CFE14DE3E62C8AFEDD8C6574CF\"><DeviceInfo Name=\"DynamicDevic"
      + "e\" Version=\"V0.1\"/><SerialNumber WriteAccessRef=\"Production\">12345678</Serial"
      + "Number><FirmwareVersion>1234</FirmwareVersion><CIDUpload Segmentsize=\"64\" CIDSup"
      + "ported=\"False\" ShortUDDSupported=\"False\" FullUDDSupported=\"False\"/><Location"
      + "Name DefaultValue=\"NoName\" maxLength=\"16\"/></StandardsInfo><IFD><CID><Block N"
      + "ame=\"S_Standard\"><Group Name=\"V100\"><Variable Name=\"DeviceIdent\" Descripti"
      + "on=\"Unique Identification of device\" Fixed_SVIdx=\"0\" RWDirection=\"Output\" S"
      + "yncRelevance=\"False\" Constant=\"True\" VariantName=\"Default\" SVIdx=\"0\"><Stru"
      + "ct><BasicType Name=\"Name\"><String Length=\"40\" FixedLength=\"False\" DefaultV"
      + "alue=\"SCLDemoDevice\"/></BasicType><BasicType Name=\"Version\"><String Length=\""
      + "20\" FixedLength=\"False\" DefaultValue=\"V0.1\"/></BasicType></Struct></Variable"
      + "><Variable Name=\"FirmwareVersion\" Description=\"Version of the application softw"
      + "are\" Fixed_SVIdx=\"4\" RWDirection=\"Output\" SyncRelevance=\"False\" VariantName"
      + "=\"Default\" SVIdx=\"4\"><BasicType><String Length=\"16\" FixedLength=\"False\" D"
      + "efaultValue=\"T 0.01\"/></BasicType></Variable><MethodIn Name=\"SetAccessMode\" D"
      + "escription=\"Change operation mode returns True, if successful\" Fixed_SMIdx=\"0\""
      + " VariantName=\"Default\" SMIdx=\"0\"><Parameter><Struct><BasicType Name=\"NewMode"
      + "\"><SInt/></BasicType><BasicType Name=\"Password\" Description=\"hash value\"><UD"
      + "Int/></BasicType></Struct></Parameter><ReturnValue><Struct><BasicType Name=\"succ"
      + "ess\"><Bool/></BasicType></Struct></ReturnValue></MethodIn><MethodIn Name=\"GetAc"
      + "cessMode\" Description=\"returns actual operation mode\" Fixed_SMIdx=\"1\" Varian"
      + "tName=\"Default\" SMIdx=\"1\"><ReturnValue><Struct><BasicType Name=\"opmode\"><SI"
      + "nt/></BasicType></Struct></ReturnValue></MethodIn><MethodIn Name=\"Run\" Descript"
      + "ion=\"Change operation mode to &quot;Run&quot;\" Fixed_SMIdx=\"2\" VariantName=\"D"
      + "efault\" SMIdx=\"2\"><ReturnValue><Struct><BasicType Name=\"success\"><Bool/></Ba"
      + "sicType></Struct></ReturnValue></MethodIn><MethodIn Name=\"GetDescription\" Fixed"
      + "_SMIdx=\"4\" VariantName=\"Default\" SMIdx=\"4\"><Parameter><Struct><BasicType Na"
      + "me=\"eType\"><Enum8 DefaultValue=\"CID\"><Choice Name=\"CID\" PreAllocation=\"1\""
      + "/><Choice Name=\"ShortUDD\" PreAllocation=\"2\"/><Choice Name=\"PMD\" PreAllocati"
      + "on=\"3\"/><Choice Name=\"Jar\" PreAllocation=\"4\"/></Enum8></BasicType><BasicTyp"
      + "e Name=\"uiSegmentNumber\"><UInt/></BasicType></Struct></Parameter><ReturnValue><"
      + "Struct><BasicType Name=\"eState\"><Enum8><Choice Name=\"TypeNotSupported\"/><Choi"
      + "ce Name=\"SegmentOutOfRange\"/><Choice Name=\"FirstSegment\"/><Choice Name=\"Norm"
      + "alSegment\"/><Choice Name=\"LastSegment\"/></Enum8></BasicType><BasicType Name=\""
      + "uiSegmentNumber\"><UInt/></BasicType><Array Length=\"1\" FixedLength=\"False\" Na"
      + "me=\"aByteStream\"><BasicType><USInt/></BasicType></Array></Struct></ReturnValue>"
      + "</MethodIn></Group></Block><Block Name=\"GeneralCfgBase\"><Group Name=\"SystemCon"
      + "trol\" CommunicationName=\"SC\"><MethodIn Name=\"EraseFlash\" Description=\"Metho"
      + "d erases the given address range in the FLASH\" InvocationAccessRef=\"Developer\""
      + " CommunicationName=\"mSCeraseFlash\" ExecutionTimeout=\"5000\" Asynchronous=\"Fal"
      + "se\" VariantName=\"Default\" SMIdx=\"9\"><Parameter><Struct><BasicType Name=\"Add"
      + "ressRangeLow\"><UDInt/></BasicType><BasicType Name=\"AddressRangeHigh\"><UDInt/><"
      + "/BasicType></Struct></Parameter><ReturnValue><Struct><BasicType Name=\"Success\">"
      + "<Bool/></BasicType></Struct></ReturnValue></MethodIn><MethodIn Name=\"EnterDownlo"
      + "admode\" Description=\"Method sets the device into download mode\" InvocationAcce"
      + "ssRef=\"Developer\" CommunicationName=\"mSCenterdownload\" ExecutionTimeout=\"5000"
      + "\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"10\"><ReturnValue><Stru"
      + "ct><BasicType Name=\"Success\"><Bool/></BasicType></Struct></ReturnValue></Method"
      + "In><MethodIn Name=\"SoftReset\" Description=\"Method executes a software reset on "
      + "the device\" InvocationAccessRef=\"AuthorizedClient\" CommunicationName=\"mSCsoftr"
      + "eset\" ExecutionTimeout=\"1000\" Asynchronous=\"False\" VariantName=\"Default\" SM"
      + "Idx=\"11\" MethodType=\"DeviceReset\"><Parameter><Struct><BasicType Name=\"Proces"
      + "sorNbr\"><UInt/></BasicType></Struct></Parameter></MethodIn><MethodIn Name=\"Rebo"
      + "otDevice\" Description=\"Method shuts the device down but saves the parameter befo"
      + "re shutdown ist executed\" InvocationAccessRef=\"AuthorizedClient\" CommunicationN"
      + "ame=\"mSCreboot\" ExecutionTimeout=\"10000\" Asynchronous=\"False\" VariantName=\""
      + "Default\" SMIdx=\"12\"/><MethodIn Name=\"WriteSRecLine\" Description=\"Method writ"
      + "es directly an motorola SREC-line into the appropriate memory\" InvocationAccessRe"
      + "f=\"Developer\" CommunicationName=\"mSCwrSREC\" ExecutionTimeout=\"5000\" Asynchronou"
      + "s=\"False\" VariantName=\"Default\" SMIdx=\"13\"><Parameter><Struct><BasicType Nam"
      + "e=\"MemoryDest\"><Enum8><Choice Name=\"FirmwareFlash\"/><Choice Name=\"VariablesFl"
      + "ash\"/></Enum8></BasicType><BasicType Name=\"Line\"><String FixedLength=\"False\" "
      + "Length=\"256\"/></BasicType></Struct></Parameter><ReturnValue><Struct><BasicType N"
      + "ame=\"Success\"><Bool/></BasicType></Struct></ReturnValue></MethodIn><MethodIn Na"
      + "me=\"LoadFactoryDefaults\" Description=\"The method resets all variables to their d"
      + "efault value. \" InvocationAccessRef=\"AuthorizedClient\" CommunicationName=\"mSClo"
      + "adfacdef\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\""
      + " SMIdx=\"14\"/><MethodIn Name=\"LoadApplicationDefaults\" Description=\"The method "
      + "resets all application relevant variables to their default value\" InvocationAcces"
      + "sRef=\"AuthorizedClient\" CommunicationName=\"mSCloadappdef\" ExecutionTimeout=\"50"
      + "00\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"15\"/><MethodIn Name=\""
      + "LoadProductionDefaults\" Description=\"The method resets all variables to their de"
      + "fault value. WARNING: After this command the device is not calibrated anymore.\" In"
      + "vocationAccessRef=\"Production\" CommunicationName=\"mSCloadproddef\" ExecutionTimeo"
      + "ut=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"16\"/><MethodIn "
      + "Name=\"SetPasswordDefaults\" Description=\"Sets the password defaults.\" Invocati"
      + "onAccessRef=\"SickService\" CommunicationName=\"mSCsetpwdef\" ExecutionTimeout=\"15"
      + "000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"17\"><ReturnValue><St"
      + "ruct><BasicType Name=\"Success\"><Bool/></BasicType></Struct></ReturnValue></Meth"
      + "odIn><MethodIn Name=\"SelfTest\" Description=\"The method forces the device to exe"
      + "cute a self test. Return value 0 means self test was successful\" InvocationAccess"
      + "Ref=\"Run\" CommunicationName=\"mSCselftest\" ExecutionTimeout=\"3000\" Asynchronous"
      + "=\"True\" VariantName=\"Default\" SMIdx=\"18\"><ReturnValue><Struct><BasicType Nam"
      + "e=\"ErrorCode\"><UDInt/></BasicType></Struct></ReturnValue></MethodIn><MethodIn N"
      + "ame=\"DeleteCMC\" Description=\"The method forces the device to clear parameter se"
      + "t in a connected CMC\" InvocationAccessRef=\"AuthorizedClient\" CommunicationName="
      + "\"mSCdeleteCMC\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Def"
      + "ault\" SMIdx=\"19\"/><MethodIn Name=\"DeleteMMC\" Description=\"The method forces t"
      + "he device to clear parameter set on MMC card\" InvocationAccessRef=\"AuthorizedCli"
      + "ent\" CommunicationName=\"mSCdeleteMMC\" ExecutionTimeout=\"5000\" Asynchronous=\"F"
      + "alse\" VariantName=\"Default\" SMIdx=\"20\"/><MethodIn Name=\"DeleteAllExtPara\" De"
      + "scription=\"The method forces the device to clear parameters in all connected exter"
      + "nal parameter devices\" InvocationAccessRef=\"AuthorizedClient\" CommunicationName="
      + "\"mSCdeleteallext\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\""
      + "Default\" SMIdx=\"21\"/></Group><Group Name=\"FirmwareDownload2nd\" CommunicationN"
      + "ame=\"FD\"><Variable Name=\"FDSignature\" Description=\"Defines the Signature of th"
      + "e device. Variable is read only and can only be changed by writing an encrypted si"
      + "gnature using the method WriteSignature\" RWDirection=\"Output\" CommunicationName"
      + "=\"FDSignature\" VirtualMemoryRef=\"CalibEEprom\" WriteAccessRef=\"Run\" ViewAccess"
      + "Ref=\"Run\" ProvideEvent=\"NoEvent\" SyncRelevance=\"True\" DoNotReset=\"False\" Has"
      + "hedSync=\"False\" Constant=\"False\" ProvideMinMaxDefValue=\"False\" EventImplement"
      + "ation=\"FireInPostWrite\" Virtual=\"False\" VariantName=\"Default\" SVIdx=\"13\"><B"
      + "asicType><String DefaultValue=\"Standard\" FixedLength=\"False\" Length=\"18\"/></"
      + "BasicType></Variable><MethodIn Name=\"Start2ndStageLoader\" Description=\"Method s"
      + "tarts the second-stage loader and publishes for which processor the following the"
      + " following data are intended\" InvocationAccessRef=\"Service\" CommunicationName=\""
      + "mFDsrt2ndstgldr\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"De"
      + "fault\" SMIdx=\"22\"><Parameter><Struct><BasicType Name=\"Parameter\"><DInt/></Basi"
      + "cType></Struct></Parameter><ReturnValue><Struct><BasicType Name=\"Handle\"><DInt/>"
      + "</BasicType></Struct></ReturnValue></MethodIn><MethodIn Name=\"LogWrite\" Descript"
      + "ion=\"Transfer logging data\" InvocationAccessRef=\"Service\" CommunicationName=\"m"
      + "FDlogwrite\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default"
      + "\" SMIdx=\"23\"><Parameter><Struct><BasicType Name=\"Handle\"><DInt/></BasicType><B"
      + "asicType Name=\"LogData\"><String FixedLength=\"False\" Length=\"256\"/></BasicType"
      + "></Struct></Parameter><ReturnValue><Struct><BasicType Name=\"Result\"><DInt/></Bas"
      + "icType></Struct></ReturnValue></MethodIn><MethodIn Name=\"LogEnd\" Description=\"E"
      + "nds logging data\" InvocationAccessRef=\"Service\" CommunicationName=\"mFDlogend\" "
      + "ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"24"
      + "\"><Parameter><Struct><BasicType Name=\"Handle\"><DInt/></BasicType></Struct></Par"
      + "ameter><ReturnValue><Struct><BasicType Name=\"Result\"><DInt/></BasicType></Struct"
      + "></ReturnValue></MethodIn><MethodIn Name=\"LogInfo\" Description=\"Informs about f"
      + "ree logging space\" InvocationAccessRef=\"Service\" CommunicationName=\"mFDloginfo"
      + "\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\""
      + "25\"><ReturnValue><Struct><BasicType Name=\"Size\"><DInt/></BasicType></Struct></Re"
      + "turnValue></MethodIn><MethodIn Name=\"LogErase\" Description=\"Deletes the log fle"
      + "\" InvocationAccessRef=\"Service\" CommunicationName=\"mFDlogerase\" ExecutionTimeo"
      + "ut=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"26\"><Parameter>"
      + "<Struct><BasicType Name=\"Handle\"><DInt/></BasicType></Struct></Parameter><ReturnV"
      + "alue><Struct><BasicType Name=\"Result\"><DInt/></BasicType></Struct></ReturnValue><"
      + "/MethodIn><MethodIn Name=\"StartMemCardUpdate\" Description=\"Starts the firmware u"
      + "pdate from a memory card.\" InvocationAccessRef=\"Service\" CommunicationName=\"mFD"
      + "strMCupdt\" Asynchronous=\"True\" ExecutionTimeout=\"840000\" VariantName=\"Default"
      + "\" SMIdx=\"27\"><ReturnValue><Struct><BasicType Name=\"Result\"><DInt/></BasicType"
      + "></Struct></ReturnValue></MethodIn><MethodIn Name=\"WriteSignature\" Description=\""
      + "Encrypted writing of signature\" InvocationAccessRef=\"AuthorizedClient\" Communica"
      + "tionName=\"mFDwrtsig\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName="
      + "\"Default\" SMIdx=\"28\"><Parameter><Struct><BasicType Name=\"EncryptedSignature\">"
      + "<String FixedLength=\"False\" Length=\"18\"/></BasicType></Struct></Parameter><Retu"
      + "rnValue><Struct><BasicType Name=\"bSuccess\"><Bool/></BasicType></Struct></ReturnV"
      + "alue></MethodIn></Group></Block><Block Name=\"DiagBase\"><Group Name=\"Message\" C"
      + "ommunicationName=\"MS\"><Variable Name=\"ETraceMsg\" Description=\"Variable include"
      + "s Trace Msg\" CommunicationName=\"MStrace\" RWDirection=\"Output\" ProvideEvent=\"U"
      + "nreliableEvent\" SyncRelevance=\"False\" WriteAccessRef=\"Run\" ViewAccessRef=\"Run"
      + "\" DoNotReset=\"False\" HashedSync=\"False\" Constant=\"False\" ProvideMinMaxDefVa"
      + "lue=\"False\" EventImplementation=\"FireInPostWrite\" Virtual=\"False\" VariantName"
      + "=\"Default\" SVIdx=\"14\" SEIdx=\"3\"><BasicType><String FixedLength=\"False\" Leng"
      + "th=\"256\"/></BasicType></Variable></Group></Block><Block Name=\"FirstStageLdr\"><"
      + "Group Name=\"FirmwareDownload\" Description=\"This group contains methods regardin"
      + "g the firmware download\" CommunicationName=\"FD\"><MethodIn Name=\"SystemConfigDa"
      + "ta\" Description=\"Method transfers the relevant data of the system header\" Invoca"
      + "tionAccessRef=\"Service\" CommunicationName=\"mFDsyscfgdata\" ExecutionTimeout=\"50"
      + "00\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"36\"><Parameter><Struct"
      + "><BasicType Name=\"Handle\"><DInt/></BasicType><BasicType Name=\"Identifier\"><Str"
      + "ing FixedLength=\"False\" Length=\"64\"/></BasicType><BasicType Name=\"Data\"><Str"
      + "ing FixedLength=\"False\" Length=\"256\"/></BasicType></Struct></Parameter><Return"
      + "Value><Struct><BasicType Name=\"Result\"><DInt/></BasicType></Struct></ReturnValue"
      + "></MethodIn><MethodIn Name=\"ProgramConfigData\" Description=\"Method transfers th"
      + "e relevant data of the program header\" InvocationAccessRef=\"Service\" Communicat"
      + "ionName=\"mFDprgcfgdata\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantN"
      + "ame=\"Default\" SMIdx=\"37\"><Parameter><Struct><BasicType Name=\"Handle\"><DInt/><"
      + "/BasicType><BasicType Name=\"Device\"><DInt/></BasicType><BasicType Name=\"Identif"
      + "ier\"><String FixedLength=\"False\" Length=\"64\"/></BasicType><BasicType Name=\"D"
      + "ata\"><String FixedLength=\"False\" Length=\"256\"/></BasicType></Struct></Paramete"
      + "r><ReturnValue><Struct><BasicType Name=\"Result\"><DInt/></BasicType></Struct></Re"
      + "turnValue></MethodIn><MethodIn Name=\"ProgramData\" Description=\"Method transfers "
      + "the program data\" InvocationAccessRef=\"Service\" CommunicationName=\"mFDprgdata\" "
      + "ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"38"
      + "\"><Parameter><Struct><BasicType Name=\"Handle\"><DInt/></BasicType><BasicType Name"
      + "=\"Device\"><DInt/></BasicType><BasicType Name=\"BlockSize\"><DInt/></BasicType><Ba"
      + "sicType Name=\"Data\"><String FixedLength=\"False\" Length=\"1025\"/></BasicType></"
      + "Struct></Parameter><ReturnValue><Struct><BasicType Name=\"Result\"><DInt/></BasicTy"
      + "pe></Struct></ReturnValue></MethodIn><MethodIn Name=\"ExecuteDownload\" Descriptio"
      + "n=\"Method directs the device to execute the download\" InvocationAccessRef=\"Servi"
      + "ce\" CommunicationName=\"mFDexedwnld\" ExecutionTimeout=\"5000\" Asynchronous=\"Fal"
      + "se\" VariantName=\"Default\" SMIdx=\"39\"><Parameter><Struct><BasicType Name=\"Hand"
      + "le\"><DInt/></BasicType><BasicType Name=\"Device\"><DInt/></BasicType></Struct></P"
      + "arameter><ReturnValue><Struct><BasicType Name=\"Result\"><DInt/></BasicType></Stru"
      + "ct></ReturnValue></MethodIn><MethodIn Name=\"StatusDownload\" Description=\"Method"
      + " informs the progress of the download process\" InvocationAccessRef=\"Service\" Co"
      + "mmunicationName=\"mFDstadwnld\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" Va"
      + "riantName=\"Default\" SMIdx=\"40\"><Parameter><Struct><BasicType Name=\"Handle\"><D"
      + "Int/></BasicType><BasicType Name=\"Device\"><DInt/></BasicType></Struct></Paramete"
      + "r><ReturnValue><Struct><BasicType Name=\"Status\"><DInt/></BasicType></Struct></Re"
      + "turnValue></MethodIn><MethodIn Name=\"FinishDownload\" Description=\"Finishes the d"
      + "ownload process\" InvocationAccessRef=\"Service\" CommunicationName=\"mFDfindwnld\""
      + " ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"4"
      + "1\"><Parameter><Struct><BasicType Name=\"Handle\"><DInt/></BasicType><BasicType Nam"
      + "e=\"Device\"><DInt/></BasicType></Struct></Parameter><ReturnValue><Struct><BasicTyp"
      + "e Name=\"Result\"><DInt/></BasicType></Struct></ReturnValue></MethodIn><MethodIn Na"
      + "me=\"AbortDownload\" Description=\"Aborts the download process\" InvocationAccessRef"
      + "=\"Service\" CommunicationName=\"mFDabrtdwnld\" ExecutionTimeout=\"5000\" Asynchrono"
      + "us=\"False\" VariantName=\"Default\" SMIdx=\"42\"><Parameter><Struct><BasicType Name"
      + "=\"Handle\"><DInt/></BasicType><BasicType Name=\"Device\"><DInt/></BasicType></Stru"
      + "ct></Parameter><ReturnValue><Struct><BasicType Name=\"Result\"><DInt/></BasicType>"
      + "</Struct></ReturnValue></MethodIn></Group><Group Name=\"FirmwareInformationFSL\" De"
      + "scription=\"This group contains firmware information\" CommunicationName=\"FIFSL\"><"
      + "Variable Name=\"FirstStageLdrVersion\" Description=\"Version of FirstStageLoader\""
      + " CommunicationName=\"FIFSLVer\" RWDirection=\"Output\" ViewAccessRef=\"Service\" Syn"
      + "cRelevance=\"False\" WriteAccessRef=\"Run\" ProvideEvent=\"NoEvent\" DoNotReset=\"Fa"
      + "lse\" HashedSync=\"False\" Constant=\"False\" ProvideMinMaxDefValue=\"False\" Event"
      + "Implementation=\"FireInPostWrite\" Virtual=\"False\" VariantName=\"Default\" SVIdx=\""
      + "30\"><BasicType><String Length=\"7\" FixedLength=\"True\"/></BasicType></Variable>"
      + "<Variable Name=\"FirstStageLdrDate\" Description=\"Build-Date ofFirstStageLoader\""
      + " CommunicationName=\"FIFSLDat\" RWDirection=\"Output\" ViewAccessRef=\"Service\" Syn"
      + "cRelevance=\"False\" WriteAccessRef=\"Run\" ProvideEvent=\"NoEvent\" DoNotReset=\"Fa"
      + "lse\" HashedSync=\"False\" Constant=\"False\" ProvideMinMaxDefValue=\"False\" Event"
      + "Implementation=\"FireInPostWrite\" Virtual=\"False\" VariantName=\"Default\" SVIdx=\""
      + "31\"><BasicType><String Length=\"12\" FixedLength=\"True\"/></BasicType></Variable>"
      + "</Group></Block></CID></IFD></Device>";
  
  /**
   * Class-wide logger; only used for the warning issued when the built-in description has to be
   * used.
   */
  private static final Logger LOG = 
                              Logger.getLogger(DescriptionManager.class.getName());
  
  /**
   * The description file in use. Null means none has been chosen yet. getDescription fills it in
   * and never resets it to null, so once it is set it decides the result of every later call on
   * this instance.
   */
  private File _sddFile = null;
  /**
   * Settings scope from the constructor, kept so getDescription can record the path of an uploaded
   * description under the key "DESCRIPTION".
   */
  private SettingsScope _settings;
  
  /**
   * Only reads settings here; no device communication and no file creation happen until
   * getDescription is called.
   */
  public DescriptionManager(SettingsScope settings)
  {
    super();
    // Keeps the same scope object the accessor reads from, so the path written in getDescription
    // goes into the scope that configured this instance.
    _settings = settings;
    
    // Takes the configured description file, if any, from the protocol settings. A null result
    // means nothing is configured, and the choice is deferred to the first getDescription call. A
    // non-null file is used as is, without any existence check in this class.
    _sddFile = ProtocolSettingsAccessor
                .with(settings).getCurrentDescriptionFile();
  }
  
  /**
   * Returns the parsed device description, first choosing and caching a description file if none
   * is set. deviceInfo is consulted only while no file is cached, and sddReader only when the
   * device also reports SDD upload support. Failures while creating or writing the temporary
   * files, or during the upload, propagate to the caller as exceptions.
   */
  public IDeviceDescription getDescription(IDeviceInfo deviceInfo,
                                           ISDDReader sddReader)
                                           throws IOException
  {
    // Both branches of the extension check assign res, so this initial null is never what gets
    // returned.
    IDeviceDescription res = null;
    
    // Only an empty cache starts the lookup; with a file from the settings or from an earlier
    // call, control goes straight to parsing.
    if (_sddFile == null)
    {
      // When nothing is configured, the preferred source is the device's own description, but only
      // if the device reports that it can upload one.
      if (deviceInfo.hasSDDUploadSupport())
      {
        // The ".sdd" suffix matters: it sends this file to createFromSDD in the extension check
        // below. createTempFile always creates a new file that did not exist before, so repeated
        // uploads never overwrite each other.
        File sdd = File.createTempFile("sdd", ".sdd");
        // Registers the file for deletion when the JVM exits normally, so uploaded copies do not
        // pile up in the temporary directory.
        sdd.deleteOnExit();
        // The stream belongs to this method; the finally block below closes it on both the success
        // and the failure path.
        OutputStream os = new FileOutputStream(sdd);
        try
        {
          // The reader writes the whole description into the stream. If it throws, _sddFile has
          // not been assigned yet, so the next getDescription call tries the upload again instead
          // of using a partly written file; that partial temp file remains until deletion at exit.
          sddReader.readSDD(os);
        }
        finally
        {
          // Runs whether or not readSDD threw, so the file handle is released in both cases before
          // the exception or the result leaves this block.
          os.close();
        }
        // Cached only after the upload completed without an exception; from here on this file is
        // what every later call parses.
        _sddFile = sdd;
        
        // Records the uploaded file's absolute path under "DESCRIPTION" in the settings scope.
        // Only the uploaded description is recorded this way; the built-in fallback below never
        // is.
        _settings.set("DESCRIPTION", 
                                _sddFile.getAbsolutePath());
      }
      // Still null here only when the device has no SDD upload support, since a successful upload
      // has just set _sddFile and a failed one throws out of the method.
      if (_sddFile == null)
      {
        // Logged at most once per instance, because the fallback file is cached right afterwards
        // and this block is not entered again.
        LOG.warning("could not find .SDD file, using default cid" 
                        + " (could cause problems)");
        // The ".cid" suffix sends this file through createFromCID below. Unlike the uploaded file,
        // its path is not written to the settings.
        _sddFile = File.createTempFile("sdd", ".cid");
        // Same exit-time cleanup as for the uploaded file.
        _sddFile.deleteOnExit();
        // Fresh, empty temporary file, so after the write below it contains exactly the DEFAULTCID
        // text and nothing else.
        FileWriter fw = new FileWriter(_sddFile);
        fw.write(DEFAULTCID);
        // FileWriter buffers characters, and close flushes them. Without it the parser below could
        // read an empty or truncated file.
        fw.close();
      }
    }
    
    // Converts the path to a file: URL by way of the URI, which escapes characters such as spaces
    // in the path; the inherited parsers take a URL, not a File.
    URL url = _sddFile.toURI().toURL();
    
    // The extension check ignores case. "Device.XML" lowercases to "device.xml" and takes the CID
    // branch, while "scanner.sdd" or a name with no extension at all, such as "desc", falls to the
    // SDD branch. Files created by this class end in ".cid" (fallback) or ".sdd" (upload), so each
    // reaches the parser that matches its content.
    if (_sddFile.getName().toLowerCase().endsWith(".cid") ||
        _sddFile.getName().toLowerCase().endsWith(".xml"))
    {
      // Parses the file as CID XML and keeps only the first description in the returned result;
      // any further entries are ignored.
      res = createFromCID(url, false).get(0);
    }
    else
    {
      // SDD parsing for every other extension, likewise keeping only the first element of the
      // result.
      res = createFromSDD(url).get(0);
    }
    
    // The cache holds only the file, not the parsed object, so parsing runs again on every call
    // even when no lookup or upload is needed.
    return res;
  }
}
