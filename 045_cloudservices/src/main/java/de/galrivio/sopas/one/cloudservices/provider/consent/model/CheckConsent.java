/*
 * Jackson-bound container for a consent listing: the user, the service, a preamble and the list of
 * Consent entries, with unknown JSON properties ignored. The optional text fields are read through
 * Optional getters, while the user id is returned as stored. The consent list is exposed two ways:
 * a read-only view typed as IConsentDocument for the IConsentDocumentList contract, and the stored
 * list of concrete Consent objects. Both return an empty list when no list was set.
 */
package de.galrivio.sopas.one.cloudservices.provider.consent.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.sopas.one.cloudservices.api.consent.IConsentDocument;
import de.galrivio.sopas.one.cloudservices.api.consent.IConsentDocumentList;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * <p>
 *     Container holding a consent statement.
 * </p>
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class CheckConsent implements IConsentDocumentList {
    @JsonProperty("userid") private String m_userId;
    @JsonProperty("serviceid") private String m_serviceId;
    @JsonProperty("servicename") private String m_serviceName;
    @JsonProperty("preamble") private String m_preamble;
    /**
     * Null when the JSON carried no "consents" property; both list getters below substitute an
     * empty list.
     */
    @JsonProperty("consents") private List<Consent> m_consents;

    /**
     * Unlike the other text getters this one is not wrapped in Optional and may return null.
     */
    public String getUserId() {
        return m_userId;
    }

    public void setUserId( final String userid ) {
        m_userId = userid;
    }

    public Optional<String> getServiceId() {
        return Optional.ofNullable( m_serviceId );
    }

    public void setServiceId( final String serviceId ) {
        m_serviceId = serviceId;
    }

    public Optional<String> getServiceName() {
        return Optional.ofNullable( m_serviceName );
    }

    public void setServiceName( final String serviceName ) {
        m_serviceName = serviceName;
    }

    public Optional<String> getPreamble() {
        return Optional.ofNullable( m_preamble );
    }

    public void setPreamble( final String preamble ) {
        m_preamble = preamble;
    }

    /**
     * Collections.unmodifiableList accepts a List of a subtype, which is what widens Consent to
     * IConsentDocument here; writes through the view throw UnsupportedOperationException.
     */
    public List<IConsentDocument> getConsentDocumentsUnmodifiable() {
        return m_consents == null ? Collections.emptyList() : Collections.unmodifiableList( m_consents );
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this object; in the null case
     * the returned Collections.emptyList() is immutable and rejects additions.
     */
    public List<Consent> getConsentDocuments() {
        return m_consents == null ? Collections.emptyList() : m_consents;
    }

    public void setConsents( final List<Consent> consents ) {
        m_consents = consents;
    }
}
