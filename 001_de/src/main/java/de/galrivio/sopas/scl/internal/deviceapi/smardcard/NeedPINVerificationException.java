/*
 * SmartcardException subtype built from a message only, so callers can catch this case on its own.
 */
package de.galrivio.sopas.scl.internal.deviceapi.smardcard;

public class NeedPINVerificationException extends SmartcardException {

    public NeedPINVerificationException(String msg) {
        super(msg);
    }
}
