package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDAStringAttributes;
import de.galrivio.sopas.serializer.trafo.Constants;

import java.nio.charset.CharsetEncoder;

/**
 * Encapsulates a String node.
 * 
 */
final class StringNode extends NodeAdapter {
    /**
     * The attributes that define the characteristics of this node.
     */
    private final IDAStringAttributes m_attributes;
    
    /**
     * Both constructors replace this encoder with one built from the attributes' charset.
     */
    CharsetEncoder m_encoder = Constants.DEFAULT_CHARSET.newEncoder();

    /**
     * The value of this node.
     */
    private String m_value;
    
    /**
     * Once set, getStringAsBytes returns these bytes instead of m_value. setString resets
     * them.
     */
    private byte[] m_valueAsBytes;

    /**
     * Constructs a new object with no parent.
     * 
     * @param attributes Attributes
     */
    StringNode(IDAStringAttributes attributes) {
        m_attributes = attributes;
        m_encoder = attributes.getCharset().newEncoder();
        m_value = attributes.getDefaultValue();
        // The checked exception becomes an IllegalArgumentException, so a default value that fails
        // encoding or length makes construction fail.
        try {
            validate(m_attributes.getDefaultValue());
            checkLength(m_attributes.getDefaultValue());
		} catch (DAInvalidValueException e) {
			throw new IllegalArgumentException(e);
		}
    }

    /**
     * Constructs a new object.
     * 
     * @param attributes The string attributes.
     * @param parent Parent node.
     * @param name Name in the parent's context.
     */
    StringNode(IDAStringAttributes attributes, IInternalNode parent, String name) {
        super(parent, name);
        
        m_encoder = attributes.getCharset().newEncoder();
        m_attributes = attributes;
        m_value = attributes.getDefaultValue();
        try {
            validate(m_attributes.getDefaultValue());
            checkLength(m_attributes.getDefaultValue());
		} catch (DAInvalidValueException e) {
			throw new IllegalArgumentException(e);
		}
    }

    /**
     * {@inheritDoc}
     */
    public boolean isBasicType() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isString() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public String getString() {
        return m_value;
    }
    
    /**
     * {@inheritDoc}
     */
    public byte[] getStringAsBytes() {
    	if (m_valueAsBytes == null) {
    		// Encoded with the charset of this node's attributes.
    		return m_value.getBytes(m_attributes.getCharset());
    	}
        return m_valueAsBytes;
    }

    /**
     * {@inheritDoc}
     */
    public void setString(String value) throws DAInvalidTypeException, DAInvalidValueException {
        // Both checks run before the assignment. A rejected value leaves m_value unchanged and
        // fires no listener.
        checkLength(value);
        validate(value);
        m_value = value;
        m_valueAsBytes = null;
        getListenerSupport().valueChanged(this);
    }
    
    public void setStringBytes(byte[] bytes) {
    	m_valueAsBytes = bytes;
    }

    /**
     * {@inheritDoc}
     */
    public Object getValue() throws DAInvalidTypeException {
        return getString();
    }

    /**
     * {@inheritDoc}
     */
    public void setValue(Object value) throws DAInvalidTypeException, DAInvalidValueException {
        checkType(String.class, value);
        setString((String)value);
    }

    /**
     * {@inheritDoc}
     */
    public IDAStringAttributes getStringAttributes() throws DAInvalidTypeException {
        return m_attributes;
    }


    /**
     * Validates the given value.
     * 
     * @param s String to validate.
     * @throws DAInvalidValueException The string does not validate.
     */
    private void validate(String s) throws DAInvalidValueException {
    	// A CharsetEncoder holds state between calls, so canEncode calls on this shared instance
    	// are serialized.
    	synchronized(m_encoder) {
            // An embedded NUL character is rejected even when the charset could encode it.
            if (!m_encoder.canEncode(s) || s.indexOf('\0') != -1) {
                throw new DAInvalidValueException("Invalid string encoding");
            }
    	}
    }
    
    private void checkLength(String s) throws DAInvalidValueException {
    	// Length is counted in Java chars, not in encoded bytes.
    	if (s.length() > m_attributes.getMaxLength()) {
    		throw new DAInvalidValueException("Invalid string length");
    	}
    }
}
