/*
 * Swing look-and-feel delegate for help task pane groups. It reuses the glossy task pane group UI
 * but overrides the base class's pane and content-pane border factories so that their colors come
 * from UIManager keys with the "HelpTaskPaneGroup." prefix.
 */
package com.l2fprod.common.swing.plaf.misc;

import com.l2fprod.common.swing.plaf.basic.BasicTaskPaneGroupUI;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.ComponentUI;

/**
 * HelpTaskPaneGroupUI.
 */
public class HelpTaskPaneGroupUI extends GlossyTaskPaneGroupUI {
    /**
     * Creates and returns a {@link HelpTaskPaneGroupUI}.<br>
     * (Called reflectively)
     * 
     * @param c
     *            A {@link HelpTaskPaneGroup}.
     * @return A {@link HelpTaskPaneGroupUI}
     */
    public static ComponentUI createUI(final JComponent c) {
        // Each call gives a new delegate. The component argument is not read, so components never
        // share delegate state.
        return new HelpTaskPaneGroupUI();
    }

    /**
     * @see com.l2fprod.common.swing.plaf.basic.BasicTaskPaneGroupUI#createPaneBorder()
     */
    @Override
    protected Border createPaneBorder() {
        return new HelpPaneBorder();
    }
    
    /**
     * @see com.l2fprod.common.swing.plaf.basic.BasicTaskPaneGroupUI#createContentPaneBorder()
     */
    @Override
    protected Border createContentPaneBorder() {
        final Color l_borderColor = UIManager.getColor("HelpTaskPaneGroup.borderColor");
        // The content border draws in the help border color, and the zero-size empty border adds
        // no inset.
        return new CompoundBorder(new BasicTaskPaneGroupUI.ContentPaneBorder(l_borderColor), BorderFactory.createEmptyBorder(0, 0, 0, 0));
    }
    
    /**
     * HelpPaneBorder.
     */
    class HelpPaneBorder extends GlossyTaskPaneGroupUI.GlossyPaneBorder {
        /**
         * Creates a new {@link HelpPaneBorder}.
         */
        public HelpPaneBorder() {
            super();
            // Each assignment replaces the color set by the glossy superclass constructor. A key
            // missing from UIManager leaves the field null.
            borderColor = UIManager.getColor("HelpTaskPaneGroup.borderColor");
            titleForeground = UIManager.getColor("HelpTaskPaneGroup.titleForeground");
            specialTitleBackground = UIManager
                .getColor("HelpTaskPaneGroup.specialTitleBackground");
            specialTitleForeground = UIManager
                .getColor("HelpTaskPaneGroup.specialTitleForeground");
            titleBackgroundGradientStart = UIManager
                .getColor("HelpTaskPaneGroup.titleBackgroundGradientStart");
            titleBackgroundGradientEnd = UIManager
                .getColor("HelpTaskPaneGroup.titleBackgroundGradientEnd");
            titleOver = UIManager.getColor("HelpTaskPaneGroup.titleOver");
            // With no hover color defined, it is derived by brightening the special title
            // background. That dereference requires "HelpTaskPaneGroup.specialTitleBackground" to
            // be set.
            if (titleOver == null) {
                titleOver = specialTitleBackground.brighter();
            }
            specialTitleOver = UIManager.getColor("HelpTaskPaneGroup.specialTitleOver");
            // Same fallback as titleOver, so both hover colors end up equal when neither key is
            // defined.
            if (specialTitleOver == null) {
                specialTitleOver = specialTitleBackground.brighter();
            }
        }
    }
}
