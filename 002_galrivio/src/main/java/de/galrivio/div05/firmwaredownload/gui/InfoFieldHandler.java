/*
 * Copies the text of the package's DeviceName, Key, Version, OrderNumber and Comment elements into
 * the matching text areas of the pane, with tag names compared without regard to case. The target
 * area is held in the pane's shared _currentfield. It is set when one of these elements starts and
 * cleared at every start and end tag, so only text before an element's first child or end reaches
 * the field.
 */
package de.galrivio.div05.firmwaredownload.gui;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class InfoFieldHandler extends DefaultHandler 
{
	final FirmwareDownloadPane pane;
	private final SAXParser sax;
	private boolean firstChunk;
	

	InfoFieldHandler(FirmwareDownloadPane pane, SAXParser parser)
	{
		this.pane = pane;
		this.sax = parser;
	}


	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		pane._currentfield = null;
		// Reset at every start tag, so each matching element replaces the field's text once
		// instead of adding to the previous element's value.
		firstChunk = true;
		if (qName.equalsIgnoreCase("DeviceName"))
		{
			pane._currentfield = pane._devicename;
		}
		else if (qName.equalsIgnoreCase("Key"))
		{
			pane._currentfield = pane._keyName;
		}
		else if (qName.equalsIgnoreCase("Version"))
		{
			pane._currentfield = pane._swversion;
		}
		else if (qName.equalsIgnoreCase("OrderNumber"))
		{
			pane._currentfield = pane._ordernumber;
		}
		else if (qName.equalsIgnoreCase("Comment"))
		{
			pane._currentfield = pane._comment;
		}
	}

	
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		pane._currentfield = null;
		if (qName.equalsIgnoreCase("System2") || qName.equalsIgnoreCase("System"))
		{
			sax.reset();
		}
	}

	
	public void characters(char ch[], int start, int length) throws SAXException
	{
		if (pane._currentfield != null)
		{
			String text = new String(ch, start, length);
			// The first text chunk replaces the field's current content; later chunks are appended to it.
			if (firstChunk)
			{
				pane._currentfield.setText(text);
				firstChunk = false;
			}
			else
			{
				pane._currentfield.setText(pane._currentfield.getText() + text);
			}
		}
	}
}
