package de.galrivio.deployment.packformat.tools;

import de.galrivio.deployment.license.SecurityTools;
import de.galrivio.deployment.packformat.spk.Entries;
import de.galrivio.deployment.packformat.spk.SPKContainer;
import de.galrivio.deployment.packformat.spk.SPKDescriptionFile;
import de.galrivio.deployment.packformat.spk.SPKUnit;
import de.galrivio.deployment.packformat.spk.Setting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FWPConverter {

	/**
	 * convert a fwp file and an optional key file to a SPK file.
	 * @param fwp
	 * @param key
	 * @param to
	 * @param embeddedKey
	 * @param secureDesc
	 */
	public static boolean convert(File fwp, File key, File to, boolean embeddedKey, boolean secureDesc) {
		boolean res=true;
		// Collects constraint elements from the fwp file and, if one is given, from the key file.
		// It is written out as "device.cid".
		DynamicCID dynamic = new DynamicCID();
		
		
		//create empty SPKDescriptionfile
		SPKDescriptionFile fwxDescription = SPKDescriptionFile.create();
		//load the fwpc file
		MemSafeXMLFile fwpFile =  new MemSafeXMLFile();
		res = fwpFile.loadSplayedDocument(fwp);
		//create CID file entries
		
		analyseFWPCFile(fwpFile,dynamic);
		
		// A container is only written after a successful load; otherwise false is returned.
		if (res) {
			//create the SPKContainer
			SPKContainer container = new SPKContainer(to);
			container.open();
			
			//extract information and write the bins out
			convertSystemPart(fwxDescription, fwpFile);
			writeUnit(fwxDescription, fwpFile, container);
			
			//convert keyfile if exists
			if (key != null) {
				XMLFile keyFile = new XMLFile();
				// A failed key load makes the result false, but the container is still finished
				// and closed.
				res = res && keyFile.loadSplayedDocument(key);
				analyseKeyFile(keyFile,dynamic);
				File newKey = KeyConverter.convertKey(keyFile);
				if (embeddedKey) {
					container.insertControlFile(newKey, "embedded.key");
				}
			}

			// Must follow analyseKeyFile so the CID also holds the elements found in the key file.
			container.insertControlFile(dynamic.write(), "device.cid");
			
			//finish description file
			container.insertDescription(fwxDescription, secureDesc);
			//close the spk file
			container.close();
		}
		return res;
	}
	
	
	public static boolean convert(File from, File to) {
		return convert(from, null, to, false, false);
	}
	
	/**
	 * add elements that are used for constraints checking to the dynamicCID
	 * @param fwpc
	 * @param dynamic
	 */
	private static void analyseFWPCFile(MemSafeXMLFile fwpc, DynamicCID dynamic) {
		// Matches every Device child whose name starts with DOWNLOAD_CONSTRAINT, across all
		// devices, so suffixed names such as DOWNLOAD_CONSTRAINT_1 are included.
		NodeList list =  fwpc.getNodeList("//Header/Device/*[starts-with(name(),'DOWNLOAD_CONSTRAINT')]");
		int size = list.getLength();
		for(int i=0;i<size;i++) {
			Element nodeElem = (Element)list.item(i);
			String sopasName = nodeElem.getAttribute("communicationName");
			String datatype = nodeElem.getAttribute("datatype");
			String indexString = nodeElem.getAttribute("index");
			String strlen = nodeElem.getAttribute("strlen");
			String sopasType = nodeElem.getAttribute("type");
			dynamic.addElement(sopasName, sopasType, datatype, indexString, strlen);
		}
	}
	
	/**
	 * add elements needed for constraint checks to the dynamic Cid
	 * @param keyFile
	 * @param dynamic
	 */
	private static void analyseKeyFile(XMLFile keyFile, DynamicCID dynamic) {
		//device elements with a CommunicationName attribute
		NodeList list = keyFile.getNodeList("//Device/*[@CommunicationName]");
		int size = list.getLength();
		for(int i=0;i<size;i++) {
			Element nodeElem = (Element)list.item(i);
			String sopasName = nodeElem.getAttribute("CommunicationName");
			String sopasType = nodeElem.getAttribute("SOPASType");
			dynamic.addElement(sopasName, sopasType, null, null, null);
		}

		//sopas entries referenced by rules
		list = keyFile.getNodeList("//Device//Rule");
		size = list.getLength();
		for(int i=0;i<size;i++) {
			Element nodeRule = (Element)list.item(i);
			String datatype = nodeRule.getAttribute("datatype");
			
			// Each Rule is expected to contain a CommunicationName element. Its text gives the
			// name and its SOPASType attribute gives the type.
			Element nodeElem = (Element)nodeRule.getElementsByTagName("CommunicationName").item(0);
			String sopasName = nodeElem.getTextContent();
			String sopasType = nodeElem.getAttribute("SOPASType");
			dynamic.addElement(sopasName, sopasType, datatype, null, null);
		}
	}
	
	private static void convertSystemPart(SPKDescriptionFile fwxDescFile, MemSafeXMLFile fwpFile) {
		String version ="";
		String devicename="";
		//collect the children of <System> and <System2>
		NodeList dummylist = fwpFile.getNodeList("(//System/*) | (//System2/*)");
		
		Entries entries = new Entries();
		//iterate over all elements
		for (int i=0; i < dummylist.getLength(); i++) {
			// The union takes children of both System and System2 in document order. A tag present
			// in both ends with the later value in entries.
			Node node =	dummylist.item(i);
			if (node instanceof Element) {
				Element elem = (Element) node;
				String tagname = convertTag(elem.getNodeName());
				String content = elem.getTextContent();
				//normalize booleans
				if (content.equalsIgnoreCase("true") || content.equalsIgnoreCase("false")){
					// Only changes case, e.g. "TRUE" becomes "true". Other content is kept as it
					// is.
					content = content.toLowerCase();
				}
				//normalize min downloader
				if (tagname.equals("mindownloader")) {
					// The downloader version is always set to "4.0", whatever the file says.
					content = "4.0";
				}
				entries.put(tagname,content);
				// If several elements map to devicename or version, the last one wins. If neither
				// is present, the setting is named "_".
				if (tagname.equals("devicename")) {
					devicename = content;
				} else if (tagname.equals("version")) {
					version = content;
				}
			}
		}
		
		//create a Setting with Name devicename_version and all SystemEntries 
		Setting config  = new Setting(devicename+"_"+version, entries);
		fwxDescFile.setGeneral(config);
	}
	
	/**
	 * converts specifics in the element names of FWP naming scheme
	 * @param tagname 
	 * @return a cyt specific tag name
	 */
	private static String convertTag(String tagname) {
		String res = tagname;
		// Other names are lower-cased and stripped of underscores, e.g. "Device_Name" becomes
		// "devicename", which convertSystemPart then matches.
		if (tagname.equals("NeededDownloaderVersion")) {
			res = "mindownloader";
		} else {
			//lower case and remove '_' 
			res = tagname.toLowerCase();
			res = res.replaceAll("_", "");
		}
		return res;
	}

	/**
	 * stores every <Header>/<Device> entry of the fwp file as its own SPKUnit in the description file.
	 * the data of the matching <Data>/<Device> element is base64 decoded and stored in the container
	 * with a filename built from the device index and the hash of its first 1024 bytes.
	 */
	private static void writeUnit( SPKDescriptionFile fwxDescription,
			MemSafeXMLFile fwpFile, SPKContainer container) {
		//iterate over all units
		NodeList dummylist = fwpFile.getNodeList("//Header/Device");
		// XPath positions are 1-based. i also serves as the unit ID and the filename prefix, and
		// it pairs each Header device with the Data device at the same position.
		for(int i=1;i<=dummylist.getLength();i++) {
			//load name
			String tmp = fwpFile.readSingleValue("//Header/Device["+i+"]/Name");
			// A device without a Name gets "__unitname" plus its position, e.g. "__unitname2".
			String name = (tmp==null)?"__unitname"+i:tmp;
			//iterate all transparent Entries
			NodeList list = fwpFile.getNodeList("//Header/Device["+i+"]/*[@transparent='true']");
			
			Entries decconfig = new Entries();
			for (int j = 0; j < list.getLength(); j++) {
				Element element = (Element)list.item(j);
				// Only transparent entries are kept, keyed by their raw element name, without
				// convertTag.
				decconfig.put(element.getNodeName(), element.getTextContent());
			}
			
			SPKUnit anUnit = new SPKUnit(name, decconfig);
			
			Element dataString = fwpFile.getElement("//Data/Device["+i+"]");

			// The Data element's text is the path of the temp file that MemSafeXMLFile filled
			// while parsing, not the base64 itself.
			File file = decodeB64(new File(dataString.getTextContent()));
			
			// Example: device 2 gives "2_" followed by the hex hash of the decoded file's first
			// 1024 bytes.
			String filename = i+"_"+SecurityTools.toHexString(SecurityTools.getHashOfFirst1024Bytes(file));
			container.insertUnit(file, filename);
			anUnit.setPackage(filename);

			anUnit.setID(i);
			
			//create a DSL expr from all DOWNLOAD_CONSTRAINT_ nodes
			String dsl = createConstraintDSL(i, fwpFile);
			
			anUnit.setConstraint(dsl);
			fwxDescription.addUnit(anUnit);
			//the temporary file is no longer needed
			file.delete();
		}
	}

	/**
	 * creates a DSL expression from all DOWNLOAD_CONSTRAINT elements of a device, joined by '&'
	 * @param i index of current device
	 * @param fwpFile 
	 * @return the constraint expression
	 */
	private static String createConstraintDSL(int i, MemSafeXMLFile fwpFile) {
		// With two constraints the result looks like
		// sopas(name:"A",type:"T",index:"1")>="3"&sopas(name:"B",type:"S")~="x". With no
		// constraints it is empty.
		String constraintDSL = "";
		//get all Constraints
		NodeList constraints = fwpFile.getNodeList("//Header/Device["+i+"]/*[starts-with(name(), 'DOWNLOAD_CONSTRAINT')]");
		for(int j=0;j<constraints.getLength();j++) {
			Element element = (Element)constraints.item(j);
			constraintDSL+="sopas(";
			
			String name =element.getAttribute("communicationName");
			String comp =element.getAttribute("comparison");
			String datatype =element.getAttribute("datatype");
			String index =element.getAttribute("index");
			String strlen =element.getAttribute("strlen");
			String type =element.getAttribute("type");
			String op =element.getAttribute("operator");
			constraintDSL+="name:\""
				+name+"\",type:\""
				+type+"\""
				+(index.isEmpty()?"":",index:\""+index+"\"")
				+(strlen.isEmpty()?"":",strlen:\""+strlen+"\"");
			
			// String equality uses "~=". Other operators and datatypes pass through unchanged.
			if (op.equals("=")&&datatype.equalsIgnoreCase("string")) {
				op="~=";
			}
			
			constraintDSL+=")"+op+"\""+comp+"\"";
			if (j+1<constraints.getLength()) {
				constraintDSL+="&";
			}
		}
		return constraintDSL;
	}

	/**
	 * Decodes byte by byte into a temp file that is deleted at JVM exit. Throws an unchecked
	 * exception if the input can't be read, decoding fails or the temp file can't be written.
	 */
	private static File decodeB64(File file) {
		File outFile = null;
		try {
			FileInputStream inStream = new FileInputStream(file);
			Base64.InputStream b64input = new Base64.InputStream(inStream);
			
			//a temporary output
			outFile = File.createTempFile("out", "temp");
			outFile.deleteOnExit();
			FileOutputStream fout = new FileOutputStream(outFile);
			int out = b64input.read();
			while (out>=0) {
				fout.write(out);
				out = b64input.read();
			}
			
			fout.close();
			b64input.close();
			inStream.close();
			
		} catch (FileNotFoundException e) {
			throw new IllegalStateException("could not open file for decoding: " + file, e);
		} catch (IOException e) {
			throw new IllegalStateException("could not decode file: " + file, e);
		}
		return outFile;
	}


	/**
	 * Expects at least three arguments: fwp, key and output. Any fourth argument embeds the key.
	 * The description is never secured from here.
	 */
	public static void main(String[] args) {
		File in = new File(args[0]);
		File key = new File(args[1]);
		File out = new File(args[2]); 
		convert(in, key , out,args.length>3,false);
	}


}
