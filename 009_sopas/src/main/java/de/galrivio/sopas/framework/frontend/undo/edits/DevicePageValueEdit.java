package de.galrivio.sopas.framework.frontend.undo.edits;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IUndoInfo;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.actions.GotoPageAction;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IToolAction;
import de.galrivio.sopas.framework.frontend.undo.undoinfo.DevicePageUndoInfo;
import de.galrivio.sopas.framework.frontend.undo.undoinfo.ParameterUndoInfo;

import java.awt.Component;
import java.awt.Window;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * An UndoableEdit used to change the value of a device
 * parameter. This type of UndoableEdit keeps information
 * on the DevicePage, where the parameter whose value changed
 * is used, so that on performing undo and redo the
 * user can be navigated to the proper page.
 */
public class DevicePageValueEdit extends ParameterValueEdit
{
    /**
     * The logger
     */
    private static final Logger LOG = Logger.getLogger(DevicePageValueEdit.class.getName());
    
    /**
     * Whether this is the first call of
     * <code>redoEdit()</code>.
     */
    private boolean m_firstCall = true;
    
    /**
     * Executes an UndoableEdit setting a new <i>location</i> value
     * for a parameter.
     * @param param the parameter
     * @param location the location in the parameter
     * @param newValue the new value to be set in the parameter
     * @param undoInfo undo information used for volatile
     *                 parameters
     * @throws TypeCheckException if <code>newValue</code> is invalid
     * @throws NapiException if the parameter's location is invalid.
     */
    public static void execute(IDeviceParameter param, String location, Object newValue, IUndoInfo undoInfo)
	    throws TypeCheckException, NapiException
    {
	// The old value is read before the edit is built, so undo restores the value that was present
	// right before this change.
	Object l_oldValue = param.getValue(location);
	DevicePageValueEdit l_edit = new DevicePageValueEdit(param,
		location, newValue, l_oldValue, undoInfo);
	// execute() applies the new value through redoEdit() while m_firstCall is still true, so this
	// first application never navigates to a page.
	l_edit.execute();
    }
    
    /**
     * Executes an UndoableEdit setting a new value of a parameter
     * with a given name.
     * @param component the component (not used)
     * @param param the parameter
     * @param paramName the parameter name
     * @param location the location in the parameter
     * @param newValue the new value to be set in the parameter
     * @throws TypeCheckException if <code>newValue</code> is invalid
     * @throws NapiException if the parameter's location is invalid.
     */
    public static void execute(Component component, IDeviceParameter param,
	    String paramName, String location, Object newValue) throws TypeCheckException, NapiException
    {
	// The undo info is built here so that the given paramName is used for display; the constructor
	// falls back to param.getName() only when no ParameterUndoInfo is passed.
	ParameterUndoInfo l_undoInfo = ParameterUndoInfo.create(param, location,
		param.getValue(location), newValue, paramName);
	
	execute(param, location, newValue, l_undoInfo);
    }
    
    /**
     * Constructing this UndoableEdit.
     * @param param the parameter
     * @param location the location in the parameter
     * @param newValue the new value to be set in the parameter
     * @param oldValue the parameter's old value
     * @param undoInfo undo information used for volatile
     *                 parameters
     */
    public DevicePageValueEdit(IDeviceParameter param,
	    String location, Object newValue, Object oldValue,
	    IUndoInfo undoInfo)
    {
	super(param, location, newValue, oldValue,
		undoInfo);
    }
    
    /**
     * Switches to the device page where the parameter used is defined.
     */
    private void locateOnDevicePage()
    {
	IUndoInfo l_undoInfo = getParameterUndoInfo();
	DevicePageIdent l_devicePageIdent = null;
	String l_componentName = null;
	// Only a DevicePageUndoInfo carries a page; any other undo info leaves the ident null, and
	// only a warning is logged.
	if(l_undoInfo instanceof DevicePageUndoInfo)
	{
	    DevicePageUndoInfo l_devicePageUndoInfo
	    	= (DevicePageUndoInfo) l_undoInfo;
	    	    
	    // Only navigate if the edit was made in the current window
	    Window l_windowAncestor = SwingUtilities.getWindowAncestor(AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController().getParentWindow());
	    // The identity hash of the current window is compared with the one stored in the undo
	    // info. An edit recorded in another window returns here without navigating and without
	    // logging.
	    int l_ancestorId = System.identityHashCode(l_windowAncestor);
	    
	    if(l_devicePageUndoInfo.getAncestorId() != l_ancestorId)
		return;
	    	    
	    l_devicePageIdent = l_devicePageUndoInfo.getDevicePageIdent();
	    l_componentName = l_devicePageUndoInfo.getComponentName();
	}
	
	if(l_devicePageIdent != null)
	{
	    IToolAction l_action = new GotoPageAction();
	    INamedValues l_args = new NamedValues();
	    
	    l_args.setValue("KEY_DEVICE"
		    , l_devicePageIdent.getDevice());
	    
	    l_args.setValue("KEY_DEVICEPAGE_NAME"
		    , l_devicePageIdent.getPageName());
	    
	    l_args.setValue("KEY_DEVICE_PREFIX",
		    l_devicePageIdent.getPrefix());
		
	    l_args.setValue("KEY_EDITELEMENT_NAME"
		    , l_componentName);
		
	    l_args.setParent(l_action.getArguments());
	    l_action.setArguments(l_args);
	    
	    // A failed navigation is logged and swallowed, so the value change that follows in
	    // undoEdit()/redoEdit() still takes place.
	    try
	    {
		l_action.execute();
	    }
	    catch(Exception ex)
	    {
		LOG.log(Level.WARNING, "Could not show device page", ex);
	    }
	}
	else
	{
	    LOG.log(Level.WARNING, "No Undo Information available for positioning on devicePage."); //$NON-NLS-1$
	}
    }
    
    /**
     * If this is not the first call, the device page
     * where the parameter used is located is made
     * visible, and the parameter's value is changed.
     */
    public void redoEdit() throws TypeCheckException, NapiException
    {
	// The first call comes from execute(), when the user is already on the page. Every later call
	// is a real redo and navigates first.
	if(!m_firstCall)
	{
	    locateOnDevicePage();
	}
	
	m_firstCall = false;
	
	super.redoEdit();
    }
    
    /**
     * The device page where the parameter used is located is
     * made visible, and the parameter's value is changed.
     */
    public void undoEdit() throws TypeCheckException, NapiException
    {
	// Navigation comes before the value change, so the user is on the page when the restored value
	// appears.
	locateOnDevicePage();
	super.undoEdit();
    }
}
