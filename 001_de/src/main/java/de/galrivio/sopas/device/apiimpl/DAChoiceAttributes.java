/*
 * Holds fixed references to an IDAEnum and to the choice used as its default; the constructor does
 * not check that the default belongs to that enum.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAChoiceAttributes;
import de.galrivio.sopas.device.api.IDAEnum;

public final class DAChoiceAttributes implements IDAChoiceAttributes
{

    private final IDAChoice m_defaultValue;
    
    private final IDAEnum m_enum;
    
    
    public DAChoiceAttributes(IDAEnum daEnum, IDAChoice defaultValue)
    {
        super();
        this.m_defaultValue = defaultValue;
        this.m_enum = daEnum;
        
    }

    public IDAChoice getDefaultValue()
    {
        return this.m_defaultValue;
    }

    public IDAEnum getEnum()
    {
        return this.m_enum;
    }

}
