/*
 * Holds the user profile claims of a userinfo reply as a mutable bean and implements IUserData.
 * Jackson creates it through the implicit no-argument constructor and fills it through the
 * annotated setters.
 */
package de.galrivio.sopas.one.oauthclient.provider.idp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.sopas.one.oauthclient.api.IUserData;

/**
 * Claims beyond the eight mapped ones are ignored, and any mapped claim missing from the reply
 * stays null because no setter is called for it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDataResponse implements IUserData
{
    private String m_sub;
    private String m_name;
    private String m_company;
    private String m_preferredUsername;
    private String m_givenName;
    private String m_locale;
    private String m_familyName;
    private String m_email;

    @JsonProperty("sub")
    public String getSub()
    {
        return m_sub;
    }

    @JsonProperty("sub")
    public void setSub(String value)
    {
        m_sub = value;
    }

    @JsonProperty("name")
    public String getName()
    {
        return m_name;
    }

    @JsonProperty("name")
    public void setName(String value)
    {
        m_name = value;
    }

    @JsonProperty("company")
    public String getCompany()
    {
        return m_company;
    }

    @JsonProperty("company")
    public void setCompany(String value)
    {
        m_company = value;
    }

    /**
     * The JSON key is snake_case, so preferred_username in the reply is stored here.
     */
    @JsonProperty("preferred_username")
    public String getPreferredUsername()
    {
        return m_preferredUsername;
    }

    @JsonProperty("preferred_username")
    public void setPreferredUsername(String value)
    {
        m_preferredUsername = value;
    }

    @JsonProperty("given_name")
    public String getGivenName()
    {
        return m_givenName;
    }

    @JsonProperty("given_name")
    public void setGivenName(String value)
    {
        m_givenName = value;
    }

    @JsonProperty("locale")
    public String getLocale()
    {
        return m_locale;
    }

    @JsonProperty("locale")
    public void setLocale(String value)
    {
        m_locale = value;
    }

    @JsonProperty("family_name")
    public String getFamilyName()
    {
        return m_familyName;
    }

    @JsonProperty("family_name")
    public void setFamilyName(String value)
    {
        m_familyName = value;
    }

    @JsonProperty("email")
    public String getEmail()
    {
        return m_email;
    }

    @JsonProperty("email")
    public void setEmail(String value)
    {
        m_email = value;
    }

    @Override
    public String toString()
    {
        // Claims that were never set print as null.
        return "UserInformationDto [sub=" + m_sub + ", name=" + m_name + ", company=" + m_company + ", preferredUsername=" + m_preferredUsername + ", givenName=" + m_givenName +
               ", locale=" + m_locale + ", familyName=" + m_familyName + ", email=" + m_email + "]";
    }
}
