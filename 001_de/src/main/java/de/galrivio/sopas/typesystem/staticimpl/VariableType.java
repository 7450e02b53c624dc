/*
 * Describes a variable entry. The Builder's constructor takes the required name, variable index
 * and element type on top of defaults for every optional setting. The fluent setters overwrite
 * single keys, and build passes the map to the private constructor, which wraps it unmodifiable.
 * Getters read each key back with a cast, and the int and boolean getters unbox without failing
 * because each such key has a non-null default or is set from a primitive. Full name,
 * communication name and default value stay null unless set.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IVariableType;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * <p/>
 * Variable element of the tsc.classes.component.variable list.
 */
public final class VariableType extends TypeBase implements IVariableType {

  /**
   * Each setter replaces the previous value for its key, so the last call wins, and every setter
   * returns this for chaining.
   */
  public static final class Builder extends TypeBase.Builder<VariableType, VariableType.Builder> {
    public Builder(final String p_name,
                   final int p_variableIndex,
                   final ITypeElement p_type) {
      super(createDefaultProperties());

      getProperties().put(PROP_NAME, p_name);
      getProperties().put(PROP_VARIABLE_INDEX, p_variableIndex);
      getProperties().put(PROP_TYPE, p_type);
    }

    public final VariableType.Builder fullName(final String p_val) {
      getProperties().put(PROP_FULL_NAME, p_val);
      return this;
    }

    public final VariableType.Builder communicationName(final String p_val) {
      getProperties().put(PROP_COMMUNICATION_NAME, p_val);
      return this;
    }

    /**
     * The default value is kept as text, whatever the element type is.
     */
    public final VariableType.Builder defaultValue(final String p_val) {
      getProperties().put(PROP_DEFAULTVALUE, p_val);
      return this;
    }

    public final VariableType.Builder eventIndex(final int p_val) {
      getProperties().put(PROP_EVENT_INDEX, p_val);
      return this;
    }

    public final VariableType.Builder provideEvent(final EventType p_val) {
      getProperties().put(PROP_PROVIDE_EVENT, p_val);
      return this;
    }

    public final VariableType.Builder rwDirection(final RWDirection p_val) {
      getProperties().put(PROP_RW_DIRECTION, p_val);
      return this;
    }

    public final VariableType.Builder viewAccessRef(final int p_val) {
      getProperties().put(PROP_VIEW_ACCESS_REF, p_val);
      return this;
    }

    public final VariableType.Builder writeAccessRef(final int p_val) {
      getProperties().put(PROP_WRITE_ACCESS_REF, p_val);
      return this;
    }

    public final VariableType.Builder refreshList(final Set<String> p_val) {
      getProperties().put(PROP_REFRESH_LIST, p_val);
      return this;
    }

    public final VariableType.Builder hashSync(final boolean p_hasHashSync) {
      getProperties().put(PROP_HASH_SYNC, p_hasHashSync);
      return this;
    }

    public final VariableType.Builder syncRelevant(final boolean p_isSyncRelevant) {
      getProperties().put(PROP_SYNC_RELEVANT, p_isSyncRelevant);
      return this;
    }

    @Override
    public VariableType build() {
      // The builder's own map is handed over, and TypeBase wraps it in an unmodifiable view rather
      // than copying it.
      return new VariableType(getProperties());
    }
  }

  /**
   * Pre-defined the properties to be used.
   *
   * @return Default properties for this type.
   */
  static Map<String, ? super Object> createDefaultProperties() {
    final Map<String, ? super Object> l_ret = TypeBase.createDefaultProperties();

    l_ret.put(PROP_FULL_NAME, null);
    l_ret.put(PROP_COMMUNICATION_NAME, null);
    l_ret.put(PROP_DEFAULTVALUE, null);
    // The event index stays -1 until eventIndex is called. The access references stay 0, sync
    // relevance stays true and hash sync stays false unless their setters run.
    l_ret.put(PROP_EVENT_INDEX, -1);
    l_ret.put(PROP_PROVIDE_EVENT, EventType.NO_EVENT);
    l_ret.put(PROP_RW_DIRECTION, RWDirection.BIDIRECTIONAL);
    l_ret.put(PROP_VIEW_ACCESS_REF, 0);
    l_ret.put(PROP_WRITE_ACCESS_REF, 0);
    l_ret.put(PROP_SYNC_RELEVANT, true);
    l_ret.put(PROP_HASH_SYNC, false);
    // Each call makes a new HashSet, so builders never share a default refresh list.
    l_ret.put(PROP_REFRESH_LIST, new HashSet<String>());

    return l_ret;
  }

  private VariableType(Map<String, ? super Object> p_properties) {
    super(p_properties);
  }

  @Override
  public String getName() {
    return (String) getProperties().get(PROP_NAME);
  }

  @Override
  public String getFullName() {
    return (String) getProperties().get(PROP_FULL_NAME);
  }

  @Override
  public String getCommunicationName() {
    return (String) getProperties().get(PROP_COMMUNICATION_NAME);
  }

  @Override
  public int getVariableIndex() {
    // Unboxing cannot fail here because the Builder's constructor always puts a primitive int
    // under this key.
    return (Integer) getProperties().get(PROP_VARIABLE_INDEX);
  }

  @Override
  public ITypeElement getType() {
    // This is whatever the Builder's constructor received, and no default exists for the key, so a
    // null argument yields null.
    return (ITypeElement) getProperties().get(PROP_TYPE);
  }

  @Override
  public String getDefaultValue() {
    return (String) getProperties().get(PROP_DEFAULTVALUE);
  }

  @Override
  public int getEventIndex() {
    return (Integer) getProperties().get(PROP_EVENT_INDEX);
  }

  @Override
  public EventType getProvideEvent() {
    return (EventType) getProperties().get(PROP_PROVIDE_EVENT);
  }

  @Override
  public RWDirection getRWDirection() {
    // BIDIRECTIONAL unless rwDirection was called.
    return (RWDirection) getProperties().get(PROP_RW_DIRECTION);
  }

  @Override
  public int getViewAccessRef() {
    return (Integer) getProperties().get(PROP_VIEW_ACCESS_REF);
  }

  @Override
  public int getWriteAccessRef() {
    return (Integer) getProperties().get(PROP_WRITE_ACCESS_REF);
  }

  @Override
  public boolean hasDefaultValue() {
    // The key is always present (defaults to null), so check the value instead.
    return getProperties().get(PROP_DEFAULTVALUE) != null;
  }

  @Override
  public boolean hasHashSync() {
    return (Boolean) getProperties().get(PROP_HASH_SYNC);
  }

  @Override
  public boolean isSyncRelevant() {
    return (Boolean) getProperties().get(PROP_SYNC_RELEVANT);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Set<String> getRefreshList() {
    // Returns the set stored at build time: the default HashSet, or the set given to refreshList
    // as passed.
    return (Set<String>) getProperties().get(PROP_REFRESH_LIST);
  }
}
