/*
 * Supplies two unnamed struct descriptions for IP configuration. One holds the parameters:
 * address, subnet mask and default gateway, plus a DHCP flag. The other holds the answer: an error
 * code, a configuration duration and a user text. The string constants name the fields, so decoded
 * values can be found by name.
 */
package de.galrivio.sopas.zero.apiimpl.scan.colascan.typedescriptions;

import de.galrivio.sopas.typesystem.definition.IBasicTypeType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.BooleanType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntType;

public final class IpConfigDescription
{
    public static final String USER_TEXT          = "UserText";
    public static final String IP_CONFIG_DURATION = "IPConfigDuration";
    public static final String ERROR_CODE         = "ErrorCode";
    public static final String DHCP_ENABLED       = "DHCPEnabled";
    public static final String DEFAULT_GATEWAY    = "DefaultGateway";
    public static final String SUBNET_MASK        = "SubnetMask";
    public static final String IP_ADDRESS         = "IPAddress";
    public static final String INTERFACE_NUMBER   = "InterfaceNumber";

    @SuppressWarnings("boxing")
    public static IStructType getParamDescription()
    {
        // Each of the three address fields is a single UDInt number defaulting to 0, not a string,
        // so callers must pack an address into one numeric value.
        final IBasicTypeType l_ipAddress = new BasicTypeType.Builder( new UDIntType.Builder().defaultValue( 0L ).build() ).name( IP_ADDRESS )
                .build();

        final IBasicTypeType l_subnetMask = new BasicTypeType.Builder( new UDIntType.Builder().defaultValue( 0L ).build() )
                .name( SUBNET_MASK ).build();

        final IBasicTypeType l_defaultGateway = new BasicTypeType.Builder( new UDIntType.Builder().defaultValue( 0L ).build() )
                .name( DEFAULT_GATEWAY ).build();

        // DHCP defaults to false. A freshly built parameter struct therefore describes a static
        // configuration.
        final IBasicTypeType l_dhcpEnabled = new BasicTypeType.Builder( new BooleanType.Builder().defaultValue( false ).build() )
                .name( DHCP_ENABLED ).build();

        // Field order follows the builder calls: address, mask, gateway, then the DHCP flag.
        // Changing the order changes the described structure.
        return new StructType.Builder().element( l_ipAddress ).element( l_subnetMask )
                .element( l_defaultGateway ).element( l_dhcpEnabled ).build();
    }

    @SuppressWarnings("boxing")
    public static IStructType getAnswerDescription()
    {
        final IBasicTypeType l_errorCode = new BasicTypeType.Builder( new UIntType.Builder().defaultValue( 0 ).build() ).name( ERROR_CODE )
                .build();

        final IBasicTypeType l_ipConfigDuration = new BasicTypeType.Builder( new UIntType.Builder().defaultValue( 0 ).build() )
                .name( IP_CONFIG_DURATION ).build();

        // The user text is a variable-length string with a limit of 64, because fixedLength is
        // false.
        final IBasicTypeType l_usertext = new BasicTypeType.Builder( new StringType.Builder( 64 ).fixedLength( false ).build() )
                .name( USER_TEXT ).build();

        // The answer fields are ordered error code, duration, then user text; both the error code
        // and the duration default to 0.
        return new StructType.Builder().element( l_errorCode ).element( l_ipConfigDuration )
                .element( l_usertext ).build();
    }

}
