/*
 * Builds an XML device description by appending Variable and MethodIn entries to the
 * FirmwareDownload2nd group of a loaded document, then saves it to a temporary file. Callers load
 * the base document through a constructor, call analyse with a firmware file and a key file, and
 * then call write. Firmware DOWNLOAD_CONSTRAINT elements are read first and key-file entries
 * second. A shared set of names stops any name from being added twice, so the first source that
 * names an entry fixes its datatype and string length.
 */
package de.galrivio.deployment.packageloader.fallback;

import de.galrivio.deployment.packformat.tools.MemSafeXMLFile;
import de.galrivio.deployment.packformat.tools.StringInputStream;
import de.galrivio.deployment.packformat.tools.XMLFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DynamicCID extends XMLFile {
	/**
	 * Names already turned into entries, shared by both analyse passes so that a name found in
	 * both files yields one entry.
	 */
	private HashSet<String> _alreadyFound = new HashSet<String>();
	public DynamicCID(String xmltext){
		InputStream in = new StringInputStream(xmltext);
		loadDocumentFromStream(in);
	}
	public DynamicCID(File xmlfile){
		loadDocument(xmlfile);
	}

	private void analyseFWPCFile(MemSafeXMLFile fwpc){
		// we are searching here for methods and variables.

		NodeList list = fwpc.getNodeList("//Header/Device/*[starts-with(name(),'DOWNLOAD_CONSTRAINT')]");

		int size = list.getLength();
		for(int i = 0; i < size; i++ ){
			Element nodeElem = (Element) list.item(i);
			String sopasName = nodeElem.getAttribute("communicationName");
			String datatype = nodeElem.getAttribute("datatype");
			String indexString = nodeElem.getAttribute("index");
			String strlen = nodeElem.getAttribute("strlen");
			String sopasType = nodeElem.getAttribute("type");
			// Missing DOM attributes come back as empty strings, which addElement replaces with
			// defaults.
			addElement(sopasName, sopasType, datatype, indexString, strlen);
		}
	}

	private void analyseKeyFile(XMLFile fwpc){
		// here we search for entries in the keyfile which are missing in the
		// fwpcfile.

		NodeList list = fwpc.getNodeList("//Device/*[@CommunicationName]");

		int size = list.getLength();
		for(int i = 0; i < size; i++ ){
			Element nodeElem = (Element) list.item(i);
			String sopasName = nodeElem.getAttribute("CommunicationName");
			String sopasType = nodeElem.getAttribute("SOPASType");
			// Key-file entries carry no datatype, so they become strings. Because this loop runs
			// before the Rule loop, a name listed both directly and under a Rule keeps the string
			// type.
			addElement(sopasName, sopasType, null, null, null);
		}
		// now we add the elements which are connected to a rule
		list = fwpc.getNodeList("//Device//Rule");
		size = list.getLength();
		for(int i = 0; i < size; i++ ){
			Element nodeRule = (Element) list.item(i);
			String datatype = nodeRule.getAttribute("datatype");
			// The SOPASType comes from the first CommunicationName child of the Rule, not from the
			// Rule itself.
			Element nodeElem = (Element) nodeRule.getElementsByTagName("CommunicationName").item(0);
			String sopasName = nodeElem.getTextContent();
			String sopasType = nodeElem.getAttribute("SOPASType");
			addElement(sopasName, sopasType, datatype, null, null);
		}
	}

	private void addElement(String name, String type,
						  String returntype, String index, String strlen){
		if(!_alreadyFound.contains(name)){
			// Example: an entry with empty datatype and strlen becomes a string with strlen "-1",
			// which addStruct turns into a variable-length string of length 32.
			if(returntype==null||returntype.isEmpty())returntype="string";
			if(index == null||index.isEmpty())index="0";
			if(strlen ==null||strlen.isEmpty())strlen="-1";
			_alreadyFound.add(name);
			// The name is marked as found before the type check, so a name with any other type is
			// skipped for the rest of the run.
			if(type.equalsIgnoreCase("RN")||
			   type.equalsIgnoreCase("variable")){
				addVariable(name,returntype, index, strlen);
			}else if(type.equalsIgnoreCase("MN")||
					type.equalsIgnoreCase("method")){
				addMethode(name,returntype, index, strlen);
			}
		}
	}
	private void addStruct(Element retVal,String retname,String returntype,String strlen){
		Element elem = (Element) retVal.appendChild(_document.createElement("Struct"));
		Element type = (Element) elem.appendChild(_document.createElement("BasicType"));
		type.setAttribute("Name", retname);
		// Any return type other than "string", compared without case, becomes a DInt.
		if( returntype.equalsIgnoreCase("string")){
			Element base = (Element) type.appendChild(_document.createElement("String"));
			// strlen must be integer text. "-1" or "0" gives a non-fixed length of 32, while "16"
			// gives a fixed length of 16.
			int slen = Integer.parseInt(strlen);
			if(slen <=0){
				base.setAttribute("FixedLength", "False");
				base.setAttribute("Length","32");
			}else{
				base.setAttribute("FixedLength", "True");
				base.setAttribute("Length", strlen);
			}
		}else{
			type.appendChild(_document.createElement("DInt"));
		}
	}
	private void addMethode(String name, String returntype, String index, String strlen){
		// New methods and variables are appended under this group, found by XPath in the loaded
		// document.
		Element elem = getElement("/Device/IFD/CID/Block/Group[@Name='FirmwareDownload2nd']");
		Element method =(Element) elem.appendChild(_document.createElement("MethodIn"));
		method.setAttribute("Name",name);
		method.setAttribute("Description", "Dynamic generated");
		method.setAttribute("InvocationAccessRef", "Service");
		method.setAttribute("CommunicationName", name);
		method.setAttribute("ExecutionTimeout","5000");
		method.setAttribute("Asynchronous", "False");
		method.setAttribute("VariantName", "Default");
		Element retVal =(Element) method.appendChild(_document.createElement("ReturnValue"));
		addStruct(retVal,"retVal",returntype, strlen);
	}
	private void addVariable(String name, String returntype, String index, String strlen){
		Element elem = getElement("/Device/IFD/CID/Block/Group[@Name='FirmwareDownload2nd']");
		Element var = (Element) elem.appendChild(_document.createElement("Variable"));
		var.setAttribute("Name", name);
		var.setAttribute("Description","Dynamic generated");
		var.setAttribute("CommunicationName",name);
		var.setAttribute("RWDirection", "Output");
		var.setAttribute("SyncRelevance", "False");
		var.setAttribute("ViewAccessRef", "Service");
		var.setAttribute("VariantName", "Default");
		var.setAttribute("SVIdx","888");
		addStruct(var,"retVal",returntype, strlen);
	}
	public void analyse(MemSafeXMLFile fwpFile, XMLFile keyFile){
		analyseFWPCFile(fwpFile);
		analyseKeyFile(keyFile);
	}
	public URL write(){
		try {
			// The file is removed when the JVM exits. On an IOException the method returns null,
			// so callers must check the result.
			File file = File.createTempFile("DYNCID","_");
			file.deleteOnExit();
			writeDocument(file);
			return file.toURI().toURL();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
