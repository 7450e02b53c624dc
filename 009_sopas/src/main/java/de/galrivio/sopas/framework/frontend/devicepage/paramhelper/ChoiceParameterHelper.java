package de.galrivio.sopas.framework.frontend.devicepage.paramhelper;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IUndoInfo;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.core.paramhelper.Choice;
import de.galrivio.sopas.framework.core.paramhelper.IParameterWriter;

import java.awt.Component;

/**
 * This class provides convenience functions to set and get choice values
 * for device parameters. The parameter may have a limited number of values (e.g. from Enum constants),
 * along with labels for those values visible to the user on the GUI. Use this parameter helper
 * for choice parameters.
 */
public final class ChoiceParameterHelper {
    /**
     * Every call on this class is forwarded to the core helper of the same simple name, which must
     * be fully qualified because it clashes with this class. This class holds no state of its own.
     */
    private final de.galrivio.sopas.framework.core.paramhelper.ChoiceParameterHelper m_delegate;

    /**
     * Default constructor.
     * @param parameterWriter interface used to set parameter values
     * @param device device object
     * @param parameter parameter object
     * @param location path to the parameter
     */
    public ChoiceParameterHelper(IParameterWriter parameterWriter, IDeviceObject device,
                                    IDeviceParameter parameter, String location) {
        // Any type checking or validation is left entirely to the core helper.
        m_delegate = new de.galrivio.sopas.framework.core.paramhelper.ChoiceParameterHelper(parameterWriter, device, parameter, location);
    }

    /**
     * Constructor that supports internally creation of a Choice for the parameter
     * assuming a Boolean type. This is useful for boolean parameters where,
     * however, a combo box is preferred instead of two radio buttons.
     *
     * @param parameterWriter interface used to set parameter values
     * @param device device object
     * @param parameter parameter object
     * @param location path to the parameter
     * @param trueKey resource key for internal translation of true value
     * @param falseKey resource key for internal translation of false value
     */
    public ChoiceParameterHelper(IParameterWriter parameterWriter, IDeviceObject device,
                             IDeviceParameter parameter, String location,
                             String trueKey, String falseKey) {
        // The key pair lets the core helper build true and false choices for a Boolean parameter,
        // resolved from resources.
        m_delegate = new de.galrivio.sopas.framework.core.paramhelper.ChoiceParameterHelper(parameterWriter, device,
                                                                                        parameter, location,
                                                                                        trueKey, falseKey);
    }

    /**
     * Returns all choices.
     * @return all choices.
     */
    public Choice[] getAllChoices() {
        return m_delegate.getAllChoices();
    }

    /**
     * Returns the choice matching the current parameter value.
     * @return The choice matching the current parameter value, possibly none.
     * @throws TypeCheckException if choice can not be matched.
     */
    public Choice getChoice() throws TypeCheckException {
        // A TypeCheckException from the core helper reaches the caller unchanged.
        return m_delegate.getChoice();
    }

    /**
     * Sets the new parameter value ensuring that undo information is created. The undo information is built to
     * undo the parameter change delayed until a device page can take over the undo stack. 
     * 
     * @param choice The new choice to be set.
     * @return <code>true</code> on success.
     */
    public boolean setChoice(Choice choice) {
    	// Undo info creation is left to the core helper.
    	return m_delegate.setChoice(choice);
    }
    
    /**
     * Set new value of choice parameter sets the new parameter value ensuring that undo information is created.
     * The undo information is built to undo the parameter change delayed until a device page can
	 * take over the undo stack.
     * 
     * @param choice The new choice to be set.
     * @param undoLocator ignored
     * @return <code>true</code> on success.
     */
    public boolean setChoice(Choice choice, Object undoLocator) {
        // undoLocator is forwarded as given, even though it is documented as ignored.
        return m_delegate.setChoice(choice, undoLocator);
    }    

    /**
     * Set new value of choice parameter ensuring that undo information is created.
     * The undo information is built to undo the parameter change delayed until a
     * device page can take over the undo stack.
     * In contrast to the other choice setter methods this one expect existing resources like components
     * in the GUI.
     * 
     * @param choice The new choice to be set.
     * @param parameterDisplayName localized name of edited parameter
     * @param editElement the component used to change the parameter value
     * @return <code>true</code> on success.
     */
    public boolean setChoice(Choice choice, String parameterDisplayName, Component editElement) {
        // editElement must be a live GUI component, because undo info derived from it looks up its
        // page and window.
        return m_delegate.setChoice(choice, parameterDisplayName, editElement);
    }

    /**
	 * Sets the new parameter value and undo information. The undo information is expected to undo the parameter change delayed until a device page can
	 * take over the undo stack.
	 * 
     * @param choice The new choice to be set.
	 * @param undoInfo undo information object
	 * @return <code>true</code> on success.
	 */
	public boolean setChoice(Choice choice, IUndoInfo undoInfo) {
	    // The caller owns undoInfo; it is forwarded without inspection.
	    return m_delegate.setChoice(choice, undoInfo);
	}

    /**
     * Returns the default value of a parameter (if any)
     * @return The default value, possibly {@code null}.
     */
    public Object getDefaultValue() {
        // Returns null when the parameter has no default value.
        return m_delegate.getDefaultValue();
    }
}
