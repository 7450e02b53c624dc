/*
 * Holds a product id text split into type id and instance id, together with its source and the
 * validation state and message that callers set afterwards. parseProductId overwrites the text,
 * the source and both ids together. State and message are stored apart and are not reset by
 * parsing, so a reparsed id keeps the old validation until setState and setMessage are called.
 */
package de.galrivio.sopas.device.api;

/**
 * The product id of a device: its type id (the part number) and its instance id (the serial
 * number), with the state of its validation. A new instance is empty: both ids are null.
 */
public class DAProductId {

    /** Separates the type id from the instance id in the text form of a product id. */
    private static final char SEPARATOR = ':';

    private String m_productId;
    private String m_typeId;
    private String m_instanceId;
    private DAProductIdSource m_source;
    /**
     * Starts as UNKNOWN so that an id that was never validated still has a non-null state.
     */
    private DAProductIdState m_state = DAProductIdState.UNKNOWN;
    private String m_message;

    /**
     * Takes the ids from the text form "typeId:instanceId" of a product id. A text without
     * separator is taken as type id alone.
     *
     * @param productId the product id as text, may be null
     * @param source where the product id was taken from
     */
    public void parseProductId(final String productId, final DAProductIdSource source) {
        m_productId = productId;
        m_source = source;
        if (productId == null) {
            m_typeId = null;
            m_instanceId = null;
        } else {
            // Splitting at the last colon keeps colons inside the type id: "A:B:123" gives type id
            // "A:B" and instance id "123".
            final int l_separator = productId.lastIndexOf(SEPARATOR);
            // Both ids are trimmed but the stored text is not: "1234 : 567" gives "1234" and
            // "567". A trailing colon gives an empty instance id, not null.
            m_typeId = (l_separator < 0 ? productId : productId.substring(0, l_separator)).trim();
            m_instanceId = (l_separator < 0) ? null : productId.substring(l_separator + 1).trim();
        }
    }

    /** @return the product id as text, null if none was parsed */
    public String getProductId() {
        return m_productId;
    }

    /** @return the type id (part number), null if unknown */
    public String getTypeId() {
        return m_typeId;
    }

    /** @return the instance id (serial number), null if unknown */
    public String getInstanceId() {
        return m_instanceId;
    }

    /** @return where the product id was taken from, null if none was parsed */
    public DAProductIdSource getSource() {
        return m_source;
    }

    /** @return the state of the validation */
    public DAProductIdState getState() {
        return m_state;
    }

    /**
     * Set by the caller after validation; it is not checked against the ids, and null is stored as
     * is.
     */
    public void setState(final DAProductIdState state) {
        m_state = state;
    }

    /** @return the message of the validation, e.g. its derivations; null if there is none */
    public String getMessage() {
        return m_message;
    }

    public void setMessage(final String message) {
        m_message = message;
    }

    @Override
    public String toString() {
        return "ProductId=" + m_productId + "; State=" + m_state + "; Message=" + m_message;
    }
}
