/*
 * Shared helper that copies action values onto an ISopasButton. configurePropertiesFromAction
 * copies every supported value at once when an action is set, while actionPropertyChanged updates
 * only the one named property. Both pass the action name through MnemonicInfo to get the caption,
 * mnemonic and displayed mnemonic index. Both leave visibility and selection unchanged when the
 * action's value is null.
 */
package de.galrivio.sopas.device.integration.internal.menu;

import de.galrivio.sopas.uiutils.MnemonicInfo;

import javax.swing.Action;

/**
 * <p>Copies action properties onto Sopas menu buttons.
 * </p>
 */
final class Util {

    /**
     * Only static helpers are offered, so instances are never created.
     */
    private Util() {
    }

    static void actionPropertyChanged(ISopasButton p_sopasButton,
                                      Action p_action,
                                      String p_propertyName) {
        // Example: FALSE hides the button, TRUE or any other non-null value shows it, and null
        // leaves it as it is.
        if ("ETVisibleKey".equals(p_propertyName)) {
            Object l_visible = p_action.getValue("ETVisibleKey");
            if (l_visible != null) {
                p_sopasButton.setVisible(!Boolean.FALSE.equals(l_visible));
            }
        }
        if ("ETHelpIdKey".equals(p_propertyName)) {
            // The value is copied even when it is null, which clears the button's help id.
            p_sopasButton.setHelpId((String)p_action.getValue("ETHelpIdKey"));
        }
        if (Action.NAME.equals(p_propertyName)) {
            String l_name = (String)p_action.getValue(Action.NAME);
            // One MnemonicInfo supplies all three values, so caption, mnemonic and index always
            // come from the same name.
            MnemonicInfo l_mi = new MnemonicInfo(l_name);
            p_sopasButton.setText(l_mi.getCaption());
            p_sopasButton.setMnemonic(l_mi.getMnemonic());
            p_sopasButton.setDisplayedMnemonicIndex(l_mi.getDisplayedMnemonicIndex());
        }
        if ("SwingSelectedKey".equals(p_propertyName)) {
            Boolean l_selected = (Boolean)p_action.getValue("SwingSelectedKey");
            // A null selection keeps the current state rather than clearing it.
            if (l_selected != null) {
                p_sopasButton.setSelected(l_selected);
            }
        }
    }

    static void configurePropertiesFromAction(ISopasButton p_sopasButton,
                                              Action p_action) {
        // A null action changes nothing, which lets SopasSeparator call this after its action is
        // removed.
        if (p_action != null) {
            String l_name = (String)p_action.getValue(Action.NAME);
            // A missing name leaves the existing text and mnemonic in place.
            if (l_name != null) {
                MnemonicInfo l_mi = new MnemonicInfo(l_name);
                p_sopasButton.setText(l_mi.getCaption());
                p_sopasButton.setMnemonic(l_mi.getMnemonic());
                p_sopasButton.setDisplayedMnemonicIndex(l_mi.getDisplayedMnemonicIndex());
            }
            Boolean l_visible = (Boolean)p_action.getValue("ETVisibleKey");
            if (l_visible != null) {
                p_sopasButton.setVisible(!Boolean.FALSE.equals(l_visible));
            }
            // Unlike visibility, the help id is always copied, so an action without one resets it
            // to null.
            p_sopasButton.setHelpId((String)p_action.getValue("ETHelpIdKey"));

            Boolean l_selected = (Boolean)p_action.getValue("SwingSelectedKey");
            if (l_selected != null) {
                p_sopasButton.setSelected(l_selected);
            }
        }
    }

}
