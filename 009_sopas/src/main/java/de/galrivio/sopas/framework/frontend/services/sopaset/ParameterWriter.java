/*
 * Writes one device parameter by running a single SetValueToParameterAction that the instance
 * creates once and reuses. writeParameter fills the action's argument object with the device,
 * parameter, location, undo info and new value, then runs the action and passes back its result.
 */
package de.galrivio.sopas.framework.frontend.services.sopaset;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IUndoInfo;
import de.galrivio.sopas.framework.core.paramhelper.IParameterWriter;
import de.galrivio.sopas.framework.frontend.actions.SetValueToParameterAction;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IToolAction;

public class ParameterWriter implements IParameterWriter {

	/**
	 * private action to be used
	 */
	private final IToolAction _action;

	/**
	 * the action arguments
	 */
	private final INamedValues _actionArgs = new NamedValues();

	/**
	 * constructor
	 */
	public ParameterWriter() {
		_action = new SetValueToParameterAction();
		// The action's own argument set becomes the parent of _actionArgs before _actionArgs
		// replaces it, so this must run before setArguments, while getArguments still returns the
		// original set.
		_actionArgs.setParent(_action.getArguments());
		_action.setArguments(_actionArgs);
	}

	/**
	 * @see de.galrivio.sopas.framework.core.paramhelper.IParameterWriter#writeParameter(de.galrivio.sopas.framework.common.IDeviceObject,
	 *      de.galrivio.sopas.framework.common.IDeviceParameter, java.lang.String,
	 *      java.lang.Object, de.galrivio.sopas.framework.common.IUndoInfo)
	 */
	public boolean writeParameter(IDeviceObject  device,
															  IDeviceParameter parameter,
															  String           location,
															  Object           newValue,
															  IUndoInfo        undoInfo) {
		// The same argument object serves every call, so each call overwrites the five values of
		// the previous one before executing.
		_actionArgs.setValue("KEY_DEVICE",    device);
		_actionArgs.setValue("KEY_PARAMETER", parameter);
		_actionArgs.setValue("KEY_LOCATION",  location);
		_actionArgs.setValue("KEY_UNDOINFO",  undoInfo);
		_actionArgs.setValue("KEY_VALUE",     newValue);
		// The boolean comes straight from the action's execute.
		return _action.execute();
	}

}
