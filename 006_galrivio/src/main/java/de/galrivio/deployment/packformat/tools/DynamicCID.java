/*
 * Builds an XML device description from a fixed template and lets callers add generated variable
 * and method entries to it before saving it as a temporary file. The constructor parses the
 * template text into the document inherited from XMLFile. addElement drops names it has already
 * seen, fills in defaults for missing arguments and passes the work to addVariable or addMethode.
 * Both of those append to the FirmwareDownload2nd group and share addStruct to describe the value
 * type. write serializes the document with every addition made so far, so it belongs after the
 * last addElement call. The seen-name set and the document are per-instance state shared by these
 * methods.
 */
package de.galrivio.deployment.packformat.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import org.w3c.dom.Element;

/**
 * XMLFile subclass whose inherited document starts as the parsed template below and grows with
 * each accepted addElement call; the inherited _document, getElement, loadDocumentFromStream and
 * writeDocument do the parsing, lookup and output.
 */
public class DynamicCID extends XMLFile {

	/**
	 * Template every instance starts from: a Device root with standards information and the CID
	 * blocks S_Standard, GeneralCfgBase, DiagBase and FirstStageLdr. The add methods find their
	 * target by the group name FirmwareDownload2nd, which appears only once here, inside
	 * GeneralCfgBase; renaming or removing that group leaves their path lookup nothing to match.
	 * Edits must keep the text well-formed XML because the constructor parses it as a whole.
	 * Entities such as &quot; in the Run description belong to the XML, not to Java escaping.
	 */
	private static String _text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<Device xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"SopasUdd.xsd\">"
			+ "<StandardsInfo CIDChecksum=\"652C91CFE14DE3E62C8AFEDD8C6574CF\">"
			+ "<DeviceInfo Name=\"DynamicDevice\" Version=\"V0.1\" />"
			+ "<SerialNumber WriteAccessRef=\"Production\">12345678</SerialNumber>"
			+ "<FirmwareVersion>1234</FirmwareVersion>"
			+ "<CIDUpload Segmentsize=\"64\" CIDSupported=\"False\" ShortUDDSupported=\"False\" FullUDDSupported=\"False\" />"
			+ "<LocationName DefaultValue=\"NoName\" maxLength=\"16\" />"
			+ "</StandardsInfo>"
			+ "<IFD>"
			+ "<CID>"
			+ "<Block Name=\"S_Standard\">"
			+ "<Group Name=\"V100\">"
			+ "<Variable Name=\"DeviceIdent\" Description=\"Unique Identification of device\" Fixed_SVIdx=\"0\" RWDirection=\"Output\" SyncRelevance=\"False\" Constant=\"True\" VariantName=\"Default\" SVIdx=\"0\">"
			+ "<Struct>"
			+ "<BasicType Name=\"Name\">"
			+ "<String Length=\"40\" FixedLength=\"False\" DefaultValue=\"SCLDemoDevice\" />"
			+ "</BasicType>"
			+ "<BasicType Name=\"Version\">"
			+ "<String Length=\"20\" FixedLength=\"False\" DefaultValue=\"V0.1\" />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</Variable>"
			+ "<Variable Name=\"FirmwareVersion\" Description=\"Version of the application software\" Fixed_SVIdx=\"4\" RWDirection=\"Output\" SyncRelevance=\"False\" VariantName=\"Default\" SVIdx=\"4\">"
			+ "<BasicType>"
			+ "<String Length=\"16\" FixedLength=\"False\" DefaultValue=\"T 0.01\" />"
			+ "</BasicType>"
			+ "</Variable>"
			+ "<MethodIn Name=\"SetAccessMode\" Description=\"Change operation mode returns True, if successful\" Fixed_SMIdx=\"0\" VariantName=\"Default\" SMIdx=\"0\">"
			+ "<Parameter>"
			+ "<Struct>"
			+ "<BasicType Name=\"NewMode\">"
			+ "<SInt />"
			+ "</BasicType>"
			+ "<BasicType Name=\"Password\" Description=\"hash value\">"
			+ "<UDInt />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</Parameter>"
			+ "<ReturnValue>"
			+ "<Struct>"
			+ "<BasicType Name=\"success\">"
			+ "<Bool />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</ReturnValue>"
			+ "</MethodIn>"
			+ "<MethodIn Name=\"GetAccessMode\" Description=\"returns actual operation mode\" Fixed_SMIdx=\"1\" VariantName=\"Default\" SMIdx=\"1\">"
			+ "<ReturnValue>"
			+ "<Struct>"
			+ "<BasicType Name=\"opmode\">"
			+ "<SInt />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</ReturnValue>"
			+ "</MethodIn>"
			+ "<MethodIn Name=\"Run\" Description=\"Change operation mode to &quot;Run&quot;\" Fixed_SMIdx=\"2\" VariantName=\"Default\" SMIdx=\"2\">"
			+ "<ReturnValue>"
			+ "<Struct>"
			+ "<BasicType Name=\"success\">"
			+ "<Bool />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</ReturnValue>"
			+ "</MethodIn>"
			+ "<MethodIn Name=\"GetDescription\" Fixed_SMIdx=\"4\" VariantName=\"Default\" SMIdx=\"4\">"
			+ "<Parameter>"
			+ "<Struct>"
			+ "<BasicType Name=\"eType\">"
			+ "<Enum8 DefaultValue=\"CID\">"
			+ "<Choice Name=\"CID\" PreAllocation=\"1\" />"
			+ "<Choice Name=\"ShortUDD\" PreAllocation=\"2\" />"
			+ "<Choice Name=\"PMD\" PreAllocation=\"3\" />"
			+ "<Choice Name=\"Jar\" PreAllocation=\"4\" />"
			+ "</Enum8>"
			+ "</BasicType>"
			+ "<BasicType Name=\"uiSegmentNumber\">"
			+ "<UInt />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</Parameter>"
			+ "<ReturnValue>"
			+ "<Struct>"
			+ "<BasicType Name=\"eState\">"
			+ "<Enum8>"
			+ "<Choice Name=\"TypeNotSupported\" />"
			+ "<Choice Name=\"SegmentOutOfRange\" />"
			+ "<Choice Name=\"FirstSegment\" />"
			+ "<Choice Name=\"NormalSegment\" />"
			+ "<Choice Name=\"LastSegment\" />"
			+ "</Enum8>"
			+ "</BasicType>"
			+ "<BasicType Name=\"uiSegmentNumber\">"
			+ "<UInt />"
			+ "</BasicType>"
			+ "<Array Length=\"1\" FixedLength=\"False\" Name=\"aByteStream\">"
			+ "<BasicType>"
			+ "<USInt />"
			+ "</BasicType>"
			+ "</Array>"
			+ "</Struct>"
			+ "</ReturnValue>"
			+ "</MethodIn>"
			+ "</Group>"
			+ "</Block>"
			+ "<Block Name=\"GeneralCfgBase\">"
			+ "<Group Name=\"SystemControl\" CommunicationName=\"SC\">"
			+ "<MethodIn Name=\"EraseFlash\" Description=\"Method erases the given address range in the FLASH\" InvocationAccessRef=\"Developer\" CommunicationName=\"mSCeraseFlash\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"9\">"
			+ "<Parameter>"
			+ "<Struct>"
			+ "<BasicType Name=\"AddressRangeLow\">"
			+ "<UDInt />"
			+ "</BasicType>"
			+ "<BasicType Name=\"AddressRangeHigh\">"
			+ "<UDInt />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</Parameter>"
			+ "<ReturnValue>"
			+ "<Struct>"
			+ "<BasicType Name=\"Success\">"
			+ "<Bool />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</ReturnValue>"
			+ "</MethodIn>"
			+ "<MethodIn Name=\"EnterDownloadmode\" Description=\"Method sets the device into download mode\" InvocationAccessRef=\"Developer\" CommunicationName=\"mSCenterdownload\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"10\">"
			+ "<ReturnValue>"
			+ "<Struct>"
			+ "<BasicType Name=\"Success\">"
			+ "<Bool />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</ReturnValue>"
			+ "</MethodIn>"
			+ "<MethodIn Name=\"SoftReset\" Description=\"Method executes a software reset on the device\" InvocationAccessRef=\"AuthorizedClient\" CommunicationName=\"mSCsoftreset\" ExecutionTimeout=\"1000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"11\" MethodType=\"DeviceReset\">"
			+ "<Parameter>"
			+ "<Struct>"
			+ "<BasicType Name=\"ProcessorNbr\">"
			+ "<UInt />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</Parameter>"
			+ "</MethodIn>"
			+ "<MethodIn Name=\"RebootDevice\" Description=\"Method shuts the device down but saves the parameter before shutdown ist executed\" InvocationAccessRef=\"AuthorizedClient\" CommunicationName=\"mSCreboot\" ExecutionTimeout=\"10000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"12\" />"
			+ "<MethodIn Name=\"WriteSRecLine\" Description=\"Method writes directly an motorola SREC-line into the appropriate memory\" InvocationAccessRef=\"Developer\" CommunicationName=\"mSCwrSREC\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"13\">"
			+ "<Parameter>"
			+ "<Struct>"
			+ "<BasicType Name=\"MemoryDest\">"
			+ "<Enum8>"
			+ "<Choice Name=\"FirmwareFlash\" />"
			+ "<Choice Name=\"VariablesFlash\" />"
			+ "</Enum8>"
			+ "</BasicType>"
			+ "<BasicType Name=\"Line\">"
			+ "<String FixedLength=\"False\" Length=\"256\" />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</Parameter>"
			+ "<ReturnValue>"
			+ "<Struct>"
			+ "<BasicType Name=\"Success\">"
			+ "<Bool />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</ReturnValue>"
			+ "</MethodIn>"
			+ "<MethodIn Name=\"LoadFactoryDefaults\" Description=\"The method resets all variables to their default value. \" InvocationAccessRef=\"AuthorizedClient\" CommunicationName=\"mSCloadfacdef\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"14\" />"
			+ "<MethodIn Name=\"LoadApplicationDefaults\" Description=\"The method resets all application relevant variables to their default value\" InvocationAccessRef=\"AuthorizedClient\" CommunicationName=\"mSCloadappdef\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"15\" />"
			+ "<MethodIn Name=\"LoadProductionDefaults\" Description=\"The method resets all variables to their default value. WARNING: After this command the device is not calibrated anymore.\" InvocationAccessRef=\"Production\" CommunicationName=\"mSCloadproddef\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"16\" />"
			+ "<MethodIn Name=\"SetPasswordDefaults\" Description=\"Sets the password defaults.\" InvocationAccessRef=\"SickService\" CommunicationName=\"mSCsetpwdef\" ExecutionTimeout=\"15000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"17\">"
			+ "<ReturnValue>"
			+ "<Struct>"
			+ "<BasicType Name=\"Success\">"
			+ "<Bool />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</ReturnValue>"
			+ "</MethodIn>"
			+ "<MethodIn Name=\"SelfTest\" Description=\"The method forces the device to execute a self test. Return value 0 means self test was successful\" InvocationAccessRef=\"Run\" CommunicationName=\"mSCselftest\" ExecutionTimeout=\"3000\" Asynchronous=\"True\" VariantName=\"Default\" SMIdx=\"18\">"
			+ "<ReturnValue>"
			+ "<Struct>"
			+ "<BasicType Name=\"ErrorCode\">"
			+ "<UDInt />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</ReturnValue>"
			+ "</MethodIn>"
			+ "<MethodIn Name=\"DeleteCMC\" Description=\"The method forces the device to clear parameter set in a connected CMC\" InvocationAccessRef=\"AuthorizedClient\" CommunicationName=\"mSCdeleteCMC\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"19\" />"
			+ "<MethodIn Name=\"DeleteMMC\" Description=\"The method forces the device to clear parameter set on MMC card\" InvocationAccessRef=\"AuthorizedClient\" CommunicationName=\"mSCdeleteMMC\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"20\" />"
			+ "<MethodIn Name=\"DeleteAllExtPara\" Description=\"The method forces the device to clear parameters in all connected external parameter devices\" InvocationAccessRef=\"AuthorizedClient\" CommunicationName=\"mSCdeleteallext\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"21\" />"
			+ "</Group>"
			+ "<Group Name=\"FirmwareDownload2nd\" CommunicationName=\"FD\">"
			+ "<Variable Name=\"FDSignature\" Description=\"Defines the Signature of the device. Variable is read only and can only be changed by writing an encrypted signature using the method WriteSignature\" RWDirection=\"Output\" CommunicationName=\"FDSignature\" VirtualMemoryRef=\"CalibEEprom\" WriteAccessRef=\"Run\" ViewAccessRef=\"Run\" ProvideEvent=\"NoEvent\" SyncRelevance=\"True\" DoNotReset=\"False\" HashedSync=\"False\" Constant=\"False\" ProvideMinMaxDefValue=\"False\" EventImplementation=\"FireInPostWrite\" Virtual=\"False\" VariantName=\"Default\" SVIdx=\"13\">"
			+ "<BasicType>"
			+ "<String DefaultValue=\"Standard\" FixedLength=\"False\" Length=\"18\" />"
			+ "</BasicType>"
			+ "</Variable>"
			+ "<MethodIn Name=\"Start2ndStageLoader\" Description=\"Method starts the second-stage loader and publishes for which processor the following the following data are intended\" InvocationAccessRef=\"Service\" CommunicationName=\"mFDsrt2ndstgldr\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"22\">"
			+ "<Parameter>"
			+ "<Struct>"
			+ "<BasicType Name=\"Parameter\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</Parameter>"
			+ "<ReturnValue>"
			+ "<Struct>"
			+ "<BasicType Name=\"Handle\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</ReturnValue>"
			+ "</MethodIn>"
			+ "<MethodIn Name=\"LogWrite\" Description=\"Transfer logging data\" InvocationAccessRef=\"Service\" CommunicationName=\"mFDlogwrite\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"23\">"
			+ "<Parameter>"
			+ "<Struct>"
			+ "<BasicType Name=\"Handle\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "<BasicType Name=\"LogData\">"
			+ "<String FixedLength=\"False\" Length=\"256\" />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</Parameter>"
			+ "<ReturnValue>"
			+ "<Struct>"
			+ "<BasicType Name=\"Result\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</ReturnValue>"
			+ "</MethodIn>"
			+ "<MethodIn Name=\"LogEnd\" Description=\"Ends logging data\" InvocationAccessRef=\"Service\" CommunicationName=\"mFDlogend\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"24\">"
			+ "<Parameter>"
			+ "<Struct>"
			+ "<BasicType Name=\"Handle\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</Parameter>"
			+ "<ReturnValue>"
			+ "<Struct>"
			+ "<BasicType Name=\"Result\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</ReturnValue>"
			+ "</MethodIn>"
			+ "<MethodIn Name=\"LogInfo\" Description=\"Informs about free logging space\" InvocationAccessRef=\"Service\" CommunicationName=\"mFDloginfo\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"25\">"
			+ "<ReturnValue>"
			+ "<Struct>"
			+ "<BasicType Name=\"Size\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</ReturnValue>"
			+ "</MethodIn>"
			+ "<MethodIn Name=\"LogErase\" Description=\"Deletes the log fle\" InvocationAccessRef=\"Service\" CommunicationName=\"mFDlogerase\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"26\">"
			+ "<Parameter>"
			+ "<Struct>"
			+ "<BasicType Name=\"Handle\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</Parameter>"
			+ "<ReturnValue>"
			+ "<Struct>"
			+ "<BasicType Name=\"Result\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</ReturnValue>"
			+ "</MethodIn>"
			+ "<MethodIn Name=\"StartMemCardUpdate\" Description=\"Starts the firmware update from a memory card.\" InvocationAccessRef=\"Service\" CommunicationName=\"mFDstrMCupdt\" Asynchronous=\"True\" ExecutionTimeout=\"840000\" VariantName=\"Default\" SMIdx=\"27\">"
			+ "<ReturnValue>"
			+ "<Struct>"
			+ "<BasicType Name=\"Result\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</ReturnValue>"
			+ "</MethodIn>"
			+ "<MethodIn Name=\"WriteSignature\" Description=\"Encrypted writing of signature\" InvocationAccessRef=\"AuthorizedClient\" CommunicationName=\"mFDwrtsig\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"28\">"
			+ "<Parameter>"
			+ "<Struct>"
			+ "<BasicType Name=\"EncryptedSignature\">"
			+ "<String FixedLength=\"False\" Length=\"18\" />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</Parameter>"
			+ "<ReturnValue>"
			+ "<Struct>"
			+ "<BasicType Name=\"bSuccess\">"
			+ "<Bool />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</ReturnValue>"
			+ "</MethodIn>"
			+ "</Group>"
			+ "</Block>"
			+ "<Block Name=\"DiagBase\">"
			+ "<Group Name=\"Message\" CommunicationName=\"MS\">"
			+ "<Variable Name=\"ETraceMsg\" Description=\"Variable includes Trace Msg\" CommunicationName=\"MStrace\" RWDirection=\"Output\" ProvideEvent=\"UnreliableEvent\" SyncRelevance=\"False\" WriteAccessRef=\"Run\" ViewAccessRef=\"Run\" DoNotReset=\"False\" HashedSync=\"False\" Constant=\"False\" ProvideMinMaxDefValue=\"False\" EventImplementation=\"FireInPostWrite\" Virtual=\"False\" VariantName=\"Default\" SVIdx=\"14\" SEIdx=\"3\">"
			+ "<BasicType>"
			+ "<String FixedLength=\"False\" Length=\"256\" />"
			+ "</BasicType>"
			+ "</Variable>"
			+ "</Group>"
			+ "</Block>" + "<Block Name=\"FirstStageLdr\">" +

			"<Group Name=\"FirmwareDownload\" Description=\"This group contains methods regarding the firmware download\" CommunicationName=\"FD\">"
			+ "<MethodIn Name=\"SystemConfigData\" Description=\"Method transfers the relevant data of the system header\" InvocationAccessRef=\"Service\" CommunicationName=\"mFDsyscfgdata\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"36\">"
			+ "<Parameter>"
			+ "<Struct>"
			+ "<BasicType Name=\"Handle\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "<BasicType Name=\"Identifier\">"
			+ "<String FixedLength=\"False\" Length=\"64\" />"
			+ "</BasicType>"
			+ "<BasicType Name=\"Data\">"
			+ "<String FixedLength=\"False\" Length=\"256\" />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</Parameter>"
			+ "<ReturnValue>"
			+ "<Struct>"
			+ "<BasicType Name=\"Result\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</ReturnValue>"
			+ "</MethodIn>"
			+ "<MethodIn Name=\"ProgramConfigData\" Description=\"Method transfers the relevant data of the program header\" InvocationAccessRef=\"Service\" CommunicationName=\"mFDprgcfgdata\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"37\">"
			+ "<Parameter>"
			+ "<Struct>"
			+ "<BasicType Name=\"Handle\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "<BasicType Name=\"Device\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "<BasicType Name=\"Identifier\">"
			+ "<String FixedLength=\"False\" Length=\"64\" />"
			+ "</BasicType>"
			+ "<BasicType Name=\"Data\">"
			+ "<String FixedLength=\"False\" Length=\"256\" />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</Parameter>"
			+ "<ReturnValue>"
			+ "<Struct>"
			+ "<BasicType Name=\"Result\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</ReturnValue>"
			+ "</MethodIn>"
			+ "<MethodIn Name=\"ProgramData\" Description=\"Method transfers the program data\" InvocationAccessRef=\"Service\" CommunicationName=\"mFDprgdata\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"38\">"
			+ "<Parameter>"
			+ "<Struct>"
			+ "<BasicType Name=\"Handle\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "<BasicType Name=\"Device\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "<BasicType Name=\"BlockSize\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "<BasicType Name=\"Data\">"
			+ "<String FixedLength=\"False\" Length=\"1025\" />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</Parameter>"
			+ "<ReturnValue>"
			+ "<Struct>"
			+ "<BasicType Name=\"Result\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</ReturnValue>"
			+ "</MethodIn>"
			+ "<MethodIn Name=\"ExecuteDownload\" Description=\"Method directs the device to execute the download\" InvocationAccessRef=\"Service\" CommunicationName=\"mFDexedwnld\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"39\">"
			+ "<Parameter>"
			+ "<Struct>"
			+ "<BasicType Name=\"Handle\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "<BasicType Name=\"Device\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</Parameter>"
			+ "<ReturnValue>"
			+ "<Struct>"
			+ "<BasicType Name=\"Result\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</ReturnValue>"
			+ "</MethodIn>"
			+ "<MethodIn Name=\"StatusDownload\" Description=\"Method informs the progress of the download process\" InvocationAccessRef=\"Service\" CommunicationName=\"mFDstadwnld\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"40\">"
			+ "<Parameter>"
			+ "<Struct>"
			+ "<BasicType Name=\"Handle\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "<BasicType Name=\"Device\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</Parameter>"
			+ "<ReturnValue>"
			+ "<Struct>"
			+ "<BasicType Name=\"Status\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</ReturnValue>"
			+ "</MethodIn>"
			+ "<MethodIn Name=\"FinishDownload\" Description=\"Finishes the download process\" InvocationAccessRef=\"Service\" CommunicationName=\"mFDfindwnld\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"41\">"
			+ "<Parameter>"
			+ "<Struct>"
			+ "<BasicType Name=\"Handle\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "<BasicType Name=\"Device\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</Parameter>"
			+ "<ReturnValue>"
			+ "<Struct>"
			+ "<BasicType Name=\"Result\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</ReturnValue>"
			+ "</MethodIn>"
			+ "<MethodIn Name=\"AbortDownload\" Description=\"Aborts the download process\" InvocationAccessRef=\"Service\" CommunicationName=\"mFDabrtdwnld\" ExecutionTimeout=\"5000\" Asynchronous=\"False\" VariantName=\"Default\" SMIdx=\"42\">"
			+ "<Parameter>"
			+ "<Struct>"
			+ "<BasicType Name=\"Handle\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "<BasicType Name=\"Device\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</Parameter>"
			+ "<ReturnValue>"
			+ "<Struct>"
			+ "<BasicType Name=\"Result\">"
			+ "<DInt />"
			+ "</BasicType>"
			+ "</Struct>"
			+ "</ReturnValue>"
			+ "</MethodIn>"
			+ "</Group>"

			+ "<Group Name=\"FirmwareInformationFSL\" Description=\"This group contains firmware information\" CommunicationName=\"FIFSL\">"
			+ "<Variable Name=\"FirstStageLdrVersion\" Description=\"Version of FirstStageLoader\" CommunicationName=\"FIFSLVer\" RWDirection=\"Output\" ViewAccessRef=\"Service\" SyncRelevance=\"False\" WriteAccessRef=\"Run\" ProvideEvent=\"NoEvent\" DoNotReset=\"False\" HashedSync=\"False\" Constant=\"False\" ProvideMinMaxDefValue=\"False\" EventImplementation=\"FireInPostWrite\" Virtual=\"False\" VariantName=\"Default\" SVIdx=\"30\">"
			+ "<BasicType>"
			+ "<String Length=\"7\" FixedLength=\"True\" />"
			+ "</BasicType>"
			+ "</Variable>"
			+ "<Variable Name=\"FirstStageLdrDate\" Description=\"Build-Date ofFirstStageLoader\" CommunicationName=\"FIFSLDat\" RWDirection=\"Output\" ViewAccessRef=\"Service\" SyncRelevance=\"False\" WriteAccessRef=\"Run\" ProvideEvent=\"NoEvent\" DoNotReset=\"False\" HashedSync=\"False\" Constant=\"False\" ProvideMinMaxDefValue=\"False\" EventImplementation=\"FireInPostWrite\" Virtual=\"False\" VariantName=\"Default\" SVIdx=\"31\">"
			+ "<BasicType>"
			+ "<String Length=\"12\" FixedLength=\"True\" />"
			+ "</BasicType>"
			+ "</Variable>" + "</Group>" + "</Block>" + "</CID>" + "</IFD>" + "</Device>";

	/**
	 * Names accepted by addElement on this instance, whatever kind they were added as, so a later
	 * call with a name already used is ignored even if its type differs. It starts empty for each
	 * new object and is not shared between instances.
	 */
	private HashSet<String> _alreadyFound = new HashSet<String>();

	/**
	 * Parses the template into the inherited document at construction, so the FirmwareDownload2nd
	 * group exists before any addElement call looks it up.
	 */
	public DynamicCID() {
		// The whole template text is wrapped as an InputStream, so the parse below reads from
		// memory rather than from a file.
		InputStream in = new StringInputStream(_text);
		// The inherited loader fills _document, which addStruct, addMethode and addVariable all
		// write into.
		loadDocumentFromStream(in);
	}

	/**
	 * Adds one entry called name to the FirmwareDownload2nd group, at most once per name. type
	 * picks the kind, matched case-insensitively: "RN" or "variable" adds a Variable, "MN" or
	 * "method" adds a MethodIn, and any other value adds nothing. A returntype of "string" (also
	 * the default for null or empty) gives a String value whose length comes from strlen; any
	 * other returntype gives a DInt. type must not be null, because equalsIgnoreCase is called on
	 * it after the name has already been recorded.
	 */
	public void addElement(String name, String type, String returntype, String index, String strlen) {
		// Duplicate check: the whole body is skipped for a name already in _alreadyFound, so the
		// first call's type, returntype and strlen win. Example: addElement("X", "MN", ...)
		// followed by addElement("X", "RN", ...) yields one MethodIn and no Variable.
		if (!_alreadyFound.contains(name)) {
			// A missing return type falls into the string branch in addStruct.
			if ((returntype == null) || returntype.isEmpty())
				returntype = "string";
			if ((index == null) || index.isEmpty())
				index = "0";
			// "-1" reaches addStruct as a non-positive length, which selects the variable-length
			// String of length 32 there.
			if ((strlen == null) || strlen.isEmpty())
				strlen = "-1";
			// The name is recorded before the type test, so a name passed with an unrecognised
			// type is also marked as found, and later calls with that name add nothing.
			_alreadyFound.add(name);

			// Case-insensitive match: "rn", "Variable" and "VARIABLE" all lead here.
			if ((type.equalsIgnoreCase("RN") || type.equalsIgnoreCase("variable"))) {
				addVariable(name, returntype, index, strlen);
			} else if ((type.equalsIgnoreCase("MN") || type.equalsIgnoreCase("method"))) {
				// Only these two kinds are handled; with no final else, any other type string
				// returns without adding an element or reporting anything.
				addMethode(name, returntype, index, strlen);
			}
		}
	}

	/**
	 * Appends a Struct holding one BasicType named retname under retVal, then gives that BasicType
	 * either a String or a DInt child. retVal can be any element: addMethode passes a ReturnValue,
	 * and addVariable passes the Variable itself. strlen is parsed only on the string path, so a
	 * non-numeric strlen throws NumberFormatException there but is ignored for other return types.
	 */
	private void addStruct(Element retVal, String retname, String returntype, String strlen) {
		// appendChild returns the node it appended, which is why its result can be cast and kept
		// as the new Struct.
		Element elem = (Element) retVal.appendChild(_document.createElement("Struct"));
		// The BasicType Name is the field name chosen by the caller; addMethode and addVariable
		// both pass "retVal".
		Element type = (Element) elem.appendChild(_document.createElement("BasicType"));
		type.setAttribute("Name", retname);
		// Case-insensitive, so "String" and "STRING" also take this branch; every other return
		// type name, such as "int" or "float", becomes a DInt in the else branch.
		if (returntype.equalsIgnoreCase("string")) {
			Element base = (Element) type.appendChild(_document.createElement("String"));
			// The "-1" default from addElement parses to -1 here.
			int slen = Integer.parseInt(strlen);
			// A zero or negative length means no fixed length was given, so the String is marked
			// variable-length with a maximum of 32. Example: strlen "-1" gives FixedLength="False"
			// Length="32".
			if (slen <= 0) {
				base.setAttribute("FixedLength", "False");
				base.setAttribute("Length", "32");
			} else {
				// A positive length is copied unchanged as text into a fixed-length String.
				// Example: strlen "12" gives FixedLength="True" Length="12"; "012" also passes the
				// test as 12 but is written as "012".
				base.setAttribute("FixedLength", "True");
				base.setAttribute("Length", strlen);
			}
		} else {
			// numbers
			type.appendChild(_document.createElement("DInt"));
		}

	}

	/**
	 * Appends a MethodIn called name to the end of the FirmwareDownload2nd group, after the
	 * methods already in the template, with a ReturnValue of one field called retVal. It has no
	 * Parameter element, so the described method takes no arguments. The access, timeout,
	 * asynchrony and variant attributes are the same fixed literals for every generated method.
	 */
	private void addMethode(String name, String returntype, String index, String strlen) {
		// Path expression for the inherited getElement. The Name predicate picks the one group
		// that receives additions, since GeneralCfgBase also holds SystemControl and the other
		// blocks have groups of their own.
		Element elem = getElement("/Device/IFD/CID/Block/Group[@Name='FirmwareDownload2nd']");
		Element method = (Element) elem.appendChild(_document.createElement("MethodIn"));
		method.setAttribute("Name", name);
		method.setAttribute("Description", "Dynamic generated");
		method.setAttribute("InvocationAccessRef", "Service");
		method.setAttribute("CommunicationName", name);
		method.setAttribute("ExecutionTimeout", "5000");
		method.setAttribute("Asynchronous", "False");
		method.setAttribute("VariantName", "Default");
		// The ReturnValue has to exist before addStruct runs, because addStruct nests its Struct
		// inside whatever element it is given.
		Element retVal = (Element) method.appendChild(_document.createElement("ReturnValue"));

		// The return field is always named retVal; returntype and strlen choose String or DInt as
		// addStruct describes.
		addStruct(retVal, "retVal", returntype, strlen);
	}

	/**
	 * Appends a Variable called name to the end of the FirmwareDownload2nd group, with output
	 * direction and Service view access. Every generated variable gets the same SVIdx value,
	 * "888". Its value type comes from addStruct, which puts a Struct with a single retVal field
	 * directly inside the Variable.
	 */
	private void addVariable(String name, String returntype, String index, String strlen) {
		// Same group lookup as addMethode, so methods and variables added in any mix appear in
		// that group in call order.
		Element elem = getElement("/Device/IFD/CID/Block/Group[@Name='FirmwareDownload2nd']");
		Element var = (Element) elem.appendChild(_document.createElement("Variable"));
		var.setAttribute("Name", name);
		var.setAttribute("Description", "Dynamic generated");
		var.setAttribute("CommunicationName", name);
		var.setAttribute("RWDirection", "Output");
		var.setAttribute("SyncRelevance", "False");
		var.setAttribute("ViewAccessRef", "Service");
		var.setAttribute("VariantName", "Default");
		var.setAttribute("SVIdx", "888");
		// The Variable itself is passed as the parent, so no ReturnValue wrapper is created here.
		addStruct(var, "retVal", returntype, strlen);
	}

	/**
	 * Serializes the current document, the template plus every element added so far, to a new
	 * temporary file and returns it. It returns null if creating or writing the file throws
	 * IOException; the exception is only printed, so callers must check for null. Each call
	 * creates a separate file, so two calls with additions in between give two files with
	 * different contents.
	 */
	public File write() {
		try {
			// createTempFile puts the file in the default temporary directory with a name starting
			// "DYNCID" and ending "_"; its prefix must be at least three characters, which
			// "DYNCID" meets, and it throws IOException if the file cannot be created.
			File file = File.createTempFile("DYNCID", "_");
			// The file is marked for removal when the JVM exits normally, so the returned File is
			// only usable during this run; anything that needs it longer must copy it.
			file.deleteOnExit();
			// If writing throws, the temp file already exists on disk and stays marked for
			// deletion at exit.
			writeDocument(file);
			return file;
		} catch (IOException e) {
			// The failure is reported only on standard error, and control falls through to the
			// null return.
			e.printStackTrace();
		}
		// Reached only when an IOException was caught above.
		return null;
	}

}
