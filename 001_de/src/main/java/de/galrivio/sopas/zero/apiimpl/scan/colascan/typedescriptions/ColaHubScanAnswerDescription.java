/*
 * Builds the type description of a hub scan answer as a named struct. The struct wraps the plain
 * scan answer description with two leading fields: a port-ID high word and an internal ID array.
 * The string constants give the struct and field names, so callers can look up decoded values by
 * name.
 */
package de.galrivio.sopas.zero.apiimpl.scan.colascan.typedescriptions;

import de.galrivio.sopas.scl.internal.communication.ColaScanAnswerDescription;
import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.staticimpl.ArrayType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.UIntType;
import de.galrivio.sopas.typesystem.staticimpl.USIntType;

public final class ColaHubScanAnswerDescription
{
    public static final String COLA_HUB_SCAN_ANSWER_DESCRIPTION = "ColaHubScanAnswerDescription";
    public static final String SCAN_ID                          = "InternalID";
    public static final String PORT_ID_HIGHWORD                 = "PortIDHighWord";

    @SuppressWarnings("boxing")
    public static IStructType getAnswerDescription()
    {
        final IBasicTypeType l_portIDHighWord = new BasicTypeType.Builder( new UIntType.Builder().defaultValue( 0 ).build() )
                .name( PORT_ID_HIGHWORD ).build();

        final IBasicTypeType l_arrayEntry = new BasicTypeType.Builder( new USIntType.Builder().defaultValue( (short) 0 ).build() )
                .name( "Entry" ).build();

        // The capacity is 128 USInt entries, and fixedLength is false, so an answer may carry
        // fewer entries than that.
        final IArrayType l_idArray = new ArrayType.Builder( 128, l_arrayEntry ).fixedLength( false ).name( SCAN_ID ).build();

        // Elements are laid out in the order they are added: the high word, then the ID array,
        // then the nested scan answer struct. Reordering them changes the described structure.
        return new StructType.Builder().element( l_portIDHighWord ).element( l_idArray )
                .element( ColaScanAnswerDescription.getAnswerDescription() ).name( COLA_HUB_SCAN_ANSWER_DESCRIPTION ).build();
    }
}
