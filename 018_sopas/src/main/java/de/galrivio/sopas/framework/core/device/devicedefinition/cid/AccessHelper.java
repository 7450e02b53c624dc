package de.galrivio.sopas.framework.core.device.devicedefinition.cid;

import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;
import de.galrivio.sopas.utils.cache.Cache;
import de.galrivio.sopas.utils.cache.LifecycleException;
import de.galrivio.sopas.utils.cache.LifecycleStrategyAdapter;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for generic access to arrays and maps
 */
public final class AccessHelper
{

  /**
   * Capacity of the split cache below, counted in distinct location strings.
   */
  private static final int                   CACHESIZE     = 200;

  /**
   * Checks whether an object is a basic data object
   * @param o
   * @return true if o is String, Boolean or Number.
   */
  public static boolean isBasicType(Object o)
  {
    if (!((o instanceof String) || (o instanceof Boolean) || (o instanceof Number))) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Returns a dot-separated string for a given address-array
   * @param location the address string array
   * @return string representation of a string array
   */
  public static String chainLocation(String[] location)
  {
    // An empty array yields "". Example: {"a","[2]","b"} gives "a.[2].b".
    StringBuffer l_auxPathName = new StringBuffer("");
    if( Array.getLength(location) > 0 ) {
      l_auxPathName = new StringBuffer(location[0]);
      for( int i = 1; i < location.length; i++ ) {
        String l_aux = location[i];
        l_auxPathName.append('.').append(l_aux);
      }
    }

    return new String( l_auxPathName );
  }

  /**
   * Returns a dot-separated string built from the subarray [0..index] of given
   * array
   * @param locationArray the source array
   * @param index the array index up to which the array is collected.
   * @return dot-separated string for a given sub-array
   */
  private static String chainLocationUpToIndex(String[] locationArray, int index)
  {
    StringBuffer l_subLocation = new StringBuffer();
    // Example: {"a","b","c"} with index 1 gives "a.b". The index must be at least 0, because
    // deleteCharAt strips the one trailing dot and fails on an empty buffer.
    for (int j = 0; j <= index; j++) {
      l_subLocation.append(locationArray[j]).append('.');
    }
    l_subLocation.deleteCharAt(l_subLocation.length() - 1);
    return new String(l_subLocation);
  }

  /**
   * Resolves the address of an object in a given container and throws an exception in case of a type mismatch.
   * @param source parameter to which the test-container corresponds to. - will be used for exception info only.
   * @param container object of which a subobject will be returned.
   * @param locationString dot-separated string describing the subobject.
   */
  protected static Object resolveLocation(IDeviceParameter source, Object container, String locationString)  throws TypeCheckException
  {
    return resolveLocation(source, container, split(locationString), locationString);
  }
  
  /**
   * Resolves the address of an object in a given container and throws an exception in case of a type mismatch. 
   * @param source parameter to which the test-container corresponds to. - will be used for exception info only.
   * @param container object of which a subobject will be returned.
   * @param location String-array describing the subobject location.
   */
  protected static Object resolveLocation(IDeviceParameter source, Object container,
      String[] location) throws TypeCheckException
  {
    return resolveLocation(source, container, location, chainLocation(location));
  }

  /**
   * Resolves the address of an object in a given container and throws an exception in case of a type mismatch.
   * @param source parameter to which the test-container corresponds to. - will be used for exception info only.
   * @param container object of which a subobject will be returned.
   * @param locationArray String-array describing the subobject location.
   * @param locationString dot-separated string describing the subobject.
   */
  protected static Object resolveLocation(IDeviceParameter source, Object container,
      String[] locationArray, String locationString) throws TypeCheckException
  {

    // A blank location string addresses the container itself. This is also how an empty parent
    // path from setValue resolves.
    if( locationString.trim().equals("") ) {
      return container;
    }

    Object l_currentElt = container;

    for (int i = 0; i < locationArray.length; i++) {

      String l_loc = locationArray[i].trim();
      // Each component must be non-empty after trimming, since charAt(0) needs a first character.
      // A leading '[' selects array access; anything else is a map key.
      if (l_loc.charAt(0) == '[') {
        // array access
        int l_arrayIndex = -1;
        try {
          // "[3]" gives 3, and text after ']' is ignored. Without ']' the indexOf result is -1 and
          // substring throws, which is caught below.
          l_arrayIndex = Integer.parseInt(l_loc.substring(1, l_loc.indexOf(']')));
        } catch (NumberFormatException e) {
          // reportError always throws, so the -1 default never reaches the bounds check.
          reportError("Invalid array index \"" + l_loc + "\" at location "
              + chainLocationUpToIndex(locationArray, i) + "\" in the parameter "
              + source.getName());
        } catch (StringIndexOutOfBoundsException e2) {
          // there is no unique type of exception -- we'll treat these two in the
          // same way
          reportError("Invalid array index \"" + l_loc + "\" at location "
              + chainLocationUpToIndex(locationArray, i) + "\" in the parameter "
              + source.getName());
        }

        // Checked here so callers get a TypeCheckException, not ArrayIndexOutOfBoundsException. A
        // parsed "[-1]" is rejected too.
        if ((l_arrayIndex >= Array.getLength(l_currentElt)) || (l_arrayIndex < 0)) {
          reportError("The array index " + l_arrayIndex + 
              " is out of bounds in the location "
              + chainLocationUpToIndex(locationArray,  i));
        }
        l_currentElt = Array.get(l_currentElt, l_arrayIndex);
      } else {
        // structure member access
        l_currentElt = ((HashMap) l_currentElt).get(l_loc);

        // A key mapped to null is reported the same way as a missing key.
        if (l_currentElt == null) {
          reportError("The structure field \""
              + l_loc
              + "\" doesn't exist at the location \""
              + chainLocationUpToIndex(locationArray, i)
              + "\" in the parameter "
              + source.getName());
        }
      }
    }
    return l_currentElt;
  }
  
  /**
   * Extracts a value from a given container object. 
   * @param source parameter to which the test-container corresponds to. - will be used for exception info only.
   * @param container Object to extract from.
   * @param location
   * @return the extracted object
   * @throws TypeCheckException
   */
  public static Object getValue(IDeviceParameter source, Object container, String location)
      throws TypeCheckException
  {

    return resolveLocation(source, container, location);
  }

  /**
   * Sets/Inserts a value into a given container object.
   * @param dest parameter to which the test-container corresponds to. - will be used for exception info only.
   * @param container
   * @param location the location at which the value will eventually be set/inserted.
   * @param value
   * @throws TypeCheckException
   */
  public static synchronized void setValue(IDeviceParameter dest, Object container, String location,
      Object value) throws TypeCheckException
  {
    // Both setValue overloads synchronize on the class, so writes through this helper never
    // interleave.
    setValue(dest, container, split(location), value);
  }

  /**
   * Maps a location string to its split components, so repeated paths are not split again.
   */
  private static Cache<Object, Object>       ms_splitCache = new Cache<Object, Object>(CACHESIZE,
                                                               new LifecycleStrategyAdapter<Object, Object>()
                                                               {
                                                                 public Object createEntry(Object key)
                                                                 {
                                                                   // The dot is escaped because an unescaped "." in a
                                                                   // regex matches every character. "" splits to {""},
                                                                   // which setValue treats as the whole object.
                                                                   return ((String) key).split("\\.");
                                                                 }
                                                               });

  private static String[] split(String location)
  {
    try {
      return (String[]) ms_splitCache.get(location);
    } catch (LifecycleException e) {
      // Wrapped unchecked so split needs no throws clause.
      throw new RuntimeException(e);
    }
  }

  /**
   * Implements the setValue() function but requires a split string as the location
   * @param parameter
   * @param container
   * @param locationArray
   * @param value
   * @throws TypeCheckException
   */
  protected static synchronized void setValue(IDeviceParameter parameter, Object container,
      String[] locationArray, Object value) throws TypeCheckException
  {

    // the whole object shall be set
    if ((1 == locationArray.length) && (locationArray[0].equals(""))) {
      // The value is type-checked before anything is copied, so a rejected value leaves the
      // container unchanged. The copy is in place, so existing references to the container stay
      // valid.
      checkSubValue(parameter, locationArray, value);
      if (container instanceof Object[]) {
        if (Array.getLength(value) != Array.getLength(container)) {
          reportError("An array of length " + Array.getLength(container)
              + " is expected at location \"" + chainLocation(locationArray) + "\"");
        }
        copyArray(container, value);
      } else if (container instanceof HashMap) {
        copyMap((Map<Object,Object>) container, (Map<?,?>) value);
      } else if (isBasicType(container)) {
        reportError("setValue() can't be called for elementary container types");
      } else {
        reportError("setValue() called with unknown container type!");
      }
      return;
    }

    // ------------
    // elementary values won't be set but the parent container
    // thus, the last address-component is removed and the effective
    // container is checked for its array or structure property
    // and only if it is not one of them, the parent object is evaluated

    String[] l_parentLocation = new String[locationArray.length - 1];
    // Example: {"a","[1]"} gives parent {"a"} and leaf "[1]". With one component the parent path
    // is empty and resolves to the container.
    for (int i = 0; i < locationArray.length - 1; i++) {
      l_parentLocation[i] = locationArray[i];
    }

    String l_leafLocation = locationArray[locationArray.length - 1];

    // ask for the parent object
    Object l_parentElt = resolveLocation(parameter, container, l_parentLocation);
    // resolve the current entry
    Object l_currentElt = resolveLocation(parameter, l_parentElt, new String[] {
      l_leafLocation
    });

    // check the type of the current object
    if (l_currentElt instanceof Object[]) {
      // check type
      if ((value instanceof Object[])
          && (Array.getLength(value) == Array.getLength(l_currentElt))) {
        // Arrays are copied element-wise only when lengths match, keeping the array object that
        // the parent holds.
        checkSubValue(parameter, locationArray, value);
        copyArray(l_currentElt, value);
      } else { 
        reportError("An array of length " + Array.getLength(l_currentElt)
            + " is expected at location \"" + chainLocation(locationArray) + "\"");
      }
    } else if (l_currentElt instanceof HashMap) {
      // The map is replaced in place: checked first, then cleared and refilled.
      checkSubValue(parameter, locationArray, value);
      copyMap((Map)l_currentElt, (Map) value);
    } else if (isBasicType(l_currentElt)) {
      // can't set a const value:
      // -> set the corresponding entry in the parent container
      if (l_parentElt instanceof Object[]) {
        // "[4]" gives 4. The leaf resolution above has already validated it.
        int l_index = Integer.parseInt(l_leafLocation.substring(l_leafLocation.indexOf("[") + 1,
            l_leafLocation.indexOf("]")));
        checkSubValue(parameter, locationArray, value);
        // A String, Boolean or Number slot is replaced in its parent rather than altered.
        Array.set(l_parentElt, l_index, value);
      } else if (l_parentElt instanceof HashMap) {
        checkSubValue(parameter, locationArray, value);
        ((HashMap) l_parentElt).put(l_leafLocation, value);
      } else {
        reportError("Array or hashmap expected as parent type at location \""
            + chainLocation(l_parentLocation) + "\"");
      }
    } else {
      reportError("Unknown type at location \""
          + chainLocation(locationArray) + "\"");
    }
  }

  /**
   * Copies an array.
   * @param dest the destination array
   * @param source the source array
   * @throws IllegalArgumentException
   * @throws ArrayIndexOutOfBoundsException
   */
  private static void copyArray(Object dest, Object source) throws IllegalArgumentException,
      ArrayIndexOutOfBoundsException
  {

    // Iterates over the source length, so dest must be at least as long; extra dest elements keep
    // their values.
    for (int i = 0; i < Array.getLength(source); i++) {
      Array.set(dest, i, Array.get(source, i));
    }
  }
  
  /**
   * Copies a map.
   * @param dest the destination map
   * @param source the source map
   */
  private static void copyMap(Map<Object,Object> dest, Map<?,?> source)
  {
    // Clearing first drops keys the source lacks, while the dest map object stays the same.
    dest.clear();
    dest.putAll(source);
  }

  /**
   * Checks a value against the sub type of the parameter at the given location.
   * @param param
   * @param locationArray
   * @param value
   * @throws TypeCheckException 
   */
  protected static void checkSubValue(
      IDeviceParameter param,
      String[] locationArray,
      Object value) throws TypeCheckException
  {
    BasicType l_type = param.getType();
    // The sub type is looked up by the dot-joined path; "" addresses the whole parameter type.
    l_type = l_type.getSubType(chainLocation(locationArray));
    l_type.checkValue(value);
  }

  /**
   * Always throws; callers rely on it never returning.
   */
  protected static void reportError(
      String message) throws TypeCheckException
  {
    throw new de.galrivio.sopas.framework.common.TypeCheckException(message, true);
  }

}
