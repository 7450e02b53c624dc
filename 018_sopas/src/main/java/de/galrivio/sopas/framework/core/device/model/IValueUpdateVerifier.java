package de.galrivio.sopas.framework.core.device.model;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.TypeCheckException;

/**
 * With this class, applications can check, change or interpret the node values coming from a variable.
 * This is done before sending it to the device.
 */
public interface IValueUpdateVerifier {

	/**
	 * Calls this method before sending the given node "newValue" to the device. You can check and
	 * convert the given node, or parts of it. The node that comes out has to have exactly the form
	 * to send it to the device without any further type checking.
	 * @param var the variable which value has to be changed
	 * @param newValue the new value of the given variable. It can be changed with this method.
	 * @throws NapiException
	 * @throws TypeCheckException
	 */
	public void beforeValueUpdate(ICoreVariable var, IDANode newValue) throws NapiException,
			TypeCheckException;

}
