/*
 * Static helpers that read values from a StAX XMLStreamReader the caller has already positioned.
 * The download mode and the online-while-saving flag come from attributes of the current element.
 * The channel info is gathered by advancing the reader through entry elements. None of the methods
 * opens or closes the reader, so the caller decides where each call starts and continues from
 * where readChannelInfo stops.
 */
package de.galrivio.sopas.etlogic.legacyff;

import de.galrivio.sopas.framework.device.model.api.DownloadMode;
import de.galrivio.sopas.zero.apiimpl.sdv.XmlStreamUtils;

import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

// ---------------------------------------------------------------------------
/**
 * Utility class to read DownloadMode, Online state and ChannelInfo from streams
 * containing XML.
 */
class ChannelInfoParser {

	// -----------------------------------------------------------------------------
	/**
	 * Liest den Download Mode aus dem Parser.
	 * 
	 * @param parser
	 *            Der Parser
	 * @return Der Download Mode
	 * @throws XMLStreamException
	 */
	static DownloadMode readDownloadMode(final XMLStreamReader parser)
			throws XMLStreamException {
		final String l_downloadModeAttribute = XmlStreamUtils
				.getRequiredAttribute(parser, "DownloadMode");
		
		// The comparison ignores case, so "downloadimmediate" also maps to IMMEDIATE; any value
		// other than the two known names ends in UnsupportedOperationException.
		if ("DownloadImmediate".equalsIgnoreCase(l_downloadModeAttribute)) {
			return DownloadMode.IMMEDIATE;
		}

		if ("DownloadOnDemand".equalsIgnoreCase(l_downloadModeAttribute)) {
			return DownloadMode.ON_DEMAND;
		}

		throw new UnsupportedOperationException("Downloadmode '"
				+ l_downloadModeAttribute + "' is not supported.");
	}

	// ---------------------------------------------------------------------------
	static boolean readWasOnline(final XMLStreamReader parser)
			throws XMLStreamException {
		final String l_wasOnline = XmlStreamUtils.getOptionalAttribute(parser,
				"OnlineWhileSaving", "");
		// Boolean.valueOf gives true only for "true" in any letter case; every other text gives
		// false.
		return Boolean.valueOf(l_wasOnline);
	}

	// ---------------------------------------------------------------------------
	/**
	 * Liest die Einträge der ChannelInfo bis zum schließenden ChannelInfo-Element.
	 * 
	 * @param parser
	 *            Der Parser
	 * @return Name/Wert-Paare der Einträge
	 * @throws XMLStreamException
	 * 
	 */
	static Map<String, String> readChannelInfo(final XMLStreamReader parser)
			throws XMLStreamException {
		final Map<String, String> l_channelMap = new HashMap<>();
		// The loop stops on the ChannelInfo end tag without consuming it, so the reader stays
		// there for the caller; it also stops when the stream has no more events.
		while (parser.hasNext()
				&& (XMLStreamConstants.END_ELEMENT != parser.getEventType() || !"ChannelInfo"
						.equals(parser.getLocalName()))) {

			switch (parser.getEventType()) {
				case XMLStreamConstants.START_ELEMENT:
					if ("entry".equals(parser.getLocalName())) {
						final String l_entryName = XmlStreamUtils
								.getOptionalAttribute(
										parser,
										"Name",
										null);
						final String l_value = XmlStreamUtils
								.getOptionalAttribute(parser, "Value", null);
	
						// Entries that lack Name or Value are skipped, and a repeated Name
						// overwrites the earlier value.
						if (l_entryName != null && l_value != null) {
							l_channelMap.put(l_entryName, l_value);
						}
					}
					break;
				default:
			}
			// The reader advances after every event type, including the start element just
			// handled, so nothing is read twice.
			parser.next();
		}

		return l_channelMap;
	}
}
// ---------------------------------------------------------------------------
