package de.galrivio.sopas.framework.common.resources;

import de.galrivio.sopas.framework.frontend.resources.FrontendResources;

import java.awt.Image;

/**
 * This class delegate all calls to the
 * {@link FrontendResources}-class with a fixed owner.
 *
 */
public class DefaultResources implements IResources {

    /**
     * The owner given in the constructor.
     */
    private final Object m_defaultOwner;

    /**
     * Creates a new instance. If the default owner is <code>null</code> the
     * default owner of the {@link Resources} is taken.
     */
    public DefaultResources(Object defaultOwner) {
        // A null owner is replaced once, here. Later changes to the default owner of Resources are
        // not seen by this instance.
        if (defaultOwner == null) {
            m_defaultOwner = Resources.getDefaultOwner();
        } else {
            m_defaultOwner = defaultOwner;
        }
    }

    public Object getBean(String key) {
        return FrontendResources.getBean(m_defaultOwner, key);
    }

    public Image getImage(String key) {
        return FrontendResources.getImage(m_defaultOwner, key);
    }

    public String getText(String key) {
        return FrontendResources.getText(m_defaultOwner, key);
    }

    public Object getText(String key, String defaultIfNotFound) {
        return FrontendResources.getText(m_defaultOwner, key, defaultIfNotFound);
    }
}
