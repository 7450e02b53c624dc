package de.galrivio.sopas.zero.apiimpl.scan.colascan;

import de.galrivio.sopas.utils.ByteArrayUtil;

/** Mac address.
 * 
 */
public final class MacAddress
implements Comparable< MacAddress > {

    /** Delimiter used for String representation */
    private static final String DELIMITER = ":";

    /** Number of tupels of a MAC address */
    private static final int NUMBER_OF_TUPELS = 6;

    /** Mac address raw data. */
    private final byte[] m_data;

    /** Mac address of the broadcast address. Value is <code>FF:FF:FF:FF:FF:FF</code>
     * 
     */
    public static final MacAddress BROADCAST_ADDRESS = new MacAddress(  new byte [] {(byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff }  );

    /** Delimiter constructor.
     * Mac address in a hexadecimal form
     * separated by ":".
     * Ex.: 00:11:22:33:44:55
     * @param data Mac address in string format.
     */
    public MacAddress( final String data ) {
        // String.split drops trailing empty tokens, so "00:11:22:33:44:55:" still yields six
        // tokens and is accepted.
        final String [] l_tokens = data.split( DELIMITER );
        if( NUMBER_OF_TUPELS != l_tokens.length ) {
            throw new java.lang.IllegalArgumentException( "Invalid number of tupels" );
        }
        m_data = new byte[NUMBER_OF_TUPELS];
        for( int i = 0; i < l_tokens.length; i++ ) {
            // Each token is read as hex and narrowed to a byte, so "ff" gives 255 and is stored as
            // (byte) -1. A non-hex token throws NumberFormatException.
            m_data[ i ] = (byte)Short.parseShort( l_tokens[ i ], 16 );
        }
    }

    /** Constructor.
     * Set mac address data of a mac address.
     * @param data byte[] data to represent the mac address.
     * The size of the array must be 6.
     */
    public MacAddress( final byte [] data ) {
        // Only exactly six bytes are accepted; a null array throws NullPointerException here.
        if( NUMBER_OF_TUPELS != data.length ) {
            throw new java.lang.IllegalArgumentException( "Invalid number of tupels" );
        }
        m_data = ByteArrayUtil.cloneArray( data );
    }

    /** Get MAC address data.
     * 
     * @return mac address data.
     */
    public byte[] getBytes() {
        return ByteArrayUtil.cloneArray( m_data );
    }

    /** Get a string representation of the MacAddress.
     *
     * @return The mac address in its string representation.
     */
    public String getString() {
        final StringBuffer l_ret = new StringBuffer();
        // The break comes before the delimiter, so no trailing ":" is added, e.g.
        // "00:11:22:33:44:55".
        for( int i = 0; ; ++i ) {
            appendByte( l_ret, m_data[ i ] );
            if( i == ( NUMBER_OF_TUPELS - 1 ) ) {
                break;
            }
            l_ret.append( DELIMITER );
        }   
        return l_ret.toString();
    }
    
    /** Helper method to add a byte value to a StringBuffer.
     *
     * @param buf StringBuffer where to add the byte value.
     * @param b byte to add.
     */
    private static void appendByte( final StringBuffer buf, final byte b ) {
        // Masking before shifting keeps both nibbles in 0..15 despite sign extension. This always
        // gives two lowercase digits, e.g. 0x0A gives "0a".
        buf.append( Integer.toHexString( (b & 0xf0) >> 4 ) ).append( Integer.toHexString( b & 0xf ) );
    }

    /* @see java.lang.Object#equals(java.lang.Object) */
    @Override
    public boolean equals( final Object obj ) {
        if ( obj instanceof MacAddress ) {
            return ByteArrayUtil.testEqual( m_data, ((MacAddress)obj).m_data );
        }
        return false;
    }

    /* @see java.lang.Object#hashCode() */
    @Override
    public int hashCode() {
        int l_ret = 0;
        for( int i = NUMBER_OF_TUPELS - 1; i>0; i-- ) {
            l_ret = (13*l_ret) + m_data[ i ];
        }
        return l_ret;
    }

    /* @see java.lang.Object#toString() */
    @Override
    public String toString() {
        return getString();
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(final MacAddress macAddress ) {
        // The first differing tuple, counted from the leading byte, decides the order; equal data
        // returns 0.
        for ( int i = 0; i < NUMBER_OF_TUPELS; i++ ) {
            final int l_cmpTupel = m_data[ i ] - macAddress.m_data[ i ];                
            if (l_cmpTupel != 0 ) {
                return l_cmpTupel;
            }
        }
        return 0;
    }
}
