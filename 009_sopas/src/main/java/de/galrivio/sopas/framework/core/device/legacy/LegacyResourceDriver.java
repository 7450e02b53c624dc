/*
 * Resource driver that splits lookups between two sources: strings, messages and AWT images come
 * from the legacy resource collection, while URLs, image URLs, documents and characters go to the
 * wrapped driver. getBean joins bean arguments and bean resources into a LegacyResourceBean, and
 * getBeanConfiguration makes a fresh name-only configuration on each call.
 */
package de.galrivio.sopas.framework.core.device.legacy;

import de.galrivio.sopas.framework.frontend.interfaces.IArguments;
import de.galrivio.sopas.framework.frontend.interfaces.IBeanArguments;
import de.galrivio.sopas.framework.frontend.interfaces.IBeanResource;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.sdd.provider.ILegacyResourceCollection;
import de.galrivio.sopas.zero.api.IZABean;
import de.galrivio.sopas.zero.api.IZABeanConfiguration;
import de.galrivio.sopas.zero.api.IZAResourceDriver;

import java.awt.Image;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;

import org.w3c.dom.Document;

public class LegacyResourceDriver implements IZAResourceDriver {

    private final ILegacyResourceCollection m_resourceCollection;
    private final IBeanArguments m_beanArguments;
    private final IBeanResource m_beanResources;
    /**
     * Wrapped driver that receives every call this class does not serve from the legacy
     * collection.
     */
    private IZAResourceDriver m_resourceDriver;

    public LegacyResourceDriver(ILegacyResourceCollection resourceCollection, IBeanArguments beanArguments, IBeanResource beanResources, IZAResourceDriver resourceDriver) {
        m_resourceCollection = resourceCollection;
        m_beanArguments = beanArguments;
        m_beanResources = beanResources;
        m_resourceDriver = resourceDriver;
    }

    @Override
    public URL getURL(String strKey) {
        return m_resourceDriver.getURL(strKey);
    }

    @Override
    public String getString(String strKey) {
        return m_resourceCollection.getTextResource(strKey);
    }

    public String getMessage(String strKey, Object... params) {
        return m_resourceCollection.getTextResource(strKey);
    }

    public String getMessage(String strKey, Object params) {
        return m_resourceCollection.getTextResource(strKey);
    }

    @Override
    public URL getImage(String strKey) {
        return m_resourceDriver.getImage(strKey);
    }

    public Image getAwtImage(String key) {
        return m_resourceCollection.getImage(key);
    }

    @Override
    public Document getDocument(String strKey) {
        return m_resourceDriver.getDocument(strKey);
    }

    @Override
    public char getChar(String strKey) {
        return m_resourceDriver.getChar(strKey);
    }

    @Override
    public IZABeanConfiguration getBeanConfiguration(String beanName) {
        // Each call creates a new configuration whose arguments are null.
        return new LegacyBeanConfiguration(beanName);
    }

    public IZABean getBean(String beanName) {

        INamedValues l_beanArguments = m_beanArguments.getBeanArguments(beanName);
        IArguments l_beanResource = m_beanResources.getBeanResource(beanName);

        // A bean without a resource is an error, whereas missing arguments only leave the argument
        // map empty.
        if(l_beanResource == null){
            throw new MissingResourceException("Could not find resource", null, beanName);
        }

        Map<String, Object> l_transformedArguments = new HashMap<>();

        if(l_beanArguments != null) {

            // Only String keys are copied and other keys are dropped. Example: keys "width" and 7
            // give a map holding just "width" with its value.
            for(Object l_key : l_beanArguments.getKeySet())
                if(l_key instanceof String){

                    String l_keyAsString = (String)l_key;
                    l_transformedArguments.put(l_keyAsString, l_beanArguments.getValue(l_keyAsString));
                }
        }

        // The bean gets the resource source and the name, not the resource fetched above, so it
        // looks the resource up again when its instance is requested.
        return new LegacyResourceBean(l_transformedArguments, beanName, m_beanResources) ;
    }
}
