/*
 * StAX event filter that passes only start elements whose local name is Devices, whatever their
 * namespace; end elements, text and every other event are rejected.
 */
package de.galrivio.sopas.etlogic.legacyff;

import javax.xml.stream.EventFilter;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

// ---------------------------------------------------------------------------
public class DevicesFilter implements EventFilter {

	@Override
	public boolean accept(XMLEvent event) {
		if (event.isStartElement()) {
			final StartElement l_se = event.asStartElement();
			final String l_name = l_se.getName().getLocalPart();

			return "Devices".equals(l_name);
		}
		return false;
	}
}
// ---------------------------------------------------------------------------
