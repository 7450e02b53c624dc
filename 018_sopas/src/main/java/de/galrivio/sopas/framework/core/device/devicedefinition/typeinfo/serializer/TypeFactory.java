/*
 * Converts device-definition parameters, methods and events, and the basic types they carry, into
 * typesystem descriptions: variable types, method-in types and event-out types. The recursive core
 * is the private getType(BasicType). It tests the XByte, array and struct property flags first and
 * only then switches on the type code. Struct elements and array components recurse back into it,
 * so nested descriptions are built depth-first. A parameter without a core variable takes its
 * access levels and hash and sync flags from the caller's arguments or from DEFAULT_ACCESS_REF;
 * one with a core variable takes them from the parameter itself.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IEvent;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IMethod;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IParameter;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.ArrayType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BoolX;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.EnumType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.EnumX;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.FixedUnit;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.ScalarType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.ScalarX;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.StringType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.StructType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.XByteType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IChoiceType;
import de.galrivio.sopas.typesystem.definition.IEventOutType;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.typesystem.definition.IXByteElement;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds only static constants and builds every description from its arguments, so one instance can
 * serve any number of conversions.
 */
public final class TypeFactory
{


  /**
   * Used for both view and write access when a parameter has no core variable and the caller
   * passed no user level.
   */
  private static final int DEFAULT_ACCESS_REF = UserLevel.DEFAULT.intValue();

  /**
   * Element type shared by every file variable that getFileType builds: an unnamed
   * SIntTypeDescription with default 0, range Byte.MIN_VALUE to Byte.MAX_VALUE (-128 to 127), a
   * null unit and factor -1.0.
   */
  private static final ITypeElement FILE_ELEMENT_DESCRIPTION = new
      BasicTypeTypeDescription(null,
                               new SIntTypeDescription(new
                                   IntegerNumberAttributes(Byte.valueOf((byte) 0),
                                                     Byte.valueOf(Byte.MIN_VALUE), Byte.valueOf(Byte.MAX_VALUE), null, -1.0)));


  /**
   * Passes no default value, null user levels and false for both flags, so a parameter without a
   * core variable gets DEFAULT_ACCESS_REF for both access refs, no hash sync and no sync
   * relevance.
   */
  public IVariableType getType(final IParameter parameter)
  {
    return getType(parameter, null, null, null, false, false);
  }


  /**
   * The four trailing arguments are fallbacks that apply only when the parameter has no core
   * variable; otherwise the parameter's own levels and flags win. The parameter must not be null,
   * since getType and getName are called on it directly.
   */
  public IVariableType getType(
      final IParameter parameter,
      final String defaultValue,
      final UserLevel userLevel,
      final UserLevel visibilityUserLevel,
      final boolean syncRelevance,
      final boolean hashValuesSupported)
  {
    ITypeElement type;
    // The struct has no elements, so a void parameter still gets a non-null type named after the
    // parameter.
    if (isVoidType(parameter.getType())) { // create internal dummy-struct for void-parameters
      type = new StructTypeDescription(parameter.getName(), Collections.<ITypeElement>
                                       emptyList());
    } else {
       type = getType(parameter.getType());
    }
    // Copying into a HashSet collapses duplicates; for example, relations a, b, a give the set {a,
    // b}. A null array gives an immutable empty set.
    Set<String> refreshList = parameter.getRefreshRelations() != null ?
        new HashSet<String>(Arrays.asList(parameter.getRefreshRelations())) :
        Collections.<String>emptySet();
    int viewAccessRef = getViewAccessRef(parameter, visibilityUserLevel);
    int writeAccessRef = getWriteAccessRef(parameter, userLevel);
    IVariableType.RWDirection rwDirection = getRWDirection(parameter);
    boolean hasHashSync = isHashValueSupported(parameter, hashValuesSupported);
    boolean syncRelevant = isSyncRelevant(parameter, syncRelevance);
    // The parameter name is passed twice and serves as both the name and the full name.
    return new VariableTypeDescription(parameter.getName(), parameter.getName(),
                                       parameter.getCommunicationName(),
                                       type, parameter.getVarIndex(), parameter.getEventIndex(),
                                       defaultValue, refreshList, viewAccessRef, writeAccessRef, rwDirection,
                                       hasHashSync, syncRelevant);
  }


  /**
   * A core-backed parameter answers for itself; for example, it returns isSyncRelevant() even when
   * syncRelevance is true.
   */
  private boolean isSyncRelevant(final IParameter parameter, final boolean syncRelevance)
  {
    if (parameter.getCoreVariable() == null) { // no core variable --> default value
      return syncRelevance;
    }
    return parameter.isSyncRelevant();
  }


  /**
   * Follows the same rule as isSyncRelevant: the caller's flag counts only when there is no core
   * variable.
   */
  private boolean isHashValueSupported(final IParameter parameter,
                                       final boolean hashValuesSupported)
  {
    if (parameter.getCoreVariable() == null) { // no core variable --> default value
      return hashValuesSupported;
    }
    return parameter.isHashValueSupported();
  }


  /**
   * A core-backed parameter is BIDIRECTIONAL only if it is writable and OUTPUT otherwise.
   */
  private IVariableType.RWDirection getRWDirection(final IParameter parameter)
  {
    if (parameter.getCoreVariable() == null) { // no core variable --> rw!
      return IVariableType.RWDirection.BIDIRECTIONAL;
    }
    return parameter.isWritable() ? IVariableType.RWDirection.BIDIRECTIONAL :
        IVariableType.RWDirection.OUTPUT;
  }


  /**
   * Falls back in this order: the parameter's user level if it has a core variable, then
   * userLevel, then DEFAULT_ACCESS_REF. A null parameter takes the fallback path, which lets
   * getFileType reuse this method.
   */
  private int getWriteAccessRef(final IParameter parameter, final UserLevel userLevel)
  {
    if (parameter == null || parameter.getCoreVariable() == null) {
      // no core variable --> given or default access ref
      if (userLevel != null) {
        return userLevel.intValue();
      }
      return DEFAULT_ACCESS_REF;
    }
    return parameter.getUserLevel().intValue();
  }


  /**
   * Uses the same fallback chain as getWriteAccessRef, but with the visibility levels.
   */
  private int getViewAccessRef(final IParameter parameter, final UserLevel visibilityUserLevel)
  {
    if (parameter == null || parameter.getCoreVariable() == null) {
      // no core variable --> given or default access ref
      if (visibilityUserLevel != null) {
        return visibilityUserLevel.intValue();
      }
      return DEFAULT_ACCESS_REF;
    }
    return parameter.getVisibilityUserLevel().intValue();
  }


  /**
   * Describes a file as a variable whose type is an unnamed array of up to maxLength
   * FILE_ELEMENT_DESCRIPTION elements with no fixed length. The name serves as name, full name and
   * communication name. Both indexes are -1, so getProvideEvent reports NO_EVENT. Hash sync and
   * sync relevance are both false.
   */
  public IVariableType getFileType(final String name,
      final int maxLength,
      final UserLevel userLevel,
      final UserLevel visibilityUserLevel)
  {
    int viewAccessRef = getViewAccessRef(null, visibilityUserLevel);
    int writeAccessRef = getWriteAccessRef(null, userLevel);
    IVariableType.RWDirection rwDirection = null;
    return new VariableTypeDescription(name, name, name,
                                       new ArrayTypeDescription(null, FILE_ELEMENT_DESCRIPTION,
                                                                maxLength, false),
                                       -1, -1, null, Collections.<String>emptySet(),
                                       viewAccessRef, writeAccessRef, rwDirection,
                                       false, false);
  }


  /**
   * The argument and result become struct containers that carry the method's default strings, or
   * null when that type is not a StructType. The refresh relations are collected as for
   * parameters. The invocation access comes only from the method's own user level, with no
   * fallback.
   */
  public IMethodInType getType(final IMethod method)
  {
    Set<String> refreshList = method.getRefreshRelations() != null ?
        new HashSet<String>(Arrays.asList(method.getRefreshRelations())) :
        Collections.<String>emptySet();
    int invocationAccessRef = method.getUserLevel().intValue();
    return new MethodInTypeDescription(method.getName(),
                                       method.getMethodIdentifier(),
                                       createStructContainer(method.getArgumentType(), method.getDefaultArgumentAsString()),
                                       createStructContainer(method.getResultType(), method.getDefaultResultAsString()),
                                       resolveMethodType(method), method.isAsynchronous(),
                                       (int) method.getExecutionTimeout(), refreshList,
                                       invocationAccessRef);
  }


  /**
   * Neither branch gives the event a default value. A non-void event whose type is not a
   * StructType gets a null container from createStructContainer.
   */
  public IEventOutType getType(final IEvent event)
  {
    if (isVoidType(event.getType())) {
      // create internal dummy-struct for void-events
      StructTypeDescription type = new StructTypeDescription(event.getName(), Collections.<ITypeElement>
                                                             emptyList());
      return new EventOutTypeDescription(event.getName(), event.getCommunicationName(),
                                         event.getEventIndex(), new StructContainerDescription(type, null));
    } else {
      return new EventOutTypeDescription(event.getName(), event.getCommunicationName(),
                                         event.getEventIndex(), createStructContainer(event.getType(), null));
    }
  }


  /**
   * Maps method type 0 to NORMAL and 1 to DEVICE_RESET; any other value throws
   * IllegalStateException, so a new method type needs a case here.
   */
  private static IMethodInType.MethodType resolveMethodType(IMethod method)
  {
    switch (method.getMethodType()) {
      case 0:
        return IMethodInType.MethodType.NORMAL;
      case 1:
        return IMethodInType.MethodType.DEVICE_RESET;
      default:
        throw new IllegalStateException();
    }
  }


  /**
   * Returns null for any type that is not a StructType, such as a scalar result, so callers must
   * accept null containers.
   */
  private static StructContainerDescription createStructContainer(BasicType type,
      String defaultValue)
  {
    if (type instanceof StructType) {
      return new StructContainerDescription(createStruct((StructType) type), defaultValue);
    }
    return null;
  }


  /**
   * Code 0 alone does not mean void, because createXByte also handles XByte types with code 0, so
   * all three flags must be unset. A flag that is Boolean.FALSE or null counts as unset.
   */
  private static boolean isVoidType(BasicType basicType)
  {
    if (basicType.getTypeCode() == 0 &&
        (!Boolean.TRUE.equals(basicType.getProperty("XByte.IsXByte"))) &&
        (!Boolean.TRUE.equals(basicType.getProperty("ArrayType.IsArray"))) &&
        (!Boolean.TRUE.equals(basicType.getProperty("Struct.IsStruct")))) {
      return true;
    }
    return false;
  }


  /**
   * The flags are tested before the code, so a flagged type is never dispatched by its code. An
   * array's component is converted before the array itself, and a struct converts each element.
   * Other types are wrapped in a BasicTypeTypeDescription under their own name. Each cast assumes
   * that the flag or code matches the runtime class; otherwise a ClassCastException follows.
   */
  private static ITypeElement getType(BasicType basicType)
  {
    if (Boolean.TRUE.equals(basicType.getProperty("XByte.IsXByte"))) {
      XByteType xByteType = (XByteType) basicType;
      return new BasicTypeTypeDescription(basicType.getName(), createXByte(xByteType));
    }
    if (Boolean.TRUE.equals(basicType.getProperty("ArrayType.IsArray"))) {
      ArrayType arrayType = (ArrayType) basicType;
      return createArray(arrayType, getType(arrayType.getComponentType()));
    }
    if (Boolean.TRUE.equals(basicType.getProperty("Struct.IsStruct"))) {
      StructType structType = (StructType) basicType;
      return createStruct(structType);
    }

    IBasicTypeElement typeElement;
    // Each code goes to exactly one builder and is cast to the class that builder needs. Codes 72
    // and 73 take EnumType, 17 takes StringType and 1 keeps the plain BasicType; all the other
    // listed codes take ScalarType. An unlisted code throws IllegalStateException.
    switch (basicType.getTypeCode()) {
      case 72:
        typeElement = createEnum8((EnumType) basicType);
        break;
      case 73:
        typeElement = createEnum16((EnumType) basicType);
        break;
      case 5:
        typeElement = createLInt((ScalarType) basicType);
        break;
      case 4:
        typeElement = createDInt((ScalarType) basicType);
        break;
      case 8:
        typeElement = createUDInt((ScalarType) basicType);
        break;
      case 3:
        typeElement = createInt((ScalarType) basicType);
        break;
      case 7:
        typeElement = createUInt((ScalarType) basicType);
        break;
      case 2:
        typeElement = createSInt((ScalarType) basicType);
        break;
      case 6:
        typeElement = createUSInt((ScalarType) basicType);
        break;
      case 1:
        typeElement = createBooleanType(basicType);
        break;
      case 10:
        typeElement = createReal((ScalarType) basicType);
        break;
      case 11:
        typeElement = createLReal((ScalarType) basicType);
        break;
      case 17:
        typeElement = createString((StringType) basicType);
        break;
      default:
        throw new IllegalStateException();
    }
    return new BasicTypeTypeDescription(basicType.getName(), typeElement);
  }


  /**
   * The DefaultValue property must be a Boolean or null; otherwise the cast throws
   * ClassCastException.
   */
  private static BooleanTypeDescription createBooleanType(BasicType basicType)
  {
    return new BooleanTypeDescription((Boolean) basicType.getProperty("DefaultValue"));
  }


  /**
   * This builder and the integer builders below differ only in the description class; all of them
   * read the default, range and unit through createIntegerNumberAttributes.
   */
  private static SIntTypeDescription createSInt(ScalarType scalarType)
  {
    return new SIntTypeDescription(createIntegerNumberAttributes(scalarType));
  }


  private static USIntTypeDescription createUSInt(ScalarType scalarType)
  {
    return new USIntTypeDescription(createIntegerNumberAttributes(scalarType));
  }


  private static IntTypeDescription createInt(ScalarType scalarType)
  {
    return new IntTypeDescription(createIntegerNumberAttributes(scalarType));
  }


  private static UIntTypeDescription createUInt(ScalarType scalarType)
  {
    return new UIntTypeDescription(createIntegerNumberAttributes(scalarType));
  }


  private static DIntTypeDescription createDInt(ScalarType scalarType)
  {
    return new DIntTypeDescription(createIntegerNumberAttributes(scalarType));
  }


  private static UDIntTypeDescription createUDInt(ScalarType scalarType)
  {
    return new UDIntTypeDescription(createIntegerNumberAttributes(scalarType));
  }


  private static LIntTypeDescription createLInt(ScalarType scalarType)
  {
    return new LIntTypeDescription(
        createIntegerNumberAttributes(scalarType));
  }


  /**
   * Real and LReal use createNumberAttributes, the non-integer counterpart of
   * createIntegerNumberAttributes.
   */
  private static RealTypeDescription createReal(ScalarType scalarType)
  {
    return new RealTypeDescription(createNumberAttributes(scalarType));
  }


  private static LRealTypeDescription createLReal(ScalarType scalarType)
  {
    return new LRealTypeDescription(createNumberAttributes(scalarType));
  }


  /**
   * DefaultValue must be a Number; it is narrowed with intValue, so a Long 3 becomes 3. If the
   * property is null, intValue throws NullPointerException.
   */
  private static Enum8TypeDescription createEnum8(EnumType type)
  {
    final Number defaultNumber = (Number) type.getProperty("DefaultValue");
    final int defaultValue = defaultNumber.intValue();
    return new Enum8TypeDescription(createChoices(type), defaultValue);
  }


  /**
   * Works like createEnum8 but builds an Enum16TypeDescription.
   */
  private static Enum16TypeDescription createEnum16(EnumType type)
  {
    final Number defaultNumber = (Number) type.getProperty("DefaultValue");
    final int defaultValue = defaultNumber.intValue();
    return new Enum16TypeDescription(createChoices(type), defaultValue);
  }


  /**
   * The fixed-length flag stays a boxed Boolean, so a null flag reaches StringTypeDescription
   * unchanged. The maximum length is unboxed, so a null length throws NullPointerException.
   */
  private static IBasicTypeElement createString(StringType type)
  {
     String defaultValue = (String) type.getProperty("DefaultValue");
     final int maximumLength = ((Number) type.getProperty("ArrayType.MaxLength")).intValue();
     Boolean fixedLength = (Boolean) type.getProperty("ArrayType.FixedLength");
     Charset encoding = (Charset) type.getProperty("Encoding");
     return new StringTypeDescription(defaultValue, maximumLength, fixedLength, encoding);
  }


  /**
   * childType is already fully built by the caller; here the fixed-length flag is unboxed, so a
   * null flag throws NullPointerException.
   */
  private static ArrayTypeDescription createArray(ArrayType arrayType, ITypeElement childType)
  {
    final int maxLength = ((Number) arrayType.getProperty("ArrayType.MaxLength")).intValue();
    final boolean fixedLength = ((Boolean) arrayType.getProperty("ArrayType.FixedLength")).booleanValue();
    return new ArrayTypeDescription(arrayType.getName(), childType, maxLength, fixedLength);
  }


  /**
   * Element order follows getDeclaredElementTypes. Each element goes through getType, so nested
   * structs, arrays and XBytes recurse.
   */
  private static StructTypeDescription createStruct(StructType structType)
  {
    ArrayList<ITypeElement> elementTypes = new ArrayList<ITypeElement>();
    for (BasicType basicType : structType.getDeclaredElementTypes()) {
      elementTypes.add(getType(basicType));
    }
    return new StructTypeDescription(structType.getName(), elementTypes);
  }


  /**
   * Elements are converted by their own code (1 BoolX, 8 UIntX, 73 EnumX, 5 IntX) before the
   * container code is checked. An unsupported element therefore throws IllegalStateException even
   * when the container code is valid.
   */
  private static AbstractByteTypeDescription createXByte(XByteType xByteType)
  {
    List<IXByteElement> elements = new ArrayList<IXByteElement>();
    Iterator iterator = xByteType.getDeclaredElementTypes().iterator();
    while (iterator.hasNext()) {
      BasicType elementType = (BasicType) iterator.next();
      switch (elementType.getTypeCode()) {
        case 1:
          elements.add(createBoolX((BoolX) elementType));
          break;
        case 8:
          elements.add(createUIntX((ScalarX) elementType));
          break;
        case 73:
          elements.add(createEnumX((EnumX) elementType));
          break;
        case 5:
          elements.add(createIntX((ScalarX) elementType));
          break;
        default:
          throw new IllegalStateException();
      }
    }
    // The container class depends only on the XByte type's code; code 0 gives the generic
    // XByteTypeDescription.
    switch (xByteType.getTypeCode()) {
      case 21:
        return new LWordTypeDescription(elements);
      case 20:
        return new DWordTypeDescription(elements);
      case 19:
        return new WordTypeDescription(elements);
      case 18:
        return new ByteTypeDescription(elements);
      case 0:
        return new XByteTypeDescription(elements);
      default:
        throw new IllegalStateException();
    }
  }


  /**
   * The width comes from the XByte.Width property and is kept with the name; the range and unit
   * are read as for plain integers.
   */
  private static IntXTypeDescription createIntX(ScalarX type)
  {
    final String name = type.getName();
    final int width = ((Number) type.getProperty("XByte.Width")).intValue();
    return new IntXTypeDescription(createIntegerNumberAttributes(type), name, width);
  }


  /**
   * Works like createIntX but builds a UIntXTypeDescription.
   */
  private static UIntXTypeDescription createUIntX(ScalarX type)
  {
    final String name = type.getName();
    final int width = ((Number) type.getProperty("XByte.Width")).intValue();
    return new UIntXTypeDescription(createIntegerNumberAttributes(type), name, width);
  }


  /**
   * Unlike createEnum8, the element also carries its name and XByte width.
   */
  private static EnumXTypeDescription createEnumX(EnumX type)
  {
    final String name = type.getName();
    final int width = ((Number) type.getProperty("XByte.Width")).intValue();
    final int defaultValue = ((Number) type.getProperty("DefaultValue")).intValue();
    return new EnumXTypeDescription(createChoices(type), defaultValue, name, width);
  }


  /**
   * A BoolX element carries only a default and a name; no width is read for it.
   */
  private static BoolXTypeDescription createBoolX(BoolX type)
  {
    final String name = type.getName();
    final Boolean defaultValue = (Boolean) type.getProperty("DefaultValue");
    return new BoolXTypeDescription(defaultValue, name);
  }


  /**
   * Pairs values[i] with labels[i] by position, so values needs at least as many entries as
   * labels. For example, values {0, 1} and labels {Off, On} give the choices 0 with Off and 1 with
   * On.
   */
  private static List<IChoiceType> createChoices(EnumType type)
  {
    Comparable[] values = (Comparable[]) type.getProperty("EnumType.Values");
    String[] labels = (String[]) type.getProperty("EnumType.Items");
    List<IChoiceType> ret = new ArrayList<IChoiceType>();
    for (int i = 0; i < labels.length; ++i) {
      ret.add(new ChoiceTypeDescription(((Number) values[i]).intValue(), labels[i]));
    }
    return ret;
  }


  /**
   * With a ScalarType.Unit selector, the unit label is read from the current choice of the
   * selector's core variable. If that read throws DAException, the selector's name is used
   * instead, and the selector's factor is passed along either way. Without a selector, only the
   * default, min and max are set.
   */
  private static NumberAttributes createNumberAttributes(ScalarType scalarType)
  {
    FixedUnit unitSelector = (FixedUnit) scalarType.getProperty("ScalarType.Unit");
    if (unitSelector != null) {
      String physicalUnit;
      try {
        IDANode node = unitSelector.getCoreVariable().read();
        physicalUnit = node.getChoice().getLabel();
      } catch (DAException e) {
        physicalUnit = unitSelector.getName();
      }
      return new NumberAttributes((Number) scalarType.getDefaultValue(),
                                       scalarType.getMinValue(),
                                       scalarType.getMaxValue(),
                                       physicalUnit,
                                       unitSelector.getFactor());
    } else {
      return new NumberAttributes((Number) scalarType.getDefaultValue(),
                                       scalarType.getMinValue(),
                                       scalarType.getMaxValue());
    }
  }


  /**
   * Resolves the unit the same way as createNumberAttributes but yields IntegerNumberAttributes,
   * which the integer and XByte integer builders use.
   */
  private static IntegerNumberAttributes createIntegerNumberAttributes(ScalarType scalarType)
  {
    FixedUnit unitSelector = (FixedUnit) scalarType.getProperty("ScalarType.Unit");
    if (unitSelector != null) {
      String physicalUnit;
      try {
        IDANode node = unitSelector.getCoreVariable().read();
        physicalUnit = node.getChoice().getLabel();
      } catch (DAException e) {
        physicalUnit = unitSelector.getName();
      }
      return new IntegerNumberAttributes((Number) scalarType.getDefaultValue(),
                                       scalarType.getMinValue(),
                                       scalarType.getMaxValue(),
                                       physicalUnit,
                                       unitSelector.getFactor());
    } else {
      return new IntegerNumberAttributes((Number) scalarType.getDefaultValue(),
                                       scalarType.getMinValue(),
                                       scalarType.getMaxValue());
    }
  }

}
