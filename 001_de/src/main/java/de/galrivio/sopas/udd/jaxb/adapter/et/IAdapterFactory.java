/*
 * Contract for building type-system adapters from device description elements by name under a
 * variant filter, and for listing the names available per kind. AdapterFactory is the
 * implementation shown.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.scl.IVariantFilter;
import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.IFileType;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.IVariableType;

import java.util.Collection;

/**
 * <p>
 * Factory interface for creating ET Adapter classes.<br />
 * </p>
 * 
 */
interface IAdapterFactory
{
    /**
     * Holds -1 and is visible to every implementer.
     */
    int VARIANT_UNDEFINED = -1;

    /**
     * AdapterFactory returns null here when no variable matches, including vector entries
     * addressed with a bad suffix.
     */
    IVariableType createVariableAdapter( String name, IVariantFilter variantFilter );

    IFileType createFileAdapter( String name, IVariantFilter variantFilter );

    IMethodInType createMethodAdapter( String name, IVariantFilter variantFilter );

    IEventOutType createEventAdapter( String name, IVariantFilter variantFilter );

    /**
     * The list methods take the same filter as the create methods.
     */
    Collection<String> listVariables( IVariantFilter variantFilter );

    Collection<String> listFiles( IVariantFilter variantFilter );
    
    Collection<String> listMethods( IVariantFilter variantFilter );
    
    Collection<String> listEvents( IVariantFilter variantFilter );

}
