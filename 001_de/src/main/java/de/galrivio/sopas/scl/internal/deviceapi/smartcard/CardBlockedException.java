package de.galrivio.sopas.scl.internal.deviceapi.smartcard;

/**
 * Exception thrown when the card is blocked.
 */
public class CardBlockedException extends SmartcardException {

    /**
     * Constructor.
     *
     * @param message the detail message
     */
    public CardBlockedException(final String message) {
        // Only a detail message is kept; no cause is attached.
        super(message);
    }
}
