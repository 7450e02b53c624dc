/*
 * Collects in one pass the trimmed text of every DEVICE_TYPE element into one list and of every
 * Name element into another. Tag names are matched without regard to case, anywhere in the
 * document. Text is buffered while a matching element is open and moved into its list by flushText
 * at the next start or end tag, so an element whose text arrives in several chunks still gives one
 * entry. The two lists can end up with different lengths, which readFWPFile checks before pairing
 * them.
 */
package de.galrivio.div05.firmwaredownload.gui;

import java.util.ArrayList;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class DeviceNameDescHandler extends DefaultHandler
{
	boolean inDeviceType;
	boolean inName;
	final FirmwareDownloadPane pane;
	private final SAXParser sax;
	private final ArrayList deviceNames;
	private final ArrayList deviceDescs;
	private StringBuffer deviceNameText;
	private StringBuffer deviceDescText;

	DeviceNameDescHandler(FirmwareDownloadPane pane, SAXParser parser, ArrayList list, ArrayList list1)
	{
		this.pane = pane;
		this.sax = parser;
		this.deviceNames = list;
		this.deviceDescs = list1;
		inDeviceType = false;
		inName = false;
	}

	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// Flushing before the flags change closes the buffer of the element just left. An element
		// with no character data adds nothing, while one holding only whitespace adds an empty
		// string.
		flushText();
		inDeviceType = false;
		inName = false;
		if (qName.equalsIgnoreCase("DEVICE_TYPE"))
		{
			inDeviceType = true;
		}
		if (qName.equalsIgnoreCase("Name"))
		{
			inName = true;
		}
	}

	
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		flushText();
		inDeviceType = false;
		inName = false;
		if (qName.equalsIgnoreCase("download_project"))
		{
			// The project element's end is the only place this handler resets the parser.
			sax.reset();
		}
	}

	
	public void characters(char ch[], int start, int length) throws SAXException
	{
		if (inDeviceType)
		{
			if (deviceNameText == null)
				deviceNameText = new StringBuffer();
			deviceNameText.append(ch, start, length);
		}
		if (inName)
		{
			if (deviceDescText == null)
				deviceDescText = new StringBuffer();
			deviceDescText.append(ch, start, length);
		}
	}

	private void flushText()
	{
		if (deviceNameText != null)
		{
			deviceNames.add(deviceNameText.toString().trim());
			deviceNameText = null;
		}
		if (deviceDescText != null)
		{
			deviceDescs.add(deviceDescText.toString().trim());
			deviceDescText = null;
		}
	}
}
