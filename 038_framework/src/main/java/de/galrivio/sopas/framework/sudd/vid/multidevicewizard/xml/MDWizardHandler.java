/*
 * Parses one Wizard element into an MDWizardInfo. prepareContext reads the Name, MinUserLevel and
 * Resources attributes into a fresh WizardContext. MDWizardPageHandler, the single child handler,
 * casts its context to IMDWizardPageParseContext and appends each finished page to it.
 * finalizeContext then builds the MDWizardInfo from that WizardContext and adds it to the
 * enclosing collection, which MDWizardsHandler supplies as an ArrayList.
 */
package de.galrivio.sopas.framework.sudd.vid.multidevicewizard.xml;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.sudd.vid.devicepages.VisibilityConstraints;
import de.galrivio.sopas.framework.sudd.vid.multidevicewizard.MDWizardInfo;
import de.galrivio.sopas.framework.sudd.vid.multidevicewizard.MDWizardPageInfo;
import de.galrivio.sopas.framework.sudd.vid.xml.UserLevelUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handler for MultiDeviceWizards
 */
public class MDWizardHandler extends XmlPullContextTagHandler {

	private static final Logger	LOG				= Logger.getLogger(MDWizardHandler.class.getName());

	public static final String	NODE_WIZARD		= "Wizard";
	public static final String	ATTR_NAME		= "Name";
	public static final String	ATTR_MINUSERLEVEL	= "MinUserLevel";
	public static final String	ATTR_RESOURCES	= "Resources";

	public MDWizardHandler() {
		super(NODE_WIZARD);
	}



	/* (Pseudo-)Factory methods */

	@Override
	protected List<MDWizardPageHandler> setupHandlers() {
		// WizardPage is the sole child handler registered here; each page it finishes is added to
		// this handler's WizardContext.
		return Collections.singletonList(new MDWizardPageHandler());
	}



	@Override
	protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
		String l_wizardName = XmlPullUtils.getRequiredAttribute(parser, ATTR_NAME);
		// Starts from the default so a missing MinUserLevel attribute yields DEFAULT_MINUSERLEVEL.
		// A value that is present but that UserLevelUtil.fromString maps to null is logged as
		// severe and aborts parsing with an exception instead of falling back.
		DAUserLevel l_minUserLevel = VisibilityConstraints.DEFAULT_MINUSERLEVEL;
		String l_minUserLevelStr = XmlPullUtils.getOptionalAttribute(parser, ATTR_MINUSERLEVEL, null);
		if (l_minUserLevelStr != null) {
			DAUserLevel l_tmpUserLevel = UserLevelUtil.fromString(l_minUserLevelStr);
			if (l_tmpUserLevel == null) {
				LOG.log(Level.SEVERE, l_minUserLevelStr + " is not a valid userlevel!");
				throw new XmlPullParserException("Illegal Userlevel Value");
			}
			l_minUserLevel = l_tmpUserLevel;
		}
		String l_resourceSetName = XmlPullUtils.getRequiredAttribute(parser, ATTR_RESOURCES);

		return new WizardContext(l_wizardName, l_minUserLevel, l_resourceSetName);
	}



	@SuppressWarnings("unchecked")
	@Override
	protected void finalizeContext(Object context, Object preparedContext) throws XmlPullParserException {
		// Expects context to be the wizard collection created by MDWizardsHandler.prepareContext;
		// that unchecked cast is why the warning is suppressed.
		MDWizardInfo l_mdwInfo = ((WizardContext) preparedContext).getMDWInfo();
		((Collection<MDWizardInfo>) context).add(l_mdwInfo);
	}





	/**
	 * Mutable per-wizard accumulator between prepareContext and finalizeContext; pages arrive
	 * through addWizardPageInfo in the order their handlers finish.
	 */
	static class WizardContext implements IMDWizardPageParseContext {

		private final String				m_wizardName;

		/**
		 * Collection of {@link MDWizardPageInfo}'s
		 */
		private ArrayList<MDWizardPageInfo>	m_pages;

		/**
		 * Name of the resource set used by this wizard
		 */
		private String						m_resourceSetName;

		/**
		 * Userlevel required, to show this wizard
		 */
		private DAUserLevel					m_minUserLevel;



		public WizardContext(String wizardName, DAUserLevel minUserLevel, String resourceSetName) {
			m_wizardName = wizardName;
			m_minUserLevel = minUserLevel;
			m_resourceSetName = resourceSetName;
			m_pages = new ArrayList<MDWizardPageInfo>();
		}



		/**
		 * Builds a snapshot: MDWizardInfo copies the page list into an unmodifiable one, so pages
		 * added after this call do not appear in the returned object.
		 */
		public MDWizardInfo getMDWInfo() {
			return new MDWizardInfo(m_wizardName, m_minUserLevel, m_resourceSetName, m_pages);
		}






		@Override
		public void addWizardPageInfo(MDWizardPageInfo wizardPageInfo) {
			m_pages.add(wizardPageInfo);
		}

	}

}
