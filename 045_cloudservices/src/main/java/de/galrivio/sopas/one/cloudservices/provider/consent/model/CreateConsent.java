/*
 * Immutable request body for creating a consent, written to JSON by Jackson through the annotated
 * getters. One constructor copies user id, service id, document id and version from an
 * IConsentDocument and adds the accepted flag; the other checks the three ids with
 * Preconditions.notEmpty before any field is stored. Version and the flag are taken unchecked.
 */
package de.galrivio.sopas.one.cloudservices.provider.consent.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.sopas.one.cloudservices.api.consent.IConsentDocument;
import de.galrivio.sopas.one.cloudservices.provider.utils.Preconditions;

/**
 * <p>
 *     Encapsulate logic for consent creation.
 * </p>
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class CreateConsent {
    @JsonProperty("documentid") private final String m_documentId;
    @JsonProperty("serviceid") private final String m_serviceId;
    @JsonProperty("userid") private final String m_userId;
    @JsonProperty("version") private final int m_version;
    @JsonProperty("accepted") private final boolean m_accepted;

    public CreateConsent( final IConsentDocument document, final boolean accepted ) {
        // Each getter of the document is called once here, so for a supplier-backed Consent the
        // request keeps a snapshot of the ids at construction time. The argument order must match
        // the parameter order below: user, service, document.
        this( document.getUserId(),
              document.getServiceId(),
              document.getDocumentId(),
              document.getVersion(),
              accepted );
    }

    public CreateConsent( final String userId, final String serviceId, final String documentId, final int version, final boolean accepted ) {
        // All three checks run before any assignment, so a rejected id leaves no partly built
        // object.
        Preconditions.notEmpty( userId );
        Preconditions.notEmpty( serviceId );
        Preconditions.notEmpty( documentId );

        m_userId = userId;
        m_serviceId = serviceId;
        m_documentId = documentId;
        m_version = version;
        m_accepted = accepted;
    }

    /**
     * The getter annotations repeat the field names, so the JSON keys stay the same whether
     * Jackson uses fields or getters.
     */
    @JsonProperty("documentid")
    public String getDocumentId() {
        return m_documentId;
    }

    @JsonProperty("serviceid")
    public String getServiceId() {
        return m_serviceId;
    }

    @JsonProperty("userid")
    public String getUserId() {
        return m_userId;
    }

    @JsonProperty("version")
    public int getVersion() {
        return m_version;
    }

    @JsonProperty("accepted")
    public boolean isAccepted() {
        return m_accepted;
    }
}
