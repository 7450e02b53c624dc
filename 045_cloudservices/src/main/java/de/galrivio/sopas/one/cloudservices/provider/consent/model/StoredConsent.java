/*
 * Immutable, fully populated consent record as returned for a single consent, built by Jackson
 * through the annotated constructor with unknown properties ignored. Every constructor property is
 * marked required, so Jackson rejects a payload that lacks any of the nine. Getters hand back the
 * stored values directly, without Optional wrapping or empty-string defaults, unlike Consent and
 * ConsentCreated. As an IConsent it also carries time, document name and link alongside the
 * identifiers.
 */
package de.galrivio.sopas.one.cloudservices.provider.consent.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.sopas.one.cloudservices.api.consent.IConsent;

@JsonIgnoreProperties( ignoreUnknown = true )
public class StoredConsent implements IConsent {
    @JsonProperty("consentid") private final String m_consentId;
    @JsonProperty("documentid") private final String m_documentId;
    @JsonProperty("userid") private final String m_userId;
    @JsonProperty("serviceid") private final String m_serviceId;
    @JsonProperty("version") private final int m_version;
    @JsonProperty("accepted") private final boolean m_accepted;
    /**
     * Kept as a primitive and boxed only in getTime.
     */
    @JsonProperty("time") private final long m_time;
    @JsonProperty("documentname") private final String m_documentName;
    @JsonProperty("link") private final String m_link;

    /**
     * Required means the property must be present; a property present with an explicit JSON null
     * still passes, leaving that text field null.
     */
    @JsonCreator
    public StoredConsent( @JsonProperty( value = "consentid", required = true ) final String consentId,
                          @JsonProperty( value = "documentid", required = true ) final String documentId,
                          @JsonProperty(value = "userid", required = true) final String userId,
                          @JsonProperty(value = "serviceid", required = true) final String serviceId,
                          @JsonProperty(value = "version", required = true) final int version,
                          @JsonProperty(value = "accepted", required = true) final boolean accepted,
                          @JsonProperty(value = "time", required = true) final long time,
                          @JsonProperty(value = "documentname", required = true) final String documentName,
                          @JsonProperty(value = "link", required = true) final String link ) {
        m_consentId = consentId;
        m_documentId = documentId;
        m_userId = userId;
        m_serviceId = serviceId;
        m_version = version;
        m_accepted = accepted;
        m_time = time;
        m_documentName = documentName;
        m_link = link;
    }

    /**
     * Returns the value as received; it is null only when the JSON held an explicit null.
     */
    public String getDocumentId() {
        return m_documentId;
    }

    public String getServiceId() {
        return m_serviceId;
    }

    public String getUserId() {
        return m_userId;
    }

    /**
     * Not wrapped in Optional here, unlike Consent.getDocumentName.
     */
    public String getDocumentName() {
        return m_documentName;
    }

    public int getVersion() {
        return m_version;
    }

    public String getConsentId() {
        return m_consentId;
    }

    public boolean isAccepted() {
        return m_accepted;
    }

    public String getLink() {
        return m_link;
    }

    /**
     * Boxes the stored primitive into a new Long on every call, so the result is never null.
     */
    public Long getTime() {
        return new Long( m_time );
    }
}
