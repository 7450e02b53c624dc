/*
 * Defines a word type whose Builder, on build, swaps the collected element list for an
 * unmodifiable view before passing the property map to the private constructor.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IWordType;

import java.util.Collections;
import java.util.Map;

public final class WordType extends AbstractXByteType implements IWordType {

  public static final class Builder extends AbstractXByteType.Builder<WordType, WordType.Builder> {
    @Override
    public WordType build() {
      getProperties().put(PROP_ELEMENTS, Collections.unmodifiableList(getElements()));
      return new WordType(getProperties());
    }
  }

  private WordType(Map<String, ? super Object> p_properties) {
    super(p_properties);
  }
}
