/*
 * Describes an outgoing event by name, communication name, event index and an optional parameter
 * type, all fixed at construction.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.IParameterType;

final class EventOutTypeDescription implements IEventOutType
{
    private final IParameterType m_parameter;
    private final String m_communicationName;
    private final String m_name;
	private final int m_eventIndex;

    EventOutTypeDescription(String name, String communicationName, int eventIndex, IParameterType parameter)
    {
        m_name = name;
        m_communicationName = communicationName;
        m_eventIndex = eventIndex;
        m_parameter = parameter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName()
    {
        return m_name;
    }

    /**
     * Gets the communication name.
     * @return the communicationName
     */
    public String getCommunicationName()
    {
        return m_communicationName;
    }
    
    /**
     * Gets the event index.
     * @return the event index
     */
    public int getEventIndex()
    {
    	return m_eventIndex;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasParameter()
    {
        // A parameter counts only if it is non-null and its struct has at least one element. An
        // empty struct is reported as no parameter, although getParameter still returns it.
        if (m_parameter != null && m_parameter.getStruct().getElements().size() > 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Gets the parameter.
     * @return the parameter
     */
    @Override
    public IParameterType getParameter()
    {
        return m_parameter;
    }

}
