/*
 * Exposes one description event element through IEventOutType. Most getters read the element
 * directly, while the parameter is wrapped on first request and reused after that.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.IParameterType;
import de.galrivio.sopas.udd.jaxb.cid.TEventOut;

/**
 * <p>
 * Implementation of <code>IEventOutType</code> based upon the
 * <code>TEventOut</code> element.
 * </p>
 *
 */
final class EventOutAdapter extends TypeSystemBase implements IEventOutType
{

    private final TEventOut m_jaxbType;
    private final String m_fullName;

    /**
     * Cached parameter wrapper; it stays null for events without a parameter.
     */
    private IParameterType m_parameter = null;

    /**
     * @param jaxbType
     *            The JAXB event element used to retrieve all 'static' properties.
     */
    EventOutAdapter( TEventOut jaxbType, String fullName, AdapterFactory adapterFactory )
    {
        super( adapterFactory );
        m_jaxbType = jaxbType;
        m_fullName = fullName;
    }

    /**
     * @see de.galrivio.sopas.typesystem.definition.IField#getName()
     */
    public String getName()
    {
        return m_jaxbType.getName();
    }

    /**
     * @see de.galrivio.sopas.typesystem.definition.IEventOutType#getCommunicationName()
     */
    public String getCommunicationName()
    {
        return m_jaxbType.getCommunicationName();
    }

    /**
     * @see de.galrivio.sopas.typesystem.definition.IEventOutType#getEventIndex()
     */
    public int getEventIndex()
    {
        // An absent index is reported as -1. A present one is parsed as a decimal, so "3" gives 3,
        // and a non-numeric value throws NumberFormatException.
        if( m_jaxbType.getSEIdx() == null )
        {
            return -1;
        }
        else
        {
            return Integer.parseInt( m_jaxbType.getSEIdx() );
        }
    }

    /**
     * @see de.galrivio.sopas.typesystem.definition.IEventOutType#hasParameter()
     */
    public boolean hasParameter()
    {
        if( m_jaxbType.getParameter() != null )
        {
            return true;
        }
        return false;
    }

    /**
     * @see de.galrivio.sopas.typesystem.definition.IEventOutType#getParameter()
     */
    public IParameterType getParameter()
    {
        // Built once, using the factory from the base class, so later calls return the same
        // object.
        if( m_parameter == null && hasParameter() )
        {
            m_parameter = new ParameterType( m_jaxbType.getParameter(), getAdapterFactory() );
        }
        return m_parameter;
    }
}
