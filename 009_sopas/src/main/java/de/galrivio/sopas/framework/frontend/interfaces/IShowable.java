package de.galrivio.sopas.framework.frontend.interfaces;

/**
 * Represents an interface which must be implemented when a view wishes to know,
 * when the associated component will be shown or hidden.
 *
 */
public interface IShowable {

    /**
     * This method is called when the view is added to the layout.
     * It should be used to allow the view to be aware of the
     * fact that it may be visible in now, i.e. enable listeners.
     */
    void componentShown();

    /**
     * This method is called when the view is removed from the layout.
     * It should be used to allow the view to unregister any listening
     * services it may have for performance reasons.
     */
    void componentHidden();

}
