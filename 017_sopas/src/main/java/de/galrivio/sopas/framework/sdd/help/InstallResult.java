package de.galrivio.sopas.framework.sdd.help;

/**
 * 
 * Describes the result of an installation.
 * <p>
 * Guaranteed character: {@link InstallResult} is immutable.
 * </p>
 */
public class InstallResult {

    /**
     * Possible results of an installation
     */
    public static enum Type {
        /**
         * Only SUCCESS counts for isSuccess. HelpDatabase notifies its listeners only when at
         * least one result is SUCCESS.
         */
        SUCCESS, ALREADY_INSTALLED, NOT_AVAILABLE, ERROR;
    }

    private final Type m_type;
    private final Throwable m_error;

    /**
     * Results built this way have a null error.
     */
    private InstallResult(Type type) {
        this(type, null);
    }

    /**
     * Nothing checks that t is non-null, so error(null) yields an ERROR result whose getError
     * returns null.
     */
    private InstallResult(Type type, Throwable t) {
        m_type = type;
        m_error = t;
    }

    /**
     * The type of result
     * 
     * @return the Type
     */
    public Type getType() {
        return m_type;
    }

    /**
     * The error that caused a failed installation.<br>
     * If {@link Type} is not ERROR this method returns null.
     * 
     * @return the error thrown by the installation
     */
    public Throwable getError() {
        return m_error;
    }

    /**
     * @return true if the result has type success
     */
    public boolean isSuccess() {
        // ALREADY_INSTALLED is not counted as a success here.
        return m_type == Type.SUCCESS ? true : false;
    }

    /**
     * Creates a success result
     * 
     * @return {@link InstallResult} describing a successful installation
     */
    public static InstallResult success() {
        return new InstallResult(Type.SUCCESS);
    }

    /**
     * Creates an error result
     * 
     * @param t the error from the installation
     * @return {@link InstallResult} describing an unsuccessful installation
     */
    public static InstallResult error(Throwable t) {
        return new InstallResult(Type.ERROR, t);
    }

    /**
     * Creates a result indicating the component was already installed
     * 
     * @return {@link InstallResult}
     */
    public static InstallResult alreadyInstalled() {
        return new InstallResult(Type.ALREADY_INSTALLED);
    }

    /**
     * Creates a result indicating no installer for the component could be found
     * 
     * @return {@link InstallResult}
     */
    public static InstallResult notAvailable() {
        return new InstallResult(Type.NOT_AVAILABLE);
    }

}
