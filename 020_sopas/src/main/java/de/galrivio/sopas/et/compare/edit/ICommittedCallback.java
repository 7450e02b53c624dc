package de.galrivio.sopas.et.compare.edit;

/**
 * Callback receiving notifications about committed edit transactions.
 *
 * @param <P> Parameter passed to the notification by the committing session.
 */
@FunctionalInterface
public interface ICommittedCallback<P> {

    /**
     * API method for the callback receiving committed-events
     */
    public void committed(final P value);
}
