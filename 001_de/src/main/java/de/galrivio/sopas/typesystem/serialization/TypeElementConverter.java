/*
 * Turns a type element into XML and back. convertToString maps the element onto the generated CID
 * classes, recursing through toStruct, toArray and toBasicType down to numbers, enums, strings and
 * bitset members, and marshals the result as root TypeDefinition. convertToTypeElement unmarshals
 * such text, takes whichever of BasicType, Array or Struct is set and lets TypeElementFactory
 * rebuild the element. One JAXB context, made on first use, serves both directions, while each
 * call makes its own marshaller or unmarshaller.
 */
package de.galrivio.sopas.typesystem.serialization;

import de.galrivio.sopas.serializer.defvalue.StringHelper;
import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IBoolType;
import de.galrivio.sopas.typesystem.definition.IBoolXType;
import de.galrivio.sopas.typesystem.definition.IByteType;
import de.galrivio.sopas.typesystem.definition.IChoiceType;
import de.galrivio.sopas.typesystem.definition.IContType;
import de.galrivio.sopas.typesystem.definition.IDContType;
import de.galrivio.sopas.typesystem.definition.IDIntType;
import de.galrivio.sopas.typesystem.definition.IDWordType;
import de.galrivio.sopas.typesystem.definition.IEnum16Type;
import de.galrivio.sopas.typesystem.definition.IEnum8Type;
import de.galrivio.sopas.typesystem.definition.IEnumType;
import de.galrivio.sopas.typesystem.definition.IEnumXType;
import de.galrivio.sopas.typesystem.definition.IIntType;
import de.galrivio.sopas.typesystem.definition.IIntXType;
import de.galrivio.sopas.typesystem.definition.IIntegerNumberType;
import de.galrivio.sopas.typesystem.definition.ILContType;
import de.galrivio.sopas.typesystem.definition.ILIntType;
import de.galrivio.sopas.typesystem.definition.ILRealType;
import de.galrivio.sopas.typesystem.definition.ILWordType;
import de.galrivio.sopas.typesystem.definition.INumberType;
import de.galrivio.sopas.typesystem.definition.IRealType;
import de.galrivio.sopas.typesystem.definition.ISContType;
import de.galrivio.sopas.typesystem.definition.ISIntType;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IUDIntType;
import de.galrivio.sopas.typesystem.definition.IUIntType;
import de.galrivio.sopas.typesystem.definition.IUIntXType;
import de.galrivio.sopas.typesystem.definition.IULIntType;
import de.galrivio.sopas.typesystem.definition.IUSIntType;
import de.galrivio.sopas.typesystem.definition.IWordType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;
import de.galrivio.sopas.typesystem.definition.IXByteType;
import de.galrivio.sopas.typesystem.definition.IXContType;
import de.galrivio.sopas.udd.jaxb.adapter.et.TypeElementFactory;
import de.galrivio.sopas.udd.jaxb.cid.ObjectFactory;
import de.galrivio.sopas.udd.jaxb.cid.StEncoding;
import de.galrivio.sopas.udd.jaxb.cid.TArray;
import de.galrivio.sopas.udd.jaxb.cid.TArrayTypeNamed;
import de.galrivio.sopas.udd.jaxb.cid.TBasicType;
import de.galrivio.sopas.udd.jaxb.cid.TBasicTypeNamed;
import de.galrivio.sopas.udd.jaxb.cid.TBool;
import de.galrivio.sopas.udd.jaxb.cid.TBoolX;
import de.galrivio.sopas.udd.jaxb.cid.TCont;
import de.galrivio.sopas.udd.jaxb.cid.TEnum;
import de.galrivio.sopas.udd.jaxb.cid.TEnumItem;
import de.galrivio.sopas.udd.jaxb.cid.TEnumX;
import de.galrivio.sopas.udd.jaxb.cid.TNumeric;
import de.galrivio.sopas.udd.jaxb.cid.TNumericX;
import de.galrivio.sopas.udd.jaxb.cid.TOverwriteableStruct;
import de.galrivio.sopas.udd.jaxb.cid.TString;
import de.galrivio.sopas.udd.jaxb.cid.TStruct;
import de.galrivio.sopas.udd.jaxb.cid.TStructTypeNamed;
import de.galrivio.sopas.udd.jaxb.cid.TTypeDefinition;
import de.galrivio.sopas.udd.jaxb.cid.TXByte;
import de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

/**
 * Converts a type element to a text and back, e.g. to store the type of a logged variable.
 * <p/>
 * The text is a <code>TypeDefinition</code> element in the form of the device descriptions (CID):
 * a BasicType, Array or Struct with the name of the type as attribute Name. It is read back with
 * the {@link TypeElementFactory} that reads the device descriptions.
 */
public final class TypeElementConverter {

  /**
   * The generated TTypeDefinition is wrapped in a JAXBElement with this name, element
   * TypeDefinition in no namespace, to be marshalled as a document root.
   */
  private static final QName ROOT = new QName("", "TypeDefinition");

  /**
   * Creates the JAXBElements that give each bitset and container member its element name.
   */
  private static final ObjectFactory FACTORY = new ObjectFactory();

  private static JAXBContext ms_context;

  private TypeElementConverter() {
  }

  /**
   * Built once under the class lock, since a JAXBContext is costly to create and can be shared
   * between threads; marshallers and unmarshallers are not thread safe, so callers create a fresh
   * one each time.
   */
  private static synchronized JAXBContext getContext() throws JAXBException {
    if (ms_context == null) {
      ms_context = JAXBContext.newInstance(ObjectFactory.class);
    }
    return ms_context;
  }

  /**
   * @return the text form of the given type
   * @throws ConverterException if the type (or one of its elements) has no text form
   */
  public static String convertToString(final ITypeElement p_type) throws ConverterException {
    final TTypeDefinition l_definition = new TTypeDefinition();
    // A null name is written as empty; convertToTypeElement turns an empty name back into null, so
    // an unnamed type survives the round trip.
    l_definition.setName(p_type.getName() == null ? "" : p_type.getName());
    // Each kind starts from a fresh top-level holder; a struct at the top uses
    // TOverwriteableStruct, while nested ones use the named or plain struct classes.
    if (p_type.isBasicType()) {
      l_definition.setBasicType(toBasicType(p_type.toBasicType().getType(), new TBasicType()));
    } else if (p_type.isArray()) {
      l_definition.setArray(toArray(p_type.toArray(), new TArray()));
    } else if (p_type.isStruct()) {
      l_definition.setStruct(toStruct(p_type.toStruct(), new TOverwriteableStruct()));
    } else {
      throw new ConverterException("Unknown type element " + p_type);
    }
    try {
      final StringWriter l_writer = new StringWriter();
      getContext().createMarshaller().marshal(new JAXBElement<TTypeDefinition>(ROOT, TTypeDefinition.class, l_definition), l_writer);
      return l_writer.toString();
    } catch (JAXBException e) {
      throw new ConverterException("Cannot write type " + p_type.getName(), e);
    }
  }

  /**
   * @return the type read from the given text form
   * @throws ConverterException if the text is no type written by {@link #convertToString(ITypeElement)}
   */
  public static ITypeElement convertToTypeElement(final String p_typeData) throws ConverterException {
    // Null is refused up front with a ConverterException instead of failing inside the parser.
    if (p_typeData == null) {
      throw new ConverterException("No type data");
    }
    try {
      // The declared type TTypeDefinition tells JAXB how to map the root, and getValue drops the
      // JAXBElement wrapper.
      final TTypeDefinition l_definition = getContext().createUnmarshaller()
          .unmarshal(new StreamSource(new StringReader(p_typeData)), TTypeDefinition.class).getValue();
      // Empty or missing names become null, mirroring the empty name convertToString writes for an
      // unnamed type.
      final String l_name = (l_definition.getName() == null || l_definition.getName().isEmpty()) ? null : l_definition.getName();
      final Object l_type;
      // BasicType wins over Array, and Array over Struct, if more than one is set; with none the
      // text holds no type.
      if (l_definition.getBasicType() != null) {
        l_type = l_definition.getBasicType();
      } else if (l_definition.getArray() != null) {
        l_type = l_definition.getArray();
      } else if (l_definition.getStruct() != null) {
        l_type = l_definition.getStruct();
      } else {
        throw new ConverterException("The type data holds no type: " + p_typeData);
      }
      // The factory gets no named type definitions; text from convertToString never needs them,
      // because every nested element is written inline.
      final ITypeElement l_result = new TypeElementFactory(Collections.emptyList()).createTypeElement(l_type, l_name);
      // A basic result must be one of the kinds in isKnownBasicType; any other basic type ends in
      // a ConverterException.
      if (l_result.isBasicType() && !isKnownBasicType(l_result.toBasicType().getType())) {
        throw new ConverterException("The type data holds no known basic type: " + p_typeData);
      }
      return l_result;
    } catch (JAXBException | de.galrivio.sopas.serializer.defvalue.ParseException | RuntimeException e) {
      throw new ConverterException("Cannot read type data: " + p_typeData, e);
    }
  }

  /**
   * Membership test by interface only, with no deeper check of the type's settings.
   */
  private static boolean isKnownBasicType(final IBasicTypeElement p_type) {
    return p_type instanceof IBoolType || p_type instanceof INumberType || p_type instanceof IEnumType
        || p_type instanceof IStringType || p_type instanceof IXByteType || p_type instanceof IByteType
        || p_type instanceof IWordType || p_type instanceof IDWordType || p_type instanceof ILWordType
        || p_type instanceof IXContType;
  }

  /**
   * Generic in the target, so one method fills the top-level TOverwriteableStruct,
   * TStructTypeNamed for a nested struct and plain TStruct for an array's elements. Members keep
   * their order and each is written with its name through the named holder classes; the first
   * unknown member aborts the whole conversion.
   */
  private static <T extends TStruct> T toStruct(final IStructType p_type, final T p_target) throws ConverterException {
    for (final ITypeElement l_element : p_type.getElements()) {
      if (l_element.isBasicType()) {
        final TBasicTypeNamed l_named = new TBasicTypeNamed();
        l_named.setName(l_element.getName());
        p_target.getBasicTypeOrStructOrArray().add(toBasicType(l_element.toBasicType().getType(), l_named));
      } else if (l_element.isArray()) {
        final TArrayTypeNamed l_named = new TArrayTypeNamed();
        l_named.setName(l_element.getName());
        p_target.getBasicTypeOrStructOrArray().add(toArray(l_element.toArray(), l_named));
      } else if (l_element.isStruct()) {
        final TStructTypeNamed l_named = new TStructTypeNamed();
        l_named.setName(l_element.getName());
        p_target.getBasicTypeOrStructOrArray().add(toStruct(l_element.toStruct(), l_named));
      } else {
        throw new ConverterException("Unknown struct element " + l_element);
      }
    }
    return p_target;
  }

  private static <T extends TArray> T toArray(final IArrayType p_type, final T p_target) throws ConverterException {
    // Length holds the maximum length, and FixedLength is written separately from isFixedLength.
    p_target.setLength(String.valueOf(p_type.getMaxLength()));
    p_target.setFixedLength(toBoolean(p_type.isFixedLength()));
    // Only LengthBits._32 gives 32; every other width is written as 16.
    p_target.setLengthWidth(p_type.getLengthBits() == IArrayType.LengthBits._32 ? "32" : "16");
    // The array default value is copied as is, without checking or quoting.
    p_target.setDefaultValue(p_type.getDefaultValue());
    final ITypeElement l_child = p_type.getChildType();
    // Array elements carry no name, so the unnamed holders TBasicType, TArray and TStruct are used
    // here.
    if (l_child.isBasicType()) {
      p_target.setBasicType(toBasicType(l_child.toBasicType().getType(), new TBasicType()));
    } else if (l_child.isArray()) {
      p_target.setArray(toArray(l_child.toArray(), new TArray()));
    } else if (l_child.isStruct()) {
      p_target.setStruct(toStruct(l_child.toStruct(), new TStruct()));
    } else {
      throw new ConverterException("Unknown array element " + l_child);
    }
    return p_target;
  }

  private static TBasicType toBasicType(final IBasicTypeElement p_type, final TBasicType p_target) throws ConverterException {
    // The first matching interface decides the element: Byte, Word, DWord and LWord are tested
    // before the general IXByteType, so a type implementing both is written as the specific one.
    if (p_type instanceof IBoolType) {
      final TBool l_bool = new TBool();
      l_bool.setDefaultValue(toBoolean(((IBoolType) p_type).getDefaultValue()));
      p_target.setBool(l_bool);
    } else if (p_type instanceof ISIntType) {
      p_target.setSInt(toNumeric((INumberType) p_type, new TNumeric()));
    } else if (p_type instanceof IIntType) {
      p_target.setInt(toNumeric((INumberType) p_type, new TNumeric()));
    } else if (p_type instanceof IDIntType) {
      p_target.setDInt(toNumeric((INumberType) p_type, new TNumeric()));
    } else if (p_type instanceof ILIntType) {
      p_target.setLInt(toNumeric((INumberType) p_type, new TNumeric()));
    } else if (p_type instanceof IUSIntType) {
      p_target.setUSInt(toNumeric((INumberType) p_type, new TNumeric()));
    } else if (p_type instanceof IUIntType) {
      p_target.setUInt(toNumeric((INumberType) p_type, new TNumeric()));
    } else if (p_type instanceof IUDIntType) {
      p_target.setUDInt(toNumeric((INumberType) p_type, new TNumeric()));
    } else if (p_type instanceof IULIntType) {
      p_target.setULInt(toNumeric((INumberType) p_type, new TNumeric()));
    } else if (p_type instanceof IRealType) {
      p_target.setReal(toNumeric((INumberType) p_type, new TNumeric()));
    } else if (p_type instanceof ILRealType) {
      p_target.setLReal(toNumeric((INumberType) p_type, new TNumeric()));
    } else if (p_type instanceof IEnum8Type) {
      p_target.setEnum8(toEnum((IEnumType) p_type, new TEnum()));
    } else if (p_type instanceof IEnum16Type) {
      p_target.setEnum16(toEnum((IEnumType) p_type, new TEnum()));
    } else if (p_type instanceof IStringType) {
      p_target.setString(toString((IStringType) p_type));
    } else if (p_type instanceof IByteType) {
      p_target.setByte(toXByte(((IByteType) p_type).getElements()));
    } else if (p_type instanceof IWordType) {
      p_target.setWord(toXByte(((IWordType) p_type).getElements()));
    } else if (p_type instanceof IDWordType) {
      p_target.setDWord(toXByte(((IDWordType) p_type).getElements()));
    } else if (p_type instanceof ILWordType) {
      p_target.setLWord(toXByte(((ILWordType) p_type).getElements()));
    } else if (p_type instanceof IXByteType) {
      p_target.setXByte(toXByte(((IXByteType) p_type).getElements()));
    } else if (p_type instanceof ISContType) {
      // The four container kinds all read their members through IXContType.getElements.
      p_target.setSCont(toCont(((IXContType) p_type).getElements()));
    } else if (p_type instanceof IContType) {
      p_target.setCont(toCont(((IXContType) p_type).getElements()));
    } else if (p_type instanceof IDContType) {
      p_target.setDCont(toCont(((IXContType) p_type).getElements()));
    } else if (p_type instanceof ILContType) {
      p_target.setLCont(toCont(((IXContType) p_type).getElements()));
    } else {
      throw new ConverterException("Unknown basic type " + p_type);
    }
    return p_target;
  }

  /**
   * Generic, so the same code fills TNumeric and the named bit-field TNumericX. Limits and default
   * are written with String.valueOf, so a default of 5 becomes "5"; unit and factor are written
   * only when the type has a physical unit.
   */
  private static <T extends TNumeric> T toNumeric(final INumberType p_type, final T p_target) {
    p_target.setMinValue(String.valueOf(p_type.getMinValue()));
    p_target.setMaxValue(String.valueOf(p_type.getMaxValue()));
    p_target.setDefaultValue(String.valueOf(p_type.getDefaultValue()));
    if (p_type.hasPhysicalUnit()) {
      p_target.setPhysicalUnit(p_type.getPhysicalUnit());
      p_target.setPhysicalUnitFactor(p_type.getPhysicalUnitFactor());
    }
    // Fixed-point data exists only on integer types; the base is always written for them, the
    // position only when one is set.
    if (p_type instanceof IIntegerNumberType) {
      final IIntegerNumberType l_type = (IIntegerNumberType) p_type;
      p_target.setFixedPointBase(l_type.getFixedPointBase());
      if (l_type.getFixedPointPosition() != null) {
        p_target.setFixedPointPos(String.valueOf(l_type.getFixedPointPosition()));
      }
    }
    return p_target;
  }

  private static <T extends TEnum> T toEnum(final IEnumType p_type, final T p_target) {
    // Each choice becomes an item with its name and its numeric value as PreAllocation, in the
    // order getChoices returns them.
    for (final IChoiceType l_choice : p_type.getChoices()) {
      final TEnumItem l_item = new TEnumItem();
      l_item.setName(l_choice.getName());
      l_item.setPreAllocation(String.valueOf(l_choice.getValue()));
      p_target.getChoice().add(l_item);
    }
    p_target.setDefaultValue(String.valueOf(p_type.getDefaultValue()));
    return p_target;
  }

  private static TString toString(final IStringType p_type) {
    final TString l_string = new TString();
    l_string.setLength(String.valueOf(p_type.getMaxLength()));
    l_string.setFixedLength(toBoolean(p_type.hasFixedLength()));
    // As for arrays, only LengthBits._32 yields 32, and every encoding other than UTF-8 is written
    // as ISO-8859-15.
    l_string.setLengthWidth(p_type.getLengthBits() == IArrayType.LengthBits._32 ? "32" : "16");
    l_string.setEncoding(StandardCharsets.UTF_8.equals(p_type.getEncoding()) ? StEncoding.UTF_8 : StEncoding.ISO_8859_15);
    // The default value is plain text; it is written quoted, as TypeElementFactory reads it (for
    // fixed and flexible strings alike).
    final String l_default = p_type.getDefaultValue();
    // A null or empty default is left out rather than written as an empty quoted string.
    if (l_default != null && !l_default.isEmpty()) {
      l_string.setDefaultValue(StringHelper.wrapString(l_default));
    }
    return l_string;
  }

  /**
   * Each member is wrapped by FACTORY so its element name shows which kind it is; members stay in
   * order, and an unknown member aborts with a ConverterException.
   */
  private static TXByte toXByte(final List<IXByteElement> p_elements) throws ConverterException {
    final TXByte l_xByte = new TXByte();
    for (final IXByteElement l_element : p_elements) {
      if (l_element instanceof IBoolXType) {
        l_xByte.getBoolOrIntXOrUIntX().add(FACTORY.createTXByteBool(toBoolX((IBoolXType) l_element)));
      } else if (l_element instanceof IIntXType) {
        l_xByte.getBoolOrIntXOrUIntX().add(FACTORY.createTXByteIntX(toNumericX(l_element)));
      } else if (l_element instanceof IUIntXType) {
        l_xByte.getBoolOrIntXOrUIntX().add(FACTORY.createTXByteUIntX(toNumericX(l_element)));
      } else if (l_element instanceof IEnumXType) {
        l_xByte.getBoolOrIntXOrUIntX().add(FACTORY.createTXByteEnumX(toEnumX((IEnumXType) l_element)));
      } else {
        throw new ConverterException("Unknown bitset element " + l_element);
      }
    }
    return l_xByte;
  }

  /**
   * Same mapping as toXByte, but with the container factory methods of TCont.
   */
  private static TCont toCont(final List<IXByteElement> p_elements) throws ConverterException {
    final TCont l_cont = new TCont();
    for (final IXByteElement l_element : p_elements) {
      if (l_element instanceof IBoolXType) {
        l_cont.getBoolXOrIntXOrUIntX().add(FACTORY.createTContBoolX(toBoolX((IBoolXType) l_element)));
      } else if (l_element instanceof IIntXType) {
        l_cont.getBoolXOrIntXOrUIntX().add(FACTORY.createTContIntX(toNumericX(l_element)));
      } else if (l_element instanceof IUIntXType) {
        l_cont.getBoolXOrIntXOrUIntX().add(FACTORY.createTContUIntX(toNumericX(l_element)));
      } else if (l_element instanceof IEnumXType) {
        l_cont.getBoolXOrIntXOrUIntX().add(FACTORY.createTContEnumX(toEnumX((IEnumXType) l_element)));
      } else {
        throw new ConverterException("Unknown container element " + l_element);
      }
    }
    return l_cont;
  }

  private static TBoolX toBoolX(final IBoolXType p_element) {
    final TBoolX l_boolX = new TBoolX();
    l_boolX.setName(p_element.getName());
    l_boolX.setDefaultValue(toBoolean(p_element.getDefaultValue()));
    return l_boolX;
  }

  private static TNumericX toNumericX(final IXByteElement p_element) {
    // Reuses toNumeric on a TNumericX, so IntX and UIntX members are handled through INumberType,
    // then adds the member name and its bit width.
    final TNumericX l_numericX = toNumeric((INumberType) p_element, new TNumericX());
    l_numericX.setName(p_element.getName());
    l_numericX.setWidth(String.valueOf(p_element.getWidth()));
    return l_numericX;
  }

  private static TEnumX toEnumX(final IEnumXType p_element) {
    // Reuses toEnum for the choices and default, then adds name and bit width.
    final TEnumX l_enumX = toEnum(p_element, new TEnumX());
    l_enumX.setName(p_element.getName());
    l_enumX.setWidth(String.valueOf(p_element.getWidth()));
    return l_enumX;
  }

  /**
   * Maps a Java boolean onto the CID boolean enumeration used by the generated classes.
   */
  private static StSopasBoolean toBoolean(final boolean p_value) {
    return p_value ? StSopasBoolean.TRUE : StSopasBoolean.FALSE;
  }
}
