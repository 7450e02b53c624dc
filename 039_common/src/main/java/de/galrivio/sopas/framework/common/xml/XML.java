package de.galrivio.sopas.framework.common.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML class for working on XML data.
 * <p>
 *
 * 
 * 
 */
public class XML {
	private static final Logger LOG = Logger.getLogger(XML.class.getName());

	private XML() {
	}

	/**
	 * Parse the xml document in int the @xmlString into a DOM-Object
	 */
	public static Document toDOM(String xmlString) {

		// The string is encoded with the platform default charset before parsing.
		return XML.toDOM(xmlString.getBytes());
	}

	/**
	 * Parse the xml document in @xmlByteArray into a DOM-Object
	 */
	public static Document toDOM(byte[] xmlByteArray) {
		ByteArrayInputStream l_xmlStream = new ByteArrayInputStream(xmlByteArray);
		return loadDOM(l_xmlStream);
	}

	/**
	 * Load a DOM document from an input stream
	 */
	public static Document loadDOM(InputStream xmlStream) {
		StreamSource l_source = new StreamSource(xmlStream);
		Document l_doc = createDocument();
		try {
			TransformerFactory l_tFactory = TransformerFactory.newInstance();
			// do not resolve external DTDs or stylesheets
			try {
				l_tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
				l_tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
			} catch (IllegalArgumentException l_iae) {
				// attributes not supported by this implementation
			}
			// Without a stylesheet this is an identity transform that copies the stream into the
			// DOMResult.
			Transformer t = l_tFactory.newTransformer();
			DOMResult l_result = new DOMResult(l_doc);
			t.transform(l_source, l_result);
		} catch (javax.xml.transform.TransformerConfigurationException l_tce) {
			LOG.log(Level.SEVERE, "Error configuring thr transformer", l_tce);
		} catch (javax.xml.transform.TransformerException te) {
			LOG.log(Level.SEVERE, "Error loading DOM from stream", te);
		}

		// When there is no root, the null check in removeIndentsAndEmptyTextNodes turns this into
		// a no-op.
		removeIndentsAndEmptyTextNodes(l_doc.getDocumentElement());

		return l_doc;
	}

	/**
	 * Created on the first toBytes call and reused for every later one.
	 */
	private static javax.xml.transform.Transformer ms_transformer = null;

	/**
	 * Return the XML representation as a string
	 */
	public static String toString(Node xmlDocument) throws TransformerException {
		// The bytes are decoded with the platform default charset.
		return new String(toBytes(xmlDocument));
	}

	/**
	 * Return the XML representation as a byte array
	 */
	public static synchronized byte[] toBytes(Node xmlDocument) throws TransformerException {
		// Use a Transformer for output
		if (ms_transformer == null) {
			TransformerFactory l_transformerFactory = TransformerFactory
					.newInstance();
			try {
				ms_transformer = l_transformerFactory.newTransformer();
			} catch (TransformerConfigurationException e) {
				LOG.log(Level.INFO, "Cannot configure Transformer");
				// A configuration failure surfaces unchecked, without the original cause.
				throw new RuntimeException();
			}

		}

		// Prepare the DOM document for writing
		ByteArrayOutputStream l_xmlStream = new ByteArrayOutputStream();
		DOMSource l_source = new DOMSource(xmlDocument);
		StreamResult l_result = new StreamResult(l_xmlStream);

		// Write the DOM document to the stream
		ms_transformer.transform(l_source, l_result);

		return l_xmlStream.toByteArray();
	}

	/*
	 * Remove all text nodes that consist only of ignorable whitespace
	 * (tabulators, new lines, etc.) from the nodes below @n and set the strings
	 * of other text nodes to their trimmed value (no whitespaces at the
	 * beginning and end).
	 */
	private static void removeIndentsAndEmptyTextNodes(Node n) {
		if (null == n)
			return;
		// The length is read again on every pass because removing a child shrinks the list.
		for (int i = 0; i < n.getChildNodes().getLength(); i++) {
			Node l_currentNode = n.getChildNodes().item(i);
			// Children are handled first, so nested text is trimmed before its parent's text.
			if (l_currentNode.hasChildNodes())
				removeIndentsAndEmptyTextNodes(l_currentNode);
			if (l_currentNode.getNodeType() == Node.TEXT_NODE) {
				// Text with content is trimmed too: "  a b " becomes "a b".
				l_currentNode.setNodeValue(l_currentNode.getNodeValue().trim());
				if (l_currentNode.getNodeValue().length() == 0) {
					n.removeChild(l_currentNode);
					// The next sibling has moved into slot i, so i is stepped back to avoid
					// skipping it.
					--i;
				}
			}
		}
	}

	/**
	 * Appends a the content of a hashtable with the form key = value to a node
	 * in the DOM document.
	 */
	public static void appendHashtable(Node parent, Map<?, ?> table) {
		Element l_entry;
		Element l_key;
		Element l_value;
		String l_keyString;
		String l_valueString;
		Map.Entry<?, ?> l_mapEntry;

		// For a Document node getOwnerDocument returns null, so parent has to be a node inside a
		// document.
		Document l_dom = parent.getOwnerDocument();
		Node n = parent;

		Iterator<?> l_entries = table.entrySet().iterator();
		while (l_entries.hasNext()) {
			l_mapEntry = (Map.Entry<?, ?>)l_entries.next();
			// A null key or value throws NullPointerException here.
			l_keyString = l_mapEntry.getKey().toString();
			l_valueString = l_mapEntry.getValue().toString();
			// Each pair becomes <entry><key>k</key><value>v</value></entry>, which
			// createHashMapFromXML reads back.
			l_entry = l_dom.createElement("entry");
			l_key = l_dom.createElement("key");
			l_key.appendChild(l_dom.createTextNode(l_keyString));
			l_value = l_dom.createElement("value");
			l_value.appendChild(l_dom.createTextNode(l_valueString));
			l_entry.appendChild(l_key);
			l_entry.appendChild(l_value);
			n.appendChild(l_entry);
		}
	}

	/**
	 * Appends a the content of a hashtable with the form key = value to a node
	 * in the DOM document.
	 */
	public static void appendSimpleHashtable(Node parent, Map<?, ?> table) {
		Element l_entry;
		String l_key;
		String l_value;
		Map.Entry<?, ?> l_mapEntry;

		Document l_dom = parent.getOwnerDocument();
		Node n = parent;

		Iterator<?> i = table.entrySet().iterator();
		while (i.hasNext()) {
			l_mapEntry = (Map.Entry<?, ?>)i.next();
			l_entry = l_dom.createElement("entry");
			// A key or value that is not a String throws ClassCastException.
			l_key = (String) l_mapEntry.getKey();
			l_value = (String) l_mapEntry.getValue();
			// Gives <entry Name="k" Value="v"/>, the format createSimpleHashMapFromXML reads.
			l_entry.setAttribute("Name", l_key);
			l_entry.setAttribute("Value", l_value);
			n.appendChild(l_entry);
		}
	}

	public static String createSimpleXMLStringFromMap(String nodeName,
			Map<?, ?> map) {
		Document l_dom = createDocument();
		// The new element is the only child, so getFirstChild below returns it.
		l_dom.appendChild(l_dom.createElement(nodeName));
		appendSimpleHashtable(l_dom.getFirstChild(), map);
		try {
			return toString(l_dom);
		} catch (TransformerException e) {
			LOG.log(Level.SEVERE, "Error converting documente to string", e);
		}
		// Reached only when serialization failed.
		return null;
	}

	/**
	 * Every child of mapNode must be an element whose first two children are the key and value
	 * elements, each holding a text node, so whitespace text must already be gone, as after
	 * loadDOM.
	 */
	public static LinkedHashMap<String, String> createHashMapFromXML(Node mapNode) {
		// Document order is kept; a repeated key keeps its first position but takes the last
		// value.
		LinkedHashMap<String, String> l_map = new LinkedHashMap<String, String>();

		NodeList nl = mapNode.getChildNodes();

		for (int i = 0; i < nl.getLength(); ++i) {
			Node n = nl.item(i);
			NodeList l_keyValue = n.getChildNodes();
			Node l_keyNode = l_keyValue.item(0);
			Node l_valueNode = l_keyValue.item(1);
			l_map.put(l_keyNode.getFirstChild().getNodeValue(),
					l_valueNode.getFirstChild().getNodeValue());
		}

		return l_map;
	}

	/**
	 * Creates a map from a XML node. The XML node must have the simple format:
	 * <pre>
	 * {@code
	 * <nodename>
	 *   <entry Name="key" Value="value"/>
	 *   ...
	 * </nodename>
	 * }
	 * </pre>
	 * 
	 * @param mapNode
	 *            The {@link Node} parent of the entry nodes (with no {@code key}
	 *            / {@code value} subelements, see method description for the
	 *            expected XML structure.).
	 * @return A map containing the entries.
	 * @see #createHashMapFromXML(Node)
	 */
	public static LinkedHashMap<String, String> createSimpleHashMapFromXML(Node mapNode) {
		LinkedHashMap<String, String> l_map = new LinkedHashMap<String, String>();

		NodeList nl = mapNode.getChildNodes();

		for (int i = 0; i < nl.getLength(); ++i) {
			Node n = nl.item(i);
			// Whitespace, comments and entries lacking either attribute are skipped, and the
			// element name is not checked.
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				Element e = (Element)n;
				if (e.hasAttribute("Name") && e.hasAttribute("Value")) {
					l_map.put(e.getAttribute("Name"), e.getAttribute("Value"));
				}
			}
		}

		return l_map;
	}

	/**
	 * Creat a HashMap from a SimpleXMLString. See {@link #createSimpleHashMapFromXML(Node)} for description of the XML structure.
	 * @param xml
	 * @return A (possibly empty) HashMap
	 * @see #createSimpleHashMapFromXML(Node)
	 */
	public static LinkedHashMap<String, String> createSimpleHashMapFromXMLString(
			String xml) {
		Document l_doc = XML.toDOM(xml);
		// The root element only if no comment, processing instruction or doctype comes before it.
		// Null when the text could not be parsed, which gives an empty map.
		Node l_mapNode = l_doc.getFirstChild();

		return l_mapNode == null ? new LinkedHashMap<String, String>() : XML.createSimpleHashMapFromXML(l_mapNode);
	}

	/*
	 * Return all children of @node whose name occurs in @nodeList
	 */
	public static List<Node> getAllMatches(Node node, String nodeList) {
		ArrayList<Node> l_matches = new ArrayList<Node>();

		NodeList l_list = node.getChildNodes();
		Node l_element;

		for (int i = 0; i < l_list.getLength(); ++i) {
			l_element = l_list.item(i);
			// This is a substring test: with nodeList "entry,key", children named "key", "try" or
			// "y" all match.
			if (nodeList.indexOf(l_element.getNodeName()) >= 0)
				l_matches.add(l_element);
		}

		return Collections.unmodifiableList(l_matches);
	}

	/* first match only */
	public static Node findFirstMatch(Node node, String nodeList) {
		NodeList l_list = node.getChildNodes();
		Node l_element;

		for (int i = 0; i < l_list.getLength(); ++i) {
			l_element = l_list.item(i);
			if (nodeList.indexOf(l_element.getNodeName()) >= 0)
				return l_element;
		}
		// Null when no child matches.
		return null;
	}

	/** Create a new W3C DOM document
	 * 
	 */
	public static Document createDocument() {
		// Stays null if no builder can be configured; the error is only printed.
		Document l_result = null;

		DocumentBuilderFactory l_dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		try {
			db = l_dbf.newDocumentBuilder();
			if (null != db) {
				l_result = db.newDocument();
			}
		} catch (ParserConfigurationException l_pce) {
			l_pce.printStackTrace();
		}
		return l_result;
	}

}
