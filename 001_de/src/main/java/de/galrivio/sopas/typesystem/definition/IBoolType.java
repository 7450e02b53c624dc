package de.galrivio.sopas.typesystem.definition;

/**
 * Carries no name or width. IBoolXType and IBooleanType place it in a union or among the basic
 * types.
 */
public interface IBoolType {


    /**
     * Get default value.
     *
     * @return Default value.
     */
    boolean getDefaultValue();
}
