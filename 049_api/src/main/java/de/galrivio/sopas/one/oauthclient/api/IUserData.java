package de.galrivio.sopas.one.oauthclient.api;

/**
 * Claims of the authorized user. Only getSub() is not documented as nullable. Every other getter
 * may return null, so callers must check before use.
 */
public interface IUserData {

    /**
     * Returns the subject identifier of the user.
     * @return subject identifier
     */
    String getSub();

    /**
     * Returns full name.
     * @return full name or {@code null}
     */
    String getName();

    /**
     * Returns customer's company.
     * @return company name or {@code null}
     */
    String getCompany();

    /**
     * Returns "preferred" user name, which
     * can be an email or internal name.
     * 
     * @return preferred user name or {@code null}
     */
    String getPreferredUsername();

    /**
     * Returns first name of the user.
     * @return first name or {@code null}
     */
    String getGivenName();

    /**
     * Returns locale of the user data.
     * @return user locale or {@code null}
     */
    String getLocale();

    /**
     * Returns the last name of the user.
     * @return last name or {@code null}
     */
    String getFamilyName();

    /**
     * Returns the email address of the user.
     * @return email or {@code null} 
     */
    String getEmail();

}
