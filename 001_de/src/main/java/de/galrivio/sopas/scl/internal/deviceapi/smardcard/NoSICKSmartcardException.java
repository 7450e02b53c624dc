/*
 * SmartcardException subtype built from a message only, so callers can catch this case on its own.
 */
package de.galrivio.sopas.scl.internal.deviceapi.smardcard;

public class NoSICKSmartcardException extends SmartcardException {

    public NoSICKSmartcardException(String msg) {
        super(msg);
    }
}
