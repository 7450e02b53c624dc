package de.galrivio.sopas.control.api;

import de.galrivio.sopas.control.api.icc.IDAMessageCenter;
import de.galrivio.sopas.device.api.IDADevice;

import java.awt.Container;
import java.text.NumberFormat;
import java.util.prefs.Preferences;

/**
 * To create actions (DAAction objects) an IDAActionContext is needed. The 
 * IDAActionContext provides all access to resources, dependencies and utility
 * functions. 
 * 
 * The Context is created by enhancing a PVariableCollection with an 
 * IDAActionContext implementation that refers to a IDAActionConfiguration.
 * 
 * The instantiation any DAAction sinstances is two-step. First it is necessary
 * to instanciate the DAAction, second any instance that must be used must be
 * initialized.
 * 
 * Initialized instances can be used in menu or any other element requiring an
 * action.
 * 
 * If a initialized action is no longer required it must be terminated.
 */
public interface IDAActionContext
{
    /**
     * Get the UI executor for implementing UI operations that need to be 
     * synchronized with the UI or implement actions.
     * 
     * @return IDAUIExecutor for the ActionContext
     */
    IDAUIExecutor getDeviceModelExecutor();

	/**
	 * Get access to the ToolAccess.
	 * 
	 * This access may be used for executing commands that are dependent
	 * on parts of the user interface being open when called.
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
     * Get the action specific configuration object that describes the
     * dynamic parameters of the action. Implementations should use this
     * dynamic parameters instead of embedding them into their implementation 
     * class.
     * 
     * @return The dynamic action configuration.
     */
    IDAActionConfiguration getConfiguration();

    /**
     * Get the localization specific resources object that allows retrieval 
     * of localized resources for the action.
     * 
     * @return Localized resources that can be accessed from the action.
     */
    IDAResources getResources();
    
    /**
     * Get the top level container that shall be considered as the container for
     * UI elements of an action. Normally this should be a JFrame (for a non-dialog
     * application) or a JDialog (for a dialog application) UI.
     * 
     * If no outer container exists this method returns null.
     * 
     * @return The outer container or null if no outer container exists.
     */
    Container getContainer();
    
    /**
     * Get the (potentially) created DAControl instance.
     * 
     * In the case where control instance sharing is possible (e.g. AVariableControls),
     * access to this instance allows interaction with the same component (e.g.
     * get access to the text component etc.).
     * 
     * @return The created control (if and only if the ControlConfiguration of the 
     * ControlContext has created a Control)
     */
    DAControl getDAControl();

    /**
     * Get the devices for which the action should be valid
     * 
     * @return devices for which an action shall be shown
     */
    IDADevice getDevice();
    
    /**
     * Create the policy that defines the handling (enabled, visible, ...)
     * of the corresponding DAAction. Any implementation can replace the 
     * automatic policy (exclusion of readOnly, no device etc.) by 
     * implementing an own DAActionPolicy class.
     * 
     * A DAActionPolicy based on the context can be created by calling the method
     * createDefaultActionPolicy of the IDAActionContext.  
     * 
     * @return The default policy for this action.
     */
    DAActionPolicy createDefaultActionPolicy();

    /**
     * Get the default preferences object to use for the context. If no user
     * exists then the preferences are shared for the current installation.
     * 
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
}
