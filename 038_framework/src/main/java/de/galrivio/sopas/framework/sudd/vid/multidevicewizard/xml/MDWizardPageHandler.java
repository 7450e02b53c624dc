/*
 * Parses a WizardPage element into an MDWizardPageInfo, reusing what it inherits from
 * ControlGroupHandler. prepareContext reads Name, Layout, Title and SubTitle into a
 * WizardPageContext. That context implements the control-group parse interfaces: it collects
 * controls, nested groups and generic elements into one ordered list and keeps the most recent
 * grid-bag and visibility constraints. finalizeContext turns the context into a page and hands it
 * to the enclosing wizard's IMDWizardPageParseContext.
 */
package de.galrivio.sopas.framework.sudd.vid.multidevicewizard.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.sudd.vid.GroupGridBagConstraints;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.IControlGroupElement;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.xml.ControlGroupHandler;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.xml.IControlGroupElementParseContext;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.xml.IControlGroupParseContext;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ControlInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.VisibilityConstraints;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.IConditionsContext;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.IControlParseContext;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.IGridBagConstraintsContext;
import de.galrivio.sopas.framework.sudd.vid.multidevicewizard.MDWizardPageInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handles WizardPage nodes.<br/>
 * <br/>
 * Similar to {@link ControlGroupHandler}
 */
public class MDWizardPageHandler extends ControlGroupHandler {

	/**
	 * Every page is built with compact layout; this value goes into WizardPageContext and on to
	 * MDWizardPageInfo.
	 */
	private final static boolean	USE_COMPACT_LAYOUT	= true;

	private static final String	NODE_WIZARDPAGE	= "WizardPage";
	private static final String	ATTR_TITLE		= "Title";
	private static final String	ATTR_SUBTITLE	= "SubTitle";



	public MDWizardPageHandler() {
		super(NODE_WIZARDPAGE);
	}



	@Override
	protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException {
		String l_name = XmlPullUtils.getRequiredAttribute(parser, "Name");
		// Layout, Title and SubTitle are optional and stay null when absent; only Name is
		// required.
		String l_layout = XmlPullUtils.getOptionalAttribute(parser, "Layout", null);
		String l_titleRef = XmlPullUtils.getOptionalAttribute(parser, ATTR_TITLE, null);
		String l_subTitleRef = XmlPullUtils.getOptionalAttribute(parser, ATTR_SUBTITLE, null);
		return new WizardPageContext(l_name, l_layout, USE_COMPACT_LAYOUT, l_titleRef, l_subTitleRef);
	}



	@Override
	protected void finalizeContext(Object context, Object preparedContext) throws XmlPullParserException {

		// Expects context to be the IMDWizardPageParseContext of the enclosing Wizard, which is
		// MDWizardHandler's WizardContext.
		MDWizardPageInfo l_controlGroupInfo = ((WizardPageContext) preparedContext).createWizardPageInfo();
		((IMDWizardPageParseContext) context).addWizardPageInfo(l_controlGroupInfo);
	}





	/**
	 * Per-page accumulator. Controls, nested control groups and generic group elements all share
	 * one list, so their relative order follows the order of the add calls.
	 */
	private static final class WizardPageContext
			implements IControlParseContext, IConditionsContext, IGridBagConstraintsContext,
			IControlGroupElementParseContext, IControlGroupParseContext {

		private final String						m_name;
		private final String						m_layout;
		private final boolean						m_compactLayout;
		private final String 						m_titleRef;
		private final String 						m_subTitleRef;
		private final List<IControlGroupElement>	m_controlGroupElements;
		/**
		 * Stays null unless setVisibilityConstraints is called, and a second call replaces the
		 * first; m_gridBagConstraints behaves the same way.
		 */
		private VisibilityConstraints				m_visibilityConstraints;
		private GroupGridBagConstraints				m_gridBagConstraints;



		public WizardPageContext(String name, String layout, boolean compactLayout, String titleRef, String subTitleRef) {
			m_name = name;
			m_layout = layout;
			m_compactLayout = compactLayout;
			m_titleRef = titleRef;
			m_subTitleRef = subTitleRef;
			m_controlGroupElements = new ArrayList<IControlGroupElement>();
		}



		/**
		 * Constraints that no child set are passed through as null.
		 */
		public MDWizardPageInfo createWizardPageInfo() {
			return new MDWizardPageInfo(m_name, m_layout, m_compactLayout, m_controlGroupElements,
					m_visibilityConstraints, m_gridBagConstraints, m_titleRef, m_subTitleRef);
		}



		@Override
		public void addControlGroupInfo(ControlGroupInfo controlGroupInfo) {
			// A nested ControlGroupInfo is itself an IControlGroupElement, so it is stored in the
			// same list as controls.
			m_controlGroupElements.add(controlGroupInfo);
		}



		@Override
		public void addControlGroupElement(IControlGroupElement controlGroupElement) {
			m_controlGroupElements.add(controlGroupElement);
		}



		@Override
		public void setGridbagConstraints(GroupGridBagConstraints gridBagConstraints) {
			m_gridBagConstraints = gridBagConstraints;
		}



		@Override
		public void setVisibilityConstraints(VisibilityConstraints visibilityConstraints) {
			m_visibilityConstraints = visibilityConstraints;
		}



		@Override
		public void addControlInfo(ControlInfo controlInfo) {
			// Controls share the same list and are interleaved with groups in call order.
			m_controlGroupElements.add(controlInfo);
		}



		@Override
		public boolean isCompactLayout() {
			// Reports compact layout as a constant true, matching USE_COMPACT_LAYOUT, which
			// prepareContext always passes as m_compactLayout.
			return true;
		}

	}

}
