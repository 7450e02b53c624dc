package de.galrivio.sopas.devices.extender.errors.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * The model for the XML mapping of NAPI error numbers into a string (or a resource key).
 *
 */
public class ErrorContext {

    /**
     * The default mask 0x7FFFFFFF keeps every bit but the sign bit. With no Mask attribute,
     * 0x80000005 is looked up as 5.
     */
    private int m_mask = Integer.MAX_VALUE;
    private Map<Integer, String> m_resources = new HashMap<Integer, String>();

    /**
     * Set the error mask.
     * @param maskVal The mask value.
     */
    void setMask(int maskVal) {
        m_mask = maskVal;
    }

    /**
     * Add an error mapping.
     *
     * @param errorNumber The error code that is mapped to a string.
     * @param resourceKey The name of the string.
     */
    void addErrorMapping(int errorNumber, String resourceKey) {
        Integer l_key = new Integer(errorNumber);
        // A repeated error number replaces the earlier key. Keys are stored unmasked but looked up
        // masked, so a stored number with bits outside the mask is never found.
        m_resources.put(l_key, resourceKey);
    }

    /**
     * Computes an error code based on the assigned mask and the given error code.
     *
     * @param errorNumber
     *            the original error code.
     * @return the masked error code.
     */
    public int getMaskedErrorNumber(int errorNumber) {
        return errorNumber & m_mask;
    }

    /**
     * Gets the name of a string for the given error code.
     *
     * @param errorNumber The error code.
     * @return The name of the string to be displayed. <code>null</code> if no mapping is available.
     */
    public String getErrorMapping(int errorNumber) {
        int l_maskedErrorNumber = getMaskedErrorNumber(errorNumber);
        Integer l_key = new Integer(l_maskedErrorNumber);
        return m_resources.get(l_key);
    }

    /**
     * Checks if the error context is empty, i.e. the mask is zero and no mappings are defined.
     *
     * @return <code>true</code> if the error context is empty.
     */
    public boolean isEmpty() {
        // A context with no mappings still counts as non-empty while the mask is nonzero,
        // including the default mask.
        if (m_mask == 0 && m_resources.isEmpty()) {
            return true;
        }
        return false;
    }
}
