package de.galrivio.sopas.framework.frontend.devicepage.paramhelper;

import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.paramhelper.IBooleanMapper;

import java.text.ParseException;

/**
 * Translates boolean values to user-visible labels and back. Both labels are resolved once, at
 * construction.
 */
public class BooleanMapper implements IBooleanMapper {
    private final String m_trueLabel;
    private final String m_falseLabel;

    /**
     * Creates a new instance using the default resource owner as "resource context".
     * @param trueKey resource key for internal translation of true value
     * @param falseKey resource key for internal translation of false value
     */
    public BooleanMapper(String trueKey, String falseKey) {
        this(trueKey, falseKey, Resources.getDefaultOwner());
    }

    /**
     * Creates a new instance using the given resource owner as "resource context".
     * @param trueKey resource key for internal translation of true value
     * @param falseKey resource key for internal translation of false value
     * @param owner String representation of a device object, IDeviceObject, IDeviceParameter,
     * or String.
     */
    public BooleanMapper(String trueKey, String falseKey, Object owner) {
        // A null key falls back to the text of Boolean.TRUE or Boolean.FALSE. Labels are fixed
        // here, so later resource changes are not seen.
        m_trueLabel = (trueKey != null)?Resources.getText(owner, trueKey):String.valueOf(Boolean.TRUE);
        m_falseLabel = (falseKey != null)?Resources.getText(owner, falseKey):String.valueOf(Boolean.FALSE);
    }

    public String toString(final boolean value) {
        if (value) {
            return m_trueLabel;
        }
        return m_falseLabel;
    }

    public boolean toBoolean(final String value) throws ParseException {
        // Matching ignores case. True is tested first, so if both labels are equal ignoring case,
        // parsing always yields true. A null value throws NullPointerException rather than
        // ParseException.
        if (m_trueLabel.compareToIgnoreCase(value) == 0) {
            return true;
        }
        if (m_falseLabel.compareToIgnoreCase(value) == 0) {
            return false;
        }
        // The error offset is always 0.
        throw new ParseException(value + " is not one of {" + m_trueLabel + ", " + m_falseLabel + "}.", 0);
    }
}
