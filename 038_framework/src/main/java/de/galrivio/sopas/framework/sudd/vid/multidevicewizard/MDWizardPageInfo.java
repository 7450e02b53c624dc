package de.galrivio.sopas.framework.sudd.vid.multidevicewizard;

import de.galrivio.sopas.framework.sudd.vid.GroupGridBagConstraints;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.IControlGroupElement;
import de.galrivio.sopas.framework.sudd.vid.devicepages.VisibilityConstraints;

import java.util.List;

/**
 * POJO for holding data related to a SOPAS VID MultiDeviceWizardPage
 */
public class MDWizardPageInfo extends ControlGroupInfo {

	private final String	m_title;	// resource(-refid!!)
	private final String	m_subTitle;

	/**
	 * Complete constructor
	 * 
	 * @param name
	 * @param layout
	 * @param compactLayout
	 * @param groupControls
	 * @param visibilityConstraints
	 * @param gridBagConstraints
	 * @param title
	 * @param subTitle
	 */
	public MDWizardPageInfo(String name, String layout, boolean compactLayout,
			List<IControlGroupElement> groupControls, VisibilityConstraints visibilityConstraints,
			GroupGridBagConstraints gridBagConstraints, String title, String subTitle) {
		// The two superclass arguments after the name are always null for wizard pages.
		super(name, null, null, layout, compactLayout, groupControls, visibilityConstraints, gridBagConstraints);
		m_title = title;
		m_subTitle = subTitle;
	}



	/**
	 * @return title
	 */
	public String getTitleRes() {
		// Returns the reference taken from the Title attribute, or null if the page has none.
		return m_title;
	}



	/**
	 * @return subTitle
	 */
	public String getSubTitleRes() {
		// Returns the reference taken from the SubTitle attribute, or null if the page has none.
		return m_subTitle;
	}

}
