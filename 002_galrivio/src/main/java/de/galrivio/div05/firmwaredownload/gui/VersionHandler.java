/*
 * Finds the text of a Version element nested in both a Header and a System or System2 element and
 * stores it, trimmed, in the first slot of the caller's array. Tag names are compared exactly, so
 * unlike InfoFieldHandler, case matters here.
 */
package de.galrivio.div05.firmwaredownload.gui;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class VersionHandler extends DefaultHandler
{
	private boolean inHeader;
	private boolean inSystem;
	private boolean inVersion;
	private final SAXParser sax;
	/**
	 * A single-slot array shared with the caller, who reads the result once parsing ends.
	 */
	private final String[] ret;
	private final StringBuffer versionText = new StringBuffer();


	VersionHandler(SAXParser sax, String[] ret)
	{
		this.sax = sax;
		this.ret = ret;
		inHeader = false;
		inSystem = false;
		inVersion = false;
	}


	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if (qName.equals("Header"))
		{
			inHeader = true;
		}
		else if (qName.equals("System2") || qName.equals("System"))
		{
			inSystem = true;
		}
		else if (qName.equals("Version"))
		{
			inVersion = true;
			// Clearing at each Version start keeps one element's text separate from the next.
			versionText.setLength(0);
		}
	}


	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (qName.equals("Header"))
		{
			inHeader = false;
		}
		else if (qName.equals("System2") || qName.equals("System"))
		{
			inSystem = false;
		}
		else if (qName.equals("Version"))
		{
			inVersion = false;
		}
	}


	public void characters(char ch[], int start, int length) throws SAXException
	{
		if (inHeader && inSystem && inVersion)
		{
			versionText.append(ch, start, length);
			sax.reset();
			// The chunks of one Version element are joined; a later matching element overwrites
			// any earlier value.
			ret[0] = versionText.toString().trim();
		}
	}
}
