package de.galrivio.sopas.one.cloudservices.api.consent;

import java.util.Optional;

/**
 * Single consent document.
 * 
 *
 */
public interface IConsentDocument
{
    /**
     * The serviceId for this consent document.
     * 
     * @return The serviceId.
     */
    String getServiceId();

    /**
     * The userId for this consent document.
     * 
     * @return The userId.
     */
    String getUserId();

    /**
     * The human readable name of this document. This is optional.
     * 
     * @return The document name.
     */
    Optional<String> getDocumentName();

    /**
     * The version of this consent document.
     * 
     * @return The version.
     */
    int getVersion();

    /**
     * Identifies the consent of this document.
     * 
     * @return The consent Id.
     */
    Optional<String> getConsentId();

    /**
     * Has the document been accepted by the user?
     * 
     * @return <code>true</code> if the document has been accepted by the user, else <code>false</code>
     */
    boolean isAccepted();

    /**
     * Link to the documents text.
     * 
     * @return The link.
     */
    Optional<String> getLink();

    /**
     * The document Id.
     * 
     * @return The document id.
     */
    String getDocumentId();

    /**
     * The time when this consent document was accepted by the user.
     * 
     * @return The time.
     */
    Optional<Long> getTime();
}
