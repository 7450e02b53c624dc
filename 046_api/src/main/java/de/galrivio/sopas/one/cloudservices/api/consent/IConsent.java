/*
 * Read-only view of one consent: its consent, document, user and service ids, version, acceptance
 * flag, name, time and link.
 */
package de.galrivio.sopas.one.cloudservices.api.consent;

/**
 * A single consent.
 * 
 *
 */
public interface IConsent
{
    String getConsentId();

    String getDocumentId();

    String getUserId();

    String getServiceId();

    int getVersion();

    boolean isAccepted();

    String getDocumentName();

    Long getTime();

    String getLink();
}
