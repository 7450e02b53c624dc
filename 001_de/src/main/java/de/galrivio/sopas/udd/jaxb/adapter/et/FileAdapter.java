/*
 * Presents one description file element as an IFileType. Name, file name, hash name and number
 * pass straight through. The full name is the one resolved when the adapter was created, and the
 * access level and direction are converted through Util.valueOf overloads.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.typesystem.definition.IFileType;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.udd.jaxb.cid.TFile;

/**
 * <p>
 * Implementation of <code>IFileType</code> based upon a classDescription
 * fileElement.
 * </p>
 *
 */
final class FileAdapter extends TypeSystemBase implements IFileType
{
    private final TFile m_jaxbType;
    /**
     * The full name found by the cache lookup that located this element.
     */
    private final String m_fullName;

    /**
     * @param jaxbType
     *            The JAXB fileElement used to retrieve all 'static' properties.
     */
    FileAdapter( TFile jaxbType, String fullName, AdapterFactory factory )
    {
        super( factory );
        m_jaxbType = jaxbType;
        m_fullName = fullName;
    }

    /**
     * @see de.galrivio.sopas.typesystem.definition.IFileType#getName()
     */
    public String getName()
    {
        return m_jaxbType.getName();
    }

    /**
     * @see de.galrivio.sopas.typesystem.definition.IFileType#getFileName()
     */
    public String getFileName()
    {
        return m_jaxbType.getFileName();
    }

    /**
     * @see de.galrivio.sopas.typesystem.definition.IFileType#getFullName
     */
    public String getFullName()
    {
        // Comes from the lookup, not from the file element itself.
        return m_fullName;
    }

    /**
     * @see de.galrivio.sopas.typesystem.definition.IFileType#getHashName()
     */
    public String getHashName()
    {
        return m_jaxbType.getHashName();
    }

    /**
     * @see de.galrivio.sopas.typesystem.definition.IFileType#getNumber()
     */
    public String getNumber()
    {
        return m_jaxbType.getNumber();
    }

    /**
     * @see de.galrivio.sopas.typesystem.definition.IFileType#getWriteAccessRef()
     */
    public int getWriteAccessRef()
    {
        // Converts the element's write access reference to an int through Util.
        return Util.valueOf( m_jaxbType.getWriteAccessRef() );
    }

    /**
     * @see de.galrivio.sopas.typesystem.definition.IFileType#getRWDirection()
     */
    public IVariableType.RWDirection getRWDirection()
    {
        // A different Util.valueOf overload, chosen by argument type, maps the element's direction
        // to the RWDirection enum.
        return Util.valueOf( m_jaxbType.getRWDirection() );
    }

}
