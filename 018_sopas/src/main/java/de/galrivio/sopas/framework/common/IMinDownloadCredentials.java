package de.galrivio.sopas.framework.common;

/**
 * Interface encapsulating settings of user authorization for the download action. 
 *
 */
public interface IMinDownloadCredentials {
    
    /**
     * Get the minimum user level that is allowed for download (initial value).
     * @return the {@link UserLevel} required for download.
     */
    public abstract UserLevel getMinDownloadUserLevel();

    /**
     * Return the password which is required to be allowed for download.
     * @return the required password for user level, see {@link #getMinDownloadUserLevel()}
     */
    public abstract String getMinDownloadUserLevelPassword();

}
