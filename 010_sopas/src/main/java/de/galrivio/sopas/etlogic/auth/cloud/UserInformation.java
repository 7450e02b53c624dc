/*
 * Adapts the OAuth client's user data to IUserInformation. Each getter forwards to a single
 * user-data field, and nothing is cached in this class.
 */
package de.galrivio.sopas.etlogic.auth.cloud;

import de.galrivio.sopas.one.oauthclient.api.IUserData;

import java.util.Objects;

class UserInformation implements IUserInformation
{
    private final IUserData m_userData;

    public UserInformation(IUserData userData)
    {
        // A null user data fails here, so every getter can forward without a null check.
        m_userData = Objects.requireNonNull(userData, "UserData is null.");
    }

    @Override
    public String getId()
    {
        // The id is the OpenID Connect subject claim, read through getSub.
        return m_userData.getSub();
    }

    @Override
    public String getUsername()
    {
        return m_userData.getPreferredUsername();
    }

    @Override
    public String getEmail()
    {
        return m_userData.getEmail();
    }

    @Override
    public String getName()
    {
        return m_userData.getName();
    }

    @Override
    public String getFirstName()
    {
        return m_userData.getGivenName();
    }

    @Override
    public String getLastName()
    {
        return m_userData.getFamilyName();
    }

    @Override
    public String getCompany()
    {
        return m_userData.getCompany();
    }

    @Override
    public String getLocale()
    {
        return m_userData.getLocale();
    }
}
