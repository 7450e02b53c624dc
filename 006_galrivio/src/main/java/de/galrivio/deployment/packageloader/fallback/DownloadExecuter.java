/*
 * Runs a package download on a connected device, driven by an XML package file and an XML key
 * file. executeDownload stores both files in fields and then keeps a fixed order: check the needed
 * downloader version, init the device, check identification and signature rights, evaluate
 * per-device download constraints once, start the second-stage loader, optionally write a device
 * log, program each relevant device and exit. Device numbers are 1-based positions of
 * Header/Device entries, used the same way in Data/Device and in XPath predicates. Errors go to
 * ResponseManager and progress to the ProgressView, and the returned ExeResponse carries the APP
 * device chosen for a reboot download, or -1.
 */
package de.galrivio.deployment.packageloader.fallback;

import de.galrivio.deployment.packformat.keyvalidator.LegacyValidator;
import de.galrivio.deployment.packformat.tools.MemSafeXMLFile;
import de.galrivio.deployment.packformat.tools.XMLFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 
 * Programms the devices all by himself
 * 
 */
public class DownloadExecuter {

	private ProgressView _progrssView;

	/**
	 * Default reboot time. It is replaced by Header/System2/RebootTime only when the version check
	 * passes, and is exposed through getRebootTime.
	 */
	private int _rebootTime = 15000;
	private int _status = 0;
	/**
	 * Read from the device in checkSignature; logBegin writes it to the device log.
	 */
	private int _userlevel;
	private int _noOfDevices;

	/**
	 * 1-based number of the APP device chosen in downloadDevices. It stays -1 when no such
	 * restriction happens and is returned in the ExeResponse.
	 */
	private int _AppDevice = -1;

	private String _currentPackage = "";

	private XMLFile _keyFile = null;

	private MemSafeXMLFile _fwpFile = null;

	private boolean _reboot = false;

	/**
	 * Counters substituted for %currno and %maxno in updateStatus.
	 */
	private int _currentNumber = 0;
	private int _maxNumber = 0;

	/**
	 * Results of constraint commands, keyed by SOPAS type plus communication name, so each query
	 * is sent once. Failed queries are stored as an empty string. The map is never cleared, so
	 * results persist across executeDownload calls on the same instance.
	 */
	private HashMap<String, String> _SopasVarMap = new HashMap<String, String>();

	/**
	 * Constraint result per device: position i holds device i+1. It is filled only while empty, so
	 * it is computed once per instance.
	 */
	private ArrayList<Boolean> _constraintsList = new ArrayList<Boolean>();

	/**
	 * Read from System2/WaitForReboot and exposed through waitForReboot.
	 */
	private boolean _waitReboot = false; 

	public DownloadExecuter(ProgressView coProgress) {
		_progrssView = coProgress;
	}

	public ExeResponse executeDownload(DeviceAdapter devInterface, MemSafeXMLFile fwpFile, XMLFile keyFile, RelevantsList relevantsList) {
		updateStatus("Download of " + fwpFile.getFileName() + " started ...", _status);

		// save the file information in the class variable (so the file don't
		// have to pass as parameter)
		_fwpFile = fwpFile;
		_keyFile = keyFile;

		// Relevants were not Set => all devices has to program
		if (relevantsList == null) {
			// Falls back to the list createRelevantslist builds from the number of Header/Device
			// entries.
			relevantsList = createRelevantslist();
		}

		_noOfDevices = relevantsList.getSize();
		// Starts as the full count and drops to 1 if downloadDevices narrows the list to the APP
		// device.
		_maxNumber = _noOfDevices;

		// validateSystem returns null when the package needs a newer downloader, which skips
		// straight to the ExeResponse.
		devInterface = validateSystem(devInterface);
		// init must return 0 before any rights check or command is sent.
		if (devInterface != null && devInterface.init() == 0) {
			if (checkRights(devInterface)) {
				// Constraints are read before the second-stage loader starts.
				buildConstraintsCache(devInterface);
				
				if (!devInterface.startSecondStageLoader()) {
					devInterface.exit();
					ResponseManager.addError(0, "start update failed"); 
				} else {
					String loggingString = _fwpFile.readSingleValue("//Header/*/Logging");
					
					// Logging needs the header flag to be true (case-insensitive) and a device
					// that is not in first-stage state.
					boolean logging = loggingString != null && loggingString.equalsIgnoreCase("true") && !devInterface.isFirstStageState();
					if (logging) {
						logBegin(devInterface);
					}

					if (!downloadDevices(devInterface, relevantsList, logging)) {
						if (logging && devInterface.isConnected()) {
							// The failure note is only written while the link is still up.
							devInterface.logWrite("Error while downloading, see 'error protocol' for further information");
						}		
						ResponseManager.addError(0, "Execution of the update failed.");
					}

				}
				// Reached after both a failed loader start and a finished download.
				devInterface.exit();
			}
		}

		return new ExeResponse(_AppDevice);
	}

	/**
	 * Creates a list, for every deviceentry in the fwpFile the identifier will
	 * be added to the list starting with the identifier "1"
	 */
	public RelevantsList createRelevantslist() {

		NodeList nodeList = _fwpFile.getNodeList("//Header/Device");
		int len = nodeList.getLength();

		return new RelevantsList(len);
	}

	private void buildConstraintsCache(DeviceAdapter devInterface) {		
		if(_constraintsList.isEmpty()) {
			int len = _fwpFile.getNodeList("//Header/Device").getLength();
			for(int i = 0; i < len; ++i) {
				_constraintsList.add(checkDownloadConstraint(devInterface, i+1));
			}
		}
	}
	
	/**
	 * Download all files onto the devices
	 */
	private boolean downloadDevices(DeviceInterface devInterface, RelevantsList relevantsList, boolean logging) {
		boolean res = true;

		updateStatus("Executing download ...", -1);

		// A first-stage device, or a package that asks for a reboot after the application, narrows
		// the list to the first relevant device whose DEVICE_TYPE is APP. If there is none, the
		// list is kept unchanged.
		boolean specialDL = devInterface.isFirstStageState();
		
		if(specialDL || _reboot) {
			NodeList list = _fwpFile.getNodeList("//Header/Device/DEVICE_TYPE");
			for (int i = 0; i < relevantsList.getSize(); ++i) {				
				// Entry n is item n-1 of the DEVICE_TYPE list; entries above that list's length
				// are skipped.
				if(relevantsList.get(i) <= list.getLength() && ((Element) list.item(relevantsList.get(i)-1)).getTextContent().equals("APP")) {
					int[] newRelevantDeviceList = new int[1];
					_AppDevice = relevantsList.get(i);
					newRelevantDeviceList[0] = _AppDevice;
					
					boolean ignoreConstraints = relevantsList.isIgnoreConstraints();
					
					relevantsList = new RelevantsList(newRelevantDeviceList);
					// The ignore-constraints flag is carried over to the replacement list.
					relevantsList.setIgnoreConstraints(ignoreConstraints);
					
					_maxNumber = 1;
					
					break;
				}
			}
		}
		
		int len = _fwpFile.getNodeList("//Header/Device").getLength();

		for (int i = 0; i < relevantsList.getSize(); ++i) {
			// A device is downloaded when its cached constraint holds or constraints are ignored.
			// A number above the device count also enters the branch, but only to make res false.
			// Because of the && short-circuit, no device is downloaded after the first failure,
			// though _currentNumber still advances.
			if (relevantsList.get(i) > len || _constraintsList.get(relevantsList.get(i)-1) || relevantsList.isIgnoreConstraints()){
				_currentNumber = i + 1;
				res = res && (relevantsList.get(i) <= len && downloadForDevice(devInterface, relevantsList.get(i), logging));
			}
		}

		if(!res) {
			_progrssView.hideDialog();
		}

		// finishDownload(0) runs for the whole download whether or not the devices succeeded.
		devInterface.finishDownload(0);

		// The reboot is only requested after a successful first-stage or reboot download.
		if ((specialDL || _reboot) && res) {
			devInterface.rebootDevice();
		}

		if (!res) {			
			ResponseManager.addError(0, "Error while executing download"); 
		}

		return res;
	}

	/**
	 * Evaluates every DOWNLOAD_CONSTRAINT* child of Header/Device[device]. All of them must hold,
	 * evaluation stops at the first failure, and a device with no constraints passes.
	 */
	private boolean checkDownloadConstraint(DeviceInterface devInterface,
			int device) {
		boolean res = true;
		// search for the downloadconstraint
		NodeList list = _fwpFile
				.getNodeList("//Header/Device["
						+ device
						+ "]/*[starts-with(name(),'DOWNLOAD_CONSTRAINT')]");

		int size = list.getLength();

		for (int i = 0; i < size && res; i++) {
			Element nodeElem = (Element) list.item(i);

			String sopasName = nodeElem.getAttribute("communicationName");
			String value = nodeElem.getAttribute("comparison");
			String datatype = nodeElem.getAttribute("datatype");
			String indexString = nodeElem.getAttribute("index");
			String strlen = nodeElem.getAttribute("strlen");
			String op = nodeElem.getAttribute("operator");
			// Only method (MN) and variable (RN) types are accepted; any other type aborts the
			// whole download with a RuntimeException.
			String sopasType = nodeElem.getAttribute("type");

			//convert "method" and "variable" string into SOPAS Command group
			if (sopasType.equalsIgnoreCase("method")) {
				sopasType = "MN";
			} else if (sopasType.equalsIgnoreCase("variable")) {
				sopasType = "RN";
			} else {
				throw new RuntimeException("DownloadConstraint SOPAS type" + sopasType + " not supported!");
			}

			// index must parse as an integer. An empty strlen sends -1 as the length.
			int index = Integer.parseInt(indexString);
			
			String resultValue = "";
			
			//check if SOPAS cmd has already been send to device
			String key = sopasType + sopasName;			
			// A key seen before, even for another device, is answered from the cache without
			// contacting the device.
			if(_SopasVarMap.containsKey(key)) {
				resultValue = _SopasVarMap.get(key);
			} else {
				int len = strlen.isEmpty()?-1:Integer.parseInt(strlen);
				
				resultValue = devInterface.executeCommand(sopasType, sopasName, datatype, index, len);
				if(resultValue != null) {
					_SopasVarMap.put(key, resultValue);
				} else {
					res = false;
					
					//cache the failed cmd with an empty result
					_SopasVarMap.put(key, "");
				}
			}
			
			//check condition of current downloadconstraint
			res = res && CompareType(value, resultValue, datatype, op);
		}

		return res;
	}

	/**
	 * download the files for the device
	 * 
	 * @param devInterface
	 * @param device
	 * @return true if everything was fine, else false
	 */
	private boolean downloadForDevice(DeviceInterface devInterface, int device, boolean logging) {

		boolean res = true;

		String tmp = _fwpFile.readSingleValue("//Header/Device[" + device	+ "]/Name");
		// _currentPackage feeds %name in updateStatus and the device log line.
		_currentPackage = tmp == null ? "" : tmp;
						
		if (logging) {
			logDevice(devInterface, device);
		}

		// All transparent config settings must be accepted before any data is sent.
		if (setProgrammConfig(devInterface, device)) {
			Element dataTypeElem = _fwpFile.getElement("//Header/Device[" + device 	+ "]/DATA_TYPE");
			if (dataTypeElem == null) {
				ResponseManager.addError(0, "Program Config Data \"DATA_TYPE\" has an invalid value");
				return false;
			}
			
			String dataType = dataTypeElem.getTextContent();
			Element partialDLElem = _fwpFile.getElement("//Header/Device[" + device	+ "]/PARTIAL_DOWNLOAD");

			// The updater is chosen by DATA_TYPE and receives this executer, whose public status
			// and reboot accessors are then available to it.
			Updater updater = Updater.getUpdater(dataType, this);

			// The text of Data/Device[device] is used as the path of the file to send.
			Element dataString = _fwpFile.getElement("//Data/Device["+ device + "]");

			//get the correct file
			File file = new File(dataString.getTextContent());

			// A partial update is used when PARTIAL_DOWNLOAD is true or the device is in
			// first-stage state; otherwise the update is seamless.
			if((partialDLElem != null && partialDLElem.getTextContent().equalsIgnoreCase("true") || devInterface.isFirstStageState())) { 
				res = updater.updatePartial(this, devInterface, device, file);
			} else { 
				res = res && updater.updateSeemless(this, devInterface,	device, file);
			}

			if(res) {
				res = devInterface.finishDownload(device);
				
				if (res && logging) {
					devInterface.logWrite("Download finished");
				}
			} else {
				// On failure abortDownload is called with 0, while on success finishDownload gets
				// the device number.
				devInterface.abortDownload(0);
			}
		} else {
			ResponseManager.addError(0, "Transmission of Program Config Data failed");
			res = false;
		}

		return res;
	}

	/**
	 * extracts all transparent settings from the given deviceentry in the fwpFile and sends them to the device
	 * 
	 * @param comDev
	 * @param device
	 * @return true if everything was fine, else false
	 */
	private boolean setProgrammConfig(DeviceInterface comDev, int device) {
		boolean res = true;

		NodeList list = _fwpFile.getNodeList("//Header/Device[" + device
				+ "]/*[@transparent='true']");

		for (int i = 0; i < list.getLength(); ++i) {
			Element element = (Element) list.item(i);
			String name = element.getNodeName();
			String value = element.getTextContent();

			// Each element with transparent='true' is sent by element name and text. A negative
			// return fails the device, and through the short-circuit no further settings are sent.
			res = res && comDev.programConfigData(device, name, value) >= 0;
		}

		return res;
	}

	/**
	 * extracts and logs all the logs for the given device
	 * 
	 * @param comDev
	 * @param device
	 */
	private void logDevice(DeviceInterface comDev, int device) {

		// Header Log entries are written first, then the device name line.
		NodeList loglist = _fwpFile.getNodeList("//Header/Device[" + device	+ "]/Log");

		for (int i = 0; i < loglist.getLength(); ++i) {
			comDev.logWrite(loglist.item(i).getTextContent());
		}

		String msg = "Updating device : " + _currentPackage;
		comDev.logWrite(msg);

	}


	/**
	 * creates the first logmessages
	 * 
	 * @param comDev
	 */
	private void logBegin(DeviceInterface comDev) {

		// Written once before the first device, so the user level from checkSignature is already
		// known.
		Date date = new Date();
		String startTime = "Download started at :" + date.toString();
		String userlevel = "Current user level :" + _userlevel;
		String fileName = "Configuration filename = " + _fwpFile.getFileName();

		comDev.logWrite(startTime);
		comDev.logWrite(userlevel);
		comDev.logWrite(fileName);

	}

	/**
	 * Checks if the currently logged in user is allowed to download the given
	 * fwpfile
	 * 
	 * @param devInterface
	 * @return true if the user is allowed, else false
	 */
	private boolean checkRights(DeviceInterface devInterface) {

		updateStatus("Checking rights ...", -1);

		String key = _fwpFile.readSingleValue("//Key");
		// The key is the text of the package's //Key element. The signature is checked only if
		// identification succeeded.
		boolean res = checkIdentification(devInterface, key) && checkSignature(devInterface, key);

		if(!res) {
			ResponseManager.addError(0, "no rights to do this download");
		}

		return res;
	}

	/**
	 * checks the stored entrys in the keyfile for the devices in the fwpfile and compares them to the readed entrys on the given device
	 * 
	 * @param devInterface
	 * @param key - Device Key saved in the fwp-file
	 * @return true if the userlevel is valid for the fwpfile, else false
	 */
	private boolean checkSignature(DeviceInterface devInterface, String key) {

		boolean valid = false;
		String commName = null;
		String sigName = null;

		NodeList list = _keyFile.getNodeList("download_keys/Device[@Key='" + key + "']/Signature");

		if (list.getLength() > 0) {
			Element elem = (Element) list.item(0);
			commName = elem.getAttribute("CommunicationName");

			NodeList temp = _keyFile.getNodeList("download_keys/Device[@Key='" + key + "']/Signature[@CommunicationName='" + commName + "']");
			// All Signature entries of the key must name the same CommunicationName as the first.
			// For example, two entries with different names give 1 match against 2 entries, which
			// fails.
			valid = temp.getLength() == list.getLength();
		}

		// The device value read under that name selects the Signature with the matching Value, and
		// the device's user level selects the Rights/User entry.
		if (valid) {

			/* load key variable or method */
			sigName = devInterface.readVariable(commName);
			
			_userlevel = devInterface.getUserLevel();
		
			// check key in Download.key
			NodeList nodes = _keyFile.getNodeList("download_keys/Device[@Key=" 
					+ LegacyValidator.xpathLiteral(key)
					+ "]/Signature[@Value="
					+ LegacyValidator.xpathLiteral(sigName)
					+ "]/Rights/User[@level='" + _userlevel + "']");

			// Exactly one matching User entry is required; zero or several deny access. grant
			// allows the download, and rule allows it only if checkRules passes, because && binds
			// before ||.
			if (nodes.getLength() == 1) {
				Element elem = (Element) nodes.item(0);

				String access = elem.getAttribute("access");
				// if access = grant, the key is valid for all packages
				// access = rule will check with the coDev if the check is sucessfull
				valid = access.equalsIgnoreCase("grant") 
					|| access.equalsIgnoreCase("rule") && checkRules(devInterface, elem);
			} else {
				valid = false;
			}
		}
		
		if(!valid) {
			ResponseManager.addError(0, "error in checkSignature -> userlevel is " + _userlevel);
		}

		return valid;
	}

	/**
	 * Checks if the rules in the given element from the fwpfile are matching with the given device
	 * 
	 * @param devInterface
	 * @param elem
	 * @return true if the check was successful for all rules, else false
	 */
	private boolean checkRules(DeviceInterface devInterface, Element elem) {

		boolean res = true;
		NodeList list = elem.getElementsByTagName("Rule");

		for (int i = 0; i < list.getLength(); ++i) {

			Element newelem = (Element) list.item(i);
			String datatype = newelem.getAttribute("datatype");
			String op = newelem.getAttribute("operator");


			Element specValue = (Element) newelem.getElementsByTagName("SpecifiedValue").item(0);
			Element commName = (Element) newelem.getElementsByTagName("CommunicationName").item(0);

			// A Rule missing SpecifiedValue or CommunicationName fails, and only the first of each
			// is used. getElementsByTagName also finds Rule elements nested deeper below the User
			// element. An empty index means 0, and the read uses length -1.
			if(specValue != null && commName != null) {
				String value = specValue.getTextContent();
				String sopasName = commName.getTextContent();
				String sopasType = commName.getAttribute("SOPASType");

				String indexString = commName.getAttribute("index");
				int index = (indexString == null || indexString
						.isEmpty()) ? 0 : Integer.parseInt(indexString);

				// reading variable
				String resultValue = devInterface.executeCommand(sopasType, sopasName, datatype, index, -1);

				// a rule fails if the device returns no value or a value that does not match the specified value
				res = res && resultValue != null && CompareType(value, resultValue, datatype, op);

			} else {
				res = false;
			}
		}

		return res;
	}

	/**
	 * Compares the given value with the given pattern depending on the datatyp
	 * and operator.
	 * 
	 * @param pattern
	 * @param value
	 * @param datatype
	 * @param op
	 * @return
	 */
	private boolean CompareType(String pattern, String value, String datatype,
			String op) {

		// Only string and int/integer are handled; any other datatype or operator yields false.
		boolean res = false;

		if (datatype.equalsIgnoreCase("string")) {
			// For strings, = treats the pattern as a regular expression that must match the whole
			// value, while != is a literal inequality. For example, pattern "V1.*" with value
			// "V1.2" and = holds.
			res = op.equals("=") && value.matches(pattern) || op.equals("!=")
					&& !pattern.equals(value);
		} else if (datatype.equalsIgnoreCase("int")
				|| datatype.equalsIgnoreCase("integer")) {

			int number1 = Integer.parseInt(pattern);
			int number2 = Integer.parseInt(value);

			// The configured value is on the left: pattern "5", value "3" and op ">" gives 5 > 3,
			// which is true. Both values must parse as int, or NumberFormatException propagates.
			res = op.equals("=") && number1 == number2 || op.equals("!=")
					&& number1 != number2 || op.equals(">=") && number1 >= number2
					|| op.equals("<=") && number1 <= number2 || op.equals(">")
					&& number1 > number2 || op.equals("<") && number1 < number2;

		}
		return res;
	}

	/**
	 * Checks if the given device matches all identification entries of the
	 * given key in the keyfile
	 * 
	 * @param devInterface
	 * @param key
	 * @return true if all identifications match, else false
	 */
	private boolean checkIdentification(DeviceInterface devInterface, String key) {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		NodeList list = _keyFile.getNodeList("download_keys/Device[@Key = '" + key + "']/Identification");

		// A key with no Identification entries fails.
		boolean res = list.getLength() > 0;

		for (int i = 0; res && i < list.getLength(); ++i) {
			Element elem = (Element) list.item(i);
			String cmpValue = elem.getAttribute("Value");
			String CommName = elem.getAttribute("CommunicationName");
			String type = elem.getAttribute("SOPASType");
			String indexString = elem.getAttribute("index");
			int index = Integer.parseInt(indexString);


			// reading variable
			String value = devInterface.executeCommand(type, CommName, "string", index, -1);
			// Each entry is read as a string and must fully match its Value as a regular
			// expression. The loop stops at the first mismatch and reports both values.
			res = res && value != null && value.matches(cmpValue);		
			if(!res) {
				ResponseManager.addError(0, "error in checkIdentification " + value + ". Compared with " + cmpValue);
			}
		}

		return res;
	}


	/**
	 * reads the system settings of the fwpfile and checks the needed downloader version
	 * 
	 * @param deviceInterface
	 * @return the given DeviceAdapter, or null if the PackageLoader is too old
	 */
	private DeviceAdapter validateSystem(DeviceAdapter deviceInterface) {
		DeviceAdapter resInterface = deviceInterface;

		// Reset on every call, so a reboot flag from an earlier package does not carry over.
		_reboot = false;
		Element sopasDevice = _fwpFile.getElement("//Header/System2/SopasDevice");
		// Without System2 there is no version check and no reboot settings are read; the adapter
		// is returned unchanged.
		if (sopasDevice == null) {
			sopasDevice = _fwpFile.getElement("//Header/System/SopasDevice");
		} else {
			//check if the version of the current running tool is higher than the 
			// needed version for the updater to program all packages
			Element downloaderVersion = _fwpFile.getElement("//Header/System2/NeededDownloaderVersion");

			// A System2 section without NeededDownloaderVersion is treated as too old.
			if(downloaderVersion != null && testRelease(downloaderVersion.getTextContent())) {
				Element rebootAfterDownload = _fwpFile.getElement("//Header/System2/RebootAfterApplication");
				_reboot = (rebootAfterDownload != null) && rebootAfterDownload.getTextContent().trim().equalsIgnoreCase("true");

				Element rebootTime = _fwpFile.getElement("//Header/System2/RebootTime");

				if (rebootTime != null) {
					// RebootTime must be an integer once trimmed.
					_rebootTime = Integer.parseInt(rebootTime.getTextContent().trim());
				}

				Element rebootWait = _fwpFile.getElement("//Header/System2/WaitForReboot");

				if (rebootWait != null) {
					_waitReboot = rebootWait.getTextContent().trim().equalsIgnoreCase("true");
				}
			}  else {
				ResponseManager.addError(0, "PackageLoader too old");

				return null;
			}
		}

		return resInterface;
	}

	/**
	 * Checks if the version is supported by this downloader version
	 * @return true if all checks are ok, else false
	 */
	private boolean testRelease(String requiredPackageloader) {
		boolean res = false;

		// The tool's own version as major and minor parts.
		String[] toolParts = {"3", "9"};
				
		// Splits at the first dot or comma. "3.5" gives 3 and 5: 3 == 3 and 9 >= 5, so the result
		// is true. "4,0" gives 3 < 4, so false. A value without a separator yields one part and
		// fails.
		String[] fileParts = requiredPackageloader.split("[.,]", 2);

		if (toolParts.length == 2 && fileParts.length == 2) {
			int v1 = Integer.parseInt(toolParts[0]);
			int v2 = Integer.parseInt(fileParts[0]);
			int n1 = Integer.parseInt(toolParts[1]);
			int n2 = Integer.parseInt(fileParts[1]);

			// check if the version of the tool is sufficient
			res = v1 > v2 || v1 == v2 && n1 >= n2;
		}

		return res;
	}
	
	/**
	 * Sets the status and printing the current status
	 * 
	 * @param text
	 * @param percent
	 */
	public void updateStatus(String text, int percent) {
		//replace internal used placeholder with data
		text = text.replace("%name", _currentPackage);
		// %name is replaced literally, while %currno and %maxno go through regex replaceAll with
		// replacement strings made only of digits.
		text = text.replaceAll("%currno", Integer.toString(_currentNumber));
		text = text.replaceAll("%maxno", Integer.toString(_maxNumber));

		_progrssView.update(text, percent);
	}

	public int getRebootTime() {	
		return _rebootTime;
	}
	
	public boolean waitForReboot() {
		return _waitReboot;
	}
}
