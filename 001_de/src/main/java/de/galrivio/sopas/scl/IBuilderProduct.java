package de.galrivio.sopas.scl;

/**
 * verify() reports an invalid product by throwing an unchecked exception; it returns nothing.
 */
public interface IBuilderProduct {

    /**
     * Verifies the content of the object and throws an (unchecked) exception if
     * there are any problems.
     */
    void verify();
}
