package de.galrivio.sopas.framework.frontend.resources;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.Util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ResourceTool.
 */
@Deprecated
public final class ResourceTool
{
    /**
     * Logger instance.
     */
    private static final Logger LOG = Logger.getLogger(ResourceTool.class.getName());
    
    /**
     * Key for tree properties in a property file.
     */
    public static final String PROP_KEY_TREESPEC = "TreeSpec";
    /**
     * Key for help context in a  property file.
     */
    public static final String PROP_KEY_HELPCONTEXT = "HelpContext";
    /**
     * Key for the tool spec if there is any in a property file.
     */
    private static final String PROP_KEY_TOOLSPEC = "ToolSpec";
    
    /**
     * Use this method to retrieve the tool specification from the device object delivered by the context.
     * @param a_deviceObject the device this tools feeds with data.
     * @return the tool-specification, if successfully located, <code>null</code> otherwise.
     */
    @Deprecated
    public static String getToolSpecification(final IDeviceObject a_deviceObject)
    {
        // Returned as null when there is no device, no "ToolSpec" property, or no resource under
        // that name.
        String l_toolSpecXml = null;
        // check, if there is a device instance at all ...
        if (a_deviceObject != null)
        {
            // resource name of the tool specification ...
            String l_toolSpecName = a_deviceObject.getProperty(ResourceTool.PROP_KEY_TOOLSPEC);
            // The property value is a resource name resolved by the device object, not the XML
            // itself.
            if (l_toolSpecName != null)
            {
                InputStream is = a_deviceObject.getResourceAsStream(l_toolSpecName);
                if (is != null)
                {
                    try
                    {
                        l_toolSpecXml = Util.loadStringFromStream(is);
                    }
                    catch (IOException e)
                    {
                        // A read failure becomes unchecked, so callers see an exception rather
                        // than null.
                        throw new RuntimeException("Error Reading Resource"); 
                    }
                }
            }
        }
        return l_toolSpecXml;
    }

    /**
     * Use this method to retrieve the tool specification from some other source than the Device Object.
     *
     * @return the tool-specification, if successfully located, <code>null</code> otherwise.
     */
    @Deprecated
    public static String getToolSpecification()
    {
        String l_toolSpecXml = null;
        
        // resource next to this class
        String l_toolSpec = "menu.xml";
        // A relative name, so it resolves inside this class's package.
        InputStream is = ResourceTool.class.getResourceAsStream(l_toolSpec);
        if (is != null)
        {
            try
            {
                l_toolSpecXml = Util.loadStringFromStream(is);
            }
            catch (IOException e)
            {
                // As in the device overload, an unreadable resource throws instead of returning
                // null.
                throw new RuntimeException("Error Reading Resource"); 
            }
        }
        return l_toolSpecXml;
    }

    /**
     * 
     * Create instance from name.
     *
     * @param a_fullQualifiedName full qualified name.
     * @param a_deviceObject the device object the instance to create shall be for / in.
     * @return the instance 
     */
    @Deprecated
    public static Object createInstance(final String a_fullQualifiedName, final IDeviceObject a_deviceObject)
    {
        // A null device object throws NullPointerException here, before any try block.
        ClassLoader l_classLoader = a_deviceObject.getClassLoader();
        Object l_instance = null;
        l_classLoader = a_deviceObject.getClassLoader(); 
        // dynamically create the instance via its first public constructor ...
        try
        {
            final Class<?> l_classToLoad =  l_classLoader.loadClass(a_fullQualifiedName);
            // getConstructors() returns only public constructors, in no guaranteed order.
            final Constructor<?>[] l_constructors = l_classToLoad.getConstructors();
            // The first public constructor must take a single argument that accepts the device
            // object. If the class has no public constructor, ArrayIndexOutOfBoundsException is
            // thrown, since it is not caught below.
            l_instance = l_constructors[0].newInstance(a_deviceObject);
        }
        catch (InstantiationException ie)
        {
            // Every caught failure is logged at WARNING and the method returns null.
            LOG.log(Level.WARNING, new StringBuilder("error when trying to load the class:").append(a_fullQualifiedName).append(" ").append(ie).toString());
        }
        catch (IllegalAccessException e)
        {
            LOG.log(Level.WARNING, new StringBuilder("error when trying to load the class:").append(a_fullQualifiedName).append(" ").append(e).toString());
        }
        catch (IllegalArgumentException e)
        {
            LOG.log(Level.WARNING,new StringBuilder("error when trying to load the class:").append(a_fullQualifiedName).append(" ").append(e).toString());
        }
        catch (InvocationTargetException e)
        {
            // Also covers exceptions thrown inside the target constructor itself.
            LOG.log(Level.WARNING, new StringBuilder("error when trying to load the class:").append(a_fullQualifiedName).append(" ").append(e).toString());
        }
        catch (ClassNotFoundException e)
        {
            LOG.log(Level.WARNING, new StringBuilder("error when trying to load the class:").append(a_fullQualifiedName).append(" ").append(e).toString());
        }
        return l_instance;
    }
    
    /**
     * 
     * Returns the found Stylesheet as InputStream to create a Filter.
     * @param a_styleSheet the Name of the Stylesheet 
     *
     * @return the InputStream of the Stylesheet.
     */
    @Deprecated
    public static InputStream getStyleSheetAsImputStream(final String a_styleSheet)
    {
        ResourceTool l_instance = new ResourceTool();
        // getClass() here is ResourceTool.class, so the path is relative to this package. The
        // result is null if the stylesheet is missing.
        return l_instance.getClass().getResourceAsStream("stylesheets/" + a_styleSheet);
    }
}
