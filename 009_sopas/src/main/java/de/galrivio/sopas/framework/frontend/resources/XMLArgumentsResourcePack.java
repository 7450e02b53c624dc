package de.galrivio.sopas.framework.frontend.resources;

import de.galrivio.sopas.framework.common.Util;
import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.common.repository.IRepositoryAware;
import de.galrivio.sopas.framework.common.resources.ArgumentsResourcePack;
import de.galrivio.sopas.framework.common.resources.DefaultResources;
import de.galrivio.sopas.framework.common.resources.IResources;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.resources.xml.ArgumentBuilder;
import de.galrivio.sopas.framework.frontend.resources.xml.ArgumentParser;
import de.galrivio.sopas.framework.frontend.resources.xml.ArgumentParserContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.logging.Level;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A XMLArgumentsResourcePack is a configurable argument resource pack based on a XML document.
 *
 * It must be initialized either with an instance of the interface IPackageEntity
 * or with an IResources instance before arguments can be created.
 */
public class XMLArgumentsResourcePack extends ArgumentsResourcePack implements IRepositoryAware
{
  /** The xml file, which contains the XML argument configuration information. */
  private final String  m_xmlFileName;
  /** The generated reference map class, which contains all generated constants. */
  private final String  m_genRefMapClassName;
  /** Resources used when building the arguments. */
  private IResources    m_resources;
  /** The values of the generated reference map. */
  private Map           m_genRefMap;
  /** Builds the argument objects from the parsed XML. */
  private ArgumentBuilder m_argumentBuilder;
  /** The read xml data byte array.*/
  private byte[]        m_xmlData;

  /** Constructor. 
   *  @param xmlFileName The XML file that defines the arguments, as a class path resource name.
   * @param genRefMapClassName The name of the generated class that contains refid's consts.
   *                           Slash separators are converted to dots.
   * */
  public XMLArgumentsResourcePack(String xmlFileName, String genRefMapClassName)
  {
    m_xmlFileName = xmlFileName;
    m_genRefMapClassName = genRefMapClassName;
  }
  
  /**
   * Create a new instance using given class loader.
   * @param classLoader The class loader to use.
   * 
   * @param xmlFileName The XML file that defines the arguments, as a class path resource name.
   * @param genRefMapClassName The name of the generated class that contains refid's consts.
   *                           Slash separators are converted to dots.
   * */
  public XMLArgumentsResourcePack(String xmlFileName, String genRefMapClassName, ClassLoader classLoader)
  {
    super(classLoader);
    m_xmlFileName = xmlFileName;
    m_genRefMapClassName = genRefMapClassName;
  }

  /*-----------------------------------------------------------------------------*/
  /*-- De.sick.sopas.framework.common.resources.ArgumentsResourcePack ------------*/
  /*-----------------------------------------------------------------------------*/

  /**
   * @see ArgumentsResourcePack#createArgument(String)
   */
  @Override
  protected INamedValues createArgument(String key)
  {
    if ( key == null )
    {
      return null;
    }
    
    // Uses the builder set by initialize. Before either initialize overload has run, this is null.
    ArgumentParser l_handler = new ArgumentParser(m_argumentBuilder);
    // Each call parses the whole document again, with the requested key carried in a new context.
    InputStream l_stream = getXMLStream();
    
    if ( l_stream != null )
    {
      try
      {
        try
        {
          ArgumentParserContext l_context = new ArgumentParserContext(key);
          l_handler.parse(l_stream, l_context);
          return l_context.buildArguments();
        }
        catch (XmlPullParserException e)
        {
          // A parse error is logged and treated like an unknown key, returning null.
          LOGGER.log(Level.SEVERE, "Error parsing " + m_xmlFileName, e);
          return null;
        }
        finally
        {
          // Closed in finally because getXMLStream may be overridden to return a stream that holds
          // resources.
          l_stream.close();
        }
      }
      catch (IOException e)
      {
        // An IOException from parsing or closing is rethrown unchecked, since createArgument
        // declares no checked exceptions.
        throw new RuntimeException();
      }
    }
    return null;
  }
  
  /*------------------------------------------------------------------------*/
  /*-- IRepositoryAware ----------------------------------------------------*/
  /*------------------------------------------------------------------------*/  
  
  /**
   * @see IRepositoryAware#initialize(IPackageEntity)
   */
  @Override
  public void initialize(IPackageEntity packageEntity)
     throws MissingResourceException
  {
    // The map and resources must be set before the builder, which is constructed from both. The
    // map may be null when the generated class is absent.
    m_genRefMap    = createGeneratedArgumentsMap();
    m_resources    = new DefaultResources(packageEntity);
    m_argumentBuilder = new ArgumentBuilder(m_resources, m_genRefMap);
  }
  
  /** 
   * Initializes this instance by given resources  
   */
  public void initialize(IResources resources)
  {
    m_genRefMap       = createGeneratedArgumentsMap();
    m_resources       = resources;
    m_argumentBuilder = new ArgumentBuilder(m_resources, m_genRefMap);
  }
  
  /**
   * Returns an input stream that represents the full content of the xml file.
   *
   * @return The InputStream of the xml configuration file, or null if it could not be read.
   */
  protected InputStream getXMLStream()
  {
    // The XML bytes are read from the class path once and cached. If reading fails, m_xmlData
    // stays null and the next call tries again.
    if ( m_xmlData == null )
    {
      // ClassLoader.getResourceAsStream returns null for a missing resource, and then this method
      // returns null.
      InputStream l_inputStream = getClassLoader().getResourceAsStream(m_xmlFileName);
      
      if( l_inputStream != null )
      {
        try
        {
          try
          {
            m_xmlData = Util.readBytesFromStream(l_inputStream);
          }
          finally
          {
            l_inputStream.close();
          }
        }
        catch (IOException ioex)
        {
          LOGGER.log(Level.SEVERE, "Error reading "+m_xmlFileName, ioex);
        }
      }
    }

    if(m_xmlData != null)
    {
      // A new stream over the cached bytes is returned each time, so every parse starts at the
      // beginning of the document.
      return new ByteArrayInputStream( m_xmlData);
    }
    
    return null;
  }
  
  /**
   * Returns a map containing the references from the generated class.
   *
   * @return Map which contains the reference values, or null if the class was not found.
   */
  protected Map createGeneratedArgumentsMap()
  {
    Map l_argMap = null;

    try
    {
      // Slash separators become dots, e.g. "a/b/Refs" loads "a.b.Refs". The class needs a
      // no-argument constructor and must implement Map.
      Class l_class = getClassLoader().loadClass(m_genRefMapClassName.replace('/', '.'));
      l_argMap = (Map)l_class.newInstance();
    }
    catch (java.lang.ClassNotFoundException e)
    {
      // A missing class is not an error: it is logged at INFO and null is returned.
      LOGGER.log(Level.INFO, "No ArgumentsMap class found.");
    }
    catch (Exception exe)
    {
      LOGGER.log(Level.SEVERE, "Error loading class:", exe);
      // Any other failure, such as instantiation, access or a non-Map class, becomes a
      // MissingResourceException naming the class.
      throw new MissingResourceException(exe.getMessage(), m_genRefMapClassName, null); 
    }

    return l_argMap;
  }
}
