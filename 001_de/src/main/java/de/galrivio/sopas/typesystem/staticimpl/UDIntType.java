/*
 * Sets up an integer type ranging from 0 to 0xFFFF_FFFF with default 0, building its defaults
 * straight on TypeBase's empty map rather than on any intermediate class's defaults.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IUDIntType;

import java.util.Map;

public final class UDIntType extends LongType implements IUDIntType {

  public static final class Builder extends LongType.Builder<UDIntType, UDIntType.Builder> {
    public Builder() {
      super(createDefaultProperties());
    }

    @Override
    public UDIntType build() {
      return new UDIntType(getProperties());
    }
  }

  /**
   * Pre-defined the properties to be used.
   *
   * @return Default properties for this type.
   */
  static Map<String, ? super Object> createDefaultProperties() {
    final Map<String, ? super Object> l_ret = TypeBase.createDefaultProperties();

    l_ret.put(PROP_DEFAULTVALUE, 0L);
    l_ret.put(PROP_MINVALUE, 0x0L);
    // Stored as a Long because 4294967295 exceeds Integer.MAX_VALUE.
    l_ret.put(PROP_MAXVALUE, 0xFFFFFFFFL);

    return l_ret;
  }

  private UDIntType(Map<String, ? super Object> p_properties) {
    super(p_properties);
  }
}
