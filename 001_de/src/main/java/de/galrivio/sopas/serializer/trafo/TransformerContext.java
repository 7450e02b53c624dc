/*
 * Carries the state of one transformation step: the type being processed, the byte buffer, a byte
 * position within it, and one value tagged by a selector. A transformer reads the value to
 * serialize from it, or stores the decoded value and advances the position when deserializing, as
 * SwedishColaBTransformer does. Each setter stores its value and switches the selector, so setting
 * a new kind hides the previous one. Each getter throws IllegalStateException unless the selector
 * matches its kind. reset and clone let one instance be reused or duplicated between steps.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.utils.ByteBuffer;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold the parameters used to transform a given
 * type to a bytearray and the other way around.
 */
public final class TransformerContext implements Cloneable {
	
	/**
	 * Selector codes tag which value field is current; UNDEFINED means no value has been set since
	 * construction or the last reset.
	 */
	private static final int VALUE_SELECTOR_UNDEFINED = -1;
	private static final int VALUE_SELECTOR_BOOLEAN = 0;
	private static final int VALUE_SELECTOR_STRING = 1;
	private static final int VALUE_SELECTOR_CHOICE = 2;
	private static final int VALUE_SELECTOR_BYTE = 3;
	private static final int VALUE_SELECTOR_SHORT = 4;
	private static final int VALUE_SELECTOR_INT = 5;
	private static final int VALUE_SELECTOR_LONG = 6;
	private static final int VALUE_SELECTOR_BIG_INTEGER = 7;
	private static final int VALUE_SELECTOR_FLOAT = 8;
	private static final int VALUE_SELECTOR_DOUBLE = 9;
	private static final int VALUE_SELECTOR_XBYTE = 10;
	
	/**
	 * Only the field matching this selector is meaningful; the others may still hold data from
	 * earlier setter calls.
	 */
	private int m_valueSelector;
	
	private boolean m_booleanValue;
	private String m_stringValue;
	private byte[] m_stringBytes;
	private int m_choiceValue;
	private byte m_byteValue;
	private short m_shortValue;
	private int m_intValue;
	private long m_longValue;
	private float m_floatValue;
	private double m_doubleValue;
	private List<? extends XByteValue> m_xbyteValue;

	private ByteBuffer m_buffer;
	/**
	 * Byte index into m_buffer; deserializers read at it and move it past the bytes they consume.
	 * No bounds are checked here.
	 */
	private int m_pos;
	private IBasicTypeElement m_type;
	private BigInteger m_bigIntegerValue;

	public TransformerContext(){
		reset();
	}
	
	/**
	 * Clears buffer, position, type and selector but leaves the value fields untouched. Those
	 * values become unreachable because every getter checks the selector first.
	 */
	public void reset(){
		m_buffer = null;
		m_pos = 0;
		m_type = null;
		m_valueSelector = VALUE_SELECTOR_UNDEFINED;
	}
	
	public final IBasicTypeElement getType(){
		return m_type;
	}

	/**
	 * Null is rejected here, but getType and getBuffer still return null after construction or
	 * reset until the setters are called.
	 */
	public final void setType(final IBasicTypeElement type){
		if(type == null){
			throw new NullPointerException();
		}
		m_type = type;
	}
	
	public final ByteBuffer getBuffer(){
		return m_buffer;
	}
	
	public final void setBuffer(final ByteBuffer buffer){
		if(buffer == null){
			throw new NullPointerException();
		}
		m_buffer = buffer;
	}
	
	public int getPos(){
		return m_pos;
	}

	public void setPos(final int pos){
		m_pos = pos;
	}

	public boolean getBooleanValue(){
		if(hasBooleanValue()){
			return m_booleanValue;
		}
		throw new IllegalStateException();
	}
	public void setBooleanValue(final boolean value){
		m_booleanValue = value;
		m_valueSelector = VALUE_SELECTOR_BOOLEAN;
	}

	public boolean hasBooleanValue(){
		if(m_valueSelector == VALUE_SELECTOR_BOOLEAN){
			return true;
		}
		return false;
	}

	/**
	 * Example: after setShortValue(5), this throws IllegalStateException even though a number is
	 * stored.
	 */
	public byte getByteValue(){
		if(hasByteValue()){
			return m_byteValue;
		}
		throw new IllegalStateException();
	}
	public void setByteValue(final byte value){
		m_byteValue = value;
		m_valueSelector = VALUE_SELECTOR_BYTE;
	}

	public boolean hasByteValue(){
		if(m_valueSelector == VALUE_SELECTOR_BYTE){
			return true;
		}
		return false;
	}

	public short getShortValue(){
		if(hasShortValue()){
			return m_shortValue;
		}
		throw new IllegalStateException();
	}
	public void setShortValue(final short value){
		m_shortValue = value;
		m_valueSelector = VALUE_SELECTOR_SHORT;
	}

	public boolean hasShortValue(){
		if(m_valueSelector == VALUE_SELECTOR_SHORT){
			return true;
		}
		return false;
	}

	public int getIntValue(){
		if(hasIntValue()){
			return m_intValue;
		}
		throw new IllegalStateException();
	}
	public void setIntValue(final int value){
		m_intValue = value;
		m_valueSelector = VALUE_SELECTOR_INT;
	}

	public boolean hasIntValue(){
		if(m_valueSelector == VALUE_SELECTOR_INT){
			return true;
		}
		return false;
	}
	
	public long getLongValue() {
		if (m_valueSelector == VALUE_SELECTOR_LONG) {
			return m_longValue;
		}
		throw new IllegalStateException();
	}

	public void setLongValue(final long value) {
		m_longValue = value;
		m_valueSelector = VALUE_SELECTOR_LONG;
	}

	public boolean hasLongValue() {
		if(m_valueSelector == VALUE_SELECTOR_LONG)
		{
			return true;
		}
		return false;
	}
	
	public BigInteger getBigIntegerValue() {
		if(m_valueSelector == VALUE_SELECTOR_BIG_INTEGER)
		{
			return m_bigIntegerValue;
		}
		throw new IllegalStateException();
	}
	
	public void setBigIntegerValue(final BigInteger bigInteger) {
		m_bigIntegerValue = bigInteger;
		m_valueSelector = VALUE_SELECTOR_BIG_INTEGER;
	}
	
	public boolean hasBigIntegerValue() {
		if(m_valueSelector == VALUE_SELECTOR_BIG_INTEGER)
		{
			return true;
		}
		return false;
	}

	public float getFloatValue(){
		if(m_valueSelector == VALUE_SELECTOR_FLOAT){
			return m_floatValue;
		}
		throw new IllegalStateException();
	}
	
	public void setFloatValue(final float value){
		m_floatValue = value;
		m_valueSelector = VALUE_SELECTOR_FLOAT;
	}

	public boolean hasFloatValue(){
		if(m_valueSelector == VALUE_SELECTOR_FLOAT){
			return true;
		}
		return false;
	}

	public double getDoubleValue(){
		if(m_valueSelector == VALUE_SELECTOR_DOUBLE){
			return m_doubleValue;
		}
		throw new IllegalStateException();
	}
	
	public void setDoubleValue(final double value){
		m_doubleValue = value;
		m_valueSelector = VALUE_SELECTOR_DOUBLE;
	}

	public boolean hasDoubleValue(){
		if(m_valueSelector == VALUE_SELECTOR_DOUBLE){
			return true;
		}
		return false;
	}

	public String getStringValue(){
		if(hasStringValue()){
			return m_stringValue;
		}
		throw new IllegalStateException();
	}

	/**
	 * Bytes given through setStringValueAsBytes take precedence. Otherwise the string is encoded
	 * with String.getBytes(), which uses the platform default charset, so the result can differ
	 * between machines.
	 */
	public byte[] getStringValueAsBytes(){
		if(hasStringValue()){
			if(m_stringBytes != null){
				return m_stringBytes;
			}
			return m_stringValue.getBytes();
		}
		throw new IllegalStateException();
	}

	public void setStringValue(final String value){
		if(value == null){
			throw new NullPointerException();
		}
		m_stringValue = value;
		// Dropping the earlier bytes keeps getStringValueAsBytes from returning the encoding of a
		// previous string.
		m_stringBytes = null;
		m_valueSelector = VALUE_SELECTOR_STRING;
	}

	public void setStringValueAsBytes(final byte[] value){
		if(value == null){
			throw new NullPointerException();
		}
		// Only the byte form is stored here; getStringValueAsBytes then returns this array as
		// passed.
		m_stringBytes = value;
		m_valueSelector = VALUE_SELECTOR_STRING;
	}

	public boolean hasStringValue(){
		if(m_valueSelector == VALUE_SELECTOR_STRING){
			return true;
		}
		return false;
	}

	public int getChoiceValue(){
		if(hasChoiceValue()){
			return m_choiceValue;
		}
		throw new IllegalStateException();
	}
	public void setChoiceValue(final int value){
		m_choiceValue = value;
		m_valueSelector = VALUE_SELECTOR_CHOICE;
	}

	public boolean hasChoiceValue(){
		if(m_valueSelector == VALUE_SELECTOR_CHOICE){
			return true;
		}
		return false;
	}
	
	public List<? extends XByteValue> getXByteValue(){
		if(hasXByteValue()){
			return m_xbyteValue;
		}
		throw new IllegalStateException();
	}
	
	/**
	 * The list is stored by reference; clone later makes its own copy of it.
	 */
	public void setXByteValue(final List<? extends XByteValue> value){
		m_xbyteValue = value;
		m_valueSelector = VALUE_SELECTOR_XBYTE;
	}
	
	public boolean hasXByteValue() {
		if(m_valueSelector == VALUE_SELECTOR_XBYTE){
			return true;
		}
		return false;
	}
	
	/**
	 * Unlike the typed getters, the value part here never throws, even when no value is set.
	 */
	public String toString(){
		final StringBuilder l_ret = new StringBuilder();
		l_ret.append("pos = ").append(getPos()).append("; ");
		l_ret.append("buf = ").append(getBuffer()).append("; ");
		l_ret.append("value = ").append(getValue()).append("; ");
		l_ret.append("type = ").append(getType());
		return l_ret.toString();
	}

	/**
	 * Return a copy of the instance. The type object is shared with the copy, while the buffer
	 * and the list holding the xbyte values are copied, so that the copy's data can be changed
	 * independently.
	 */
	public Object clone(){
		try{
			// super.clone copies every field shallowly, including the selector and all value
			// fields; the steps below then detach the buffer and the list.
			final TransformerContext l_ret = (TransformerContext) super.clone();
			if(m_buffer != null){
				// A fresh ByteBuffer filled with the original's bytes, so writes through the copy
				// leave the original buffer unchanged.
				l_ret.setBuffer(new ByteBuffer().append(m_buffer));
			}
			if(m_xbyteValue != null){
				// Only the list is new; the XByteValue elements themselves are shared with the
				// original.
				l_ret.m_xbyteValue = new ArrayList<XByteValue>(m_xbyteValue);
			}
			return l_ret;
		}
		catch(final CloneNotSupportedException th){
			// This class implements Cloneable, so super.clone does not throw this; it is rethrown
			// unchecked so callers need no catch.
			throw new IllegalStateException(th);
		}
	}
	
	/**
	 * Boxes the current value for toString; a selector with no case below yields the text
	 * "[undefined]".
	 */
	private Object getValue(){
		switch(m_valueSelector){
		case VALUE_SELECTOR_BOOLEAN:
			return m_booleanValue;
		case VALUE_SELECTOR_STRING:
			return m_stringValue;
		case VALUE_SELECTOR_CHOICE:
			return m_choiceValue;
		case VALUE_SELECTOR_BYTE:
			return m_byteValue;
		case VALUE_SELECTOR_SHORT:
			return m_shortValue;
		case VALUE_SELECTOR_INT:
			return m_intValue;
		case VALUE_SELECTOR_LONG:
			return m_longValue;
		case VALUE_SELECTOR_FLOAT:
			return m_floatValue;
		case VALUE_SELECTOR_DOUBLE:
			return m_doubleValue;
		case VALUE_SELECTOR_XBYTE:
			return m_xbyteValue;
		default:
			return "[undefined]";
		}
	}
}
