/*
 * Keeps one BigInteger value, bounded by the minimum and maximum from its number attributes and
 * starting at the attributes' default. setValue checks the type first. setBigInt then checks both
 * inclusive bounds with compareTo, stores the value and fires valueChanged.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDANumberAttributes;

import java.math.BigInteger;

final class BigIntegerNode extends NumberNode {

	private final BigInteger m_minVal;
	private final BigInteger m_maxVal;
	private BigInteger m_objectValue;


	/**
	 * Constructor for root.
	 */
	BigIntegerNode(IDANumberAttributes attributes) {
		super(attributes);
		// The attributes must hold BigInteger limits and default; any other Number type makes
		// these casts throw ClassCastException.
		m_minVal = (BigInteger) attributes.getMinValue();
		m_maxVal = (BigInteger) attributes.getMaxValue();
		m_objectValue = (BigInteger) attributes.getDefaultValue();
	}


	/**
	 * Constructor for child.
	 */
	BigIntegerNode(IDANumberAttributes attributes, IInternalNode parent,
			String name) {
		super(parent, name, attributes);
		m_minVal = (BigInteger) attributes.getMinValue();
		m_maxVal = (BigInteger) attributes.getMaxValue();
		m_objectValue = (BigInteger) attributes.getDefaultValue();
	}

	/**
	 * @overriden
	 */
	public Number getNumber() throws DAInvalidTypeException {
		return m_objectValue;
	}

	/**
	 * @overriden
	 */
	public void setNumber(Number value) throws DAInvalidTypeException,
	DAInvalidValueException {
		setValue(value);
	}

	/**
	 * @overriden
	 */
	public Object getValue() throws DAInvalidTypeException {
		return getNumber();
	}

	/**
	 * @overriden
	 */
	public void setValue(Object value) throws DAInvalidTypeException,
	DAInvalidValueException {
		checkType(BigInteger.class, value);
		setBigInt((BigInteger) value);
		m_objectValue = (BigInteger) value;
	}


	/**
	 * BigInteger value access.
	 */
	void setBigInt(BigInteger value) throws DAInvalidTypeException,
	DAInvalidValueException {
		// An out-of-range value throws before the field changes, so the old value stays and no
		// event fires.
		checkRange(value);
		m_objectValue = value;
		getListenerSupport().valueChanged(this);
	}


	private void checkRange(BigInteger newValue) throws DAInvalidTypeException,
	DAInvalidValueException {
		// Both bounds are inclusive: a value equal to m_minVal or m_maxVal passes.
		if (newValue.compareTo(m_minVal) < 0) {
			throw new DAInvalidValueException("Value too low");
		}
		if (newValue.compareTo(m_maxVal) > 0) {
			throw new DAInvalidValueException("Value too high");
		}
	}

}
