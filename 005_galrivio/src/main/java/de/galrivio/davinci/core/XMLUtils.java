/*
 * Evaluates XPath expressions against a DOM Document and wraps a NodeList as an Iterable for
 * for-each loops. Each query builds a fresh XPath; on any exception it prints the stack trace and
 * returns null.
 */
package de.galrivio.davinci.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtils {

	public static Element getElement(String xpath, Document doc) {
		Element result = null;
		XPath p = XPathFactory.newInstance().newXPath();
		try {
			// A matched node that is not an Element fails the cast inside the try, so the result
			// is also null.
			result = (Element) p.evaluate(xpath, doc, XPathConstants.NODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static NodeList getNodeList(String xpath, Document doc) {
		NodeList result = null;
		XPath p = XPathFactory.newInstance().newXPath();
		try {
			result = (NodeList) p.evaluate(xpath, doc, XPathConstants.NODESET);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static Iterable<Node> getNodeListIterable(String xpath, Document doc) {
		// If getNodeList returned null, the iterator fails on its first hasNext call.
		return toIterable(getNodeList(xpath, doc));
	}

	public static String readSingleValue(String xpath, Document doc) {
		String result = null;

		XPath p = XPathFactory.newInstance().newXPath();

		try {
			// A failed match yields an empty string under XPath string conversion, so null here
			// means the evaluation itself failed.
			result = (String) p.evaluate(xpath, doc, XPathConstants.STRING);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	public static Iterable<Node> toIterable(final NodeList nodelist) {
		return new Iterable<Node>() {
			public Iterator<Node> iterator() {
				return new Iterator<Node>() {
					int index = 0;

					@Override
					public boolean hasNext() {
						if (index < nodelist.getLength()) {
							return true;
						} else {
							return false;
						}
					}

					@Override
					public Node next() {
						if (hasNext()) {
							// Returns item(index) and then advances, so the first call returns
							// item(0) and leaves index at 1.
							return nodelist.item(index++);
						} else {
							throw new NoSuchElementException();
						}
					}

					public void remove() {
						throw new UnsupportedOperationException();
					}
				};
			}
		};
	}
}
