package de.galrivio.sopas.et.swinggui.multiview;

/**
 * Collection of global constants.
 */
public abstract class ConstantsCollection {
	/**
	 * Package with frontend GUI Element implementations.
	 */
	public static final String VIEWELEMENTS_PACKAGE = "de.galrivio.sopas.framework.frontend.dialogs.";
}
