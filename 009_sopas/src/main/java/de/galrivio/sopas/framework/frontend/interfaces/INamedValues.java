package de.galrivio.sopas.framework.frontend.interfaces;

import java.util.Iterator;
import java.util.Set;

public interface INamedValues {
  static public final String KEY_ETCORE = "KEY_ETCORE";
  static public final String KEY_NAME = "KEY_NAME";
  static public final String KEY_PROJECT = "KEY_PROJECT";
  /**
   * Same string as IArguments.KEY_DEVICE, so both constants address one entry.
   */
  static public final String KEY_DEVICE = "KEY_DEVICE";
  static public final String KEY_MIN_USERLEVEL = "KEY_MIN_USERLEVEL";
  static public final String KEY_MAX_USERLEVEL = "KEY_MAX_USERLEVEL";
  /**
   * The Text, Image, Bean and Condition keys have values without the KEY_ prefix. Lookups match on
   * the string value, not on the constant's name, so renaming a value breaks existing stores.
   */
  static public final String KEY_TEXT = "Text";
  static public final String KEY_IMAGE = "Image";
  static public final String KEY_BEAN = "Bean";
  static public final String KEY_PARAMETER = "KEY_PARAMETER";
  static public final String KEY_CONDITION = "Condition";

  /** read a value given by a key from the store
   *
   * @param key
   * @return
   */
  public Object getValue(String key);

  /** sets a value for a given key
   * The value must be immutable
   *
   * @param key
   * @param value
   */
  public void setValue(String key,Object value);

  /**
   *
   *  @return the parent or null, if this store has got no parent
   */
  public INamedValues getParent();

  /**
   *
   * @param parent - the parent store or null, if none should be
   */
  public void setParent(INamedValues parent);

  /** gets all the keys
   * @return set of all current keys (not immutable!)
   */
  public Set<Object> getKeySet();

  /** gets the internal iterator for command pattern
   * 			  used private via package visibility for et core
   *
   * @return the iterator
   */
  public Iterator<?> iterator();

}
