package de.galrivio.sopas.help.helppage;

import de.galrivio.sopas.help.HelpException;

/**
 * Interface for help pages.
 * 
 *
 */
public interface IHelpPage {

	/**
	 * Gets the file name.
	 * 
	 * @return File name.
	 */
	String getFileName();

	/**
	 * Shows the help page.
	 * 
	 * @param parent
	 *            Parent.
	 * 
	 * @throws HelpException
	 */
	void show(Object parent) throws HelpException;
}
