package de.galrivio.sopas.message;

/**
 * Message definition.
 * 
 * @scl.api.type Interface
 */
public interface IMessageDefinition {

    /**
     * Gets type of arguments.
     * 
     * @return An array of the message's argument types.
     */
    Class<?>[] getArgTypes();
}
