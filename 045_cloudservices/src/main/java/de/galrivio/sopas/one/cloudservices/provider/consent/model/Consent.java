/*
 * One consent document entry as read by Jackson, with unknown properties ignored. Document id,
 * name, version, link and acceptance are plain fields. User and service ids are held as suppliers,
 * so they can come from the entry's own "userid" and "serviceid" JSON properties or from a
 * supplier installed later that is asked again on every getter call. The whichever setter runs
 * last decides the source. No time is carried, so getTime is always empty.
 */
package de.galrivio.sopas.one.cloudservices.provider.consent.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import de.galrivio.sopas.one.cloudservices.api.consent.IConsentDocument;

import java.util.Optional;
import java.util.function.Supplier;

@JsonIgnoreProperties( ignoreUnknown = true )
public class Consent implements IConsentDocument {

    @JsonProperty( value = "consentid", required = false ) private String m_consentId;
    @JsonProperty( "documentid" ) private String m_documentId;
    @JsonProperty( "documentname" ) private String m_documentName;
    /**
     * Primitive, so an entry without "version" keeps 0; likewise "accepted" below keeps false.
     */
    @JsonProperty( "version" ) private int m_version;
    @JsonProperty( "link" ) private String m_link;
    @JsonProperty( "accepted" ) private boolean m_accepted;

    /**
     * Both suppliers start by returning null, so the id getters yield null until a setter runs;
     * the fields themselves never hold null.
     */
    @JsonIgnore private Supplier<String> m_userId = () -> null;
    @JsonIgnore private Supplier<String> m_serviceId = () -> null;

    @Override
    public String getDocumentId() {
        return m_documentId;
    }

    public void setDocumentId( final String documentId ) {
        m_documentId = documentId;
    }

    public Optional<String> getDocumentName() {
        return Optional.ofNullable( m_documentName );
    }

    public void setDocumentName( final String documentName ) {
        m_documentName = documentName;
    }

    @Override
    public int getVersion() {
        return m_version;
    }

    public void setVersion( final int version ) {
        m_version = version;
    }

    public Optional<String> getLink() {
        return Optional.ofNullable( m_link );
    }

    public void setLink( final String link ) {
        m_link = link;
    }

    public boolean isAccepted() {
        return m_accepted;
    }

    public void setAccepted( final boolean accepted ) {
        m_accepted = accepted;
    }

    @Override
    public String getServiceId() {
        // Evaluates the supplier on each call, so a supplier-backed id reflects its source at call
        // time, not at setup time.
        return m_serviceId.get();
    }

    @JsonSetter( "serviceid" )
    public void setServiceId( final String serviceId ) {
        // Wraps the value in a constant supplier, replacing any supplier installed earlier.
        m_serviceId = () -> serviceId;
    }

    public void setServiceIdSupplier( final Supplier<String> serviceId ) {
        // A null supplier is turned into one returning null, so getServiceId never dereferences
        // null.
        m_serviceId = serviceId == null ? () -> null : serviceId;
    }

    @Override
    public String getUserId() {
        return m_userId.get();
    }

    @JsonSetter( "userid" )
    public void setUserId( final String userid ) {
        m_userId = () -> userid;
    }

    public void setUserIdSupplier( final Supplier<String> userId ) {
        // Same null handling as setServiceIdSupplier.
        m_userId = userId == null ? () -> null : userId;
    }

    public Optional<String> getConsentId() {
        return Optional.ofNullable( m_consentId );
    }
    public void setConsentId( final String consentid ) {
        m_consentId = consentid;
    }


    /**
     * Always empty, since this entry type has no time field.
     */
    public Optional<Long> getTime() {
        return Optional.empty();
    }
}
