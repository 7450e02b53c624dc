package de.galrivio.sopas.control.api;

import de.galrivio.sopas.control.api.icc.IDAMessageCenter;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAVariable;

import java.awt.Container;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.prefs.Preferences;

import javax.swing.JComponent;

/**
 * To create controls (DAControl objects) an IDAControlContext is needed. The 
 * IDAControlContext provides all access to resources, dependencies and utility
 * functions. The Context is created by enhancing an IDACollection with an 
 * IDAControlContext implementation that refers to a IDAControlConfiguration.
 * 
 * The instantiation any DAControl instances is two-step. First it is necessary
 * to instanciate the DAControl, second any instance that must be used must be
 * initialized.
 * 
 * Initialized instances can be used in a container.
 * 
 * If a initialized control is no longer required it must be terminated.
 * 
 * For a detailled description of the lifecycle please refer to the
 * documentation of DAControl.
 */
public interface IDAControlContext
{
    /**
     * Get the UI executor for implementing UI operations that need to be 
     * synchronized with the UI.
     * 
     * @return IDAUIExecutor for the ControlContext
     */
    IDAUIExecutor getDeviceModelExecutor();
    /**
     * Get access to the ToolAccess.
     * 
     * This access may be used for executing commands that are dependent
     * on parts of the user interface being open when called 
     * (search for implementations for tool api).
     * 
     * @return the ToolAccess.
     */
    IDAToolAccess getToolAccess();

    /**
     * Get access to the UIAccess.
     * 
     * This access may be used for executing commands that are dependent
     * on parts of the user interface being open when called.
     * 
     * @return the UIAccess.
     */
    IDAUIAccess getUIAccess();
    /**
     * Get the control specific configuration object that describes the
     * dynamic parameters of the control. Implementations should use this
     * dynamic parameters instead of embedding them into their implementation 
     * class.
     * 
     * @return The dynamic control configuration.
     */
    IDAControlConfiguration getConfiguration();
    
    /**
     * Get the localization specific resources object that allows retrieval 
     * of localized resources from the control implementing the DAControl, the 
     * protocol document or the system itself.
     * 
     * @return Localized resources that can be accessed from the control.
     */
    IDAResources getResources();
    
    /**
     * Get the top level container that shall be considered as the container for
     * UI elements of a control. Normally this should be a JFrame (for a non-dialog
     * application) or a JDialog (for a dialog application) UI.
     * 
     * If no outer container exists this method returns null.
     * 
     * @return The outer container or null if no outer container exists.
     */
    Container getContainer();

    /**
     * Get the device for which the control should be valid
     * 
     * @return device for which the control shall be shown
     */
    IDADevice getDevice();
    
    /**
     * Create the policy that defines the handling (enabled, visible, ...)
     * of the corresponding DAControl. Any implementation can replace the 
     * automatic policy (exclusion of readOnly, no device etc.) by 
     * implementing an own DAControlPolicy class.
     * 
     * A DAControlPolicy based on the context can be created by calling the method
     * createDefaultControlPolicy of the IDAControlContext.  
     * 
     * @param relatedVariables PVariables to derive synchron and consistent 
     * state on. If a variable is not part of the list it must be updated 
     * using an CockpitVariableListener
     * 
     * @return The default policy for this control.
     */
    DAControlPolicy createDefaultControlPolicy(Collection<IDAVariable> relatedVariables);

    /**
     * Create the appropriate system popup menu handler 
     * for this control.
     * 
     * @return The popup menu for this control. 
     */
    IDAPopupMenu createSystemPopupMenu();

    /**
     * Create a named popup menu for this control.
     * 
     * You can create an optional separator before the first system-provided
     * popup elements e.g. copy/paste operations. (see standard parameter)
     *  
     * @param name A name for the menu that is shown if the menu contents are included
     * as sub menu.
     * @param standard Create the standard menu entries for this control
     * 
     * @return The popup menu for this control. 
     */
    IDAPopupMenu createPopupMenu(String name, boolean standard);

    /**
     * Get the default preferences object to use for the context. If no user
     * exists then the preferences are shared for the current installation.
     * If a user has been logged in using the login dialog then the preferences are
     * only valid for a subdirectory specific to the current user.
     * 
     * @param moduleName Module ID to uniquely identify the preferences
     * @return The default preferences object
     */
    Preferences getPreferences(String moduleName);

    /**
     * Get the MessageCenter for Inter Component Communication.
     *  
     * @return the MessageCenter
     */
    IDAMessageCenter getMessageCenter();
    
    /**
     * Add control state listeners.
     * @param l Listener which will be called after the control has 
     * been shown and before it is going to be hidden 
     * @see DAControlStateListener 
     */
    void addControlStateListener(DAControlStateListener l);
    /**
     * Remove the given control state listener.
     * @param l Listener which should be removed.
     */
    void removeControlStateListener(DAControlStateListener l);

    /**
     * Get the unit for the given name. 
     * <p>The DA framework already provides some units which are already
     * initialized. If the requested unit is not known to the DA framework 
     * a new unit is allocated. It is neither 'created' by the user nor is
     * it already
     * initialized. In the latter case the unit must be initialized by the
     * caller of this method via an IDAUnitSelector that can be retrieved.</p>
     * 
     * <p>For accessing an already initialized units the string descripting
     * the requested unit must be
     * a full qualified class name which is implemeented as a singleton. The
     * DA framework will keep one unique instance per JVM for each requested
     * unit name.</p>
     * 
     * <p>The DA framework will ensure that - if requested later on - it will
     * reuse the unit object - therefore new instantiations of the same json
     * string will resolve into the same object.</p>
     * 
     * @param unitName - A unit name that may either be a full qualified class
     * name of the pre-defined units or the Json representation of the unit to
     * be dynamically created.
     * @return - The unit - if already known to the DA framework or a new
     * dynamically created unit that can be initialized via the IDAUnitSelector
     * that can be retrieved from the context by calling getUnitSelector with
     * the unitName as a parameter.
     */
    DAUnit getUnit(String unitName);

    /**
     * Get the UnitSelector for the given name.
     * 
     * Please see the description of getUnit.
     * 
     * @param unitName - A unit name that may either be a full qualified class
     * name of the pre-defined units or the Json representation of the unit to
     * be dynamically created.
     * @return IDAUnitSelector used to initialize unit list and the current unit.
     */
    IDAUnitSelector getUnitSelector(String unitName);

    /**
     * Get the NumberFormat used to display numbers for
     * a special IDANode.
     * 
     * It corresponds to the IDANode.toString() method.
     * 
     * @param name the name of the NumberFormat to be returned.
     * @return the NumberFormat
     */
    NumberFormat getNumberFormat(String name);
    
    /**
     * Get the extra html help import info.
     * 
     * @param helpId the extra html help id in some string.
     * @return a component or null 
     */
    JComponent getHtmlHelpImport(String helpId);

    /**
     * Get the UndoSupport.
     * 
     * @return the undo support.
     */
    IDAUndoSupport getUndoSupport();

    /**
     * Invokes an action inside this control context.
     * 
     * @param actionName the name of the action to be 
     *        invoked.
     */
    void invokeAction(String actionName);
}
