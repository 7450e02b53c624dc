/*
 * Decides whether a session may perform a download by looking up the session's key in an XML key
 * file. Identification values read from the device are matched first. Only if they pass are the
 * device's signature and access level checked against the Rights entries for that key. Access is
 * either granted outright or subject to Rule elements. Device values come through executeCommand,
 * and xpathLiteral quotes every value placed into an XPath query.
 */
package de.galrivio.deployment.packformat.keyvalidator;

import de.galrivio.deployment.broker.Command;
import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.packformat.tools.XMLFile;

import java.io.File;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LegacyValidator implements Validator
{
	private final static Logger LOG = Logger.getLogger(LegacyValidator.class.getName());
	private XMLFile          _keyFile = null;
	
	public LegacyValidator(File fileIn) {
		_keyFile = new XMLFile();
		_keyFile.loadSplayedDocument(fileIn);
	}
	
	public boolean validateForKey(Session session){
		String key = session.getGeneralConfig("key");
		// The && means the signature is read from the device only when identification passes.
		boolean res= checkIdentification(session,key) && checkSignature(session,key);
		if (res==false) {
			LOG.warning("no rights to do this download");
			session.report("#no_rights"); 
		}
		return res;
	}

	private boolean checkIdentification(Session session,String key)
	{
		NodeList list  = _keyFile.getNodeList("download_keys/Device[@Key = "+xpathLiteral(key)+"]/Identification");
		// A key with no Identification entries fails at once; the loop stops at the first entry
		// whose device value does not match.
		boolean res = list.getLength()>0;
		
		for (int i=0;res==true && i<list.getLength();i++){
			Element elem = (Element)list.item(i);
			String cmpValue = elem.getAttribute("Value");
			String CommName = elem.getAttribute("CommunicationName");
			String type     = elem.getAttribute("SOPASType");
			String indexString = elem.getAttribute("index");  
			// Each Identification needs a numeric index attribute, otherwise parseInt throws
			// NumberFormatException.
			int index = Integer.parseInt(indexString);
			String value = executeCommand(session,type,CommName,"string",index,-1);
			// The Value attribute is a regular expression that must match the whole device string.
			res = res && value!=null && value.matches(cmpValue);
			if (res==false){
				LOG.warning("error in checkIdentification "+value+". Compared with "+cmpValue);
			}
		}
		return res;
	}

	private boolean checkSignature(Session session,String key)
	{
		boolean valid = false;
		String  commName = null;
		String  sigName  = null;
		NodeList list    = _keyFile.getNodeList("download_keys/Device[@Key="+xpathLiteral(key)+"]/Signature");
		if (list.getLength()>0){
			commName = ((Element)list.item(0)).getAttribute("CommunicationName");
			
			NodeList temp = _keyFile.getNodeList("download_keys/Device[@Key="+xpathLiteral(key)+"]/Signature[@CommunicationName="+xpathLiteral(commName)+"]");
			// Valid only when every Signature of the key shares the first one's CommunicationName,
			// because only that one name is read from the device.
			valid = (temp.getLength()==list.getLength());
		}
		String level="not detected";
		if (valid){
			sigName = executeCommand(session,"RN",commName,"string",0,-1);
			level = executeCommand(session,"MN","GetAccessMode","int",0, -1);
			
			NodeList nodes = _keyFile.getNodeList("download_keys/Device[@Key="+xpathLiteral(key)+"]/Signature[@Value="+xpathLiteral(sigName)+"]/Rights/User[@level="+xpathLiteral(level)+"]");
			// Exactly one User element must match both the signature value and the access level;
			// zero or several matches deny access.
			if (nodes.getLength()==1){
				Element elem = (Element)nodes.item(0);
				String access = elem.getAttribute("access");
				valid = access.equalsIgnoreCase("grant") || (access.equalsIgnoreCase("rule") && checkRules(session,elem));
			}
			else{
				valid = false;
			}
		}
		if (valid==false){
			LOG.warning("error in checkSignature -> userlevel is "+level);
		}
		return valid;
	}

	/**
	 * Builds an XPath string literal for the given value so that quotes in it cannot alter the expression.
	 */
	public static String xpathLiteral(String value){
		String text = String.valueOf(value);
		if (!text.contains("'")){
			return "'"+text+"'";
		}
		if (!text.contains("\"")){
			return "\""+text+"\"";
		}
		// For example, abc gives 'abc', it's gives "it's", and a'b"c gives concat('a',"'",'b"c');
		// a null value becomes the text null.
		return "concat('"+text.replace("'", "',\"'\",'")+"')";
	}

	private boolean checkRules(Session session,Element elem)
	{
		boolean res = true;
		// getElementsByTagName finds Rule descendants at any depth; with no Rule elements the
		// result stays true, so rule access then passes.
		NodeList list =elem.getElementsByTagName("Rule");
		for (int i=0;i<list.getLength();i++){
			Element newelem = (Element)list.item(i);
			String datatype = newelem.getAttribute("datatype");
			String op       = newelem.getAttribute("operator");
			
			Element specValue = (Element)((Element)newelem.getElementsByTagName("SpecifiedValue").item(0));
			Element commName  = (Element)((Element)newelem.getElementsByTagName("CommunicationName").item(0));
			if (specValue!=null && commName!=null){
				String value     = specValue.getTextContent();
				String sopasName = commName.getTextContent();
				String sopasType = commName.getAttribute("SOPASType");
				//TODO bei eigentlichen Regelpruefungen muss dieser Index mit grosser Sorgfalt behandelt werden um falsche Zugriffe zu verhindern
				String indexString = commName.getAttribute("index"); 
				int index = (indexString!=null && !(indexString.isEmpty()) ? Integer.parseInt(indexString) : 0);
				
				String resultValue = executeCommand(session,sopasType,sopasName,datatype,index,-1);				
				
				// Once res is false the comparison is skipped, but the device command still runs
				// for each remaining rule.
				res = res && (resultValue==null || compareType(value,resultValue,datatype,op) );
			}
			else{
				// A rule missing SpecifiedValue or CommunicationName fails the whole check.
				res = false;
			}
		}
		return res;
	}
	
	
	
	private String executeCommand(Session session,String sopasType, String sopasName, String datatype, int index, int len) {
		// expr type 
		Command.ExprType expr = Command.ExprType.getTypeOf(sopasType);
		Command cmd;
		// Only the METHODE expression type builds a method call; any other type string becomes a
		// variable read.
		if (expr==Command.ExprType.METHODE){
			cmd = Command.BuildMethode("sopas", sopasName,null);
		}
		else{
			cmd = Command.BuildVariable("sopas",sopasName);
		}
		cmd.setReturnIndex(index);
		cmd.setReturnType(Command.Type.getTypeOf(datatype));
		cmd.setReturnLength(len);
		return session.executeCommand(cmd).toString();
	}

	private boolean compareType(String pattern,String value,String datatype,String op){
		boolean res = false;
		if (datatype.equalsIgnoreCase("string")){
			// For strings, = tests the device value against the specified pattern as a regex,
			// while != is a plain inequality.
			res = (op.equals("=")  && value.matches(pattern) ||
					   op.equals("!=") && pattern.equals(value)==false);
		}
		else if (datatype.equalsIgnoreCase("int") || datatype.equalsIgnoreCase("integer")){
			int number1 = Integer.parseInt(pattern);
			int number2 = Integer.parseInt(value);
			// The specified value is the left operand, so SpecifiedValue 3, device value 5 and
			// operator < give 3<5, which is true. Any other datatype or operator yields false.
			res = (op.equals("=") && number1==number2) ||
				  (op.equals("!=") && number1!=number2) ||
				  (op.equals(">=") && number1>=number2) ||
				  (op.equals("<=") && number1<=number2) ||
				  (op.equals(">") && number1>number2) ||
				  (op.equals("<") && number1<number2);
		}
		return res;
	}
}
