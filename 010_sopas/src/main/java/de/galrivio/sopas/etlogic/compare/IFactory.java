package de.galrivio.sopas.etlogic.compare;

/**
 * Single abstract method, so a no-argument lambda or constructor reference can serve as the
 * factory.
 */
@FunctionalInterface
public interface IFactory<R> {

    /**
     * Produce e result of type <code>R</code>.
     *
     * @return result
     */
    R create();
}
