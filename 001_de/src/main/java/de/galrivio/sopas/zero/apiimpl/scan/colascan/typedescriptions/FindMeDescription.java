/*
 * Describes the parameter of a find-me request as an unnamed struct holding a single UInt field,
 * Duration, which defaults to 0.
 */
package de.galrivio.sopas.zero.apiimpl.scan.colascan.typedescriptions;

import de.galrivio.sopas.typesystem.definition.IBasicTypeType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.UIntType;

public final class FindMeDescription
{
    public static final String DURATION = "Duration";

    /**
     * Suppresses the autoboxing warning raised by passing the primitive literal 0 to defaultValue.
     */
    @SuppressWarnings("boxing")
    public static IStructType getFindMeDesription()
    {
        final IBasicTypeType l_duration = new BasicTypeType.Builder( new UIntType.Builder().defaultValue( 0 ).build() ).name( DURATION )
                .build();

        return new StructType.Builder().element( l_duration ).build();
    }
}
