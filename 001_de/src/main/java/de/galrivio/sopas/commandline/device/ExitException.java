package de.galrivio.sopas.commandline.device;

/**
 * Simulates the exit of a program with a security exception for testing purposes.
 */
class ExitException extends SecurityException {

    /**
     * The status, necessary for requesting the return code
     */
    public final int m_status;

    /**
     * SecurityException is unchecked, so this can replace an exit anywhere. m_status keeps the
     * requested code.
     */
    public ExitException(int status) {
        super("ExitException only created for testing purposes.");
        this.m_status = status;
    }
}
