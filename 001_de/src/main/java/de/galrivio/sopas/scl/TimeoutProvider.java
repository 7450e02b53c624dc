package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;

/**
 * Timeout Provider for finer controlling the behaviour of every single timeout.
 */
public class TimeoutProvider 
{

    /**
     * Gets the timeout for reading a specified <i>property tree</i> variable (read variable) in milliseconds.
     * 
     * @param device
     *            the device on which the operation is applied
     * @param variableName
     *            the name of the read variable
     * @param defaultTimeout
     *            the default timeout that would be chosen if the timeout is not modified
     * 
     * @return the timeout for the operation in [ms]
     */
    public int getReadVariableTimeout(IDADevice device, String variableName, int defaultTimeout) 
    {
        // Each method of this base class returns defaultTimeout unchanged; a subclass overrides
        // only the timeouts it wants to change.
        return defaultTimeout;
    }

    /**
     * Gets the timeout for writing a specified <i>property tree</i> variable (write variable) in milliseconds.
     * 
     * @param device
     *            the device on which the operation is applied
     * @param variableName
     *            the name of the write variable
     * @param newValue
     *            the value given as the parameter.
     * @param defaultTimeout
     *            the default timeout that would be chosen if the timeout is not modified
     * 
     * @return the timeout for the operation in [ms]
     */
    public int getWriteVariableTimeout(IDADevice device, String variableName, IDANode newValue, int defaultTimeout) 
    {
        return defaultTimeout;
    }

    /**
     * Gets the timeout for executing a specified method to return a method response (ack/nack) in milliseconds.
     * 
     * @param device
     *            the device on which the operation is applied
     * @param methodName
     *            the name of the method
     * @param methodArgs
     *            the arguments given to the method
     * @param defaultTimeout
     *            the default timeout that would be chosen if the timeout is not modified
     * 
     * @return the timeout for the operation in [ms]
     */
    public int getMethodResponseTimeout(final IDADevice device, final String methodName, final IDANode methodArgs,
            int defaultTimeout) 
    {
        return defaultTimeout;
    }

    /**
     * Gets the timeout for waiting on the method execution result (ack/nack) in milliseconds.
     * 
     * @param device
     *            the device on which the operation is applied
     * @param methodName
     *            the name of the method
     * @param methodArgs
     *            the arguments given to the method
     * @param defaultTimeout
     *            the default timeout that would be chosen if the timeout is not modified
     * 
     * @return the timeout for the operation in [ms]
     */
    public int getMethodExecutionTimeout(final IDADevice device, final String methodName, final IDANode methodArgs,
            int defaultTimeout) 
    {
        return defaultTimeout;
    }

    /**
     * Gets the timeout for waiting on the method execution result (ack/nack) in milliseconds.
     * 
     * @param device
     *            the device on which the operation is applied
     * @param methodName
     *            the name of the method
     * @param methodArgs
     *            the arguments given to the method
     * @param defaultTimeout
     *            the default timeout that would be chosen if the timeout is not modified
     * @param declaredTimeout
     *            the timeout that was declared by the device
     * 
     * @return the timeout for the operation in [ms]
     */
    public int getMethodExecutionTimeout(final IDADevice device, final String methodName, final IDANode methodArgs,
            int defaultTimeout, int declaredTimeout)
    {
        // declaredTimeout is ignored here. Delegating to the four-argument overload means a
        // subclass that overrides only that overload controls both.
        return getMethodExecutionTimeout(device, methodName, methodArgs, defaultTimeout);
    }

    /**
     * Gets the timeout for terminating a specified method in milliseconds.
     * 
     * @param device
     *            the device on which the operation is applied
     * @param methodName
     *            the name of the method
     * @param defaultTimeout
     *            the default timeout that would be chosen if the timeout is not modified
     * 
     * @return the timeout for the operation in [ms]
     */
    public int getTerminateMethodTimeout(IDADevice device, String methodName, int defaultTimeout) 
    {
        return defaultTimeout;
    }

    /**
     * Gets the timeout for change the state of an event node in milliseconds.
     * 
     * @param device
     *            the device on which the operation is applied
     * @param elementName
     *            the name of the event node
     * @param defaultTimeout
     *            the default timeout that would be chosen if the timeout is not modified
     * 
     * @return the timeout for the operation in [ms]
     */
    public int getSetEventStateTimeout(IDADevice device, String elementName, int defaultTimeout) 
    {
        return defaultTimeout;
    }

    /**
     * Gets the timeout of the asynchronous polling in milliseconds.
     * 
     * @param device
     *            the device on which the polling is executed
     * @param defaultTimeout
     *            the default timeout that would be chosen if the timeout is not modified
     * 
     * @return the timeout for the polling operation in [ms]
     */
    public int getAsyncPollingTimeout(IDADevice device, int defaultTimeout) 
    {
        return defaultTimeout;
    }

    /**
     * Gets the maximum time that a transfer is allowed to take before it is aborted.
     * 
     * @param defaultTimeout
     *            the default timeout that would be chosen if the timeout is not modified
     * 
     * @return the allowed duration for file transfers (in milliseconds)
     */
    public int getMaximumTransferDuration(int defaultTimeout) 
    {
        return defaultTimeout;
    }
}
