package de.galrivio.sopas.one.cloudservices.provider.consent.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Optional;

/**
 * <p>
 *     Error response model for consent retrieval.
 *     The message is taken from either the "message" or the "error" field of the response.
 * </p>
 */
@JsonIgnoreProperties( ignoreUnknown = true )
public class ErrorResponse {
    private String m_message;

    /**
     * Both setters write the same field. If a body holds both keys, whichever Jackson sets last
     * wins.
     */
    @JsonProperty( "message" )
    public void setMessage( final String message ) {
        m_message = message;
    }

    @JsonProperty( "error" )
    public void setError( final String error ) {
        m_message = error;
    }

    /**
     * Never null, because an absent message gives an empty string.
     */
    public String getMessage() {
        return Optional.ofNullable( m_message ).orElse( "" );
    }
}
