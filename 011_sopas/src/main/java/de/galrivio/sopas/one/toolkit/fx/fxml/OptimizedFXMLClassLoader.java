/*
 * Class loader that remembers the outcome of each name passed to loadClass. A successful load is
 * cached and returned later without delegating again. The first ClassNotFoundException is rethrown
 * and recorded, after which that name returns null.
 */
package de.galrivio.sopas.one.toolkit.fx.fxml;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class OptimizedFXMLClassLoader extends ClassLoader {

  private final Set<String> m_failures = new HashSet<String>();
  private final Map<String, Class<?>> m_classes = new HashMap<String, Class<?>>();

  public OptimizedFXMLClassLoader(ClassLoader parent) {
    super(parent);
  }

  @Override
  public Class<?> loadClass(String name) throws ClassNotFoundException {
    // names that already failed once yield null instead of another exception
    if (m_failures.contains(name)) {
      return null;
    } else if (m_classes.containsKey(name)) {
      return m_classes.get(name);
    } else {
      try {
        // Delegates to the parent first, per the standard ClassLoader delegation.
        Class<?> l_class = super.loadClass(name);
        m_classes.put(name, l_class);
        return l_class;
      } catch (ClassNotFoundException ex) {
        m_failures.add(name);
        throw ex;
      }
    }
  }

}
