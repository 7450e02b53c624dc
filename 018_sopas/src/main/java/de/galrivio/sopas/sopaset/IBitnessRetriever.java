package de.galrivio.sopas.sopaset;

/**
 * Has a single method, so a lambda can supply the bitness string.
 */
@FunctionalInterface
public interface IBitnessRetriever {
    /**
     * Safely retrieves the bitness information as expressed in sun.arch.data.model. In case
     * of unavailability, "unknown" is returned.
     *
     * @return "32", "64", or "unknown".
     *
     */
    public String getBitness();
}
