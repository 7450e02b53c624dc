package de.galrivio.sopas.help.helpcontext;

import de.galrivio.sopas.help.helppage.IHelpPage;

/**
 * Interface for help id resolvers.
 * 
 *
 */
public interface IHelpIDResolver {

	/**
	 * Resolve help id.
	 * 
	 * @param helpID
	 *            Help id.
	 * 
	 * @return help page.
	 */
	IHelpPage resolveHelpID(String helpID);
}
