/*
 * Turns a key XML document into a textual constraint expression and writes it, through
 * SecurityTools, to a temporary file. Each Device yields a clause: a key equality, then its
 * Identification conditions and Signature conditions, joined by "\n&". Device clauses are joined
 * by "\n|". Signatures can add user access-level checks from Rights, and users with access="rule"
 * also add their Rule conditions.
 */
package de.galrivio.deployment.packformat.tools;

import de.galrivio.deployment.license.SecurityTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KeyConverter {
	
	/**
	 * Returns null if the temp file cannot be created; other IO errors are printed and the file is
	 * returned as far as written. The file is deleted when the JVM exits.
	 */
	public static File convertKey(XMLFile keyFile) {
		File out = null;
		try {
			out = File.createTempFile("cyt", "rp");
			out.deleteOnExit();
			InputStream in = new StringInputStream(toKeyConstraint(keyFile));		
			byte[] hash = SecurityTools.DEFAULT;
			SecurityTools crypt = SecurityTools.create(hash);

			crypt.cryptAESStreamCopy(in, new FileOutputStream(out), hash);
			
		} catch (IOException e) {
			e.printStackTrace();
		}

		return out;
	}
	
	/**
	 * Example: a Device with Key="K1" and no Identification or Signature gives
	 * "config(global:'key')=='K1'\n&()"; a second Device appends "\n|config(global:'key')==..."
	 * after it.
	 */
	public static String toKeyConstraint(XMLFile keyFile) {
		String str = "";
		String op = "";
		NodeList devices = keyFile.getNodeList("*/Device");
		for (Node node : XMLFile.toIterable(devices)) {
			str += op+"config(global:'key')=='" + ((Element) node).getAttribute("Key") + "'";
			str += optOP(getDeviceConstraint((Element) node),"\n&");
			// op is empty for the first device, so "\n|" only ever separates clauses.
			op = "\n|";
		}
		return str;
	}


	/**
	 * Prefixes op only to a non-empty constraint; null or "" yields "", so empty parts leave no
	 * dangling operator.
	 */
	private static String optOP(String constraint,String op) {
		if (constraint != null && !constraint.isEmpty()) {
			return op + constraint;
		}
		return "";
	}

	private static String getDeviceConstraint(Element node) {
		String identConstraint = getIdentificationConstraint(node);
		String signConstraint = getSignatureConstraint(node);
		// The signature constraint is never empty, at least "()", so it is always appended.
		// Without Identification elements the signature constraint stands alone.
		return identConstraint.isEmpty()?signConstraint:identConstraint+optOP(signConstraint,"\n&");
	}

	/**
	 * getElementsByTagName searches all descendants, so nested Signature elements count too. Each
	 * gives "sopas(name:'N')~='V'" plus its rights, joined by "\n|".
	 */
	private static String getSignatureConstraint(Element node) {
		String res = "(";
		String op = "";
		NodeList list = node.getElementsByTagName("Signature");
		for (Node elem : XMLFile.toIterable(list)) {
			String name = ((Element) elem).getAttribute("CommunicationName");
			String val = ((Element) elem).getAttribute("Value");
			res +=op+ "sopas(name:'" + name + "')~='" + val + "'"  + optOP(getRights((Element) elem),"\n&");
			op = "\n|";
		}
		return res+")";
	}


	/**
	 * Uses only the first Rights element. Without one it prints a notice and returns "", so the
	 * signature gets no rights part. Example: a User with level 3 gives
	 * "sopas(name:'GetAccessMode',type:'MN'):int==#3".
	 */
	private static String getRights(Element elem) {
		String res = "";		
		String op = "";
		Element right = getFirstElement(elem, "Rights");
		if (right != null) {
			res += "(";
			NodeList list = right.getElementsByTagName("User");
			for (Node user : XMLFile.toIterable(list)) {
				String access = ((Element) user).getAttribute("access");
				String level = ((Element) user).getAttribute("level");
				// Rules are appended only when access is exactly "rule", case-sensitive.
				res += op+"sopas(name:'GetAccessMode',type:'MN'):int==#"+level+(access.equals("rule")?optOP(getRules((Element) user),"\n&"):"");
				op = "\n|";
			}
			res+=")";
		} else {
			System.out.println("no <Rights> in <Signature> found");
		}
		return res;
	}

	private static Element getFirstElement(Element elem, String tagName) {
		Element res = null; 
		NodeList nodelist = elem.getElementsByTagName(tagName);
		if (nodelist.getLength() >= 1) {
			res = (Element)nodelist.item(0);
		}
		return res;
	}

	/**
	 * Returns "" when the tag is absent, so callers can concatenate without null checks.
	 */
	private static String getValueOfFirstElement(Element elem, String tagName) {
		Element node = getFirstElement(elem, tagName);
		return node!=null?node.getTextContent():"";
	}
	
	private static String getAttrOfFirstElement(Element elem, String tagName, String attrName) {
		Element node = getFirstElement(elem, tagName);
		return node!=null?node.getAttribute(attrName):"";
	}

	/**
	 * Rules are joined by "\n&". An operator "=" becomes "~=" for datatype string, in any case,
	 * and "==" otherwise; other operators are copied unchanged. Example: datatype "int", operator
	 * "=", name X, value 5 gives "sopas(name:'X',type:'...',datatype:'int')=='5'".
	 */
	private static String getRules(Element user) {
		String op = "";
		String res = "";
		NodeList list = user.getElementsByTagName("Rule");
		for (Node rule : XMLFile.toIterable(list)) {
			String datatype = ((Element) rule).getAttribute("datatype");
			String operator = ((Element) rule).getAttribute("operator");
			String type = getAttrOfFirstElement((Element) rule,"CommunicationName","SOPASType");
			String index = getAttrOfFirstElement((Element) rule,"CommunicationName","index");
			String name = getValueOfFirstElement((Element)rule,"CommunicationName");
			String value = getValueOfFirstElement((Element)rule,"SpecifiedValue");
			// The index parameter is left out when empty, which includes a missing
			// CommunicationName element.
			String indexparam = (index==null||index.isEmpty())?"":(",index:'"+index+"'");
			if (operator.equals("=")) {
				if (datatype.equalsIgnoreCase("string")) {
					operator="~=";
				} else {
					operator="==";
				}
			}
			res += op+"sopas(name:'" + name + "',type:'" + type+ "',datatype:'"+datatype+"'"+indexparam+")"+operator+"'" + value + "'" ;
			op="\n&";
		}
		return res;
	}

	/**
	 * Conditions are joined by "\n&". Unlike rules, the index part is always written, even when
	 * the attribute is empty.
	 */
	private static String getIdentificationConstraint(Element node) {
		String res = "";
		String op = "";
		NodeList list = node.getElementsByTagName("Identification");
		for (Node elem : XMLFile.toIterable(list)) {
			String name = ((Element) elem).getAttribute("CommunicationName");
			String type = ((Element) elem).getAttribute("SOPASType");
			String val = ((Element) elem).getAttribute("Value");
			String idx = ((Element) elem).getAttribute("index");
			res += op+"sopas(name:'" + name + "',type:'" + type+ "',index:'" + idx +"')~='" + val + "'";
			op="\n&";
		}
		return res;
	}
	

	/**
	 * Prints the constraint built from a fixed local file.
	 */
	public static void main(String[] args) {
		XMLFile file = new XMLFile();
		file.loadDocument(new File("H:\\testingfiles\\clvkey.xml"));
		System.out.println(KeyConverter.toKeyConstraint(file));
	}

}
