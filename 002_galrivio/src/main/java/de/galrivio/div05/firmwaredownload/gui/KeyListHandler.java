/*
 * Adds one line "[key]" to the pane's key list for each Device element, using its Key attribute;
 * readKEYFile empties the list first. Example: keys K1 and K2 give "[K1]" and "[K2]" on separate
 * lines.
 */
package de.galrivio.div05.firmwaredownload.gui;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class KeyListHandler extends DefaultHandler 
{
	final FirmwareDownloadPane pane;


	KeyListHandler(FirmwareDownloadPane pane)
	{
		this.pane = pane;
	}


	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		pane._currentfield = null;
		if (qName.equalsIgnoreCase("Device"))
		{
			String sKey = attributes.getValue("Key");
			String sKeyList = pane._keylist.getText();
			if (!sKeyList.equals(""))
			{
				sKeyList += "\n";
			}
			sKeyList += "[" + sKey + "]";
			pane._keylist.setText(sKeyList);
		}
	}
}
