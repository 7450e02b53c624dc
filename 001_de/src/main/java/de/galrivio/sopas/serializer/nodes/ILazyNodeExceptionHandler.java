package de.galrivio.sopas.serializer.nodes;

/**
 * Interface for the exception handler that will be called when an exception occurs during the initialization
 * of the data array of the lazy node.
 *
 */
public interface ILazyNodeExceptionHandler {

    /**
     * Handles initialization exceptions of the data array of the lazy node.
     *
     * @param exception the exception that occurred
     */
    void handle(LazyNodeException exception);

}
