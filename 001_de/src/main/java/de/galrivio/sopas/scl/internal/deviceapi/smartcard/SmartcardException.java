/*
 * Checked exception made from a message or from a caught exception. The Throwable form takes the
 * cause's toString as its message.
 */
package de.galrivio.sopas.scl.internal.deviceapi.smartcard;

/**
 * Checked base type; the Throwable constructor keeps the original exception as cause.
 */
public class SmartcardException extends Exception {

    public SmartcardException(String msg) {
        super(msg);
    }

    public SmartcardException(Throwable e) {
        super(e);
    }
}
