package de.galrivio.sopas.et.systemproperties;

import de.galrivio.sopas.et.systemproperties.converter.IConverter;
import de.galrivio.sopas.et.systemproperties.converter.ListConverter;

import java.util.Collections;
import java.util.List;

/**
 * List system property.
 */
public class ListSystemProperty<T> extends SystemProperty<List<T>> {

  /**
   * Constructor.
   *
   * @param propertyKey The property key.
   *
   * @param converter   The converter for the list elements.
   */
  public ListSystemProperty(final String propertyKey, final IConverter<T> converter) {
    // Without an explicit default, an unset key or a failed conversion yields an empty list rather
    // than null.
    super(propertyKey, new ListConverter(converter), null, Collections.<T> emptyList());
  }

  /**
   * Constructor.
   *
   * @param propertyKey  The property key.
   *
   * @param converter    The converter for the list elements.
   *
   * @param defaultValue The default value for the case that no value is stored.
   */
  public ListSystemProperty(final String propertyKey, final IConverter<T> converter, final List<T> defaultValue) {
    // Each instance wraps the element converter in its own ListConverter. A null defaultValue lets
    // getValue return null.
    super(propertyKey, new ListConverter(converter), null, defaultValue);
  }
}
