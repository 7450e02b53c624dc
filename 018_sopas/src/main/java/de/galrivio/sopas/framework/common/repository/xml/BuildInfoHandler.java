/*
 * Parses one BuildInfo element into a BuildInfo object that a parent handler later fetches.
 * canHandleEvent selects the element, handleEvent reads four attributes and stores the result,
 * getBuildInfo hands it out, and flush clears it so that another BuildInfo element can be
 * accepted.
 */
package de.galrivio.sopas.framework.common.repository.xml;

import static de.galrivio.sopas.framework.common.repository.xml.PackageXml.ATTR_BUILDNUMBER;
import static de.galrivio.sopas.framework.common.repository.xml.PackageXml.ATTR_BUILDTIME;
import static de.galrivio.sopas.framework.common.repository.xml.PackageXml.ATTR_BUILDVERSION;
import static de.galrivio.sopas.framework.common.repository.xml.PackageXml.ATTR_GENVERSION;
import static de.galrivio.sopas.framework.common.repository.xml.PackageXml.NODE_BUILDINFO;
import static org.xmlpull.v1.XmlPullParser.START_TAG;

import de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler;
import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.sdd.database.BuildInfo;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BuildInfoHandler implements IXmlPullEventHandler {
	private static final Logger LOG = Logger.getLogger(BuildInfoHandler.class.getName());

	/**
	 * Null until a BuildInfo element is handled. A non-null value is also the marker that rejects
	 * a second element before flush.
	 */
	private BuildInfo m_result = null;

	@Override
	public boolean canHandleEvent(XmlPullParser l_parser) throws XmlPullParserException {
		return XmlPullUtils.matches(l_parser, START_TAG, NODE_BUILDINFO);
	}

	@Override
	public Object handleEvent(XmlPullParser l_parser) throws XmlPullParserException, IOException {
		l_parser.require(START_TAG, null, NODE_BUILDINFO);
		if (m_result != null) {
			LOG.log(Level.SEVERE, "Multiple BuildInfos at {0}.", l_parser.getPositionDescription());
			throw new XmlPullParserException("more than one " + NODE_BUILDINFO + " Tag found.");
		}
		// getAttributeValue yields null for an absent attribute, so any of these four values may
		// be null in the resulting BuildInfo.
		String l_time = l_parser.getAttributeValue(null, ATTR_BUILDTIME);
		String l_number = l_parser.getAttributeValue(null, ATTR_BUILDNUMBER);
		String l_version = l_parser.getAttributeValue(null, ATTR_BUILDVERSION);
		String l_genVersion = l_parser.getAttributeValue(null, ATTR_GENVERSION);

		m_result = new BuildInfo(l_time, l_number, l_version, l_genVersion);
		// Moves the parser past the start tag. For an empty BuildInfo element this lands on its
		// own end tag.
		l_parser.nextTag();
		return null;
	}

	@Override
	public void flush() {
		m_result = null;
	}

	public BuildInfo getBuildInfo() {
		return m_result;
	}
}
