package de.galrivio.sopas.framework.common.resources;

import de.galrivio.sopas.framework.frontend.arguments.UnmodifiableNamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The arguments resource pack are to create arguments. The resource pack itself
 * does nothing but call the method for creating an argument with the
 * <code>createArgument</code>. It is important to take care of the
 * inheritance: the root must have a null parent, whereas the children must have
 * their parent correctly set. 
 * 
 */
public abstract class ArgumentsResourcePack extends ResourcePack {

    /**
     * The default logger.
     */
    protected static final Logger LOGGER = Logger.getLogger(ArgumentsResourcePack.class.getName());

    /**
     * The separator character for arguments.
     */
    public static final char ARGUMENT_SEPARATOR = '.';

    /**
     * The type for this resource pack.
     */
    public static final String TYPE = "ARGS";

    /**
     * The cache for the arguments.
     */
    private ArgumentCache m_arguments = null;

    /**
     * Create a new arguments resource pack using the default class-loader.
     */
    protected ArgumentsResourcePack() {
        super();
    }

    /**
     * Create a new arguments resource pack using the given class-loader.
     */
    protected ArgumentsResourcePack(ClassLoader classLoader) {
        super(classLoader);
    }

    public final String getType() {
        return TYPE;
    }

    /**
     * The cache is created on first use; every lookup goes through createCachedObject.
     */
    public final Object getResource(String key) {
        if (m_arguments == null) {
            m_arguments = new ArgumentCache();
        }
        return m_arguments.get(key);
    }

    /**
     * Creates a specific argument for the given key.
     * @param key the key for which an argument is requested (if null, the default one!) 
     * @return the created argument (of type {@link INamedValues}) or null if not such an argument has to be created.
     */
    protected abstract INamedValues createArgument(String key);

    /**
     * This cache holds the arguments for a specific argument.
     */
    private class ArgumentCache extends Cache {

        @SuppressWarnings("synthetic-access")
        @Override
        protected Object createCachedObject(String key) {
            // A null key asks for the default (root) argument.
            INamedValues l_arg = createArgument(key);
            INamedValues l_argParent = null;
            if (key != null) {
                String l_parentKey = null;
                // The parent key is everything before the last separator: "a.b.c" has parent
                // "a.b". A key without a dot has parent null, the default argument, so get() walks
                // the chain up to the root.
                int l_dotPos = key.lastIndexOf(ARGUMENT_SEPARATOR);
                if (l_dotPos != -1) {
                    l_parentKey = key.substring(0, l_dotPos);
                }
                l_argParent = (INamedValues) get(l_parentKey);
            }
            INamedValues l_result = null;
            // Without its own argument, a key reuses its parent's object as is. An error is logged
            // only when a non-null key has neither its own argument nor a parent.
            if (l_arg == null) {
                // use parent if available
                if (l_argParent != null) {
                    l_result = l_argParent;
                } else {
                    // check for null
                    if (key != null) {
                        LOGGER.log(Level.SEVERE, "No argument found for key {0}", key);
                    }
                }
            } else {
                // valid argument
                if (l_argParent != null) {
                    // but has a parent
                    l_arg.setParent(l_argParent);
                }
                // The parent is linked before wrapping, so the result cannot be changed through
                // this reference.
                l_result = new UnmodifiableNamedValues(l_arg);
            }
            return l_result;
        }
    }

}  // end of class ArgumentsResourcePack
