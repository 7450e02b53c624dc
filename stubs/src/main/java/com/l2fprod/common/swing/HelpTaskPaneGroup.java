/*
 * Stand-in for com.l2fprod.common.swing.HelpTaskPaneGroup of the patched l2fprod-common build the code
 * was made with (Maven Central has 6.9.1 only, without it): a folding group of the help bar, drawn by
 * the project's com.l2fprod.common.swing.plaf.misc.HelpTaskPaneGroupUI. Its colours
 * ("HelpTaskPaneGroup.*") default to those of the task pane groups ("TaskPaneGroup.*") of the look and
 * feel in use, unless the look and feel defines them.
 */
package com.l2fprod.common.swing;

import com.l2fprod.common.swing.plaf.AbstractComponentAddon;
import com.l2fprod.common.swing.plaf.LookAndFeelAddons;

import java.util.List;

import javax.swing.UIManager;

/** A folding group of the help bar. */
public class HelpTaskPaneGroup extends FoldingTaskPaneGroup {

    private static final long serialVersionUID = 1L;

    /** The UI class id of help groups. */
    public static final String UI_CLASS_ID = "HelpTaskPaneGroupUI";

    /** The colours the help group UI reads. */
    private static final String[] COLOR_KEYS = { "borderColor", "titleForeground", "specialTitleBackground",
        "specialTitleForeground", "titleBackgroundGradientStart", "titleBackgroundGradientEnd", "titleOver",
        "specialTitleOver" };

    static {
        LookAndFeelAddons.contribute(new AbstractComponentAddon("HelpTaskPaneGroup") {
            @Override
            @SuppressWarnings({ "rawtypes", "unchecked" })
            protected void addBasicDefaults(LookAndFeelAddons addon, List defaults) {
                defaults.add(UI_CLASS_ID);
                defaults.add("com.l2fprod.common.swing.plaf.misc.HelpTaskPaneGroupUI");
                for (String l_key : COLOR_KEYS) {
                    if (UIManager.get("HelpTaskPaneGroup." + l_key) == null && UIManager.get("TaskPaneGroup." + l_key) != null) {
                        defaults.add("HelpTaskPaneGroup." + l_key);
                        defaults.add(UIManager.get("TaskPaneGroup." + l_key));
                    }
                }
            }
        });
    }

    /** @param animated whether folding and unfolding is animated */
    public HelpTaskPaneGroup(boolean animated) {
        super(animated);
    }

    @Override
    public String getUIClassID() {
        return UI_CLASS_ID;
    }
}
