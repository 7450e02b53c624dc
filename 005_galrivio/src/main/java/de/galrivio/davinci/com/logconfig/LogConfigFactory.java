/*
 * Turns a log4edp XML configuration read from a stream into a LoggerAndHandler. A DOM parser
 * builds the document. Each element child of the root element then does one of three things: it
 * configures the root logger, adds or updates a named sub-logger in the tree under that root, or
 * adds a log handler with its type, level and parameters. Three private helpers read attributes
 * from the first matching descendant or from every matching descendant. Checked parser, SAX and
 * I/O failures yield null, while bad content raises IllegalArgumentException to the caller.
 */
package de.galrivio.davinci.com.logconfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LogConfigFactory {
/**
 * Creates a LoggerAndHandler by an InputStream.
 * @param stream InputStream
 * @return LoggerAndHandler
 */
public LoggerAndHandler createLoggerAndHandler(InputStream stream) {
	try {
		DocumentBuilder db=DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// External entities referenced by the document are replaced by empty content instead of
		// being fetched.
		db.setEntityResolver(new EntityResolver() {	// prevent external sources
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		Document doc=db.parse(stream);
		Element root=doc.getDocumentElement();
		if(root.getNodeName()!="log4edp:configuration")
			throw new IllegalArgumentException("root nodes name must be log4edp:configuration");

		NodeList children=root.getChildNodes();
		int numOfChildren=children.getLength();
		// The root logger has no parent and an empty name, and starts at ALL with notify-parent
		// true; those values stay unless a root element overrides them.
		Logger rootLogger=new Logger(null,"",LogLevel.ALL,true);	// create root logger
		LoggerAndHandler lnh=new LoggerAndHandler(rootLogger);
		
		// iterate over sub-elements of root:
		for(int i=0; i<numOfChildren; i++) {
			Node child_=children.item(i);
			if(!(child_ instanceof Element))	// ignore everything but elements
				continue;
			Element child=(Element)child_;
			String childName=child.getTagName();
			if(childName=="root") {	// root logger
				// parsing log level
				String s=getSubElementAttribute(child,"level","value");
				// A missing level element gives an empty string, which GetLevelByName rejects with
				// an IllegalArgumentException; this method does not catch that exception.
				LogLevel l=LogLevel.GetLevelByName(s);
				rootLogger.setLevel(l);

				// parsing notify-parent
				s=getSubElementAttribute(child,"notify-parent","value");
				// An absent or empty notify-parent keeps the default true; any value other than
				// exactly "true", such as "false" or "TRUE", turns it off.
				if(!s.isEmpty() && !s.equals("true"))	// false means !true
					rootLogger.setNotifyParent(false);
				
				// iterating over loghandler-refs:
				List<String> logHandlerNames=getSubElementAttributeMultiple(child,"loghandler-ref","ref");
				// Handler references are stored as one comma-joined string, e.g. refs console and
				// file become "console,file".
				rootLogger.setHandlerNames(
						logHandlerNames
						.stream()
						.collect(Collectors.joining(","))
				);
				// Renaming does not change any full names, because getFullName returns an empty
				// string for a parentless logger, so sub-logger names never get a root prefix.
				rootLogger.setName("root");
			}
			else if(childName=="logger") {	// sub-logger
				// parsing log level
				String s=getSubElementAttribute(child,"level","value");
				LogLevel l=LogLevel.GetLevelByName(s);
				
				String loggerName=child.getAttribute("name");
				// With create set, missing intermediate loggers are added with level INHERIT; for
				// the name a.b.c this creates a and a.b if they are absent, then returns c.
				Logger log=rootLogger.getSubLogger(loggerName,true);	// creates missing parents
				log.setLevel(l);
				
				// parsing notify-parent
				s=getSubElementAttribute(child,"notify-parent","value");
				if(!s.isEmpty() && !s.equals("true"))	// false means !true
					log.setNotifyParent(false);
				
				// iterating over loghandler-refs:
				List<String> logHandlerNames=getSubElementAttributeMultiple(child,"loghandler-ref","ref");
				log.setHandlerNames(logHandlerNames.stream().collect(Collectors.joining(",")));
			}
			else if(childName=="loghandler") {
				// parsing name
				String name = child.getAttribute("name");

				// parsing level
				String s=getSubElementAttribute(child,"level","value");
				// Unlike loggers, a handler without a level element falls back to WARNING instead
				// of failing.
				LogLevel level=LogLevel.WARNING;
				if(s!=null && !s.isEmpty())
					level=LogLevel.GetLevelByName(s);
				
				// parsing type
				String type=getSubElementAttribute(child,"type","value");
				if(type==null || type.isEmpty())
					throw new IllegalArgumentException("loghandler "+name+" has no type");
				// getTypeByName throws IllegalArgumentException for a type name not registered in
				// LogHandlerType.
				LogHandler h = new LogHandler(name,LogHandlerType.getTypeByName(type),level);
				
				// parsing parameters (with "param" tag):
				Map<String,String> params=getSubElementAttributes(child,"param");
				Set<String> paramNames=params.keySet();
				for(String paramName:paramNames) {
					h.addParameter(paramName, params.get(paramName));
				}
				lnh.addHandler(h);
			}
		}
		return lnh;
	
	} catch (ParserConfigurationException e) {
		e.printStackTrace();
	} catch (SAXException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}

	// Reached only after a checked parser, SAX or I/O exception has been printed, so callers must
	// handle null.
	return null;
}

/**
 * Searches all descendants, not just direct children, and uses the first match. Returns an empty
 * string when there is no match or the attribute is absent, since DOM getAttribute yields an empty
 * string for a missing attribute.
 */
private String getSubElementAttribute(Element el,String subelement,String attrName) {
	String result="";
	NodeList l = el.getElementsByTagName(subelement);
	if(l.getLength()>0) {
		Node n = l.item(0);	// first node
		if(n instanceof Element) {
			Element n2 = (Element)n;
			result=n2.getAttribute(attrName);
		}
	}
	return result;
}

/**
 * Collects the attribute from every matching descendant in document order; an element lacking the
 * attribute contributes an empty string.
 */
private List<String> getSubElementAttributeMultiple(Element el,String subelement,String attrName) {
	List<String> result = new ArrayList<>();
	NodeList l = el.getElementsByTagName(subelement);
	for(int i=0; i<l.getLength(); i++) {
		Node n = l.item(i);
		if(n instanceof Element) {
			Element n2 = (Element)n;
			String s = n2.getAttribute(attrName);
			if(s!=null)
				result.add(s);
		}
	}
	return result;
}

/**
 * Copies every attribute of the first matching descendant into a map keyed by attribute name;
 * returns an empty map when no such element exists.
 */
private Map<String,String> getSubElementAttributes(Element el,String subelement) {
	Map<String,String> result = new HashMap<>();
	NodeList l = el.getElementsByTagName(subelement);
	if(l.getLength()>0) {
		Node n = l.item(0);	// first node
		if(n instanceof Element) {
			Element n2 = (Element)n;
			NamedNodeMap attrs = n2.getAttributes();
			int numOfAttrs = attrs.getLength();
			for(int i=0; i<numOfAttrs; i++) {
				Attr attr = (Attr)(attrs.item(i));
				result.put(attr.getName(),attr.getValue());
			}
		}
	}
	
	return result;
}

} // class LogConfigFactory
