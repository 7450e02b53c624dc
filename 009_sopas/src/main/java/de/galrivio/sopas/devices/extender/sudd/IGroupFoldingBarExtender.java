package de.galrivio.sopas.devices.extender.sudd;

import de.galrivio.sopas.framework.frontend.groupfoldingbar.ETGroupFoldingBar;

/**
 * The Device Data extender. This extender creates Group folding bar instances with regard to the information from
 * folding bar info.
 *
 */
public interface IGroupFoldingBarExtender {

    /**
     * The extender ID; used to register an extender instance for lookup.
     */
    String EXTENDER = "GroupFoldingBar"; //$NON-NLS-1$

    /**
     * Creates a ETGroupFoldingBar instance and initializes it with regard to the specified name.
     *
     * @param name
     *            the name of the folding bar to create.
     * @return created instance or null if no information can be found under the specified name.
     */
    ETGroupFoldingBar createGroupFoldingBar(String name);

    /**
     * This method gets the ETGroupFoldingBar previously created by the {@link #createGroupFoldingBar(String)} method.
     *
     * This method may return null it is not a created group folding bar or if it was not initialized.
     *
     * @param name
     *            the name of the GroupFoldingBar to get.
     * @return The initialized GroupFoldingBar, otherwise null.
     */
    ETGroupFoldingBar getInitializedGroupFoldingBar(String name);
}
