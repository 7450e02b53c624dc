/*
 * Checked exception with the standard Throwable constructor forms; because the constructors are
 * package-private, only this package can create it.
 */
package de.galrivio.sopas.framework.device.communicator;

public class CompatibilityException extends Exception
{
    CompatibilityException()
    {
        super();
    }

    CompatibilityException(String aMessage, Throwable aCause)
    {
        super(aMessage, aCause);
    }

    CompatibilityException(String aMessage)
    {
        super(aMessage);
    }

    CompatibilityException(Throwable aCause)
    {
        super(aCause);
    }
}
