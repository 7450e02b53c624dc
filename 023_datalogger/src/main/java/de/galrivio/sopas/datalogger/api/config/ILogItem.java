package de.galrivio.sopas.datalogger.api.config;

import de.galrivio.sopas.device.api.IDAVariable;

/**
 * Interface which holds a single recorded variable.
 */
public interface ILogItem {

    /**
     * Returns name of variable in configuration. <br/>
     * This is the name to used during recording.
     * 
     * @return Name of variable in configuration.
     */
    String getVariableName();
    
    /**
     * getVariable may still return null when the item is not connected, so callers null-check its
     * result.
     */
    boolean isBound();

    /**
     * Returns the corresponding {@link IDAVariable} for this LogItem, if
     * available<br>
     * (currently connected Device).<br>
     * The IDAVariable may not be same instance every time, but
     * variable.equals(variable) should still be true.<br>
     * May return null, if logItem is not currently connected.
     * 
     * @return The corresponding {@link IDAVariable} or null.
     */
    IDAVariable getVariable();
}
