/*
 * Resolves a resource key to a fresh bean instance. The key is first mapped through the alias map,
 * then cut at its first dot to get the bean name, and each package prefix from the bean path is
 * tried in turn until a class of that name loads and instantiates. A bean that implements
 * IArguments is handed the arguments registered for the full aliased key. The alias map and bean
 * path are built lazily by the subclass on first lookup and then kept for the life of the pack.
 */
package de.galrivio.sopas.framework.common.resources;

import de.galrivio.sopas.framework.frontend.interfaces.IArguments;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.framework.frontend.resources.ToolBeanResourcePack;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.logging.Level;

public abstract class ArgumentBeanResourcePack extends BeanResourcePack {
    
    /** The list of paths to be searched */
    private List<String> m_beanPath;
    
    private Map<Object, Object> m_aliasMap;

    protected ArgumentBeanResourcePack() {
        super();
    }

    protected ArgumentBeanResourcePack(ClassLoader classLoader) {
        super(classLoader);
    }

    /**
     * Creates the list of package prefixes searched for bean classes.
     * 
     * @return the list of package prefixes
     */
    public abstract List<String> initBeanPath();
    
    /**
     * Creates the aliases.
     * 
     * @return the a map of aliases (keys are Strings)
     */
    public abstract Map<Object, Object> initAliasMap();

    @Override
    public Object getResource(String key) {
        // This must run before resolveBeanAlias, which skips alias lookup while the map is null.
        if (m_aliasMap == null) {
            m_aliasMap = initAliasMap();
        }

        // Example: key "Foo.open" with no alias gives bean name "Foo"; with prefixes "a.b" and
        // "c.d", "a.b.Foo" is tried and then "c.d.Foo".
        String l_aliasedKey = resolveBeanAlias(key);
        String l_beanName = l_aliasedKey;
        int l_dotPos = l_beanName.indexOf('.');
        if (l_dotPos != -1) {
            l_beanName = l_beanName.substring(0, l_dotPos);
        }

        if (m_beanPath == null) {
            m_beanPath = initBeanPath();
        }
        // The first prefix that yields an instance wins. A missing class is logged at FINE,
        // instantiation or access failures at SEVERE, and the loop then moves on to the next
        // prefix.
        for (Iterator<?> l_beanPathIterator = m_beanPath.iterator(); l_beanPathIterator.hasNext();) {
            // Get next prefix to check
            String l_pathElement = (String) l_beanPathIterator.next();

            // Create the full class name
            String l_className = l_pathElement + "." + l_beanName;
            try {
                Class<?> l_class = getClassLoader().loadClass(l_className);
                Object l_instance = l_class.newInstance();

                if (l_instance == null) {
                    continue;
                }

                if (l_instance instanceof IArguments) {
                    // Arguments are looked up by the whole aliased key, including the part after
                    // the dot, not by the bean name.
                    INamedValues l_arguments = FrontendResources.getArguments(l_aliasedKey);
                    ((IArguments) l_instance).setArguments(l_arguments);
                }
                return l_instance;
            } catch (ClassNotFoundException e) {
                LOG.log(Level.FINE, "class {0} not found in {1}", new Object[] { l_className, l_pathElement });
            } catch (InstantiationException e) {
                LOG.log(Level.SEVERE, "Error instantiating class:", e);
            } catch (IllegalAccessException e) {
                LOG.log(Level.SEVERE, "Error initializing class:", e);
            }
        }
        // Reached when no prefix produced an instance, including when the bean path is empty.
        throw new MissingResourceException("Error loading Bean: ", ToolBeanResourcePack.class.getName(), l_beanName);
    }

    /**
     * Logs and returns null on any load or instantiation failure instead of throwing.
     */
    protected Object createInstance(String className) {
        Object l_instance = null;
        try {
            Class<?> l_class = getClassLoader().loadClass(className);
            l_instance = l_class.newInstance();
        } catch (ClassNotFoundException e) {
            LOG.log(Level.SEVERE, "Error loading class:", e);
        } catch (InstantiationException e) {
            LOG.log(Level.SEVERE, "Error instantiating class:", e);
        } catch (IllegalAccessException e) {
            LOG.log(Level.SEVERE, "Error initializing class:", e);
        }
        return l_instance;
    }

    private String resolveBeanAlias(String key) {
        String l_aliasedKey = key;
        if (m_aliasMap != null) {
            // Alias values must be Strings or this cast fails; keys without an alias pass through
            // unchanged.
            String l_newKey = (String) m_aliasMap.get(key);
            if (l_newKey != null) {
                l_aliasedKey = l_newKey;
            }
        }
        return l_aliasedKey;
    }

}
