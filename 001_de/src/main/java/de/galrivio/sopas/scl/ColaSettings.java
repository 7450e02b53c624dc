/*
 * Holds the settings shared by every CoLa connection variant: dialect, addressing mode, byte order
 * and duplex mode, with defaults for all but the dialect. A subclass builder creates the concrete
 * object, passes it to the generic Builder, which sets the dialect, and then fills in its own
 * fields. Type checks go through paired isX/toX methods that each variant overrides for itself.
 * verify rejects null fields, and equals, hashCode and toString combine these fields with those of
 * the parent class.
 */
package de.galrivio.sopas.scl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.sopas.scl.seriallink.SerialLinkSettings;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * Listing the subclasses here lets a JAXB context built from this class also bind each listed
 * variant.
 */
@XmlSeeAlso({ ColaByteSettings.class, ColaSerialSettings.class, ColaTCPSettings.class, ColaUDPSettings.class, ColaUSBSettings.class, SerialLinkSettings.class })
public abstract class ColaSettings extends Settings {

    // These defaults reach the fields through their initializers, so a field keeps its default
    // unless a builder setter or an XML/JSON attribute replaces it.
    private static final ColaAddressingMode DEFAULT_ADDRESSING_MODE = ColaAddressingMode.BY_INDEX;
    private static final ByteOrder DEFAULT_BYTE_ORDER = ByteOrder.BIG_ENDIAN;
    private static final DuplexMode DEFAULT_DUPLEX_MODE = DuplexMode.FULL_DUPLEX;

    // The dialect has no default, so it stays null until the Builder constructor or unmarshalling
    // sets it, and verify rejects that case. The fields are package-private so that builders such
    // as the ColaSerialSettings copy builder can write them directly.
    @XmlAttribute(name = "colaDialect", required = true)
    @JsonProperty("colaDialect")
    ColaDialect m_colaDialect;

    @XmlAttribute(name = "colaAddressingMode", required = false)
    @JsonProperty("colaAddressingMode")
    ColaAddressingMode m_colaAddressingMode = DEFAULT_ADDRESSING_MODE;

    @XmlAttribute(name = "byteOrder", required = false)
    @JsonProperty("byteOrder")
    ByteOrder m_byteOrder = DEFAULT_BYTE_ORDER;

    @XmlAttribute(name = "duplexMode", required = false)
    @JsonProperty("duplexMode")
    DuplexMode m_duplexMode = DEFAULT_DUPLEX_MODE;

    /**
     * Get the DuplexMode
     * 
     * @return Value of DuplexMode.
     */
    public DuplexMode getDuplexMode() {
        return m_duplexMode;
    }
    
    // Instances come only from subclasses, normally through their builders.
    protected ColaSettings() {
        super();
    }

    public final ColaDialect getColaDialect() {
        return m_colaDialect;
    }

    public final ColaAddressingMode getColaAddressingMode() {
        return m_colaAddressingMode;
    }

    public final ByteOrder getByteOrder() {
        return m_byteOrder;
    }

    @Override
    @JsonIgnore
    public boolean isColaVariant() {
        return true;
    }

    @Override
    @JsonIgnore
    public ColaSettings toColaVariant() {
        return this;
    }

    // Each isX method here returns false and each toX method returns null. A variant overrides
    // only its own pair; ColaSerialSettings returns true and itself. Callers should test isX
    // before calling toX, or they get null back.
    @JsonIgnore
    public boolean isColaSerialVariant() {
        return false;
    }

    @JsonIgnore
    public ColaSerialSettings toColaSerialVariant() {
        return null;
    }

    @JsonIgnore
    public boolean isColaTCPVariant() {
        return false;
    }

    @JsonIgnore
    public ColaTCPSettings toColaTCPVariant() {
        return null;
    }

    @JsonIgnore
    public boolean isColaUDPVariant() {
        return false;
    }

    @JsonIgnore
    public ColaUDPSettings toColaUDPVariant() {
        return null;
    }

    @JsonIgnore
    public boolean isColaUSBVariant() {
        return false;
    }

    @JsonIgnore
    public ColaUSBSettings toColaUSBVariant() {
        return null;
    }

    @JsonIgnore
    public boolean isColaByteVariant() {
        return false;
    }

    @JsonIgnore
    public ColaByteSettings toColaByteVariant() {
        return null;
    }

    // The fields are checked in a fixed order: dialect, addressing mode, byte order, duplex mode.
    // The first null throws, so the message names only that field. ColaSerialSettings.verify runs
    // this check before its own.
    @Override
    public void verify() {
        if (m_colaDialect == null) {
            throw new IllegalArgumentException("Cola dialect not specified.");
        } else if (m_colaAddressingMode == null) {
            throw new IllegalArgumentException("Cola addressing mode not specified.");
        } else if (m_byteOrder == null) {
            throw new IllegalArgumentException("Byte order not specified.");
        } else if (m_duplexMode == null) {
            throw new IllegalArgumentException("Cola duplex mode not specified.");
        }
    }

    /**
     * Builder class for a generic <code>ColaSettings</code> object. The Generic is represented by B. The Builder Pattern.
     * Produces a <code>ColaSettings</code> object.
     */
    public static abstract class Builder<B extends ColaSettings.Builder<B, P>, P extends ColaSettings> extends Settings.Builder<ColaSettings.Builder<B, P>, P> {

        /**
         * The settings object passed in becomes the product that every setter changes. The dialect
         * is set here because it is the one field without a default.
         */
        Builder(P settings, ColaDialect colaDialect) {
            super(settings);
            getProduct().m_colaDialect = colaDialect;
        }

        /**
         * Set CoLa addressing mode to use.<br>
         * By default, BY_INDEX would be taken.
         * 
         * @param colaAddressingMode
         *            CoLa addressing mode to use.
         * @return Reference to builder parameter.
         */
        @SuppressWarnings("unchecked")
		public B colaAddressingMode(ColaAddressingMode colaAddressingMode) {
            getProduct().m_colaAddressingMode = colaAddressingMode;
            // The unchecked cast holds as long as a subclass names itself as B, as
            // ColaSerialSettings.Builder does. byteOrder(...) then returns the serial builder, so
            // connectTimeout(5000) can follow in the same chain.
            return (B) this;
        }

        /**
         * Set used byte order. By default, BIG_ENDIAN would be taken.
         * 
         * @param byteOrder
         *            Byte order to use for transport.
         * 
         * @return Reference to builder parameter.
         */
        @SuppressWarnings("unchecked")
		public B byteOrder(ByteOrder byteOrder) {
            getProduct().m_byteOrder = byteOrder;
            return (B) this;
        }

        /**
         * Set duplex mode. <br>
         * By default, FULL_DUPLEX would be taken.
         * 
         * @param duplexMode
         *            DuplexMode to use for transport.
         * 
         * @return Reference to builder parameter.
         */
        @SuppressWarnings("unchecked")
		public B duplexMode(DuplexMode duplexMode) {
            getProduct().m_duplexMode = duplexMode;
            return (B) this;
        }

    }

    /**
     * Returns the hash code value for this <code>ColaSettings</code> object.
     */
    @Override
    public int hashCode() {
        // Each step multiplies by 31 and adds the hash of the next field, with 0 for null. The
        // addressing mode is left out here and in equals, so two objects that differ only in
        // addressing mode are equal.
        final int prime = 31;
        int l_result = super.hashCode();
        l_result = prime * l_result + ((m_byteOrder == null) ? 0 : m_byteOrder.hashCode());
        l_result = prime * l_result + ((m_colaDialect == null) ? 0 : m_colaDialect.hashCode());
        l_result = prime * l_result + ((m_duplexMode == null) ? 0 : m_duplexMode.hashCode());
        return l_result;
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The class check runs only once super.equals has passed. It demands the exact same
        // runtime class, so two different variants never compare equal even when these fields
        // match.
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ColaSettings l_other = (ColaSettings) obj;
        // The three fields are compared by reference with !=, not with equals.
        if (m_byteOrder != l_other.m_byteOrder) {
            return false;
        }
        if (m_colaDialect != l_other.m_colaDialect) {
            return false;
        }
        if (m_duplexMode != l_other.m_duplexMode) {
            return false;
        }
        return true;
    }

    /**
     * Returns a <code>String</code> object representing the
     * value of this <code>ColaSettings</code>.
     */
    @Override
    public String toString() {
        // The fields print as addressing mode, duplex mode, dialect and byte order, followed by
        // the parent's text. ColaSerialSettings adds its own fields in front of this string.
        return new StringBuilder().append("AdressingMode=").append(m_colaAddressingMode).append("; ").append("DuplexMode=").append(m_duplexMode).append("; ").append("ColaDialect=")
                .append(m_colaDialect).append("; ").append("ByteOrder=").append(m_byteOrder).append("; ").append(super.toString()).toString();
    }
}
