package de.galrivio.sopas.et.systemproperties;

import de.galrivio.sopas.et.systemproperties.converter.IConverter;
import de.galrivio.sopas.et.systemproperties.converter.StringConverter;

/**
 * String system property.
 */
public class StringSystemProperty extends SystemProperty<String> {

  private static final IConverter<String> CONVERTER = new StringConverter();

  /**
   * Constructor.
   *
   * @param propertyKey  The property key.
   *
   * @param defaultValue The default value for the case that no value is stored.
   */
  public StringSystemProperty(final String propertyKey, final String defaultValue) {
    // Any stored string passes validation. The default applies only when the key is unset, or the
    // converter throws or returns null.
    super(propertyKey, CONVERTER, null, defaultValue);
  }
}
