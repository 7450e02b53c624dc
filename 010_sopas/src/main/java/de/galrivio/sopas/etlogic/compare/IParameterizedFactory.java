package de.galrivio.sopas.etlogic.compare;

/**
 * Single abstract method, so a one-argument lambda or method reference can serve as the factory.
 */
@FunctionalInterface
public interface IParameterizedFactory<P, R> {
    /**
     * Produce e result of type <code>R</code> based on the state of <code>parameter</code>.
     *
     * @return result
     */
    R create(P parameter);
}
