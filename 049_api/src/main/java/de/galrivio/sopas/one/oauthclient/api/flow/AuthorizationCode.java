/*
 * Immutably wraps a code string; null is rejected with NullPointerException, so getCode never
 * returns null.
 */
package de.galrivio.sopas.one.oauthclient.api.flow;

import java.util.Objects;

public class AuthorizationCode {

    private final String m_code;

    public AuthorizationCode(String code) {
        m_code = Objects.requireNonNull(code, "code must not be null");
    }

    public String getCode() {
        return m_code;
    }

}
