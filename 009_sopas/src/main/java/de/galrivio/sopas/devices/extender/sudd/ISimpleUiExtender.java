package de.galrivio.sopas.devices.extender.sudd;

import de.galrivio.sopas.framework.frontend.groupfoldingbar.ETGroupFoldingBar;
import de.galrivio.sopas.framework.sudd.vid.simpleui.AlwaysOpenPageInfo;

import java.util.List;

/**
 * Service extender interface for SimpleUI support. An abstraction to the <code>SimpleUIInfo</code> InfoObject.
 * 
 *
 */
public interface ISimpleUiExtender {

    /**
     * The extender ID; used to register an extender instance for lookup.
     */
    String EXTENDER = "SimpleUi"; //$NON-NLS-1$

    /**
     * Provides the list of the mandatory pages that are always visible in SimpleUI mode.
     * 
     * @return the list of the mandatory pages that are always visible in SimpleUI mode.
     */
    List<AlwaysOpenPageInfo> getAlwaysOpenPages();

    /**
     * Create an always open group folding bar instance with regard to the specified name in the InfoObject information.
     * 
     * @return a ETGroupFoldingBar instance or null if no information available.
     */
    ETGroupFoldingBar createGroupFoldingBar();

    /**
     * Answers if the context help button is visible.
     * @return <code>true</code> if the context help button is visible; <code>false</code> if not.
     */
    boolean isContextHelpVisible();

    /**
     * Provides the ID of the task related help.
     * @return the ID of the task related help if available; or <code>null</code> if not.
     */
    String getTaskHelpID();

    /**
     * Provides the flag if the device should start up in SimpleUI mode.
     * @return <code>true</code> if the device should start up in SimpleUI mode; <code>false</code> if not.
     */
    boolean isForceSimpleUI();
}
