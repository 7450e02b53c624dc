package de.galrivio.sopas.framework.sudd.vid.devicepages.xml;

import de.galrivio.sopas.framework.sudd.vid.devicepages.ControlInfo;

/**
 * Are the different controls and "layout to compact" configuration values that need to be handled during the parsing.
 */
public interface IControlParseContext {

	/**
	 * Lets control handlers read the compact layout flag of the enclosing page.
	 */
	public boolean isCompactLayout();

	public void addControlInfo(ControlInfo controlInfo);

}
