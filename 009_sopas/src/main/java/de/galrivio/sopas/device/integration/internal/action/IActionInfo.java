/*
 * Describes an action by resource keys for its action, caption, image, keystroke and tooltip, plus
 * a help id and an optional selected state, on top of inherited visibility constraints.
 */
package de.galrivio.sopas.device.integration.internal.action;

import de.galrivio.sopas.framework.frontend.appstate.visibility.IVisibilityConstraints;

public interface IActionInfo extends IVisibilityConstraints
{
	String getActionKey();
	
	String getCaptionKey();
	
	String getImageKey();
	
	String getKeyStrokeKey();
	
	String getToolTipKey();
	
	String getHelpId();
	
	Boolean getSelected();
}
