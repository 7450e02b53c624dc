package de.galrivio.deployment.packformat.tools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses with SAX so the base64 payloads under Data/Device go to temp files. The DOM only keeps
 * each file's path as that element's text.
 */
public class MemSafeXMLFile extends XMLFile {
	
	private SAXParser _saxParser;

	private DocBuilder _handler;
	
	//builds the document while writing the base64 content of <Data>/<Device> elements to temporary files
	//instead of keeping it in memory
	private class DocBuilder extends DefaultHandler {

		private Document _Doc;
		//node that is modifyed at the moment
		private Node _CurrentNode;
		//in <Data>
		private boolean _inData = false;
		//in <Device> within <Data>
		private boolean _inDevice = false;
		private File _file;
		private FileWriter _outStream;

		
		public DocBuilder(Document doc) {
			_Doc = doc;
			_CurrentNode = _Doc;
		}
		
		
		@Override
		public void startElement(String uri, String name, String qName, Attributes attrs) {
			//set flags
			if (qName.equalsIgnoreCase("data")) {
				_inData = true;
			}
			// Matching is case-insensitive. Only Device elements inside Data get a temp file;
			// Header devices are built as normal elements.
			if (_inData && qName.equalsIgnoreCase("device")) {
				_inDevice = true;
				try {
					_file = File.createTempFile("inxml", "data");
					_file.deleteOnExit();
					_outStream = new FileWriter(_file);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			//normal element, copy it and the attributes
			Element elem = _Doc.createElementNS(uri, qName);
			for (int i = 0; i < attrs.getLength(); i++) {
				String qname = attrs.getQName(i);
				String value = attrs.getValue(i);
				elem.setAttribute(qname, value);
			}
			
			_CurrentNode.appendChild(elem);
			_CurrentNode = elem;
		}
		
		@Override
		public void endElement(String uri, String name, String qName) {
			//reset flags, if element ends
			if (qName.equalsIgnoreCase("data")) {
				_inData = false;
			}
			// _inData is still true here because Data closes after its Device children. The path
			// appended here is what FWPConverter.decodeB64 reads.
			if (_inData && qName.equalsIgnoreCase("device")) {
				_inDevice = false;
				Text text = _Doc.createTextNode(_file.toString());
				_CurrentNode.appendChild(text);
				try {
					_outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Steps back to the parent so following siblings attach to the right node.
			_CurrentNode = _CurrentNode.getParentNode();
		}
		
		@Override
		public void characters(char[] ch, int start, int length)  {
			// Character data may arrive in several chunks, so every chunk inside a Device is
			// appended to the same file.
			if (_inDevice) {
				storeData(ch, start, length);
			} else {
				// Whitespace between elements also becomes text nodes here.
				String str = new String (ch,start,length);
				Text text = _Doc.createTextNode(str);
				_CurrentNode.appendChild(text);
			}
		}
		
		private void storeData(char[] ch, int start, int length) {
			try {
				_outStream.write(ch, start, length);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	//load the XML file, the data parts are only referenced by their temporary file names
	@Override
	public boolean loadDocument(File xmlfile) {
		// Returns false if parsing failed. Parse errors are printed.
		_file = xmlfile;
		create();
		return parse(_file);
	}
	
	private void create() {
		_handler = new DocBuilder(getDocument());
		SAXParserFactory factory;
		try {
			factory = SAXParserFactory.newInstance();
			//do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			_saxParser = factory.newSAXParser();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
	
	public boolean parse(File file) {
		try {
			_saxParser.parse(file, _handler);
			return true;
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
}
