/*
 * Supplies operation timeouts from a general-settings handler instead of the per-call defaults.
 * Every overridden getter ignores its device, name, argument and defaultTimeout parameters and
 * returns the matching field of the handler given at construction, reading that field on each call
 * rather than keeping a copy. getMaximumTransferDuration is not overridden, so it still returns
 * the default it is passed.
 */
package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;

/**
 * Timeout provider returning the timeouts configured in the general settings.
 */
class GeneralSettingsTimeoutProvider extends TimeoutProvider {
    /**
     * No null check is made, so a null handler fails only when the first getter is called.
     */
    final XMLConfigurationProvider.GeneralSettingsHandler handler;

    GeneralSettingsTimeoutProvider(XMLConfigurationProvider.GeneralSettingsHandler handler) {
        this.handler = handler;
    }

    @Override
    public int getAsyncPollingTimeout(IDADevice device, int defaultTimeout) {
        return handler.m_asynchronousPollingTimeout;
    }

    @Override
    public int getMethodExecutionTimeout(IDADevice device, String methodName, IDANode methodArgs, int defaultTimeout) {
        return handler.m_methodExecutionTimeout;
    }

    @Override
    public int getMethodResponseTimeout(IDADevice device, String methodName, IDANode methodArgs, int defaultTimeout) {
        return handler.m_methodResponseTimeout;
    }

    @Override
    public int getReadVariableTimeout(IDADevice device, String variableName, int defaultTimeout) {
        return handler.m_readVariableTimeout;
    }

    @Override
    public int getSetEventStateTimeout(IDADevice device, String elementName, int defaultTimeout) {
        return handler.m_eventStateTimeout;
    }

    @Override
    public int getTerminateMethodTimeout(IDADevice device, String methodName, int defaultTimeout) {
        return handler.m_terminateMethodTimeout;
    }

    @Override
    public int getMethodExecutionTimeout(IDADevice device, String methodName, IDANode methodArgs, int defaultTimeout, int declaredTimeout) {
        return handler.m_methodExecutionTimeout;
    }

    @Override
    public int getWriteVariableTimeout(IDADevice device, String variableName, IDANode newValue, int defaultTimeout) {
        return handler.m_writeVariableTimeout;
    }
}
