/*
 * Collects, in document order, the trimmed text of each DEVICE_TYPE element inside both a Header
 * and a Device element, and appends it to the caller's list. FirmwareDownloadPane.ReadDeviceNames
 * then makes repeated names unique.
 */
package de.galrivio.div05.firmwaredownload.gui;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class DeviceNameHandler extends DefaultHandler 
{
	private boolean inHeader;
	private boolean inDevice;
	private boolean inDeviceType;
	private final ArrayList list;
	private final StringBuffer nameText = new StringBuffer();
	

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
			// Each DEVICE_TYPE start clears the buffer, so names from consecutive elements are
			// never merged.
			nameText.setLength(0);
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
			String text = nameText.toString().trim();
			nameText.setLength(0);
			// Whitespace-only names are skipped, so every collected name is non-empty.
			if (inHeader && inDevice && text.length() > 0)
			{
				list.add(text);
			}
		}
	}

	
	public void characters(char ch[], int start, int length) throws SAXException
	{
		// Only text within all three open elements counts; whitespace between the surrounding tags
		// is ignored.
		if (inHeader && inDevice && inDeviceType)
		{
			nameText.append(ch, start, length);
		}
	}
}
