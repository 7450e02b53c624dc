package de.galrivio.sopas.one.cloudservices.api.consent;

import java.util.List;
import java.util.Optional;

/**
 * This interface represents a list of required <code>IConsentDocument</code>s
 * 
 *
 */
public interface IConsentDocumentList
{
    /**
     * The userId for this list.
     * 
     * @return The userId.
     */
    String getUserId();

    /**
     * Filter for a specific service. This is optional.
     * 
     * @return The serviceId.
     */
    Optional<String> getServiceId();

    /**
     * Text explaining why those consents are necessary. This is optional. If it is not empty the language of
     * the response is the one given during query.
     * 
     * @return A text that describes this service.
     */
    Optional<String> getPreamble();

    /**
     * Human readable name of the service. This is optional and may be localized.
     * 
     * @return The human readable name of the service.
     */
    Optional<String> getServiceName();

    /**
     * Get the unmodifiable list with <code>IConsentDocument</code>s.
     * <p>
     * <b>NOTE: </b>The list might be immutable!
     * </p>
     * <p>
     * <b>NOTE:</b> Do not rely on identity checks for <code>IConsentDocument</code>s or contains() checks.
     * Those are not guaranteed.
     * </p>
     * 
     * @return unmodifiable list of <code>IConsentDocument</code>s
     */
    List<IConsentDocument> getConsentDocumentsUnmodifiable();
}
