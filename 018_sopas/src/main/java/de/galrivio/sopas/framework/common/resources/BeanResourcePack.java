package de.galrivio.sopas.framework.common.resources;

import java.util.MissingResourceException;

/**
 * Abstract Baseclass for Bean Resource Packs.
 */
public abstract class BeanResourcePack extends ResourcePack {

    /**
     * ResourceManager files these packs under this type, and getResource with type "BEAN" searches
     * them.
     */
    public final static String TYPE = "BEAN";

    /**
     * For use with default classloader.
     */
    protected BeanResourcePack() {
    }

    /**
     * For use with custom class loader.
     */
    protected BeanResourcePack(ClassLoader classLoader) {
        super(classLoader);
    }

    @Override
    public String getType() {
        return TYPE;
    }

    /** @return resource for key. */
    @Override
    public abstract Object getResource(String key) throws MissingResourceException;
}
