/*
 * Defines an unsigned integer of caller-chosen bit width. The Builder stores the name and width
 * and derives the maximum from the width, while the minimum and default stay 0.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IUIntXType;

import java.util.Map;

public final class UIntXType extends IntegerType implements IUIntXType {

  public static final class Builder extends IntegerType.Builder<UIntXType, UIntXType.Builder> {
    public Builder(final String p_name, final int needBitLength) {
      super(createDefaultProperties());

      getProperties().put(PROP_NAME, p_name);
      getProperties().put(PROP_WIDTH, needBitLength);
      // Width 5 gives (1 << 5) - 1 = 31, and width 31 gives Integer.MIN_VALUE - 1, which wraps to
      // 2147483647. Java masks int shift counts to five bits, so width 32 gives 0.
      final int l_defindedMaxVal = (1 << needBitLength) - 1;
      getProperties().put(PROP_MAXVALUE, l_defindedMaxVal);
    }

    @Override
    public UIntXType build() {
      return new UIntXType(getProperties());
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
    l_ret.put(PROP_MINVALUE, 0);

    return l_ret;
  }


  @Override
  public String getName() {
    return (String) getProperties().get(PROP_NAME);
  }

  @Override
  public int getWidth() {
    return (Integer) getProperties().get(PROP_WIDTH);
  }

  private UIntXType(Map<String, ? super Object> p_properties) {
    super(p_properties);
  }
}
