/*
 * Immutable result of creating a consent, built by Jackson through the annotated constructor, with
 * unknown properties ignored. All constructor properties are optional, so missing text properties
 * arrive as null. The document, service and user id getters turn such nulls into empty strings,
 * while the consent id stays in an Optional. Document name, link and version are not part of this
 * result and come back as fixed empty or zero values.
 */
package de.galrivio.sopas.one.cloudservices.provider.consent.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.sopas.one.cloudservices.api.consent.IConsentDocument;

import java.util.Optional;

@JsonIgnoreProperties( ignoreUnknown = true )
public class ConsentCreated implements IConsentDocument {
    @JsonProperty("documentid") private final String m_documentId;
    @JsonProperty("userid") private final String m_userId;
    @JsonProperty("serviceid") private final String m_serviceId;
    @JsonProperty("consentid") private final String m_consentId;
    @JsonProperty("accepted") private final boolean m_accepted;
    @JsonProperty("time") private final long m_time;


    /**
     * The fields are final, so this constructor is the only place they are set; Jackson matches
     * each JSON property to the parameter of the same name.
     */
    @JsonCreator
    public ConsentCreated( @JsonProperty( value = "consentid", required = false ) final String consentId,
                           @JsonProperty( value = "documentid", required = false ) final String documentId,
                           @JsonProperty(value = "userid", required = false) final String userId,
                           @JsonProperty(value = "serviceid", required = false) final String serviceId,
                           @JsonProperty(value = "accepted", required = false) final boolean accepted,
                           @JsonProperty(value = "time", required = false) final long time ) {
        m_consentId = consentId;
        m_documentId = documentId;
        m_userId = userId;
        m_serviceId = serviceId;
        m_accepted = accepted;
        m_time = time;
    }

    @Override
    public String getDocumentId() {
        // An empty string instead of null, so callers of these three getters never receive null;
        // for example an absent "documentid" yields "".
        return m_documentId == null ? "" : m_documentId;
    }

    @Override
    public String getServiceId() {
        return m_serviceId == null ? "" : m_serviceId;
    }

    @Override
    public String getUserId() {
        return m_userId == null ? "" : m_userId;
    }

    public Optional<String> getDocumentName() {
        return Optional.empty();
    }

    @Override
    public int getVersion() {
        // Always 0, since the creation result carries no version.
        return 0;
    }

    public Optional<String> getConsentId() {
        return Optional.ofNullable( m_consentId );
    }

    public boolean isAccepted() {
        return m_accepted;
    }

    public Optional<String> getLink() {
        return Optional.empty();
    }

    public Optional<Long> getTime() {
        // Wraps the primitive, so the result is never empty, even when the JSON had no "time".
        return Optional.of( new Long( m_time ) );
    }
}
