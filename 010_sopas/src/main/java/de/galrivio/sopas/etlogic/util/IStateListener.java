package de.galrivio.sopas.etlogic.util;

/**
 * Defines a State Machine listener.
 *
 * @param <S> the state type.
 */
@FunctionalInterface
public interface IStateListener<S extends Enum<S>> {

    /**
     * Called when the State Machine changes state.
     *
     * @param oldState
     *            The old state.
     * @param newState
     *            The new state.
     */
    public void stateChanged(final S oldState, final S newState);
}
