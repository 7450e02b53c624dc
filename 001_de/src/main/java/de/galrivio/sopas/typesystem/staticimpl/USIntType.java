/*
 * Defines a range from 0 to 0xFF (255) with default 0, starting from TypeBase's empty map and
 * passed through the Builder to the private constructor.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IUSIntType;

import java.util.Map;

public final class USIntType extends ShortType implements IUSIntType {

  public static final class Builder extends ShortType.Builder<USIntType, USIntType.Builder> {
    public Builder() {
      super(createDefaultProperties());
    }

    @Override
    public USIntType build() {
      return new USIntType(getProperties());
    }
  }

  /**
   * Pre-defined the properties to be used.
   *
   * @return Default properties for this type.
   */
  static Map<String, ? super Object> createDefaultProperties() {
    final Map<String, ? super Object> l_ret = TypeBase.createDefaultProperties();

    // The (short) casts make these values box to Short rather than Integer, and 255 fits because a
    // short reaches 32767.
    l_ret.put(PROP_DEFAULTVALUE, (short) 0);
    l_ret.put(PROP_MINVALUE, (short) 0x00);
    l_ret.put(PROP_MAXVALUE, (short) 0xFF);

    return l_ret;
  }

  private USIntType(Map<String, ? super Object> p_properties) {
    super(p_properties);
  }
}
