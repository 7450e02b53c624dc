/*
 * Defines a type whose range bounds come from the ULINT_MIN_VALUE and ULINT_MAX_VALUE constants.
 * Its defaults are built straight on TypeBase's empty map and handed through the Builder to the
 * private constructor.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IULIntType;

import java.util.Map;

public final class ULIntType extends BigIntegerType implements IULIntType {

  public static final class Builder extends BigIntegerType.Builder<ULIntType, ULIntType.Builder> {
    public Builder() {
      super(createDefaultProperties());
    }

    @Override
    public ULIntType build() {
      return new ULIntType(getProperties());
    }
  }

  /**
   * Pre-defined the properties to be used.
   *
   * @return Default properties for this type.
   */
  static Map<String, ? super Object> createDefaultProperties() {
    final Map<String, ? super Object> l_ret = TypeBase.createDefaultProperties();

    // Default and minimum are the same constant, so a freshly built type defaults to the bottom of
    // its range.
    l_ret.put(PROP_DEFAULTVALUE, ULINT_MIN_VALUE);
    l_ret.put(PROP_MINVALUE, ULINT_MIN_VALUE);
    l_ret.put(PROP_MAXVALUE, ULINT_MAX_VALUE);

    return l_ret;
  }

  private ULIntType(Map<String, ? super Object> p_properties) {
    super(p_properties);
  }
}
