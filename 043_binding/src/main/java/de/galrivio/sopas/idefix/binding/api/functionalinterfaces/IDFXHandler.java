package de.galrivio.sopas.idefix.binding.api.functionalinterfaces;

/**
 * Same shape as javafx.event.EventHandler, but T need not extend Event.
 */
@FunctionalInterface
public interface IDFXHandler<T> {

    /**
     * Invoked when a specific event of the type for which this handler is
     * registered happens.
     *
     * @param event the event which occurred
     */
    void handle(T event);
}
