package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDANumberAttributes;

/**
 * Implementation for the {@link IDANumberNode} interface for {@code float}.
 * 
 *
 */
final class FloatNode extends NumberNode {

	private final float m_minVal;
	private final float m_maxVal;

	/** Either primitive or object value is used */
	private float m_primitiveValue;
	/**
	 * Boxed copy of m_primitiveValue, or null until getNumber builds it. Every change to the
	 * primitive must clear it.
	 */
	private Float m_objectValue;

	/**
	 * Creates a new instance of {@link FloatNode} which is not connected with
	 * a parent node. This constructor should only be used for temporary
	 * nodes.
	 * 
	 * @param attributes
	 */
	FloatNode (IDANumberAttributes attributes) {
		super(attributes);

		// Min and max are fixed at construction. The default value is not range checked.
		this.m_primitiveValue = attributes.getDefaultValue().floatValue();
		this.m_minVal = attributes.getMinValue().floatValue();
		this.m_maxVal = attributes.getMaxValue().floatValue();
		this.m_objectValue = null;
	}

	/**
	 * Creates a new instance of {@link FloatNode} which is connected with the
	 * given parent.
	 * 
	 * @param attributes
	 *            All attributes describing this node.
	 * @param parent
	 *            The parent of this {@link FloatNode} in the node
	 *            hierarchy.
	 * @param name
	 *            Name of the node.
	 */
	FloatNode (IDANumberAttributes attributes, IInternalNode parent, String name) {
		super(parent, name, attributes);

		this.m_minVal = attributes.getMinValue().floatValue();
		this.m_maxVal = attributes.getMaxValue().floatValue();
		this.m_primitiveValue = attributes.getDefaultValue().floatValue();
		this.m_objectValue = null;
	}

	@Override
	public Number getNumber() throws DAInvalidTypeException {
		if ( m_objectValue == null )
			m_objectValue = Float.valueOf(m_primitiveValue);
		
		return m_objectValue;
	}

	/**
	 * @throws DAInvalidTypeException
	 * @throws DAInvalidValueException
	 */
	@Override
	public void setNumber(Number number) throws DAInvalidTypeException,
			DAInvalidValueException {
		setValue(number);
	}

	/**
	 * @throws DAInvalidTypeException
	 */
	@Override
	public Object getValue() throws DAInvalidTypeException {
		return getNumber();
	}

	@Override
	public void setValue(Object value) throws DAInvalidTypeException,
			DAInvalidValueException {
		checkType(Float.class, value);
		Float l_float = (Float)value;
		checkFloatNaN(l_float);
		// setFloat runs first, so a range failure leaves both fields unchanged. Storing the box
		// afterwards makes getNumber return this same instance.
		setFloat(l_float);
		this.m_objectValue = l_float;
	}

	// NaN values are currently accepted
	private void checkFloatNaN(Float floatNumber) throws DAInvalidValueException {
		floatNumber.equals(Float.NaN);
	}

	float getFloat() {
		return m_primitiveValue;
	}

	void setFloat(float value) throws DAInvalidTypeException,
			DAInvalidValueException {
		checkRange(value);
		checkFloatNaN(value);
		
		this.m_primitiveValue = value;
		this.m_objectValue = null;
		// Listeners run after the field is updated, so they read the new value.
		getListenerSupport().valueChanged(this);
	}

	private void checkRange(float newValue) throws DAInvalidTypeException,
			DAInvalidValueException {
		// NaN compares false both ways, so it passes both checks.
		if ( newValue < m_minVal ) {
			throw new DAInvalidValueException("Value too low");
					
		}
		if ( newValue > m_maxVal ) {
			throw new DAInvalidValueException("Value too high");
		}
	}

}
