/*
 * SmartcardException subtype built from a message only, so callers can catch this case apart from
 * other card errors.
 */
package de.galrivio.sopas.scl.internal.deviceapi.smardcard;

public class CardBlockedException extends SmartcardException {

    public CardBlockedException(String msg) {
        super(msg);
    }
}
