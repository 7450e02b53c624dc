package de.galrivio.sopas.et.systemconfig;

/**
 * Common interface for the view factory.
 */
public interface ISystemConfigViewFactory {

	/**
	 * Prepares and creates new instance of the {@link ISystemConfigView}.
	 */
	ISystemConfigView newSystemConfigView();
}
