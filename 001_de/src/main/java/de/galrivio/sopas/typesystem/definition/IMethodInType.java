package de.galrivio.sopas.typesystem.definition;

import java.util.Set;

/**
 * Method definition whose optional parts each have a has-method to check first.
 * getExecutionTimeout returns a plain int, so a missing timeout cannot be told apart from its
 * value without hasExecutionTimeout. The same holds for getParameter and getReturnValue.
 */
public interface IMethodInType {

	/**
	 * @return Returns the name.
	 */
	String getName();

	/**
	 * @return Returns the communicationName.
	 */
	String getCommunicationName();

	/**
	 * @return True if the method has parameters, false otherwise
	 */
	boolean hasParameter();

	/**
	 * @return Returns the parameter.
	 */
	IParameterType getParameter();

	/**
	 * @return True, if the method has a return value, false otherwise.
	 */
	boolean hasReturnValue();

	/**
	 * @return Returns the return value.
	 */
	IReturnValueType getReturnValue();

	/**
	 * @return Method index
	 */
	int getMethodIndex();

	/**
	 * @return True if method has an execution timeout, false otherwise.
	 */
	boolean hasExecutionTimeout();

	/**
	 * @return Returns the execution timeout.
	 */
	int getExecutionTimeout();

	/**
	 * @return Returns the access reference for invocation.
	 */
	int getInvocationAccessRef();

	/**
	 * @return Returns true, if this method needs to be executed asynchronous.
	 */
	boolean isAsynchronous();

	/**
	 * There are only two kinds: any method that is not DEVICE_RESET is NORMAL.
	 */
	public enum MethodType {
		NORMAL,
		DEVICE_RESET;
	}

	/**
	 * @return method type
	 */
	MethodType getMethodType();

	/**
	 * @return refresh list
	 */
	Set<String> getRefreshList();

}
