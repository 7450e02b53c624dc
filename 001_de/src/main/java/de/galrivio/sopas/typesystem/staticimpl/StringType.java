/*
 * Describes a string type through a property map. The nested Builder starts from the string
 * defaults and records the required maximum length. It lets callers override the default value,
 * the fixed-length flag, the length bits and the charset. build then hands the filled map to the
 * private constructor. Each getter reads its key back and casts it, which works because every key
 * read here has a default of the matching type.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IArrayType.LengthBits;
import de.galrivio.sopas.typesystem.definition.IStringType;

import java.nio.charset.Charset;
import java.util.Map;

public final class StringType extends TypeBase implements IStringType {

  public static final class Builder extends TypeBase.Builder<StringType, StringType.Builder> {
    /**
     * The maximum length is the only required setting, and it replaces the 0 from
     * createDefaultProperties. That call must run first so that the other defaults exist to be
     * overridden.
     */
    public Builder(final int p_maxLength) {
      super(createDefaultProperties());
      getProperties().put(PROP_MAX_LENGTH, p_maxLength);
    }

    public final StringType.Builder defaultValue(String p_val) {
      getProperties().put(PROP_DEFAULTVALUE, p_val);
      return this;
    }

    public final StringType.Builder fixedLength(boolean p_val) {
      getProperties().put(PROP_FIXED_LENGTH, p_val);
      return this;
    }

    public Builder lengthBits(final IArrayType.LengthBits p_val) {
      getProperties().put(PROP_LENGTH_BITS, p_val);
      return this;
    }

    public Builder encoding(final Charset p_encoding) {
      getProperties().put(PROP_ENCODING, p_encoding);
      return this;
    }

    @Override
    public StringType build() {
      return new StringType(getProperties());
    }
  }

  /**
   * Pre-defined the properties to be used.
   *
   * @return Default properties for this type.
   */
  static Map<String, ? super Object> createDefaultProperties() {
    final Map<String, ? super Object> l_ret = TypeBase.createDefaultProperties();

    l_ret.put(PROP_DEFAULTVALUE, "");
    l_ret.put(PROP_MAX_LENGTH, 0);
    l_ret.put(PROP_FIXED_LENGTH, true);
    l_ret.put(PROP_LENGTH_BITS, IArrayType.LengthBits._16);
    // Charset.forName throws if the runtime lacks this charset, and the lookup repeats each time
    // defaults are created.
    l_ret.put(PROP_ENCODING, Charset.forName("ISO-8859-15"));

    return l_ret;
  }

  private StringType(Map<String, ? super Object> p_properties) {
    super(p_properties);
  }

  @Override
  public String getDefaultValue() {
    return (String) getProperties().get(PROP_DEFAULTVALUE);
  }

  @Override
  public int getMaxLength() {
    return (Integer) getProperties().get(PROP_MAX_LENGTH);
  }

  @Override
  public boolean hasFixedLength() {
    return (Boolean) getProperties().get(PROP_FIXED_LENGTH);
  }

  @Override
  public LengthBits getLengthBits() {
    return (LengthBits) getProperties().get(PROP_LENGTH_BITS);
  }

  @Override
  public Charset getEncoding() {
    return (Charset) getProperties().get(PROP_ENCODING);
  }
}
