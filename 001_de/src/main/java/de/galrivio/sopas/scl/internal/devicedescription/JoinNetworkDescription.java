/*
 * Builds, on every call, a new struct type for the join network parameters: a UIntType element
 * portIDHighword, defaulting to 0, followed by scanID, an array of USIntType entries that each
 * default to 0. The public constants name the struct and its elements, so code that fills or reads
 * the struct should use them rather than literal strings.
 */
package de.galrivio.sopas.scl.internal.devicedescription;

import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.staticimpl.ArrayType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.UIntType;
import de.galrivio.sopas.typesystem.staticimpl.USIntType;

/**
 * Type description of the parameters of a CoLa 2 join network request: the port high word of the
 * remote hop, then the scan ID of the device behind it.
 */
public final class JoinNetworkDescription
{
    public static final String JOIN_NETWORK_DESCRIPTION = "JoinNetworkDescription";
    public static final String PORT_ID_HIGHWORD         = "portIDHighword";
    public static final String SCAN_ID                  = "scanID";

    private JoinNetworkDescription()
    {
    }

    /**
     * Suppressed because the default values are autoboxed when passed to the builders.
     */
    @SuppressWarnings("boxing")
    public static IStructType getDescription()
    {
        final IBasicTypeType l_portIDHighWord = new BasicTypeType.Builder( new UIntType.Builder().defaultValue( 0 ).build() )
                .name( PORT_ID_HIGHWORD ).build();

        // Every element of the scan ID array uses this one entry type, named "Entry".
        final IBasicTypeType l_arrayEntry = new BasicTypeType.Builder( new USIntType.Builder().defaultValue( (short) 0 ).build() )
                .name( "Entry" ).build();

        // The scan ID has as many entries as the hop's address.
        final IArrayType l_idArray = new ArrayType.Builder( 128, l_arrayEntry ).fixedLength( false ).name( SCAN_ID ).build();

        // The elements appear in the order of the element calls, with the port high word before
        // the scan ID, so swapping the calls changes the parameter layout.
        return new StructType.Builder().element( l_portIDHighWord ).element( l_idArray ).name( JOIN_NETWORK_DESCRIPTION ).build();
    }
}
