package de.galrivio.sopas.control.api;

import javax.swing.JComponent;
import javax.swing.event.PopupMenuListener;

/**
 * Popup menu definition for all controls that has special popup requirements.
 * A PopupMenu can be created for a control via its context. It can either be
 * filled by callbacks to the IDAPopupMenu or the standard menu entries can be
 * activated using the standard flag.
 * 
 * Then the menu must be registered for the required JComponents in order
 * to implement a "popup" handling.
 */
public interface IDAPopupMenu
{
    /**
     * Initialization method called once by the framework. The DAControl is 
     * assigned and can be used by any further calls to this or derived classes.
     * 
     * @param control The parent control for the PopupMenu
     */
    void initialize(DAControl control);

    /**
     * Termination method called once by the framework. Free all resources
     * allocated to the PopupMenu. Therefore the DAControl
     * must be set to "null".
     */
    void terminate();
    
    /**
     * Register a Component for which the special popup menu shall be activated.
     * 
     * The registration must be removed using the method "unregisterComponent"
     * after the control has been terminated.
     * 
     * @param component Register a component to be handled as special popup menu.
     */
    void registerComponent(JComponent component);

    /**
     * Un-Register a Component that has been registered using the 
     * "registerComponent" method of the IDAPopupMenu.
     * 
     * The method should be called after the control has been terminated.
     * 
     * @param component The component to unregister.
     */
    void unregisterComponent(JComponent component);

    /**
     * Standard event listener handling.
     * 
     * @param l Event Listener that receives the specific popup events.
     */
    void addPopupMenuListener(PopupMenuListener l); 

    /**
     * Standard ET event listener handling.
     * 
     * @param l ET-specific event Listener that receives popup changes.
     */
    void addDAPopupMenuListener(DAPopupMenuListener l); 

    /**
     * Remove a standard event listener.
     * 
     * @param l Event Listener that should no longer receive the specific popup events.
     */
    void removePopupMenuListener(PopupMenuListener l);

    /**
     * Remove an ET-specific event listener.
     * 
     * @param l Event Listener that should no longer receive the specific events.
     */
    void removeDAPopupMenuListener(DAPopupMenuListener l);
}
