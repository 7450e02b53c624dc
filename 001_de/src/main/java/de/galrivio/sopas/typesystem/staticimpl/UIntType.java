/*
 * Defines an integer type ranging from 0 to 0xFFFF (65535) with default 0, building its defaults
 * straight on TypeBase's empty map rather than on any intermediate class's defaults.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IUIntType;

import java.util.Map;

public final class UIntType extends IntegerType implements IUIntType {

  public static final class Builder extends IntegerType.Builder<UIntType, UIntType.Builder> {
    public Builder() {
      super(createDefaultProperties());
    }

    @Override
    public UIntType build() {
      return new UIntType(getProperties());
    }
  }

  /**
   * Pre-defined the properties to be used.
   *
   * @return Default properties for this type.
   */
  static Map<String, ? super Object> createDefaultProperties() {
    final Map<String, ? super Object> l_ret = TypeBase.createDefaultProperties();

    l_ret.put(PROP_DEFAULTVALUE, 0);
    l_ret.put(PROP_MINVALUE, 0x0000);
    // Without a cast or suffix, these literals box to Integer.
    l_ret.put(PROP_MAXVALUE, 0xFFFF);

    return l_ret;
  }

  private UIntType(Map<String, ? super Object> p_properties) {
    super(p_properties);
  }
}
