package de.galrivio.sopas.one.oauthclient.api.flow;

import de.galrivio.sopas.one.oauthclient.api.ClientAuthentication;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Flow configuration that is fixed once built. Its token and authorization URLs are always
 * non-null, because the constructor derives defaults from the base URL.
 */
public class AuthorizationCodeFlow {
    private final ClientAuthentication m_clientAuthentication;
    private final URL m_baseUrl;
    private final List<String> m_scopes;

    private final URL m_tokenServerUrl;
    private final URL m_authorizationServerUrl;

    private AuthorizationCodeFlow(Builder builder) {
        Objects.requireNonNull(builder, "Builder is null!");
        this.m_clientAuthentication = builder.m_clientAuthentication;
        this.m_baseUrl = builder.m_baseUrl;
        this.m_scopes = builder.m_scopes;

        try {
            // orElse builds the default URL even when an explicit one is set. The default is the
            // base form plus a path segment, e.g. ".../realms/x" gives ".../realms/x/token".
            this.m_tokenServerUrl = Optional.ofNullable(builder.m_tokenServerUrl)
                    .orElse(new URL(m_baseUrl.toExternalForm() + "/token"));
            this.m_authorizationServerUrl = Optional.ofNullable(builder.m_authorizationServerUrl)
                    .orElse(new URL(m_baseUrl.toExternalForm() + "/auth"));
        } catch (MalformedURLException e) {
            throw new RuntimeException(e); // should never happen
        }
    }

    public ClientAuthentication getClientAuthentication() {
        return m_clientAuthentication;
    }

    public URL getIdentityProviderBaseUrl() {
        return m_baseUrl;
    }

    public URL getTokenServerUrl() {
        return m_tokenServerUrl;
    }

    public URL getAuthorizationServerUrl() {
        return m_authorizationServerUrl;
    }

    public List<String> getScopes() {
        // Scopes that were never set, or were set to null, give an empty list. Otherwise the
        // result is a read-only view of the list handed to the builder, so later changes to that
        // list show through here.
        return m_scopes == null
                ? Collections.emptyList()
                : Collections.unmodifiableList(m_scopes);
    }

    /**
     * Only client authentication and the base URL are required. The constructor fills in the other
     * fields when they are unset. Each build() creates a new flow, so one builder can produce
     * several.
     */
    public static class Builder {
        private final ClientAuthentication m_clientAuthentication;
        private final URL m_baseUrl;

        private List<String> m_scopes = null;
        private URL m_tokenServerUrl;
        private URL m_authorizationServerUrl;

        /**
         * Instantiates a new Builder with the required, non-null values.
         * @param clientAuthentication client ID and secret
         * @param baseUrl base server URL  
         * @throws NullPointerException if either clientAuthentication or baseUrl are null
         */
        public Builder(ClientAuthentication clientAuthentication, URL baseUrl) {
            this.m_clientAuthentication = Objects.requireNonNull(clientAuthentication,
                    "clientAuthentication must not be null");
            this.m_baseUrl = Objects.requireNonNull(baseUrl, "baseUrl must not be null");
        }

        /**
         * Sets token server URL. If it is not set or set null,
         * a default value is used by appending the standard path
         * segment: {@code baseUrl + "/token"}.
         * @param url token server URL
         * @return this builder (method chaining)
         */
        public Builder tokenServerUrl(URL url) {
            this.m_tokenServerUrl = url;
            return this;
        }

        /**
         * Sets authorization server URL. If it is not set or set
         * null, a default value is used by appending the standard
         * path segment: {@code baseUrl + "/auth"}.
         * @param url authorization server URL
         * @return this builder (method chaining)
         */
        public Builder authorizationServerUrl(URL url) {
            this.m_authorizationServerUrl = url;
            return this;
        }

        /**
         * Sets scopes to request.
         * @param scopes scopes 
         * @return this builder (method chaining)
         */
        public Builder scopes(List<String> scopes) {
            this.m_scopes = scopes;
            return this;
        }

        /**
         * Creates a new flow config based on the data.
         * @return the parameterized config
         */
        public AuthorizationCodeFlow build() {
            return new AuthorizationCodeFlow(this);
        }

    }

}
