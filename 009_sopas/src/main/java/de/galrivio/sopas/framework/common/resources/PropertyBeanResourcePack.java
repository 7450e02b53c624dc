package de.galrivio.sopas.framework.common.resources;

import de.galrivio.sopas.control.api.DAAction;
import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.device.integration.internal.action.IInternalAction;
import de.galrivio.sopas.device.integration.internal.action.actionhost.ParsedActionContainer;
import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.common.repository.IRepositoryAware;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.arguments.UnmodifiableNamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IArguments;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.utils.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;

/**
 * This class manages a resource pack for bean resources. It is initialized with
 * two resources bundles for beans: one the maps between an bean id an its
 * classname, the other one maps between alias and the real bean-id.
 * 
 */
public class PropertyBeanResourcePack extends BeanResourcePack implements IRepositoryAware {

    /**
     * The default logger.
     */
    private static final Logger LOGGER = Logger.getLogger(PropertyBeanResourcePack.class.getName());

    /**
     * The mapping between alias and real bean id.
     */
    private final Properties m_beanAliases;

    /**
     * The mapping between the bean id and its class.
     */
    private final Properties m_beanProperties;

    /**
     * The package entity may be <code>null</code>.
     */
    private IPackageEntity m_packageEntity;

    /**
     * Creates a new instance of this bean pack.
     * 
     * @param bundleName
     *            the name of the bundle containing the class names of beans
     * @param aliasBundleName
     *            the name of the bundle containing the alias names (as key) and
     *            the real bean-ids (as value)
     */
    public PropertyBeanResourcePack(String bundleName, String aliasBundleName) {
        super();
        this.m_beanAliases = new Properties();
        // Both files are read in the constructor, so a missing or unreadable file shows up when
        // the pack is built.
        loadBundle(this.m_beanAliases, aliasBundleName);
        this.m_beanProperties = new Properties();
        loadBundle(this.m_beanProperties, bundleName);
        this.m_packageEntity = null;
    }

    /**
     * Creates a new instance of this bean pack.
     * 
     * @param bundleName
     *            the name of the bundle containing the class names of beans
     * @param aliasBundleName
     *            the name of the bundle containing the alias names (as key) and
     *            the real bean-ids (as value)
     * @param loader
     *            the classloader to be used
     */
    public PropertyBeanResourcePack(String bundleName, String aliasBundleName, ClassLoader loader) {
        super(loader);
        this.m_beanAliases = new Properties();
        loadBundle(this.m_beanAliases, aliasBundleName);
        this.m_beanProperties = new Properties();
        loadBundle(this.m_beanProperties, bundleName);
        this.m_packageEntity = null;
    }

    /**
     * Load the given bundle.
     * 
     * @param properties
     *            the properties to load the contents of the bundle
     * @param bundleName
     *            the bundle to load
     */
    private void loadBundle(Properties properties, String bundleName) {
        // bundleName is a class-loader resource path, not a dotted bundle name. For example,
        // "a/b/beans" is read from "a/b/beans.properties".
        String l_fullBundleName = bundleName + ".properties";
        InputStream l_in = getClassLoader().getResourceAsStream(l_fullBundleName);
        Assert.evalAssertion(l_in != null, "Can't load resource bundle " + l_fullBundleName);
        try {
            try {
                properties.load(l_in);
            } finally {
                l_in.close();
            }
        } catch (IOException e) {
            // Read errors are only logged. The properties may then be partly or wholly empty, and
            // later lookups fall into the alias branch.
            LOGGER.log(Level.SEVERE, "Error loading BeanResource properties from " + bundleName, e);
        }
    }

    @Override
    public void initialize(IPackageEntity packageEntity) throws MissingResourceException {
        // May be null. Argument lookups then pass a null package entity.
        this.m_packageEntity = packageEntity;
    }

    public Object getResource(String key) throws MissingResourceException {
        // first get the name 
        String l_aliasedKey = key;
        // Only one level of aliasing is applied to the whole key. For example, "x" may map to
        // "Chart.zoom".
        if (this.m_beanAliases.containsKey(key)) {
            l_aliasedKey = (String) this.m_beanAliases.get(l_aliasedKey);
        }
        String l_beanName = l_aliasedKey;
        // Only a dot after the first character splits the key. A key starting with '.' is used
        // whole as the bean name.
        int l_dotIndex = l_aliasedKey.indexOf('.');
        if (l_dotIndex > 0) {
            l_beanName = l_aliasedKey.substring(0, l_dotIndex);
        }
        Object l_theBean = null;
        String l_className = this.m_beanProperties.getProperty(l_beanName);
        if (l_className != null) {
            try {
                // class names may use '/' as package separator
                Class<?> l_class = getClassLoader().loadClass(l_className.replace('/', '.'));
                l_theBean = l_class.newInstance();

                // This RuntimeException is caught below and rethrown as MissingResourceException.
                if (l_theBean instanceof DAControl) {
                    throw new RuntimeException("DevicePage Description Error:\n\t"
                            + "Please Use <UserControl> for integrating DAControls.\n\t"
                            + "Support for DAControls via <EditElement> has been suspended.");
                }

                // These beans must also implement Action, or the cast throws, which likewise ends
                // as MissingResourceException.
                if (l_theBean instanceof DAAction || l_theBean instanceof IInternalAction) {
                    l_theBean = new ParsedActionContainer((Action) l_theBean);
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Error loading class:", e);
                // Every load, instantiation or check failure is reported with the class name and
                // the original key.
                throw new MissingResourceException(e.getMessage(), l_className, key);
            }
            // Arguments are set only when the key carried a suffix after the bean name.
            if (l_dotIndex > 0) {
                if (l_theBean instanceof IArguments) {
                    INamedValues l_arguments = FrontendResources.getArguments(this.m_packageEntity, l_aliasedKey);
                    ((IArguments) l_theBean).setArguments(l_arguments);
                }
            }
        } else {
            // look if we have an mapped bean id.
            String l_toolKey = l_aliasedKey;
            // The bean name has no class in this pack. If the name itself is an alias, it is
            // replaced and the suffix kept. For example, alias "dev" -> "tool" turns "dev.open"
            // into "tool.open".
            if (this.m_beanAliases.containsKey(l_beanName)) {
                // replace left side with the bean id
                l_toolKey = (String) this.m_beanAliases.get(l_beanName);
                // append the command
                int l_index = l_aliasedKey.indexOf('.');
                if (l_index > 0) {
                    l_toolKey = l_toolKey + l_aliasedKey.substring(l_index);
                }
            }
            // fetch the original bean object...
            l_theBean = Resources.getBean(l_toolKey);
            
            if (l_theBean instanceof IArguments) {
                // convert the arguments (aliases/bean vs. tool)
                IArguments l_argBean = (IArguments) l_theBean;
                // Must not return null, since its key set is iterated below.
                INamedValues l_deviceArgs = FrontendResources.getArguments(this.m_packageEntity, l_aliasedKey);
                INamedValues l_newArgs = new NamedValues();
                boolean l_newArgsEmpty = true;
                for (Iterator<?> l_deviceArgIter = l_deviceArgs.getKeySet().iterator(); l_deviceArgIter.hasNext();) {
                    String l_argKey = (String) l_deviceArgIter.next();
                    Object l_valueForKey = l_deviceArgs.getValue(l_argKey);
                    l_newArgs.setValue(l_argKey, l_valueForKey);
                    l_newArgsEmpty = false;
                }
                // With no device arguments, the bean keeps its own arguments untouched. Otherwise
                // device values win and the bean's arguments serve as parent fallback.
                if (!l_newArgsEmpty) {
                    // take aliased arguments, tool arguments as fall back
                    INamedValues l_toolArgs = l_argBean.getArguments();
                    l_newArgs.setParent(l_toolArgs);
                    l_argBean.setArguments(new UnmodifiableNamedValues(l_newArgs));
                }
            }
        }
        return l_theBean;
    }

}
