/*
 * Builds an Ident from an Ident element whose children are one name/version sub-element, with a
 * tag name the caller supplies, and an optional BuildInfo. The two child handlers collect state
 * while the element's children are parsed. buildResult then combines them and fails if the name or
 * version is missing, and the result is read through getIdent.
 */
package de.galrivio.sopas.framework.common.repository.xml;

import static de.galrivio.sopas.framework.common.repository.xml.PackageXml.ATTR_NAME;
import static de.galrivio.sopas.framework.common.repository.xml.PackageXml.ATTR_VERSION;
import static de.galrivio.sopas.framework.common.repository.xml.PackageXml.NODE_IDENT;
import static org.xmlpull.v1.XmlPullParser.START_TAG;

import de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler;
import de.galrivio.sopas.framework.common.xml.XmlPullTagHandler;
import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IdentHandler extends XmlPullTagHandler {
	protected static final Logger LOG = Logger.getLogger(IdentHandler.class.getName());

	/**
	 * Reads Name and Version from the one sub-element named at construction. It refuses a second
	 * such element until it is flushed.
	 */
	private static class SubIdentHandler implements IXmlPullEventHandler {

		private final String m_subIdentName;
		private String m_name = null;
		private String m_version = null;

		public SubIdentHandler(String subIdentName) {
			m_subIdentName = subIdentName;
		}

		/**
		 * True only when both values are non-null. handleEvent sets both from the same
		 * sub-element.
		 */
		public boolean isValidIdent() {
			if (m_name != null && m_version != null) {
				return true;
			}
			return false;
		}

		public String getName() {
			return m_name;
		}

		public String getVersion() {
			return m_version;
		}

		@Override
		public boolean canHandleEvent(XmlPullParser l_parser) throws XmlPullParserException {
			return XmlPullUtils.matches(l_parser, START_TAG, m_subIdentName);
		}

		@Override
		public Object handleEvent(XmlPullParser l_parser) throws XmlPullParserException {
			// Values left from an earlier sub-element mark a duplicate. The parse fails instead of
			// overwriting the first name and version.
			if (m_name == null && m_version == null) {
				m_name = XmlPullUtils.getRequiredAttribute(l_parser, ATTR_NAME);
				m_version = XmlPullUtils.getRequiredAttribute(l_parser, ATTR_VERSION);
			} else {
				LOG.log(Level.SEVERE, "Multiple {0} tags found. {1}", new Object[]{m_subIdentName, l_parser.
					getPositionDescription()});
				throw new XmlPullParserException("Multiple " + m_subIdentName + " Tags.");
			}
			return null;
		}

		@Override
		public void flush() {
			m_name = null;
			m_version = null;
		}
	}
	private final SubIdentHandler m_subIdentHandler;

	private final BuildInfoHandler m_buildInfoHandler;

	private Ident m_ident;

	public IdentHandler(String subIdentName) {
		super(NODE_IDENT);

		m_subIdentHandler = new SubIdentHandler(subIdentName);
		m_buildInfoHandler = new BuildInfoHandler();
	}

	@Override
	protected List<IXmlPullEventHandler> setupHandlers() {
		List<IXmlPullEventHandler> l_result = new LinkedList<>();
		l_result.add(m_subIdentHandler);
		l_result.add(m_buildInfoHandler);
		return l_result;
	}

	@Override
	protected Object buildResult() throws XmlPullParserException {
		// Build info may be null when no BuildInfo child appeared; only the name and version are
		// mandatory.
		if (m_subIdentHandler.isValidIdent()) {
			m_ident = new Ident(m_subIdentHandler.getName(), m_subIdentHandler.getVersion(), m_buildInfoHandler.
				getBuildInfo());
		} else {
			LOG.log(Level.SEVERE, "Error building a valid Ident.");
			throw new XmlPullParserException("Invalid Ident");
		}
		// The Ident is published through getIdent rather than through the return value.
		return null;
	}

	public Ident getIdent() {
		return m_ident;
	}

}
