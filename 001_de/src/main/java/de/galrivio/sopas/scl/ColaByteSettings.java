package de.galrivio.sopas.scl;

/**
 * Settings for a CoLa device using a byte connection.<BR>
 * 
 * To construct an instance use the {@linkplain ColaByteSettings.Builder Builder}
 */
public final class ColaByteSettings extends ColaSettings {

    /**
     * The byte connection used by this instance.
     */
    private ByteConnection m_byteConnection;

    /**
     * Constructs the instance.
     */
    private ColaByteSettings() {
        super();

    }

    /**
     * Returns the byte connection.
     * 
     * @return The byte connection.
     */
    public ByteConnection getByteConnection(){
        return m_byteConnection;
    }


    /** {@inheritDoc} */
    public ColaByteSettings toColaByteVariant() {
        // This is already the byte variant, so the same instance is returned.
        return this;
    }

    @Override
    public boolean isColaByteVariant() {
        
        return true;
    }
    
    /** {@inheritDoc} */
    public void verify() {
        // Base settings are checked first, then the connection.
        super.verify();
        if (m_byteConnection == null) {
            throw new IllegalArgumentException("Byte Connection not specified.");
        }
    }   	



    /**
     * Builder to construct a new ColaByteSettings instance.
     */
    public static final class Builder extends ColaSettings.Builder<Builder,ColaByteSettings> {
        /**
         * Constructs the builder.
         * 
         * @param byteConnection The byte Connection. Specifies the connection to the CoLa device.
         * @param colaDialect The CoLa dialect.
         */
        public Builder(ByteConnection byteConnection, ColaDialect colaDialect) {            
            super(new ColaByteSettings(), colaDialect);
            // The private field is reachable here because Builder is nested in this class.
            getProduct().m_byteConnection = byteConnection;
        }
        
        /**
         * Constructs the builder using existing ColaByteSettings object.
         * 
         * @param colaByteSettings The settings to take the connection, dialect, byte order,
         *            addressing mode and duplex mode from.
         */
        
        public Builder(ColaByteSettings colaByteSettings) {            
            // A new instance is passed as the product and the values are copied into it.
            super(new ColaByteSettings(), colaByteSettings.getColaDialect());
            getProduct().m_byteConnection = colaByteSettings.getByteConnection();
            getProduct().m_byteOrder = colaByteSettings.getByteOrder();
            getProduct().m_colaAddressingMode = colaByteSettings.getColaAddressingMode();
            getProduct().m_duplexMode = colaByteSettings.getDuplexMode();
        }
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode(){
        int l_ret = super.hashCode();

        // Example: a super hash of 5 and a connection hash of 2 give 5 * 13 + 2 = 67. Overflow
        // wraps silently.
        l_ret *= 13;
        // This requires a non-null connection, which verify enforces. The same holds for equals.
        l_ret += m_byteConnection.hashCode();            

        return l_ret;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj){
        // same reference -> return immediately
        if (obj == this) return true;

        if (obj == null || !(obj instanceof ColaByteSettings)) {
            return false;
        }
        // Equal settings always have equal hashes, so a mismatch rules out equality before the
        // field comparison.
        if(hashCode() != obj.hashCode()){
            return false; // must have same hash code
          }
        
        if( super.equals(obj) &&
                m_byteConnection.equals((((ColaByteSettings) obj).m_byteConnection))){
                return true;
              } else {
                return false;
              }        
    }

    @Override
    public String toString(){
        return "ByteConnection=" + m_byteConnection + "; " + super.toString();        
    }
    
    @Override
    public String getDisplayableValue() {
        return "CoLa Byte Connection";
    }
}
