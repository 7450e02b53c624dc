package de.galrivio.sopas.typesystem.staticimpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * Base implementation for all types defined by the type-system.
 * <p/>
 * Provides a properties-map which is filled by extending classes through their builders.
 * This way, there is no default state and no state information that is not being used across
 * all possible type combinations.
 * <p/>
 * The properties map is unmodifiable. When extending classes need to modify it, they
 * must create a Builder<?, ?> that does that. The Builder class should exist as a nested
 * class of the corresponding class that makes use of any of the properties defined here.
 */
abstract class TypeBase {

  /**
   * Keys shared by all types; each type stores only the subset its builder and defaults put into
   * the map.
   */
  static final String PROP_DEFAULTVALUE = "DefaultValue";
  static final String PROP_DEFAULTTYPE = "DefaultType";

  static final String PROP_MINVALUE = "MinValue";
  static final String PROP_MAXVALUE = "MaxValue";

  static final String PROP_NAME = "Name";
  static final String PROP_FULL_NAME = "FullName";
  static final String PROP_COMMUNICATION_NAME = "CommunicationName";
  static final String PROP_VALUE = "Value";

  static final String PROP_FIXEDPOINT_POSITION = "FixedPointPosition";
  static final String PROP_FIXEDPOINT_BASE = "FixedPointBase";

  static final String PROP_MAX_LENGTH = "MaxLength";
  static final String PROP_FIXED_LENGTH = "HasFixedLength";
  static final String PROP_LENGTH_BITS = "LengthBits";
  static final String PROP_ENCODING = "Encoding";

  static final String PROP_TYPE = "Type";

  static final String PROP_EVENT_INDEX = "EventIndex";
  static final String PROP_VARIABLE_INDEX = "VariableIndex";
  static final String PROP_PROVIDE_EVENT = "ProvideEvent";
  static final String PROP_RW_DIRECTION = "RwDirection";
  static final String PROP_VIEW_ACCESS_REF = "ViewAccessRef";
  static final String PROP_WRITE_ACCESS_REF = "WriteAccessRef";
  static final String PROP_SYNC_RELEVANT = "SyncRelevant";
  static final String PROP_HASH_SYNC = "HashSync";

  static final String PROP_METHOD_INDEX = "MethodIndex";
  static final String PROP_EXECUTION_TIMEOUT = "ExecutionTimeout";
  static final String PROP_INVOCATION_ACCESS_REF = "InvocationAccessRef";

  static final String PROP_PARAMETER = "Parameter";
  static final String PROP_RETURN_VALUE = "ReturnValue";

  static final String PROP_METHOD_TYPE = "MethodType";

  static final String PROP_ASYNCHRONOUS = "Asynchronous";
  static final String PROP_REFRESH_LIST = "RefreshList";

  static final String PROP_ELEMENTS = "Elements";

  static final String PROP_CHILD_TYPE = "ChildType";
  static final String PROP_CHOICES = "Choices";

  static final String PROP_STRUCT = "Struct";
  static final String PROP_WIDTH = "Width";

  static final String PROP_FILENAME = "FileName";
  static final String PROP_HASHNAME = "HashName";

  static final String PROP_NUMBER = "Number";

  public static final String PROP_PHYSICAL_UNIT = "PhysicalUnit";
  public static final String PROP_PHYSICAL_UNIT_FACTOR = "PhysicalUnitFactor";

  private final Map<String, ? super Object> m_properties;

  /**
   * Initialize a new type with possible properties.
   * The property map is wrapped as unmodifiable to preserve immutability.
   *
   * @param p_properties Map of properties to be used by the extending class.
   */
  TypeBase(final Map<String, ? super Object> p_properties) {
    // Unmodifiable view: any put() through getProperties() on a built type throws
    // UnsupportedOperationException.
    m_properties = Collections.unmodifiableMap(p_properties);
  }

  final Map<String, ? super Object> getProperties() {
    return m_properties;
  }

  /**
   * Creates a map that initially has no default properties defined in this class.
   * Extending classes should override this methode and add their own default properties.
   *
   * @return Map of default properties.
   */
  static Map<String, ? super Object> createDefaultProperties() {
    // A HashMap is used because subclasses store null values, such as a name that has not been set
    // yet.
    final HashMap<String, Object> l_ret = new HashMap<>();

    return l_ret;
  }

  /**
   * P is the type built; B is the concrete builder, used by subclasses to return the right type
   * from chained setters.
   */
  abstract static class Builder<P extends TypeBase, B extends TypeBase.Builder<?, ?>> {

    private final Map<String, ? super Object> m_properties;

    Builder(final Map<String, ? super Object> p_properties) {
      // The builder writes straight into the map it was given; nothing is copied.
      m_properties = p_properties;
    }

    final Map<String, ? super Object> getProperties() {
      return m_properties;
    }

    abstract P build();
  }
}
