/*
 * Menu action that toggles the group folding bar of a LegacySimpleLayout; prepare copies the bar's
 * current visibility into the action's selected state, and both methods do nothing under any other
 * layout.
 */
package de.galrivio.sopas.framework.frontend.actions.simpleui;

import de.galrivio.sopas.device.integration.internal.action.InternalAction;
import de.galrivio.sopas.device.integration.internal.menu.IPreparable;
import de.galrivio.sopas.framework.frontend.layout.ILayout;
import de.galrivio.sopas.framework.frontend.layout.legacysimpleui.LegacySimpleLayout;

import java.awt.event.ActionEvent;

public class ToggleGroupFoldingBarAction extends InternalAction implements IPreparable {

    @Override
    public void actionPerformed(ActionEvent e) {
        ILayout l_layout = getContext().getCommonContext().getLayout();
        // Any other layout type leaves the bar, and the action's state, untouched.
        if (l_layout instanceof LegacySimpleLayout) {
            LegacySimpleLayout l_simpleLayout = (LegacySimpleLayout) l_layout;

            l_simpleLayout.setGroupFoldingBarVisible(!l_simpleLayout.isGroupFoldingBarVisible());
        }
    }

    @Override
    public void prepare() {
        ILayout l_layout = getContext().getCommonContext().getLayout();
        if (l_layout instanceof LegacySimpleLayout) {
            LegacySimpleLayout l_simpleLayout = (LegacySimpleLayout) l_layout;

            // Keeps a checkbox-style menu item in step with the real bar visibility before the
            // item is shown.
            putValue("SwingSelectedKey", l_simpleLayout.isGroupFoldingBarVisible());
        }
    }
}
