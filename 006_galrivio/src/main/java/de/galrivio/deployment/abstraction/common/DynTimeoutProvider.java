/*
 * Supplies device-operation timeouts to the connection layer by overriding each TimeoutProvider
 * getter with one shared rule. A nonzero user timeout set with setUserTimeout wins for every
 * operation. While it is 0, each getter returns the larger of the managed floor and the superclass
 * value, so the floor can only lengthen timeouts.
 */
package de.galrivio.deployment.abstraction.common;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.TimeoutProvider;

public class DynTimeoutProvider extends TimeoutProvider {
    /**
     * Floor restored by the no-argument setManagedTimeout, and also the initial managed value.
     */
    private static final int MINTIMEOUT = 10_000;
    /**
     * 0 means no user override; any other value, even a negative one, is returned unchanged by
     * every getter.
     */
    private int _timeout = 0;
    private int _defaultTimeout = MINTIMEOUT;
    /**
     * Passing 0 switches back to the managed rule.
     */
    public void setUserTimeout(int timeout) {
        _timeout = timeout;
    }
    public void setManagedTimeout(int timeout) {
        _defaultTimeout = timeout;
    }
    public void setManagedTimeout() {
        _defaultTimeout = MINTIMEOUT;
    }

    @Override
    public int getAsyncPollingTimeout(IDADevice device, int defaultTimeout) {
        // Example: with no user timeout and a floor of 10_000, a superclass value of 3_000 yields
        // 10_000, while 30_000 yields 30_000.
        return (_timeout != 0) ? _timeout : Math.max(_defaultTimeout, super.getAsyncPollingTimeout(device, defaultTimeout));
    }

    @Override
    public int getMethodExecutionTimeout(IDADevice device, String methodName, IDANode methodArgs, int defaultTimeout) {
        return (_timeout != 0) ? _timeout : Math.max(_defaultTimeout, super.getMethodExecutionTimeout(device, methodName, methodArgs, defaultTimeout));
    }

    @Override
    public int getMethodResponseTimeout(IDADevice device, String methodName, IDANode methodArgs, int defaultTimeout) {
        return (_timeout != 0) ? _timeout : Math.max(_defaultTimeout, super.getMethodResponseTimeout(device, methodName, methodArgs, defaultTimeout));
    }

    @Override
    public int getReadVariableTimeout(IDADevice device, String variableName, int defaultTimeout) {
        return (_timeout != 0) ? _timeout : Math.max(_defaultTimeout, super.getReadVariableTimeout(device, variableName, defaultTimeout));
    }

    @Override
    public int getSetEventStateTimeout(IDADevice device, String elementName, int defaultTimeout) {
        return (_timeout != 0) ? _timeout : Math.max(_defaultTimeout, super.getSetEventStateTimeout(device, elementName, defaultTimeout));
    }

    @Override
    public int getTerminateMethodTimeout(IDADevice device, String methodName, int defaultTimeout) {
        return (_timeout != 0) ? _timeout : Math.max(_defaultTimeout, super.getTerminateMethodTimeout(device, methodName, defaultTimeout));
    }

    @Override
    public int getWriteVariableTimeout(IDADevice device, String variableName, IDANode newValue, int defaultTimeout) {
        return (_timeout != 0) ? _timeout : Math.max(_defaultTimeout, super.getWriteVariableTimeout(device, variableName, newValue, defaultTimeout));
    }
}
