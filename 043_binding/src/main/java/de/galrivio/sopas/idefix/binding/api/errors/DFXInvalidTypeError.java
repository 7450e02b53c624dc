/*
 * Unchecked Error reporting that a CID element's type cannot be mapped to a requested Java type;
 * both constructors build the same message, and one also keeps a cause.
 */
package de.galrivio.sopas.idefix.binding.api.errors;

/**
 * Indicates that the requested type is not valid for the selected CID file
 */
public class DFXInvalidTypeError extends Error {

    /**
     * Both class arguments must be non-null because getSimpleName is called on each; a null
     * memberPath just prints as null.
     */
    public DFXInvalidTypeError(Class<?> targetClazz, Class<?> cidItemClass, String cidItemName, String memberPath) {
        // Example: target Integer, item class String, name foo, path bar gives "The element
        // foo.bar is of type String and cannot be mapped to type Integer".
        super(String.format("The element %s.%s is of type %s and cannot be mapped to type %s",
                cidItemName, memberPath,
                cidItemClass.getSimpleName(),
                targetClazz.getSimpleName()));
    }
    /**
     * Same message as above, with the given exception attached as the cause.
     */
    public DFXInvalidTypeError(Class<?> targetClazz, Class<?> cidItemClass, String cidItemName, String memberPath, Exception cause) {
        super(String.format("The element %s.%s is of type %s and cannot be mapped to type %s",
                cidItemName, memberPath,
                cidItemClass.getSimpleName(),
                targetClazz.getSimpleName()),
        cause);
    }
}
