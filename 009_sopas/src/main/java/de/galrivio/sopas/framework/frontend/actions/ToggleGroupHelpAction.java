/*
 * Toggles the context help through an event that carries the current view controller. Before a
 * menu shows this action, prepare syncs its selected state with the help's visibility and, under
 * the legacy simple layout, its enabled state with whether group info exists.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.integration.internal.action.InternalAction;
import de.galrivio.sopas.device.integration.internal.menu.IPreparable;
import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.contexthelp.ContextHelp;
import de.galrivio.sopas.framework.frontend.layout.ILayout;
import de.galrivio.sopas.framework.frontend.layout.legacysimpleui.LegacySimpleLayout;

import java.awt.event.ActionEvent;

public class ToggleGroupHelpAction extends InternalAction implements IPreparable
{
	private static final long serialVersionUID = 249647519995275808L;

	public void actionPerformed(ActionEvent e)
	{
		EventBus.post(new ContextHelp.ToggleVisibleEvent(AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController()));
	}
	
	public void prepare()
	{
        ViewController l_vc = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController();
        putValue(SELECTED_KEY, l_vc.isContextHelpVisible());
        
		// Set enable state too...
        ILayout l_layout = getContext().getCommonContext().getLayout();
        // Only the legacy simple layout updates the enabled state. Under other layouts, whatever
        // enabled state was set before stays.
        if (l_layout instanceof LegacySimpleLayout) {
            setEnabled(((LegacySimpleLayout)l_layout).isGroupInfoAvailable());
        }
	}
}
