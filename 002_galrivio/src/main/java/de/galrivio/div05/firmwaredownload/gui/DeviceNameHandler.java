package de.galrivio.div05.firmwaredownload.gui;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects DEVICE_TYPE text only while inside both a Header and a Device element, with
 * case-sensitive names. The three flags are independent, so their nesting order is not checked.
 */
final class DeviceNameHandler extends DefaultHandler 
{
	private boolean inHeader;
	private boolean inDevice;
	private boolean inDeviceType;
	private final ArrayList list;
	

	DeviceNameHandler(ArrayList list)
	{
		this.list = list;
		inHeader = false;
		inDevice = false;
		inDeviceType = false;
	}


	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if (qName.equals("Header"))
		{
			inHeader = true;
		}
		else if (qName.equals("Device"))
		{
			inDevice = true;
		}
		else if (qName.equals("DEVICE_TYPE"))
		{
			inDeviceType = true;
		}
	}

	
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (qName.equals("Header"))
		{
			inHeader = false;
		}
		else if (qName.equals("Device"))
		{
			inDevice = false;
		}
		else if (qName.equals("DEVICE_TYPE"))
		{
			inDeviceType = false;
		}
	}

	
	public void characters(char ch[], int start, int length) throws SAXException
	{
		if (inHeader && inDevice && inDeviceType)
		{
			String text = (new String(ch, start, length)).trim();
			// Whitespace-only chunks are skipped, so every collected name is non-empty.
			if (text.length() > 0)
			{
				list.add(text);
			}
		}
	}
}
