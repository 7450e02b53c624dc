/*
 * Holds a client identifier and secret as an immutable pair; both getters return exactly what the
 * constructor received.
 */
package de.galrivio.sopas.one.oauthclient.api;

import java.util.Objects;

public class ClientAuthentication {
    private final String m_clientId;
    private final String m_clientSecret;

    public ClientAuthentication(String clientId, String clientSecret) {
        // Either null argument throws NullPointerException here; empty strings pass.
        m_clientId = Objects.requireNonNull(clientId, "clientId id must not be null");
        m_clientSecret = Objects.requireNonNull(clientSecret, "clientSecret must not be null");
    }

    public String getClientId() {
        return m_clientId;
    }

    public String getClientSecret() {
        return m_clientSecret;
    }

}
