/*
 * Wraps one CID and turns named elements of it into type-system adapters. Every create method
 * resolves the name through a CIDCache lookup under a variant filter, checks the kind of element
 * found, and wraps it with this factory passed in. The adapters later call back into
 * createTypeElement and getUserType, which share one TypeElementFactory built from the CID's user
 * types. The list methods go straight to Util without the cache.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.scl.IVariantFilter;
import de.galrivio.sopas.serializer.defvalue.ParseException;
import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.IFileType;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.udd.jaxb.cid.TCID;
import de.galrivio.sopas.udd.jaxb.cid.TEventOut;
import de.galrivio.sopas.udd.jaxb.cid.TFile;
import de.galrivio.sopas.udd.jaxb.cid.TMethodIn;
import de.galrivio.sopas.udd.jaxb.cid.TTypeDefinition;
import de.galrivio.sopas.udd.jaxb.cid.TUserTypeReference;
import de.galrivio.sopas.udd.jaxb.cid.TUserTypes;
import de.galrivio.sopas.udd.jaxb.cid.TVariable;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * Adapter Factory for creating ET Adapter classes.<br />
 * </p>
 * 
 */
final class AdapterFactory implements IAdapterFactory
{
    /**
     * The Content-CID which is the source for building the adapter class.
     */
    private final TCID m_cid;
    /**
     * Built once in the constructor from the CID's user type definitions, so every adapter
     * resolves user types against the same list.
     */
    private final TypeElementFactory m_typeElementFactory;
    /**
     * Only ever queried with m_cid, so its map holds at most one entry.
     */
    private CIDCache m_cidCache;

    /**
     * @param cid
     *            The Content-CID which is the source for building the adapter object.
     */
    public AdapterFactory( TCID cid )
    {
        m_cid = cid;
        m_cidCache = new CIDCache();

        // Starts empty so the TypeElementFactory gets a list even when the CID declares no user
        // types.
        List<TTypeDefinition> l_userTypeList = Collections.emptyList();
        TUserTypes l_userTypes = m_cid.getUserTypes();

        if( l_userTypes != null )
        {
            l_userTypeList = l_userTypes.getTypeDefinition();
        }
        m_typeElementFactory = new TypeElementFactory( l_userTypeList );
    }

    /**
     * @see de.galrivio.sopas.udd.jaxb.adapter.et.IAdapterFactory#createVariableAdapter(java.lang.String,
     *      de.galrivio.sopas.scl.IVariantFilter)
     */
    public final IVariableType createVariableAdapter( String name, IVariantFilter variantFilter )
    {
        // The lookup never returns null; when nothing matches, both fields of the returned element
        // are null.
        Util.CIDElement l_cidElement = m_cidCache.getCIDElement( m_cid, name, variantFilter );
        Object l_tVariable = l_cidElement.m_cidElement;
        String l_fullName = l_cidElement.m_fullName;

        // Only a non-vector variable is wrapped here. A vector variable asked for by its bare name
        // matches the lookup but skips both branches, so the method returns null.
        if( l_tVariable != null && l_tVariable instanceof TVariable
                && ((TVariable)l_tVariable).getVector() == null )
        {
            return new VariableAdapter( (TVariable)l_tVariable, l_fullName, this );
        }
        else if( l_tVariable == null
                && name.lastIndexOf( "_" ) != -1
                && name.lastIndexOf( "_" ) == (name.length() - 5 ) )
        {
            // A name without a match may address one vector entry: the last underscore must be
            // followed by exactly four characters. For example "Foo_000A" has length 8 and its
            // last '_' at index 3 = 8 - 5, giving base "Foo" and hex index "000A" = 10.
            try
            {
                String l_varName = name.substring( 0, name.length() - 5 );
                // Hex characters are required; anything else throws NumberFormatException, which
                // is caught below and ends in null.
                int l_vectorIndex = Integer.parseInt( name.substring( name.length() - 4,
                                                                      name.length() ),
                                                      16 );

                // The base name is looked up again, and the full name reported by the adapter
                // comes from this second lookup.
                l_cidElement = m_cidCache.getCIDElement( m_cid, l_varName, variantFilter );
                l_tVariable = l_cidElement.m_cidElement;
                l_fullName = l_cidElement.m_fullName;

                if( l_tVariable != null
                    && l_tVariable instanceof TVariable
                    && ((TVariable)l_tVariable).getVector() != null )
                {
                    // The parsed index is passed on as it is, without comparing it against the
                    // vector's size.
                    return new VectorVariableAdapter( (TVariable)l_tVariable, l_fullName,
                                                      l_vectorIndex, this );
                }
            }
            catch( NumberFormatException e )
            {
                // not a valid vector variable name
            }
        }
        // Reached when no element matches, the element is of another kind, the suffix is not valid
        // hex, or the base name is not a vector variable.
        return null;
    }

    /**
     * @see de.galrivio.sopas.udd.jaxb.adapter.et.IAdapterFactory#listVariables(de.galrivio.sopas.scl.IVariantFilter)
     */
    public List<String> listVariables( IVariantFilter variantFilter )
    {
        // Listing reads the CID directly and does not use or fill the cache.
        return Util.listVariables( m_cid, variantFilter );
    }

    /**
     * @see de.galrivio.sopas.udd.jaxb.adapter.et.IAdapterFactory#createFileAdapter(java.lang.String,
     *      de.galrivio.sopas.scl.IVariantFilter)
     */
    public IFileType createFileAdapter( String name, IVariantFilter variantFilter )
    {
        // The lookup returns the first element with this name of any kind; if that one is not a
        // file, the result is null and no further element is tried.
        Util.CIDElement l_cidElement = m_cidCache.getCIDElement( m_cid, name, variantFilter );
        Object l_tFile = l_cidElement.m_cidElement;
        String l_fullName = l_cidElement.m_fullName;

        if( l_tFile != null && l_tFile instanceof TFile )
        {
            return new FileAdapter( (TFile)l_tFile, l_fullName, this );
        }
        return null;
    }

    /**
     * @see de.galrivio.sopas.udd.jaxb.adapter.et.IAdapterFactory#listFiles(de.galrivio.sopas.scl.IVariantFilter)
     */
    public Collection<String> listFiles( IVariantFilter variantFilter )
    {
        return Util.listFiles( m_cid, variantFilter );
    }

    /**
     * @see de.galrivio.sopas.udd.jaxb.adapter.et.IAdapterFactory#createMethodAdapter(java.lang.String,
     *      de.galrivio.sopas.scl.IVariantFilter)
     */
    public final IMethodInType createMethodAdapter( String name, IVariantFilter variantFilter )
    {
        // Same lookup as for files. A name shared with an element of another kind can hide the
        // method if that element is found first.
        Util.CIDElement l_cidElement = m_cidCache.getCIDElement( m_cid, name, variantFilter );
        Object l_tMethod = l_cidElement.m_cidElement;
        String l_fullName = l_cidElement.m_fullName;
        if( l_tMethod != null && l_tMethod instanceof TMethodIn )
        {
            return new MethodAdapter( (TMethodIn)l_tMethod, l_fullName, this );
        }
        return null;
    }

    /**
     * @see de.galrivio.sopas.udd.jaxb.adapter.et.IAdapterFactory#listMethods(de.galrivio.sopas.scl.IVariantFilter)
     */
    public Collection<String> listMethods( IVariantFilter variantFilter )
    {
        return Util.listMethods( m_cid, variantFilter );
    }

    /**
     * @see de.galrivio.sopas.udd.jaxb.adapter.et.IAdapterFactory#createEventAdapter(java.lang.String,
     *      de.galrivio.sopas.scl.IVariantFilter)
     */
    public IEventOutType createEventAdapter( String name, IVariantFilter variantFilter )
    {
        // Same pattern, accepting only an event element.
        Util.CIDElement l_cidElement = m_cidCache.getCIDElement( m_cid, name, variantFilter );
        Object l_tEvent = l_cidElement.m_cidElement;
        String l_fullName = l_cidElement.m_fullName;

        if( l_tEvent != null && l_tEvent instanceof TEventOut )
        {
            return new EventOutAdapter( (TEventOut)l_tEvent, l_fullName, this );
        }
        return null;
    }

    /**
     * @see de.galrivio.sopas.udd.jaxb.adapter.et.IAdapterFactory#listEvents(de.galrivio.sopas.scl.IVariantFilter)
     */
    public Collection<String> listEvents( IVariantFilter variantFilter )
    {
        return Util.listEvents( m_cid, variantFilter );
    }

    /**
     * Package-private so that adapters holding this factory can resolve their type elements. The
     * checked ParseException is rethrown as an IllegalArgumentException with its cause kept, so
     * callers need not declare it.
     */
    @SuppressWarnings("deprecation")
    ITypeElement createTypeElement( Object typeElement )
    {
        try
        {
            return m_typeElementFactory.createTypeElement( typeElement );
        }
        catch( ParseException e )
        {
            throw new IllegalArgumentException( "Error creating TypeElement.", e );
        }
    }

    /**
     * Resolves a user type reference against the CID's user types, with the same conversion of
     * ParseException.
     */
    ITypeElement getUserType( TUserTypeReference typeRef )
    {
        try
        {
            return m_typeElementFactory.createUserType( typeRef );
        }
        catch( ParseException e )
        {
            throw new IllegalArgumentException( "Error creating UserType.", e );
        }
    }
}
