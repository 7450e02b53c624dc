/*
 * Builds a byte sequence by pushing one value at a time through a single reused TransformerContext
 * into the given IByteArrayTransformer, which writes into the context's ByteBuffer. Each append
 * method sets the context's type to a type element, stores the value in the matching typed slot
 * and calls serialize. Each method returns this, so calls chain. Bit fields are first collected by
 * beginXByte and the add methods into two parallel lists, then written out together as one XByte,
 * Word or DWord. Call init to start a sequence with a fresh buffer, and call getData to read the
 * result.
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

/**
 * Serializes values into a byte buffer.
 * 
 * For this purpose, a given {@link IByteArrayTransformer} is used which performs
 * the actual serialization of each value.
 */
public class MiniSerializer
{
  /**
   * Prebuilt type elements shared by every instance for the fixed-size appends. String and
   * bit-field types are built per call instead, because they carry a length or a width.
   */
  private static final IBasicTypeElement BOOLEAN_TYPE = new BooleanType.Builder().build();
  private static final IBasicTypeElement SINT_TYPE = new SIntType.Builder().build();
  private static final IBasicTypeElement INT_TYPE = new IntType.Builder().build();
  private static final IBasicTypeElement DINT_TYPE = new DIntType.Builder().build();
  private static final IBasicTypeElement USINT_TYPE = new USIntType.Builder().build();
  private static final IBasicTypeElement UINT_TYPE = new UIntType.Builder().build();
  private static final IBasicTypeElement UDINT_TYPE = new UDIntType.Builder().build();
  private static final IBasicTypeElement REAL_TYPE = new RealType.Builder().build();
  private static final IBasicTypeElement LREAL_TYPE = new LRealType.Builder().build();

  private final IByteArrayTransformer m_transformer;
  private final TransformerContext m_context;
  /**
   * Kept parallel with m_xByteTypes: each add method appends one entry to both lists, so index i
   * in each describes the same bit field.
   */
  private final List<XByteValue> m_xByteValues;
  private final List<IXByteElement> m_xByteTypes;
  
  public MiniSerializer(IByteArrayTransformer transformer)
  {
    m_transformer = transformer;
    // One context serves every append, so output accumulates in its buffer from one call to the
    // next until init replaces the buffer.
    m_context = new TransformerContext();
    m_xByteValues = new ArrayList<XByteValue>();
    m_xByteTypes = new ArrayList<IXByteElement>();
  }
  
  /**
   * Restarts serialization - i. e. clears the buffer
   */
  public MiniSerializer init()
  {
    // Besides installing a new buffer, this also drops pending bit fields left over from an
    // unfinished beginXByte group.
    m_context.reset();
    m_context.setBuffer(new ByteBuffer());
    
    m_xByteTypes.clear();
    m_xByteValues.clear();

    return this;
  }

  public MiniSerializer appendBool(boolean booleanValue)
  {
    m_context.setType(BOOLEAN_TYPE);
    m_context.setBooleanValue(booleanValue);
    m_transformer.serialize(m_context);

    return this;
  }
  
  public MiniSerializer appendSInt(byte byteValue)
  {
    m_context.setType(SINT_TYPE);
    m_context.setByteValue(byteValue);
    m_transformer.serialize(m_context);

    return this;
  }

  /**
   * Despite the parameter name, this carries a 16-bit short and goes through the short slot of the
   * context.
   */
  public MiniSerializer appendInt(short byteValue)
  {
    m_context.setType(INT_TYPE);
    m_context.setShortValue(byteValue);
    m_transformer.serialize(m_context);

    return this;
  }

  public MiniSerializer appendDInt(int intValue)
  {
    m_context.setType(DINT_TYPE);
    m_context.setIntValue(intValue);
    m_transformer.serialize(m_context);

    return this;
  }

  /**
   * Unsigned values travel in the next wider Java type. For example, 200 fits a short without
   * going negative, as it would in a byte. Likewise UInt takes an int and UDInt takes a long.
   */
  public MiniSerializer appendUSInt(short usintValue)
  {
    m_context.setType(USINT_TYPE);
    m_context.setShortValue(usintValue);
    m_transformer.serialize(m_context);

    return this;
  }

  public MiniSerializer appendUInt(int uintValue)
  {
    m_context.setType(UINT_TYPE);
    m_context.setIntValue(uintValue);
    m_transformer.serialize(m_context);

    return this;
  }
  
  public MiniSerializer appendUDInt(long longValue)
  {
    m_context.setType(UDINT_TYPE);
    m_context.setLongValue(longValue);
    m_transformer.serialize(m_context);

    return this;
  }
  
  public MiniSerializer appendReal(float floatValue)
  {
    m_context.setType(REAL_TYPE);
    m_context.setFloatValue(floatValue);
    m_transformer.serialize(m_context);

    return this;
  }
  
  public MiniSerializer appendLReal(double doubleValue)
  {
    m_context.setType(LREAL_TYPE);
    m_context.setDoubleValue(doubleValue);
    m_transformer.serialize(m_context);

    return this;
  }
  
  public MiniSerializer appendString(String stringValue, IStringType stringType)
  {
    m_context.setType(stringType);
    m_context.setStringValue(stringValue);
    m_transformer.serialize(m_context);

    return this;
  }

  public MiniSerializer appendFixedString(String stringValue, int maxLength)
  {
    // A new StringType is built on each call with fixedLength(true) and the caller's maxLength.
    // How the value is fitted to that length is left to the transformer.
    IBasicTypeElement l_stringType = new StringType.Builder(maxLength).fixedLength(true).build();

    m_context.setType(l_stringType);
    m_context.setStringValue(stringValue);
    m_transformer.serialize(m_context);

    return this;
  }

  public MiniSerializer appendFlexString(String stringValue)
  {
    // Integer.MAX_VALUE serves as the length bound when the caller gives none.
    return appendFlexString(stringValue, Integer.MAX_VALUE);
  }

  public MiniSerializer appendFlexString(String stringValue, int maxLength)
  {
    IBasicTypeElement l_stringType = new StringType.Builder(maxLength).fixedLength(false).build();

    m_context.setType(l_stringType);
    m_context.setStringValue(stringValue);
    m_transformer.serialize(m_context);

    return this;
  }

  public MiniSerializer appendEnum8(short enum8Value)
  {
    // Enum8 is written exactly like a USInt, and Enum16 exactly like a UInt, through the same type
    // elements.
    return appendUSInt(enum8Value);
  }

  public MiniSerializer appendEnum16(int enum16Value)
  {
    return appendUInt(enum16Value);
  }
  
  public MiniSerializer beginXByte()
  {
    // Required before each new group, because the appendAsXByte, appendXByteAsWord and
    // appendXByteAsDWord methods leave both lists filled. Without this call, fields from the
    // previous group would be emitted again.
    m_xByteTypes.clear();
    m_xByteValues.clear();
    
    return this;
  }

  public MiniSerializer addBoolX(boolean booleanValue)
  {
    m_xByteTypes.add(new BoolXType.Builder(null).build());
    m_xByteValues.add(XByteValue.createBoolX(booleanValue));
    
    return this;
  }

  public MiniSerializer addEnumX(int width, int enumValue)
  {
    // The enum type gets a single choice built from the value itself, so the value being written
    // is always one of its declared choices.
    m_xByteTypes.add(new EnumXType.Builder(null, width).choice(new ChoiceType.Builder(null, enumValue).build()).build());
    m_xByteValues.add(XByteValue.createEnumX(enumValue));
    
    return this;
  }

  public MiniSerializer addUIntX(int width, int value)
  {
    m_xByteTypes.add(new UIntXType.Builder(null, width).build());
    m_xByteValues.add(XByteValue.createUIntX(value));
    
    return this;
  }

  public MiniSerializer addIntX(int width, short value)
  {
    m_xByteTypes.add(new IntXType.Builder(null, width).build());
    m_xByteValues.add(XByteValue.createIntX(value));
    
    return this;
  }

  public MiniSerializer appendAsXByte()
  {
    XByteType.Builder l_builder = new XByteType.Builder();
    
    // Elements are added in list order, so the first field added is the first element of the XByte
    // type.
    for (IXByteElement e : m_xByteTypes)
    {
      l_builder.element(e);
    }
    
    m_context.setType(l_builder.build());
    // The values are handed over as the list itself, matched by index to the elements just added
    // to the builder.
    m_context.setXByteValue(m_xByteValues);

    m_transformer.serialize(m_context);

    return this;
  }

  public MiniSerializer appendXByteAsWord()
  {
    // Same fields as appendAsXByte, but packed into a WORD container.
    final WordType.Builder l_builder = new WordType.Builder();
    
    for (IXByteElement e : m_xByteTypes)
    {
      l_builder.element(e);
    }
    
    m_context.setType(l_builder.build());
    m_context.setXByteValue(m_xByteValues);

    m_transformer.serialize(m_context);

    return this;
  }

  public MiniSerializer appendXByteAsDWord()
  {
    // Same fields again, packed into a DWORD container.
    final DWordType.Builder l_builder = new DWordType.Builder();
    
    for (IXByteElement e : m_xByteTypes)
    {
      l_builder.element(e);
    }
    
    m_context.setType(l_builder.build());
    m_context.setXByteValue(m_xByteValues);

    m_transformer.serialize(m_context);

    return this;
  }

  public MiniSerializer addZeroPulseWidth(boolean isElectrical, int value)
  {
    // The widths add up to exactly one word: 6 zero bits, plus 1 flag bit, plus 9 value bits,
    // gives 16. With 9 bits, value can range from 0 to 511; for example, 300 fits. Because this
    // starts with beginXByte, any pending fields are discarded first.
    return beginXByte()
       .addUIntX(6, 0)
       .addBoolX(isElectrical)
       .addUIntX(9, value)
       .appendXByteAsWord();
  }

  public ByteBuffer getData()
  {
    // Returns the buffer currently held by the context. Later appends keep writing into this same
    // object until init swaps in a new one.
    return m_context.getBuffer();
  }
}
