/*
 * Builds a byte stream value by value through a fluent API backed by an IByteArrayTransformer. The
 * append methods put a type descriptor and a value into one reused TransformerContext and call
 * serialize, so the transformer decides the encoding; getData returns the context's buffer. Packed
 * bit fields are collected first: beginXByte clears two parallel lists, and each add method stores
 * a type and its value at the same index. Then appendAsXByte, appendXByteAsWord or
 * appendXByteAsDWord builds the container type from those lists and serializes it. init must run
 * before the first append.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.staticimpl.BoolXType;
import de.galrivio.sopas.typesystem.staticimpl.BooleanType;
import de.galrivio.sopas.typesystem.staticimpl.ChoiceType;
import de.galrivio.sopas.typesystem.staticimpl.DIntType;
import de.galrivio.sopas.typesystem.staticimpl.DWordType;
import de.galrivio.sopas.typesystem.staticimpl.EnumXType;
import de.galrivio.sopas.typesystem.staticimpl.IntType;
import de.galrivio.sopas.typesystem.staticimpl.IntXType;
import de.galrivio.sopas.typesystem.staticimpl.LIntType;
import de.galrivio.sopas.typesystem.staticimpl.LRealType;
import de.galrivio.sopas.typesystem.staticimpl.RealType;
import de.galrivio.sopas.typesystem.staticimpl.SIntType;
import de.galrivio.sopas.typesystem.staticimpl.StringType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntXType;
import de.galrivio.sopas.typesystem.staticimpl.USIntType;
import de.galrivio.sopas.typesystem.staticimpl.WordType;
import de.galrivio.sopas.typesystem.staticimpl.XByteType;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.ArrayList;
import java.util.List;

public class TalreviaMiniSerializer {

	/**
	 * Element types shared by every instance, built once and only handed to the context as
	 * descriptors.
	 */
	private static final IBasicTypeElement BOOLEAN_TYPE = new BooleanType.Builder().build();
	private static final IBasicTypeElement SINT_TYPE = new SIntType.Builder().build();
	private static final IBasicTypeElement INT_TYPE = new IntType.Builder().build();
	private static final IBasicTypeElement DINT_TYPE = new DIntType.Builder().build();
	private static final IBasicTypeElement LINT_TYPE = new LIntType.Builder().build();
	private static final IBasicTypeElement USINT_TYPE = new USIntType.Builder().build();
	private static final IBasicTypeElement UINT_TYPE = new UIntType.Builder().build();
	private static final IBasicTypeElement UDINT_TYPE = new UDIntType.Builder().build();
	private static final IBasicTypeElement REAL_TYPE = new RealType.Builder().build();
	private static final IBasicTypeElement LREAL_TYPE = new LRealType.Builder().build();

	private final IByteArrayTransformer m_transformer;
	private final TransformerContext m_context;
	/**
	 * Parallel to m_xByteTypes: the value at index i belongs to the type at index i.
	 */
	private final List<XByteValue> m_xByteValues;
	private final List<IXByteElement> m_xByteTypes;

	/**
	 * The constructor creates the context but installs no buffer; init does that.
	 */
	public TalreviaMiniSerializer(IByteArrayTransformer transformer) {
		m_transformer = transformer;
		m_context = new TransformerContext();

		m_xByteValues = new ArrayList<>();
		m_xByteTypes = new ArrayList<>();
	}

	/**
	 * Resets the context, gives it a fresh empty ByteBuffer and drops any pending XByte elements,
	 * so an instance can be reused for new output.
	 */
	public TalreviaMiniSerializer init() {
		m_context.reset();
		m_context.setBuffer(new ByteBuffer());
		m_xByteTypes.clear();
		m_xByteValues.clear();
		return this;
	}

	public TalreviaMiniSerializer appendBool(boolean booleanValue) {
		m_context.setType(BOOLEAN_TYPE);
		m_context.setBooleanValue(booleanValue);
		m_transformer.serialize(m_context);
		return this;
	}

	public TalreviaMiniSerializer appendSInt(byte byteValue) {
		m_context.setType(SINT_TYPE);
		m_context.setByteValue(byteValue);
		m_transformer.serialize(m_context);
		return this;
	}

	public TalreviaMiniSerializer appendInt(short byteValue) {
		m_context.setType(INT_TYPE);
		m_context.setShortValue(byteValue);
		m_transformer.serialize(m_context);
		return this;
	}

	public TalreviaMiniSerializer appendDInt(int intValue) {
		m_context.setType(DINT_TYPE);
		m_context.setIntValue(intValue);
		m_transformer.serialize(m_context);
		return this;
	}

	public TalreviaMiniSerializer appendLInt(long intValue) {
		m_context.setType(LINT_TYPE);
		m_context.setLongValue(intValue);
		m_transformer.serialize(m_context);
		return this;
	}

	/**
	 * Unsigned values are passed in the next wider Java type: short here, int for UInt and long
	 * for UDInt.
	 */
	public TalreviaMiniSerializer appendUSInt(short usintValue) {
		m_context.setType(USINT_TYPE);
		m_context.setShortValue(usintValue);
		m_transformer.serialize(m_context);
		return this;
	}

	public TalreviaMiniSerializer appendUInt(int uintValue) {
		m_context.setType(UINT_TYPE);
		m_context.setIntValue(uintValue);
		m_transformer.serialize(m_context);
		return this;
	}

	public TalreviaMiniSerializer appendUDInt(long longValue) {
		m_context.setType(UDINT_TYPE);
		m_context.setLongValue(longValue);
		m_transformer.serialize(m_context);
		return this;
	}

	public TalreviaMiniSerializer appendReal(float floatValue) {
		m_context.setType(REAL_TYPE);
		m_context.setFloatValue(floatValue);
		m_transformer.serialize(m_context);
		return this;
	}

	public TalreviaMiniSerializer appendLReal(double doubleValue) {
		m_context.setType(LREAL_TYPE);
		m_context.setDoubleValue(doubleValue);
		m_transformer.serialize(m_context);
		return this;
	}

	public TalreviaMiniSerializer appendString(String stringValue, IStringType stringType) {
		m_context.setType(stringType);
		m_context.setStringValue(stringValue);
		m_transformer.serialize(m_context);
		return this;
	}

	/**
	 * Builds a fresh StringType on each call with fixedLength set, so maxLength becomes part of
	 * the type the transformer sees.
	 */
	public TalreviaMiniSerializer appendFixedString(String stringValue, int maxLength) {
		IBasicTypeElement l_stringType = new StringType.Builder(maxLength).fixedLength(true).build();
		m_context.setType(l_stringType);
		m_context.setStringValue(stringValue);
		m_transformer.serialize(m_context);
		return this;
	}

	/**
	 * With no limit given, the maximum length defaults to Integer.MAX_VALUE.
	 */
	public TalreviaMiniSerializer appendFlexString(String stringValue) {
		return appendFlexString(stringValue, Integer.MAX_VALUE);
	}

	public TalreviaMiniSerializer appendFlexString(String stringValue, int maxLength) {
		IBasicTypeElement l_stringType = new StringType.Builder(maxLength).fixedLength(false).build();
		m_context.setType(l_stringType);
		m_context.setStringValue(stringValue);
		m_transformer.serialize(m_context);
		return this;
	}

	/**
	 * Enums have no type of their own here: appendEnum8 is written as a USInt and appendEnum16 as
	 * a UInt, so their bytes match those calls.
	 */
	public TalreviaMiniSerializer appendEnum8(short enum8Value) {
		return appendUSInt(enum8Value);
	}

	public TalreviaMiniSerializer appendEnum16(int enum16Value) {
		return appendUInt(enum16Value);
	}

	/**
	 * Starts a new group of packed elements; without this call, elements from an earlier group
	 * stay in the lists and would be emitted again.
	 */
	public TalreviaMiniSerializer beginXByte() {
		m_xByteTypes.clear();
		m_xByteValues.clear();
		return this;
	}

	public TalreviaMiniSerializer addBoolX(boolean booleanValue) {
		m_xByteTypes.add(new BoolXType.Builder(null).build());
		m_xByteValues.add(XByteValue.createBoolX(booleanValue));
		return this;
	}

	/**
	 * The type gets a single choice equal to enumValue, so the value being written is always a
	 * declared choice of its own type.
	 */
	public TalreviaMiniSerializer addEnumX(int width, int enumValue) {
		m_xByteTypes.add(new EnumXType.Builder(null, width)
					.choice(new ChoiceType.Builder(null, enumValue).build())
					.build()
				);
		m_xByteValues.add(XByteValue.createEnumX(enumValue));
		return this;
	}

	public TalreviaMiniSerializer addUIntX(int width, int value) {
		m_xByteTypes.add(new UIntXType.Builder(null, width).build());
		m_xByteValues.add(XByteValue.createUIntX(value));
		return this;
	}

	public TalreviaMiniSerializer addIntX(int width, short value) {
		m_xByteTypes.add(new IntXType.Builder(null, width).build());
		m_xByteValues.add(XByteValue.createIntX(value));
		return this;
	}

	/**
	 * Element order in the built type follows the order of the add calls, matching m_xByteValues;
	 * the lists are not cleared afterwards.
	 */
	public TalreviaMiniSerializer appendAsXByte() {
		XByteType.Builder l_builder = new XByteType.Builder();
		for (IXByteElement e: m_xByteTypes) {
			l_builder.element(e);
		}
		m_context.setType(l_builder.build());
		m_context.setXByteValue(m_xByteValues);
		m_transformer.serialize(m_context);
		return this;
	}

	/**
	 * Uses the same element list as appendAsXByte but wraps it in a WordType; appendXByteAsDWord
	 * does the same with a DWordType.
	 */
	public TalreviaMiniSerializer appendXByteAsWord() {
		WordType.Builder l_builder = new WordType.Builder();
		for (IXByteElement e: m_xByteTypes) {
			l_builder.element(e);
		}
		m_context.setType(l_builder.build());
		m_context.setXByteValue(m_xByteValues);
		m_transformer.serialize(m_context);
		return this;
	}

	public TalreviaMiniSerializer appendXByteAsDWord() {
		DWordType.Builder l_builder = new DWordType.Builder();
		for (IXByteElement e: m_xByteTypes) {
			l_builder.element(e);
		}
		m_context.setType(l_builder.build());
		m_context.setXByteValue(m_xByteValues);
		m_transformer.serialize(m_context);
		return this;
	}

	/**
	 * Returns the context's current buffer, the one set by the last init.
	 */
	public ByteBuffer getData() {
		return m_context.getBuffer();
	}

}
