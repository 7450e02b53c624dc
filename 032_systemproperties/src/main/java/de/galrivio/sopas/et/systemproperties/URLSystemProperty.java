package de.galrivio.sopas.et.systemproperties;

import de.galrivio.sopas.et.systemproperties.converter.URLConverter;

import java.net.URL;

/**
 * URL system property.
 */
public class URLSystemProperty extends SystemProperty<URL> {

  private static final URLConverter CONVERTER = new URLConverter();

  /**
   * Constructor.
   *
   * @param propertyKey  The property key.
   *
   * @param defaultValue The default value for the case that no value is stored.
   */
  public URLSystemProperty(final String propertyKey, final URL defaultValue) {
    // A raw value the converter cannot parse is logged and replaced by defaultValue, which may be
    // null.
    super(propertyKey, CONVERTER, null, defaultValue);
  }
}
