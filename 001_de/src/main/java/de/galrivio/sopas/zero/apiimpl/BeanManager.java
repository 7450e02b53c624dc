/*
 * Reads bean argument lists from an XML stream and hands out bean instances or bean
 * configurations, each paired with its merged arguments. initializeArgumentList must run before
 * createBean or createBeanConfiguration, because those read the shared list of ArgumentList
 * objects that it fills; without it every bean gets an empty argument map. A name first goes
 * through the driver's alias lookup. The part before its first dot then picks both the bean class
 * and a parent argument list. Argument values are typed once at load time, so text, image and bean
 * references are resolved against the driver then, not on each request.
 */
package de.galrivio.sopas.zero.apiimpl;

import de.galrivio.sopas.zero.api.IZABean;
import de.galrivio.sopas.zero.api.IZABeanConfiguration;
import de.galrivio.sopas.zero.api.ZAException;
import de.galrivio.sopas.zero.apiimpl.xmlbeanargs.BeanArguments;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * Manager class for ZeroAdmin beans, which may have additional arguments from XML and can be instantiated by the application.
 * <p>
 * The bean and is arguments can be requested in 2 different ways
 * <ol>
 * <li>as {@link IZABean}, as this provides the bean with all its arguments, ready to be executed</li>
 * <li>as {@link IZABeanConfiguration}, as this is suitable for UI configuration with its meta information</li>
 * </ol>
 * </p>
 * <p><b>This class is not thread safe!</b></p>
 */
class BeanManager
{

  // ============================================================================================================================= FIELDS = INSTANCE

  private static final Logger LOG = Logger.getLogger(BeanManager.class.getName());

  /** Driver for resolving the beans and arguments. */
  protected final ZAResourceDriver m_driver;
  /**
   * Loads the bean classes; the driver supplies only the class name.
   */
  private final ClassLoader m_loader;
  /**
   * Source for genRef argument values, looked up by the argument's value. It may be null, in which
   * case every genRef argument becomes null.
   */
  private Map<String, Object> m_genRefMap;
  /**
   * Filled in document order by initializeArgumentList. Lookups take the first list with a
   * matching id, so a later list with the same id is never used.
   */
  private final List<ArgumentList> m_argumentLists;
  private final Unmarshaller m_unmarschaller;


  BeanManager(ZAResourceDriver resourceDriver, ClassLoader classLoader, Map<String, Object> genRefArguments) throws ZAException,
    JAXBException
  {
    this.m_driver = resourceDriver;
    this.m_loader = classLoader;
    this.m_genRefMap = genRefArguments;
    m_argumentLists = new ArrayList<ArgumentList>();
    try
    {
      // Any failure to build the JAXB context is rethrown as an unchecked RuntimeException that
      // wraps the cause.
      JAXBContext jXC = JAXBContext.newInstance(BeanArguments.class);
      m_unmarschaller = jXC.createUnmarshaller();
    }
    catch (JAXBException e)
    {
      throw new RuntimeException("Unable to create Unmarshaller", e);
    }
  }


  /**
   * Initializes the argument list within this {@link BeanManager}.
   * 
   * @param xmlBeanArgs Input stream to the bean arguments XML file.
   * @throws ZAException
   * @throws JAXBException
   */
  void initializeArgumentList(InputStream xmlBeanArgs) throws ZAException, JAXBException
  {
    // The cast expects the stream's root element to map to BeanArguments, the only class this
    // context was created for.
    BeanArguments l_beanArguments = (BeanArguments)m_unmarschaller.unmarshal(xmlBeanArgs);
    for (BeanArguments.ArgList l_jxArgList : l_beanArguments.getArgList())
    {
      // One ArgumentList per argList element. It is added even if all its arguments fail, so its
      // id still resolves to a possibly empty map.
      ArgumentList l_argumentList = new ArgumentList(l_jxArgList.getId());
      for (BeanArguments.ArgList.Arg l_jxArg : l_jxArgList.getArg())
      {
        try
        {
          // A bad value, such as "abc" with type int, throws NumberFormatException and drops only
          // that argument with a warning. An unknown type is not an error here: buildValue returns
          // null and the id is stored with a null value.
          Object l_value = buildValue(l_jxArg.getType(), l_jxArg.getValue());
          l_argumentList.addArgument(l_jxArg.getId(), l_value);
        }
        catch (Exception e)
        {
          LOG.log(Level.WARNING, "Failed to create bean argument value", e);
        }
      }
      m_argumentLists.add(l_argumentList);
    }
  }


  // --------------------------------------------------------------------------------------------------------------------- private instance operations

  /**
   * Builds a typed argument object from a string representation of a type and value.
   * 
   * @param argumentType string representation of the type
   * @param argumentValue string representation of the value
   * @return typed representation of this argument value
   */
  private Object buildValue(String argumentType, String argumentValue)
  {

    // The literal is compared first, so a null type falls through every branch to the final one
    // and yields null.
    if ("bool".equals(argumentType))
    {
      // Gives true only for "true", ignoring case; anything else, including null, gives false.
      return Boolean.valueOf(argumentValue);
    }
    else if ("byte".equals(argumentType))
    {
      // The numeric parsers throw NumberFormatException on null or malformed text, or on overflow
      // such as "300" for byte; initializeArgumentList catches it.
      return new Byte(Byte.parseByte(argumentValue));
    }
    else if ("short".equals(argumentType))
    {
      return new Short(Short.parseShort(argumentValue));
    }
    else if ("int".equals(argumentType))
    {
      return new Integer(Integer.parseInt(argumentValue));
    }
    else if ("long".equals(argumentType))
    {
      return new Long(Long.parseLong(argumentValue));
    }
    else if ("float".equals(argumentType))
    {
      return new Float(Float.parseFloat(argumentValue));
    }
    else if ("double".equals(argumentType))
    {
      return new Double(Double.parseDouble(argumentValue));
    }
    else if ("string".equals(argumentType))
    {
      // A missing value becomes the empty string, so string arguments are never null.
      if (argumentValue != null)
      {
        return argumentValue;
      }
      return ""; // guard!
    }
    else if ("textRef".equals(argumentType))
    {
      // Reference types use the value as a key into the driver at load time; any exception the
      // driver throws is caught by initializeArgumentList and drops the argument.
      return m_driver.getString(argumentValue);
    }
    else if ("imgRef".equals(argumentType))
    {
      return m_driver.getImage(argumentValue);
    }
    else if ("beanRef".equals(argumentType))
    {
      return m_driver.getBean(argumentValue);
    }
    else if ("genRef".equals(argumentType))
    {
      if (m_genRefMap == null)
      {
        LOG.log(Level.SEVERE, "Arguments Map missing for generated Arguments.");
        return null;
      }
      // An id that is not in the map gives null.
      return m_genRefMap.get(argumentValue);
    }
    else
    {
      LOG.log(Level.SEVERE, "Could not build the argument for type={0} and value={1}", new Object[]{argumentType, argumentValue});
      return null;
    }
  }


  // =================================================================================================================== BEAN AND CONFIGURATION

  IZABean createBean(String beanName)
  {
    // Returns null when the driver knows no class for the bean, but a class that fails to load or
    // instantiate throws MissingResourceException.
    Object l_bean = getBean(beanName);
    return l_bean != null ? new Bean(beanName, l_bean, getArguments(beanName)) : null;
  }


  IZABeanConfiguration createBeanConfiguration(String beanName)
  {
    // Unlike createBean, no class is loaded, so a configuration can be built for any name. The
    // resolved name is the full aliased key, dotted part included.
    return new BeanConfiguration(beanName, resolveAliasKey(beanName), getArguments(beanName));
  }


  private Map<String, Object> getArguments(String argListId)
  {
    if (argListId == null)
    {
      LOG.log(Level.SEVERE, "Missing argListId.");
      return null;
    }

    // in order to get the arguments for this bean, we 1) resolve any aliases
    // and 2) get the arguments for THIS argument list and 3) resolve any
    // potential arguments for the parent key before the first dot
    // e.g. <cl0>.<resolvedBeanName> maps to a <cl0>ListId so that a bean will
    // get arguments not only from the resolvedBeanName but also from cl0

    argListId = resolveAliasKey(argListId);
    Map<String, Object> l_args = new HashMap<String, Object>();
    for (ArgumentList l_argList : m_argumentLists)
    {
      if (l_argList.getId().equals(argListId))
      {
        l_args.putAll(l_argList.getArguments());
        break;
      }
    }

    // get top level id (in case of cl)
    String l_parentArgListId = null;
    // A dot at index 0, as in ".x", is not treated as a parent separator, because the parent id
    // would be empty.
    int l_dotIndex = argListId.indexOf((int)'.');
    if (l_dotIndex > 0)
    {
      l_parentArgListId = argListId.substring(0, l_dotIndex);
    }
    if (l_parentArgListId != null)
    {
      // get parent arguments
      for (ArgumentList l_argList : m_argumentLists)
      {
        if (l_argList.getId().equals(l_parentArgListId))
        {
          // Parent entries are merged last, so they overwrite the bean's own entries with the same
          // key. For "cl0.x" with own {a=1} and parent "cl0" with {a=2, b=3}, the result is {a=2,
          // b=3}.
          l_args.putAll(l_argList.getArguments());
          break;
        }
      }
    }

    // Always a new map, empty when no list matches. Callers can change it without altering the
    // stored lists, though the values themselves are shared.
    return l_args;
  }


  private Object getBean(String key) throws MissingResourceException
  {
    // get the bean name. The bean name is the class name or an alias name to
    // the class name.
    String l_beanName = resolveBeanName(key);

    // try to resolve the bean class name from the bean name resource bundle.
    String l_className = m_driver.getBeanClassName(l_beanName);
    if (l_className != null)
    {
      try
      {
        // Slashes become dots, so a class name given in path form, a/b/C, loads as a.b.C.
        Class<?> l_class = m_loader.loadClass(l_className.replace('/', '.'));
        // Requires an accessible no-argument constructor; every call creates a new instance.
        return l_class.newInstance();
      }
      catch (Exception e)
      {
        LOG.log(Level.SEVERE, "Error loading class:", e);
        // Any load or instantiation failure is rethrown with the class name and the caller's
        // original key.
        throw new MissingResourceException(e.getMessage(), l_className, key);
      }
    }
    // no class name known for this bean
    return null;
  }


  /**
   * Resolve the bean name from a hierarchical key name: the part of the aliased key before the first dot.
   * 
   * @param key The key workd name
   * @return String the bean name
   */
  private String resolveBeanName(String key)
  {
    String l_aliasedKey = resolveAliasKey(key);
    String l_beanName = l_aliasedKey;
    int l_dotIndex = l_aliasedKey.indexOf((int)'.');
    // For the aliased key "cl0.reader" the bean name is "cl0"; a key with no dot is used whole.
    if (l_dotIndex > 0)
    {
      l_beanName = l_aliasedKey.substring(0, l_dotIndex);
    }
    return l_beanName;
  }


  private String resolveAliasKey(String key)
  {
    String l_aliasedKey = key;
    try
    {
      // The driver reports a missing alias with MissingResourceException, and then the key itself
      // is used, so a name with no alias resolves to itself.
      l_aliasedKey = m_driver.getBeanAlias(key);
    }
    catch (MissingResourceException e)
    {
      // nothing to do here, just use the unaliased key name
    }
    return l_aliasedKey;
  }

  // ================================================================================================================== INNER CLASSES = DATA HOLDER

  private static class Bean implements IZABean
  {

    private final Map<String, Object> m_args;
    private final String m_name;
    /**
     * Holds the object created by getBean, not a Class.
     */
    private final Object m_clazz;


    private Bean(String name, Object clazz, Map<String, Object> args)
    {
      m_name = name;
      m_clazz = clazz;
      m_args = args;
    }


    @Override
    public String getName()
    {
      return m_name;
    }


    @Override
    public Object getBeanInstance()
    {
      return m_clazz;
    }


    @Override
    public Map<String, Object> getArguments()
    {
      // The map is handed out directly, so callers share it with this holder.
      return m_args;
    }
  }

  private static class BeanConfiguration implements IZABeanConfiguration
  {

    private final Map<String, Object> m_args;
    private final String m_name;
    /**
     * The aliased key from resolveAliasKey, kept next to the name the caller asked for.
     */
    private final String m_resolvedName;


    private BeanConfiguration(String name, String resolvedName, Map<String, Object> args)
    {
      m_name = name;
      m_resolvedName = resolvedName;
      m_args = args;
    }


    @Override
    public String getName()
    {
      return m_name;
    }


    @Override
    public String getResolvedBeanName()
    {
      return m_resolvedName;
    }


    @Override
    public Map<String, Object> getArguments()
    {
      return m_args;
    }
  }
}
