package de.galrivio.sopas.one.cloudservices.api.consent;

import de.galrivio.sopas.one.cloudservices.api.ICloudResponse;
import de.galrivio.sopas.one.cloudservices.api.error.CloudException;

import java.util.Optional;

/**
 * This class represents an interface to manage consents.
 * 
 * 
 */
public interface IConsentManagement
{
    /**
     * Get a list of all consents for a particular user.
     * <p>
     * <b>NOTE:</b> Take care of already accepted consents on your own. They are not filtered by default
     * </p>
     * 
     * @param userId
     *            unique UserId. Must not be <code>null</code>
     * @return Consents for the particular user. Never <code>null</code>
     * @throws CloudException
     *             if there was a problem with the backend
     */
    ICloudResponse<IConsentDocumentList> getConsentDocuments(String userId) throws CloudException;

    /**
     * Get a list of all consents for a particular user.
     * <p>
     * <b>NOTE:</b> Take care of already accepted consents on your own. Unless you set <code>accepted(true)
     * </code> in the query they are not filtered by default
     * </p>
     * 
     * @param userId
     *            unique UserId. Must not be <code>null</code>
     * @param query
     *            The query. Specifies information like service or language. Might not be <code>null</code>
     * @return Consents for the particular user. Never <code>null</code>
     * @throws CloudException
     *             if there was a problem with the backend
     */
    ICloudResponse<IConsentDocumentList> getConsentDocuments(String userId, ConsentDocumentQuery query) throws CloudException;

    /**
     * Add a new consent document.
     * 
     * @param userId
     *            The userId. Must be identical the one used for all other methods. Must not be
     *            <code>null</code>
     * @param version
     *            The version of the document. If the document got changed a new version must be uploaded
     * @param documentId
     *            The documentId
     * @param serviceId
     *            the serviceId
     * @return The accepted consent document.
     * @throws CloudException
     *             if there was a problem with the backend
     */
    ICloudResponse<IConsentDocument> acceptConsentDocument(String userId, int version, String documentId, String serviceId)
            throws CloudException;

    /**
     * Accept a given <code>IConsentDocument</code>. The using application will take care of that the document
     * identified by id and version exists.
     * 
     * @param consentDocument
     *            the documents that should be accepted. Must not be <code>null</code>. <code>true</code>
     *            marks as accepted, <code>false</code> rejected
     * @return <code>IConsentDocument</code> that has been added to the backend
     * @throws CloudException
     *             if there was a problem with the backend
     */
    ICloudResponse<IConsentDocument> acceptConsentDocument(IConsentDocument consentDocument) throws CloudException;

    /**
     * Get a single consent with a consentId.
     * 
     * @param consentId
     *            the id of the consent. Must not be <code>null</code>
     * @return The requested consent or an empty Optional. Never <code>null</code>
     * @throws CloudException
     *             if there was a problem with the backend
     */
    ICloudResponse<Optional<IConsent>> getConsent(String consentId) throws CloudException;

    /**
     * Delete a consent.
     * 
     * @param consentId
     *            the consentId. Must not be <code>null</code>
     * @return Unspecific answer.
     * @throws CloudException
     *             if there was a problem with the backend
     */
    ICloudResponse<Void> deleteConsent(String consentId) throws CloudException;
}
