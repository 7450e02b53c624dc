/*
 * Switches the tab layout of the current view controller's tabbed area to the integer given under
 * KEY_LAYOUT. actionPerformed first lets the host guess the current frame from the event, so the
 * following getViewController call refers to that frame. execute performs no work.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.ITabViewController;

import java.awt.event.ActionEvent;

/**
 * Switches the layout of a tabbed viewcontroller.
 *
 */
public class SetTabViewLayoutAction extends BasicAction {

    /**
     * The int value of the layout. (de.galrivio.sopas.framework.frontend.tabbedviewarea.ITabRootPanel)
     */
    public static final String KEY_LAYOUT = "KEY_LAYOUT";

    @Override
    public void actionPerformed(ActionEvent e) {

        // get current frame
        ViewControllerHost l_vch = AppContext.getBean("ViewControllerHost", ViewControllerHost.class);

        l_vch.guessCurrentFrame(this, e);

        // get layout argument ...
        String l_layoutStr = (String)arguments.getValue(KEY_LAYOUT);
        // The argument must be a decimal string; a null or non-numeric value makes parseInt throw
        // NumberFormatException before the layout is changed.
        int l_layout = Integer.parseInt(l_layoutStr);

        // ... and switch
        ITabViewController l_tabViewController = l_vch.getViewController().getLayout().getTabViewController();

        l_tabViewController.getTabRootPanel().setTabLayout(l_layout);
    }

    @Override
    public boolean execute() {
        // Reports failure without doing anything, so the layout changes only through
        // actionPerformed.
        return false;
    }
}
