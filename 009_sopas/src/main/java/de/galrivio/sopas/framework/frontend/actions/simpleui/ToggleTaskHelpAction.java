/*
 * Menu action that toggles task help in a LegacySimpleLayout; prepare mirrors the current
 * visibility as the selected state and disables the toggle while the layout auto-hides task help.
 */
package de.galrivio.sopas.framework.frontend.actions.simpleui;

import de.galrivio.sopas.device.integration.internal.action.InternalAction;
import de.galrivio.sopas.device.integration.internal.menu.IPreparable;
import de.galrivio.sopas.framework.frontend.layout.ILayout;
import de.galrivio.sopas.framework.frontend.layout.legacysimpleui.LegacySimpleLayout;

import java.awt.event.ActionEvent;

public class ToggleTaskHelpAction extends InternalAction implements IPreparable {

    @Override
    public void actionPerformed(ActionEvent e) {
        ILayout l_layout = getContext().getCommonContext().getLayout();
        // Layouts other than LegacySimpleLayout ignore the toggle.
        if (l_layout instanceof LegacySimpleLayout) {
            LegacySimpleLayout l_simpleLayout = (LegacySimpleLayout) l_layout;

            l_simpleLayout.setTaskHelpVisible(!l_simpleLayout.isTaskHelpVisible());
        }

    }

    @Override
    public void prepare() {
        ILayout l_layout = getContext().getCommonContext().getLayout();
        if (l_layout instanceof LegacySimpleLayout) {
            LegacySimpleLayout l_simpleLayout = (LegacySimpleLayout) l_layout;

            // The selected state still reflects visibility even when the action is disabled.
            putValue("SwingSelectedKey", l_simpleLayout.isTaskHelpVisible());

            // Under another layout neither value is updated here, so the selected and enabled
            // states keep whatever they last held.
            setEnabled(!l_simpleLayout.isTaskHelpAutoHidden());
        }
    }

}
