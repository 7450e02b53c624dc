package de.galrivio.sopas.et.compare.edit;

/**
 * Callback receiving notifications about cancelled edit transactions.
 */
@FunctionalInterface
public interface ICancelledCallback {

    /**
     * API method for the callback receiving the cancelled-event
     */
    public void cancelled();
}
