/*
 * Reads a saved IsConnectedToSoftSensor element from a StAX reader: its attributes and its
 * PhysicalMapping child. SdvParser calls readWasOnline and then readPhysicalMapping while the
 * reader stands on the element's start tag, so the attribute has to be read before the reader
 * moves on. The methods are static, keep no state, and each works from the reader's current
 * position.
 */
package de.galrivio.sopas.etlogic.legacyff;

import de.galrivio.sopas.framework.device.model.api.DownloadMode;
import de.galrivio.sopas.zero.apiimpl.sdv.XmlStreamUtils;

import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

class SoftSensorParser {
    
    /**
     * Reads the required DownloadMode attribute of the current start element, ignoring letter
     * case. For example, "downloadondemand" gives ON_DEMAND, and any value other than the two
     * names throws UnsupportedOperationException.
     */
    static DownloadMode readDownloadMode(final XMLStreamReader parser) throws XMLStreamException {
        String l_downloadModeAttribute = XmlStreamUtils.getRequiredAttribute(parser, "DownloadMode");
        if ("DownloadImmediate".equalsIgnoreCase(l_downloadModeAttribute)) {
            return DownloadMode.IMMEDIATE;
        } else if ("DownloadOnDemand".equalsIgnoreCase(l_downloadModeAttribute)) {
            return DownloadMode.ON_DEMAND;
        } else {
            throw new UnsupportedOperationException("Downloadmode '" + l_downloadModeAttribute + "' is not supported.");
        }
    }
    
    /**
     * A missing attribute defaults to "", which Boolean.valueOf turns into false; only "true", in
     * any letter case, gives true.
     */
    static boolean readWasOnline(final XMLStreamReader parser) throws XMLStreamException {
        String l_wasOnline = XmlStreamUtils.getOptionalAttribute(parser, "OnlineWhileSaving", "");
        return Boolean.valueOf(l_wasOnline);
    }
    
    
    /**
     * Call this on the IsConnectedToSoftSensor start element. The next tag is read, skipping
     * whitespace, and if it is not PhysicalMapping an empty map is returned. Entries lacking Name or Value are
     * skipped, a repeated Name keeps the last value, and the reader stops on the PhysicalMapping
     * end tag.
     */
    static Map<String, String> readPhysicalMapping(final XMLStreamReader parser) throws XMLStreamException {
        Map<String, String> l_physicalMapping = new HashMap<String, String>();
        
        // When no event follows, the loop below does not run and the empty map is returned.
        if (parser.hasNext()) {
            parser.nextTag(); // read <PhysicalMapping> element
            if (!"PhysicalMapping".equals(parser.getLocalName())) {
                return l_physicalMapping;
            }
        }
        
        // The end-tag test comes before the switch, so the reader stops on the closing
        // PhysicalMapping tag instead of moving past it.
        while (parser.hasNext()) {
            if (XMLStreamConstants.END_ELEMENT == parser.getEventType() 
                    && "PhysicalMapping".equals(parser.getLocalName())) {
                break;
            }
            switch (parser.getEventType()) {
                case XMLStreamConstants.START_ELEMENT:
                    // Only start elements named entry add to the map; other elements and text
                    // events are passed over.
                    if ("entry".equals(parser.getLocalName())) {
                        String l_entryName = XmlStreamUtils.getOptionalAttribute(parser, "Name", null );
                        String l_value = XmlStreamUtils.getOptionalAttribute(parser, "Value", null);
                        if (l_entryName != null && l_value != null) {
                            l_physicalMapping.put(l_entryName, l_value);
                        }
                    }
                
                    break;
                default:
                    break;
            }
            // Advancing at the end of each pass lets the end-tag test see the next event first.
            parser.next();
        }
        
        return l_physicalMapping;
    }
}
