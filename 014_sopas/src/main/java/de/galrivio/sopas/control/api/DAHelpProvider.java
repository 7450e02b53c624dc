package de.galrivio.sopas.control.api;

/**
 * Implementations of {@link DAHelpProvider} are supposed to provide context
 * sensitive help on indentified controls.
 */
public abstract class DAHelpProvider
{
    /**
     * Get the Help identifier of this provider.
     *
     * @return the (not necessarly unique to this provider) id of this help provider.
     */
    public String getHelpID()
    {
        // Null means this provider has no help id.
        return null;
    }

    /**
     * The text for the Help window on screen. Uses the Swing html subset.
     * @return html of Help guide to be shown on help window or null
     */
	public String getOnScreenHelp()
	{
		// Null means there is no on-screen help text.
		return null;
	}
}
