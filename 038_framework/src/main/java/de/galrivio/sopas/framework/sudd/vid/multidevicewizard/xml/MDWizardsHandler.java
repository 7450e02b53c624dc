/*
 * Parses the MultiDeviceWizards root element. prepareContext creates an empty list, and each
 * Wizard child handled by MDWizardHandler appends its MDWizardInfo to it. finalizeContext then
 * wraps the list in a MultiDeviceWizardsInfo and passes it to the caller's IMDWParseContext.
 */
package de.galrivio.sopas.framework.sudd.vid.multidevicewizard.xml;

import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.sudd.vid.multidevicewizard.IMDWParseContext;
import de.galrivio.sopas.framework.sudd.vid.multidevicewizard.MDWizardInfo;
import de.galrivio.sopas.framework.sudd.vid.multidevicewizard.MultiDeviceWizardsInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handler for MultiDeviceWizards
 */
public class MDWizardsHandler extends XmlPullContextTagHandler {
	public static final String	NODE_MULTIDEVICEWIZARDS	= "MultiDeviceWizards";

	public MDWizardsHandler() {
		super(NODE_MULTIDEVICEWIZARDS);
	}



	/* (Pseudo-)Factory methods */

	@Override
	protected List<MDWizardHandler> setupHandlers() {
		return Collections.singletonList(new MDWizardHandler());
	}



	@Override
	protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
		return new ArrayList<MDWizardInfo>();
	}



	@SuppressWarnings("unchecked")
	@Override
	protected void finalizeContext(Object context, Object preparedContext) throws XmlPullParserException {
		// MultiDeviceWizardsInfo indexes wizards by name, so of two wizards with the same Name
		// only the later one remains; an empty list gives an empty lookup.
		Collection<MDWizardInfo> l_wizards = (Collection<MDWizardInfo>) preparedContext;
		((IMDWParseContext) context).setMDWInfo(new MultiDeviceWizardsInfo(l_wizards));
	}

}
