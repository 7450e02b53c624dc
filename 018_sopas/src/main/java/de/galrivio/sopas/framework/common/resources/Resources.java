package de.galrivio.sopas.framework.common.resources;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.sopaset.RuntimeInfo;
import de.galrivio.sopas.utils.Assert;

import java.awt.Image;
import java.lang.reflect.Method;
import java.text.MessageFormat;

/**
 * This class is the front end to the resource management for Java code.
 * <p>
 * In the parlance of the resource manager the term <b>context</b> is a synonyme for <b>owner</b>.
 */
public class Resources {
    /**
     * Chosen once by getResources and kept for the rest of the run.
     */
    private static IResourceManager ms_resources;


    /**
     * Does nothing; all methods are accessed static.
     */
    protected Resources() {
        // Protected so subclasses may exist; all state and methods are static.
        super();
    }


    /**
     * Lazily picks the manager. Outside unit-test mode and with RuntimeInfo initialized, the
     * "ResourceManager" bean from AppContext is used; otherwise a DummyResourceManager. A first
     * call made before RuntimeInfo is initialized therefore fixes the dummy for good.
     */
    protected static IResourceManager getResources() {
        if (ms_resources == null) {
            if (RuntimeInfo.isInitialized() && RuntimeInfo.getMode() != RuntimeInfo.MODE_UNITTEST) {
                ms_resources = AppContext.getBean("ResourceManager", IResourceManager.class);
            }
            else {
                ms_resources = new DummyResourceManager();
            }
        }
        return ms_resources;
    }


    /**
     * Returns the default owner for all resources.
     * 
     * The default owner is used whenever client does not define an explicite owner in resource management query methods as e.g.
     * {@link #getText(String)}.
     * 
     * @return The default owner for all resources.
     */
    public static Object getDefaultOwner() {
        return getResources().getDefaultOwner();
    }


    /* language specific methods for resources */

    /**
     * Get a text resource with name key. Delegates to
     * <code>getText(owner, key, null)</code>, but if the text is not found a hint is returned.
     * 
     * @param owner The context within which the resource will be looked up.
     * @param key The unique key (id) of the resource to look up.
     * 
     * @return resource value, or a predefined String
     * 
     * @see #getText(Object, String, String)
     */
    public static String getText(final Object owner, final String key) {
        // A null default marks "not found", so a missing key yields a marked hint string instead
        // of null. A resource whose value is null cannot be told apart from a missing one.
        Object l_resource = getText(owner, key, null);

        if (l_resource == null) {
            // Example: owner "X" and key "a.b" give *!*No text resource found for owner 'X' and
            // key: 'a.b'*!*. The doubled quotes are MessageFormat's escape for one quote.
            l_resource =
                MessageFormat.format("*!*No text resource found for owner ''{0}'' and key: ''{1}''*!*", new Object[] { owner, key });
        }

        return (String) l_resource;
    }


    /**
     * Get a text resource with the specified key. Uses the default resource owner for searching the resource.
     * 
     * @see #getText(Object, String)
     * @param key the key of the text resource
     * @return the text resource
     */
    public static String getText(final String key) {
        // The default owner is fetched from the manager on every call.
        return getText(getDefaultOwner(), key);
    }


    /**
     * This method looks for a text resource, starting in the context which is defined by the owner. If no text resource is found,
     * defaultIfNoFound is returned
     * 
     * @param owner The context within which the resource will be looked up.
     * @param key The unique key (id) of the resource to look up. If this parameter is null, defaultIfNoFound is returned.
     * @param defaultIfNoFound The default value of the resource if no value can be found
     * @return resource value, or defaultIfNoFound
     */
    public static String getText(final Object owner, final String key, final String defaultIfNoFound) {
        // A null key never reaches the manager.
        if (key == null) {
            return defaultIfNoFound;
        }
        // Fallback beyond the owner's context is always allowed here.
        return (String) getResources().getResource(TextResourcePack.TYPE, owner, key, true, defaultIfNoFound);
    }

    /**
     * Get text resource.
     * 
     * @param owner owner of the resource
     * @param key key of the text resource to look up
     * @param allowFallback determines whether a lookup in the application context for a possible resource should be tried if nothing
     *            has been found within the owners context
     * @param defaultIfNoFound value of the resource if nothing can be found
     * @return text resource value, or defaultIfNoFound
     */
    public static String getText(final Object owner, final String key, final boolean allowFallback, final String defaultIfNoFound) {
        // Unlike the three-argument form, a null key is passed to the manager unchanged.
        return (String) getResources().getResource(TextResourcePack.TYPE, owner, key, allowFallback, defaultIfNoFound);
    }

    /**
     * Looks up a bean resource with the specified name, using the default owner.
     * 
     * @param key the name(id) of the bean
     * @return the bean object or null if no bean with this name has been found
     */
    public static Object getBean(final String key) {
        return getBean(getDefaultOwner(), key);
    }

    public static Object getBean(final Object owner, final String key) {
        // Looked up as type "BEAN", with fallback allowed and null as the not-found value.
        Object l_bean = getResources().getResource("BEAN", owner, key, true, null);

        // legacy beans are unwrapped to their actual instance
        if (l_bean instanceof ILegacyResourceBean) {
            return ((ILegacyResourceBean) l_bean).getBeanInstance();
        }

        return l_bean;
    }

    /**
     * Convenience method.
     * 
     * @param key the key of the text resource
     * @param param1 instane of the parameter to fill into the text resource
     * @return the text resource with the specified parameter
     */
    public static String getMessage(final String key, final Object param1) {
        // The text is used as a MessageFormat pattern, so a single quote in the resource starts
        // quoted text and "{0}" is filled with param1. If the key is missing, the hint string from
        // getText becomes the pattern.
        return MessageFormat.format(getText(key), new Object[] { param1 });
    }

    /**
     * Convenience method.
     * 
     * @param key the key of the text resource
     * @param param1 instance of the first parameter to fill into the text resource
     * @param param2 instance of the second parameter to fill into the text resource
     * @return the text resource with the specified parameters
     */
    public static String getMessage(final String key, final Object param1, final Object param2) {
        return MessageFormat.format(getText(key), new Object[] { param1, param2 });
    }

    /**
     * Convenience method.
     * 
     * @param key the key of the text resource
     * @param param1 instance of the first parameter to fill into the text resource
     * @param param2 instance of the second parameter to fill into the text resource
     * @param param3 instance of the third parameter to fill into the text resource
     * @return the text resource with the specified parameters
     */
    public static String getMessage(final String key,
                                    final Object param1,
                                    final Object param2,
                                    final Object param3) {
        return MessageFormat.format(getText(key), new Object[] { param1, param2, param3 });
    }

    /**
     * Convenience method.
     * 
     * @param key the key of the text resource
     * @param params the parameters
     * @return the text resource with the specified parameters
     */
    public static String getMessage(final String key, final Object[] params) {
        // A null or short params array leaves unmatched placeholders in the output as written, for
        // example "{2}".
        return MessageFormat.format(getText(key), params);
    }

    /**
     * Convenience method.
     * 
     * @param owner the owner of the resource search
     * @param key the key of the text resource
     * @param param1 instane of the parameter to fill into the text resource
     * @return the text resource with the specified parameter
     */
    public static String getMessage(final Object owner, final String key, final Object param1) {
        // Same as the key-only form, but the lookup starts in the context of owner.
        return MessageFormat.format(getText(owner, key), new Object[] { param1 });
    }

    /**
     * Convenience method
     * 
     * @param owner the owner of the resource search
     * @param key the key of the text resource
     * @param param1 instance of the first parameter to fill into the text resource
     * @param param2 instance of the second parameter to fill into the text resource
     * @return the text resource filled with the specified parameters
     */
    public static String getMessage(final Object owner, final String key, final Object param1, final Object param2) {
        return MessageFormat.format(getText(owner, key), new Object[] { param1, param2 });
    }

    /**
     * Convenience method
     * 
     * @param owner the owner of the resource search
     * @param key the key of the text resource
     * @param param1 first parameter
     * @param param2 second parameter
     * @param param3 third parameter
     * @return String resulted from the text resource
     */
    public static String getMessage(final Object owner,
                                    final String key,
                                    final Object param1,
                                    final Object param2,
                                    final Object param3) {
        return MessageFormat.format(getText(owner, key), new Object[] { param1, param2, param3 });
    }

    /**
     * Convenience method
     * 
     * @param owner the owner of the resource
     * @param key the key of the text resource
     * @param params parameters to substitute in the text resource
     * @return String resulted from the text resource
     */
    public static String getMessage(final Object owner, final String key, final Object[] params) {
        return MessageFormat.format(getText(owner, key), params);
    }


    /* methods for any non-language-dependent resources */
    /**
     * Get an image resource with name key. Delegates via reflection to the frontend resources.
     * 
     * @param owner The context within which the resource will be looked up.
     * @param key The unique key (id) of the resource to look up.
     * @return Image resource, or null if an error occurred
     */
    @Deprecated
    public static Image getImage(final Object owner, final String key) {
        Image l_ret = null;
        try {
            // Reached only through reflection, so this class compiles without the frontend. The
            // target must be a public static getImage(Object, String), since it is invoked with a
            // null receiver.
            final Class< ? > l_implClazz = Class.forName("de.galrivio.sopas.framework.frontend.resources.FrontendResources");
            final Method l_implMethod = l_implClazz.getMethod("getImage", Object.class, String.class);

            l_ret = (Image) l_implMethod.invoke(null, owner, key);
        }
        catch (final Exception e) {
            // Any failure, including a missing frontend class, is reported through the assertion.
            // Null is returned if execution continues.
            Assert.evalAssertion(false, "Internal Error during access to image resource (" + e + ")");
        }
        return l_ret;
    }

    /**
     * Registers the specified ResourcePack with the specified owner context.
     * 
     * @param owner The context used for storing the registration of ResourcePack.
     * @param pack The ResourcePack to store.
     * 
     * @see #unregisterResourcePack
     * @see #unregisterAllResources
     */
    public static void registerResourcePack(final Object owner, final ResourcePack pack) {
        // Creates the manager on first use if needed.
        getResources().registerResourcePack(owner, pack);
    }

    /**
     * Unregisters the temporary specified ResourcePack.
     * 
     * @param owner The context used for storing the registration of ResourcePack. This is usually the UI which stores the pack.
     * @param pack
     */
    public static void unregisterResourcePack(final Object owner, final ResourcePack pack) {
        // only act on an existing manager; calling getResources() here would create one
        if (ms_resources != null) {
            ms_resources.unregisterResourcePack(owner, pack);
        }
    }

    /**
     * Unregisters all temporary ResourcePacks registered for the specified context (classcontext).
     * 
     * @param owner Only ResourcePacks bound to the context represented by owner are removed.
     */
    public static void unregisterAllResources(final Object owner) {
        // As with unregisterResourcePack, nothing is created just to unregister. Before the first
        // lookup or registration, this does nothing.
        if (ms_resources != null) {
            ms_resources.unregisterAllResources(owner);
        }
    }

    /**
     * Retrieve a special resource from the resource manager.
     * 
     * @param type The type of the requested resource.
     * @param owner The context to search for the resource.
     * @param key The unique key of the requested resource.
     * @param defaultIfNoFound The object to be returned if nothing could be found.
     * @return The resource object or defaultIfNoFound
     */
    public static Object getResource(final String type, final Object owner, final String key, final Object defaultIfNoFound) {
        // Fallback beyond the owner's context is always allowed.
        return getResources().getResource(type, owner, key, true, defaultIfNoFound);
    }

    /**
     * Registers the specified ResourcePack within the application context (globally).
     * 
     * @param pack The ResourcePack to store.
     * 
     * @see #unregisterResourcePack
     * @see #unregisterAllResources
     */
    public static void registerResourcePack(final ResourcePack pack) {
        getResources().registerResourcePack(pack);
    }

    /**
     * Registers the specified ResourcePack within the application context (globally).
     * 
     * @param pack The ResourcePack to store.
     * @param overwrite Whether this {@link ResourcePack} shall overwrite already registered context's (true) or shall not (false) in
     *            case of conflict
     * 
     * @see #unregisterResourcePack
     * @see #unregisterAllResources
     */
    public static void registerResourcePack(final ResourcePack pack, final boolean overwrite) {
        getResources().registerResourcePack(pack, overwrite);
    }

    /**
     * Unregisters the globally (application-wide) specified ResourcePack.
     * 
     * @param pack the resource pack to unregister
     */
    public static void unregisterResourcePack(final ResourcePack pack) {
        // Unlike the owner-based unregister, this one creates the manager if none exists yet.
        getResources().unregisterResourcePack(pack);
    }

    /**
     * Registers the specified ResourcePack within a specified owner context (permanently) until it is unregistered.
     * 
     * @param owner The context used for storing the registration of ResourcePack.
     * @param pack The ResourcePack to store.
     * 
     * @see #unregisterStaticResourcePack
     * @see #unregisterAllResources
     */
    public static void registerStaticResourcePack(final Object owner, final ResourcePack pack) {
        getResources().registerStaticResourcePack(owner, pack);
    }

    /**
     * Unregisters a permanently registered (via {@link #registerStaticResourcePack(Object, ResourcePack)}) ResourcePack.
     * 
     * @param owner The context used for storing the registration of ResourcePack.
     * @param pack
     */
    public static void unregisterStaticResourcePack(final Object owner, final ResourcePack pack) {
        getResources().unregisterStaticResourcePack(owner, pack);
    }
}
