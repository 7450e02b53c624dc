package de.galrivio.sopas.idefix.binding.api.functionalinterfaces;

/**
 * This has the same shape as {@link javafx.util.Callback}.
 *
 * @param <R> the return type
 * @param <P> the parameter type
 */
@FunctionalInterface
public interface IDFXCallback<P, R> {
    /**
     * Calls the implementation function
     * @param param a parameter of type P
     * @return the result of type R
     */
    R call(final P param);
}
