/*
 * Models a structure as an ordered list of member elements. The Builder collects members in a list
 * held in its property map, and build swaps that list for an unmodifiable view before
 * constructing. getElements reads that view back in insertion order. isStruct and toStruct are
 * overridden so this type identifies and casts to a struct instead of using TypeElement's false
 * and throwing defaults.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class StructType extends TypeElement implements IStructType {

  public static final class Builder extends TypeElement.Builder<StructType, StructType.Builder> {
    public Builder() {
      super(createDefaultProperties());
      getProperties().put(PROP_ELEMENTS, new ArrayList<ITypeElement>());
    }

    public StructType.Builder element(final ITypeElement p_element) {
      getElements().add(p_element);
      return this;
    }

    @Override
    public StructType build() {
      // After this, element() on the same builder throws UnsupportedOperationException, since the
      // builder's getElements then returns the unmodifiable wrapper.
      getProperties().put(PROP_ELEMENTS, Collections.unmodifiableList(getElements()));
      return new StructType(getProperties());
    }

    @SuppressWarnings("unchecked")
    private List<ITypeElement> getElements() {
      return (List<ITypeElement>) getProperties().get(PROP_ELEMENTS);
    }
  }

  /**
   * Creates a structure type from the properties collected by its builder.
   *
   * @param p_properties Properties from extending classes and their builders.
   */
  private StructType(Map<String, ? super Object> p_properties) {
    super(p_properties);
  }

  @Override
  public boolean isStruct() {
    return true;
  }

  @Override
  public IStructType toStruct() {
    return this;
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<ITypeElement> getElements() {
    return (List<ITypeElement>) getProperties().get(PROP_ELEMENTS);
  }
}
