/*
 * Immutable holder for a single boolean default value, which getDefaultValue returns unchanged.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.IDABooleanAttributes;

public final class DABooleanAttributes implements IDABooleanAttributes
{
    private final boolean m_defaultValue;
    
    public DABooleanAttributes(boolean defaultValue)
    {
        super();
        
        this.m_defaultValue = defaultValue;
        
    }

    public boolean getDefaultValue()
    {
        return this.m_defaultValue;
    }

}
