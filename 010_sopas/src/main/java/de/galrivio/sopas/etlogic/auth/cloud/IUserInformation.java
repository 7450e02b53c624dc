/*
 * Read-only view of the signed-in user's profile fields, all returned as strings.
 */
package de.galrivio.sopas.etlogic.auth.cloud;

public interface IUserInformation
{
    String getId();

    String getUsername();

    String getName();

    String getFirstName();

    String getLastName();

    String getEmail();

    String getCompany();

    String getLocale();
}
