package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IArrayType;
import de.galrivio.sopas.typesystem.definition.IBasicTypeType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

import java.util.Map;

/**
 * Base for elements that can appear inside other types. The is* checks default to false and the
 * to* casts throw IllegalStateException unless a subclass overrides them, so callers should check
 * is* first.
 */
public abstract class TypeElement extends TypeBase implements ITypeElement {

  public abstract static class Builder<P extends TypeElement,
          B extends TypeElement.Builder<?, ?>> extends TypeBase.Builder<TypeElement, TypeElement.Builder<?, ?>> {
    Builder(final Map<String, ? super Object> p_properties) {
      super(p_properties);
    }

    /**
     * Static methods are hidden, not overridden; each subclass calls the version it wants to start
     * its map from.
     */
    public final B name(String p_val) {
      getProperties().put(PROP_NAME, p_val);
      // Unchecked cast; it only holds when B is the concrete builder's own class.
      return (B) this;
    }
  }

  /**
   * Pre-defined the properties to be used.
   *
   * @return Default properties for this type.
   */
  static Map<String, ? super Object> createDefaultProperties() {
    final Map<String, ? super Object> l_ret = TypeBase.createDefaultProperties();

    // The key is present with a null value, so getName() returns null until name() is called.
    l_ret.put(PROP_NAME, null);

    return l_ret;
  }

  /**
   * Do not allow other classes than this or the extending class to create new instances.
   *
   * @param p_properties Properties from extending classes and their builders.
   */
  TypeElement(final Map<String, ? super Object> p_properties) {
    super(p_properties);
  }

  @Override
  public final String getName() {
    return (String) getProperties().get(PROP_NAME);
  }

  @Override
  public boolean isArray() {
    return false;
  }


  @Override
  public boolean isBasicType() {
    return false;
  }

  @Override
  public boolean isStruct() {
    return false;
  }

  @Override
  public IArrayType toArray() {
    throw new IllegalStateException();
  }

  @Override
  public IBasicTypeType toBasicType() {
    throw new IllegalStateException();
  }

  @Override
  public IStructType toStruct() {
    throw new IllegalStateException();
  }
}
