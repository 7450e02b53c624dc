package de.galrivio.sopas.communication.sync.napi4;

/**
 * Consists of an object identifier (index and/or name).
 * 
 * An {@code ItemIdentifier} can be used to address
 * variables (variable objects), methods (method
 * objects).
 * 
 *  Implementation is immutable.
 * 
 * @see INapi4Client
 */
public final
class ItemIdentifier {
  
  /**
   * An index of an {@code ItemIdentifier} which is not set.
   */
  public static final int INDEX_UNDEFINED = -1;
  
  private final int    m_index;
  private final String m_name;
  
  /**
   * Creates a new instance of {@code ItemIdentifier}.
   * 
   * @param index The index of the item.
   * @param name The name of the item.
   */
  private ItemIdentifier(final int index, final String name) {
    super();
    m_index = index;
    m_name = name;
  }
  
  /**
   * Creates an {@code ItemIdentifier} using the index of the item.
   * 
   * @param index the index of the item being identified
   * @return a new instance of {@code ItemIdentifier}.
   */
  public static ItemIdentifier createInstance(final int index) {
    // Negative indices are rejected, so INDEX_UNDEFINED (-1) can only come from the name-only
    // factory.
    if (index < 0) {
      throw new IllegalArgumentException("Invalid index: " + index);
    }
    return new ItemIdentifier(index, null);
  }
  
  /**
   * Creates an {@code ItemIdentifier} using the name of the item.
   * 
   * @param name the name of the item being identified
   * @return a new instance of {@code ItemIdentifier}.
   */
  public static ItemIdentifier createInstance(final String name) {
    // Only null is rejected; an empty name is accepted and counts as having a name.
    if (name == null) {
      throw new IllegalArgumentException("Invalid name: " + name);
    }
    // Name-only identifiers store INDEX_UNDEFINED, which is what makes hasIndex() report false.
    return new ItemIdentifier(INDEX_UNDEFINED, name);
  }
  
  /**
   * Creates an {@code ItemIdentifier} using the index and name of the item.
   * 
   * @param index the index of the item being identified
   * @param name the name of the item being identified
   * @return a new instance of {@code ItemIdentifier}.
   */
  public static ItemIdentifier createInstance(final int index, final String name) {
    if (index < 0) {
      throw new IllegalArgumentException("Invalid index: " + index);
    }
    if (name == null) {
      throw new IllegalArgumentException("Invalid name: " + name);
    }
    return new ItemIdentifier(index, name);
  }
  
  /**
   * Returns the index.
   * 
   * @return the index
   * @see #hasIndex()
   */
  public int getIndex() {
    return m_index;
  }
  
  /**
   * Returns the name.
   * 
   * @return the name
   * @see #hasName()
   */
  public String getName() {
    return m_name;
  }
  
  /**
   * Queries whether this {@code ItemIdentifier} has a name or not.
   * 
   * @return {@code true}, if this {@code ItemIdentifier} has a name
   * @see #getName()
   */
  public boolean hasName() {
    boolean l_ret = false;
    if (m_name != null) {
      l_ret = true;
    }
    return l_ret;
  }
  
  /**
   * Queries whether this {@code ItemIdentifier} has an index or not.
   * 
   * @return {@code true}, if this {@code ItemIdentifier} has an index
   * @see #getIndex()
   */
  public boolean hasIndex() {
    boolean l_ret = false;
    if (m_index != INDEX_UNDEFINED) {
      l_ret = true;
    }
    return l_ret;
  }
  
  @Override
  public String toString() {
    StringBuilder l_ret = new StringBuilder();
    l_ret.append("[");
    if (hasIndex()) {
      l_ret.append(getIndex());
    }

    // The separator appears only when both parts exist: index 5 with name "Foo" gives "[5/Foo]",
    // name only gives "[Foo]", index only gives "[5]".
    if (hasName() && hasIndex()) {
      l_ret.append("/");
    }
      
    if (hasName()) {
      l_ret.append(getName());
    }

    l_ret.append("]");
    return l_ret.toString();
  }
  
  @Override
  public int hashCode() {
    // Name-only identifiers start from -1. Example: index 3 with name "A" gives 3 * 19 + 65 = 122.
    // Overflow simply wraps.
    int l_ret = getIndex();
    if (hasName()) {
      l_ret *= 19;
      l_ret += getName().hashCode();
    }
    return l_ret;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    // The hash check is an early exit; it holds because identifiers equal below always produce
    // equal hashes.
    if (!(obj instanceof ItemIdentifier) || obj == null || (obj.hashCode() != hashCode())) {
      return false;
    }
    
    ItemIdentifier l_obj = (ItemIdentifier) obj;
    if (l_obj.getIndex() != getIndex() ) {
      return false;
    }
    
    // either both have no name or both have the same name
    if ((l_obj.hasName() || hasName()) && !(l_obj.hasName() && hasName() && l_obj.getName().equals(getName()))) {
      return false;
    }

    return true;    
  }
  
  /**
   * Matchs this {@code ItemIdentifier} with object passed as parameter.
   * 
   * In a contrast to {@link #equals(Object)} this is more tolerant
   * as it allows that two different identifiers match to each other.
   * 
   * Two identifiers do not match if both have an index and the indices differ,
   * if both have a name and the names differ, or if one of them has only an index
   * and the other one only a name. Otherwise they match.
   * 
   * @param obj an {@code ItemIdentifier} to be matched
   * @return {@code true} if the matching is successful.
   */
  public boolean matches(ItemIdentifier obj) {
    if (obj == null) {
      return false;
    }
    
    // Equal identifiers match; the checks below only decide the looser cases.
    if (equals(obj)) {
      return true;
    }
    
    if (hasIndex() && obj.hasIndex() && getIndex() != obj.getIndex()) {
      return false;
    }

    if (hasName() && obj.hasName() && !getName().equals(obj.getName())) {
      return false;
    }
    
    // Rejects an index-only identifier against a name-only one, e.g. [5] against [Foo]. [5]
    // against [5/Foo] still matches through the shared index.
    if ((hasName() && !obj.hasName() || !hasName() && obj.hasName()) && 
        (hasIndex() && !obj.hasIndex() || !hasIndex() && obj.hasIndex())) {
      return false;
    }

    return true;
  }
}
