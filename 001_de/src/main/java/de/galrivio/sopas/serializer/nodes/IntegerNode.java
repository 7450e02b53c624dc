package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDANumberAttributes;

/**
 * Implementation for the {@link IDANumberNode} interface for int.
 * 
 *
 */
final class IntegerNode extends NumberNode {

	private final int m_minVal;
	private final int m_maxVal;

	/** Either primitive or object value is used */
	private int m_primitiveValue;
	/**
	 * Boxed copy of m_primitiveValue, or null until getNumber builds it. setInt clears it on every
	 * change.
	 */
	private Integer m_objectValue;

	/**
	 * Creates a new instance of {@link IntegerNode} which is not connected with
	 * a parent node. This constructor should only be used for temporary
	 * nodes.
	 * 
	 * @param attributes
	 */
	IntegerNode (IDANumberAttributes attributes) {
		super(attributes);

		// Min and max are fixed at construction. The default value is not range checked.
		this.m_primitiveValue = attributes.getDefaultValue().intValue();
		this.m_minVal = attributes.getMinValue().intValue();
		this.m_maxVal = attributes.getMaxValue().intValue();
		this.m_objectValue = null;
	}

	/**
	 * Creates a new instance of {@link IntegerNode} which is connected with the
	 * given parent.
	 * 
	 * @param attributes
	 *            All attributes describing this node.
	 * @param parent
	 *            The parent of this {@link IntegerNode} in the node
	 *            hierarchy.
	 * @param name
	 *            Name of the node.
	 */
	IntegerNode (IDANumberAttributes attributes, IInternalNode parent, String name) {
		super(parent, name, attributes);

		this.m_minVal = attributes.getMinValue().intValue();
		this.m_maxVal = attributes.getMaxValue().intValue();
		this.m_primitiveValue = attributes.getDefaultValue().intValue();
		this.m_objectValue = null;
	}

	@Override
	public Number getNumber() throws DAInvalidTypeException {
		if ( m_objectValue == null )
			m_objectValue = Integer.valueOf(m_primitiveValue);
		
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
		checkType(Integer.class, value);
		// Re-boxed from intValue, so the cached object is always an Integer.
		Integer l_intValue = Integer.valueOf(((Number)value).intValue());
		setInt(l_intValue);
		this.m_objectValue = l_intValue;
	}

	int getInt() {
		return m_primitiveValue;
	}

	void setInt(int value) throws DAInvalidTypeException,
			DAInvalidValueException {
		// The range check comes first, so an out-of-range value changes nothing and notifies no
		// listener.
		checkRange(value);
		this.m_primitiveValue = value;
		this.m_objectValue = null;
		getListenerSupport().valueChanged(this);
	}

	private void checkRange(int newValue) throws DAInvalidTypeException,
			DAInvalidValueException {
		if ( newValue < m_minVal ) {
			throw new DAInvalidValueException("Value too low");
					
		}
		if ( newValue > m_maxVal ) {
			throw new DAInvalidValueException("Value too high");
		}
	}

}
