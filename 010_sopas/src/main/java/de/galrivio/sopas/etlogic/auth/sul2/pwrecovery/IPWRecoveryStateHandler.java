package de.galrivio.sopas.etlogic.auth.sul2.pwrecovery;

import de.galrivio.sopas.one.toolkit.fx.ReadOnlyEnumProperty;

/**
 * Holds the observable state of a password recovery and the count of remaining password entry
 * attempts.
 */
public interface IPWRecoveryStateHandler {

    /**
     * The cancel result handler sets START after a successful cancel and COMPLETE after a failed
     * one.
     */
    public static enum PwRecoveryState {
        /** The fields should be empty */
        EMPTY,

        /** Recovery is being retried (with the same request) */
        RETRY,

        /** Password recovery is starting */
        START,

        /** Password recovery is concluding */
        COMPLETE;
    }

    /**
     * Observable property holding the state of the password recovery procedure (if any).
     *
     * @return The state of the password recovery procedure.
     */
    ReadOnlyEnumProperty<PwRecoveryState> pwRecoveryStateProperty();

    /**
     * Setter for the state property.
     *
     * @param state The password recovery procedure's new state.
     */
    void setPwRecoveryState(PwRecoveryState state);

    /**
     * Setter for the number of remaining password entry attempts.
     *
     * @param numAttempts The number of remaining password entry attempts
     */
    void setRemainingAttempts(int numAttempts);

    /**
     * Removes one of the remaining password entry attempts.
     *
     * @return The number of remaining password entry attempts
     */
    int decreaseRemainingAttempts();
}
