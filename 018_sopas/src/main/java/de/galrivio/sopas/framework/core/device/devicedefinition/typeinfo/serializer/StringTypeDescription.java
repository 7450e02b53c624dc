/*
 * Describes a string type by its default value, maximum length, fixed-length flag and character
 * encoding, all given at construction and returned unchanged.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IStringType;

import java.nio.charset.Charset;

final class StringTypeDescription implements IStringType {
    private final boolean m_fixedLength;
    private final String  m_defaultValue;
    private final int     m_maxLength;
    private Charset       m_encoding;

    StringTypeDescription(final String defaultValue, final int maxLength, final boolean fixedLength, final Charset encoding) {
        m_defaultValue = defaultValue;
        m_maxLength = maxLength;
        m_fixedLength = fixedLength;
        m_encoding = encoding;
    }

    public String getDefaultValue() {
        return m_defaultValue;
    }

    public int getMaxLength() {
        return m_maxLength;
    }

    public boolean hasFixedLength() {
        return m_fixedLength;
    }

    /**
     * The length prefix width is always 16 bits, whatever maxLength or the fixed-length flag say.
     */
    public IArrayType.LengthBits getLengthBits() {
        return IArrayType.LengthBits._16;
    }

    public Charset getEncoding() {
        // Returns the Charset exactly as passed to the constructor, null included.
        return m_encoding;
    }
}
