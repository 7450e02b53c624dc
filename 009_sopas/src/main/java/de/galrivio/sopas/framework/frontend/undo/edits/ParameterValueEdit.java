package de.galrivio.sopas.framework.frontend.undo.edits;

import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IUndoInfo;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.undo.undoinfo.ParameterUndoInfo;

/**
 * An UndoableEdit used to change the value of a device
 * parameter.
 */
public class ParameterValueEdit extends ETUndoableEdit
{
    /**
     * The IDeviceParameter changing its value.
     */
    private final IDeviceParameter m_param;
    
    /**
     * The location where the value is changed.
     */
    private final String m_location;
    
    /**
     * The new value.
     */
    private final Object m_newValue;
    
    /**
     * The old value.
     */
    private final Object m_oldValue;
    
    /**
     * Undo information used for volatile
     * parameters.
     */
    private final ParameterUndoInfo m_undoInfo;
    
    /**
     * Executes an UndoableEdit setting a new
     * value for a parameter.
     * This method merely calls {@link #execute(IDeviceParameter, String, Object, IUndoInfo)}
     * with proper parameters, leaving the <i>location</i>
     * argument <code>null</code> (the default location of the parameter).
     * @param param the parameter
     * @param paramName the parameter name
     * @param newValue the new value to be set in the parameter
     * @throws TypeCheckException if <code>newValue</code> is invalid
     * @throws NapiException if the parameter's location is invalid.
     */
    public static void execute(IDeviceParameter param, String paramName, Object newValue)
    		throws TypeCheckException, NapiException
    {
		// A null location stands for the parameter's default location, both in the undo info and
		// in the edit created below.
		Object l_oldValue = param.getValue();
		ParameterUndoInfo ui = ParameterUndoInfo.create(param, null,
			l_oldValue, newValue, paramName);
		execute(param, null, newValue, ui);
    }
    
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
	// The old value is read at construction time, so undo restores the value that was present
	// right before this change.
	Object l_oldValue = param.getValue(location);
	ParameterValueEdit l_edit = new ParameterValueEdit(param,
		location, newValue, l_oldValue, undoInfo);
	l_edit.execute();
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
    public ParameterValueEdit(IDeviceParameter param, String location,
	    Object newValue, Object oldValue,
	    IUndoInfo undoInfo)
    {
	m_param = param;
	m_location = location;
	m_newValue = newValue;
	m_oldValue = oldValue;
	
	// Any undo info that is not a ParameterUndoInfo, including null, is replaced by one built from
	// these values and param.getName(). This keeps the casts in the presentation-name getters
	// valid.
	if(undoInfo instanceof ParameterUndoInfo)
	    m_undoInfo = (ParameterUndoInfo) undoInfo;
	else
	    m_undoInfo = ParameterUndoInfo.create(
		m_param, location
		, oldValue, newValue, param.getName());
    }
    
    /**
     * Returns the parameter undo information.
     * @return the parameter undo information
     */
    public final IUndoInfo getParameterUndoInfo()
    {
	return m_undoInfo;
    }
    
    /**
     * {@inheritDoc}
     */
    public String getRedoPresentationName()
    {
	// The cast holds because the constructor stores only ParameterUndoInfo. Undo and redo pass the
	// same arguments in the same order: name, old value, new value.
	ParameterUndoInfo ui = (ParameterUndoInfo)getParameterUndoInfo();
	
	return Resources.getMessage("TOOL_REDO_PARAMETER_CHANGE_2", //$NON-NLS-1$
		(Object) ui.getParameterDisplayName(), ui.getOldDisplayValue()
		, ui.getNewDisplayValue());
    }
    
    /**
     * {@inheritDoc}
     */
    public String getUndoPresentationName()
    {
	ParameterUndoInfo ui = (ParameterUndoInfo)getParameterUndoInfo();
	
	return Resources.getMessage("TOOL_UNDO_PARAMETER_CHANGE_2", //$NON-NLS-1$
		(Object) ui.getParameterDisplayName(), ui.getOldDisplayValue()
		, ui.getNewDisplayValue());
    }
    
    /**
     * Executes the edit.
     * This method will {@link #redoEdit()} and
     * add the edit to the default UndoManager.
     * @throws TypeCheckException if <code>newValue</code> is invalid
     * @throws NapiException if a parameter's location is invalid
     */
    protected void execute() throws TypeCheckException, NapiException
    {
		// The value is set before the edit is registered. If setValue throws, the edit never
		// reaches the undo manager.
		redoEdit();
		ViewController.getInstance().getUndoManager().addEdit(this);
    }
        
    /**
     * {@inheritDoc}
     */
	public void redoEdit() throws TypeCheckException, NapiException
	{
		// This writes straight to the parameter without checking the undo state; that check is
		// done by redo()/undo() of the base class.
		m_param.setValue(m_location, m_newValue);
	}
    
    /**
     * {@inheritDoc}
     */
	public void undoEdit() throws TypeCheckException, NapiException
	{
		m_param.setValue(m_location, m_oldValue);
	}
}
