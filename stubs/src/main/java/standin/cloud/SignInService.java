/*
 * Stand-in for the sign-in service (an OAuth 2 authorization server; sign-in services are not
 * rebuilt here): one user, the authorization code flow the program's web view and token client
 * run, and the user details. Under /auth (the setting sopaset.cloud.login.url):
 *   GET  /auth/auth      ?response_type=code&client_id&redirect_uri&state[&scope&nonce]: a plain form
 *   POST /auth/auth      user name and password; a wrong pair shows the form again, the right one
 *                        redirects to redirect_uri?code=..&state=.. (the code holds 60 s, once)
 *   POST /auth/token     grant_type=authorization_code (code, client_id and redirect_uri as in the
 *                        request) or refresh_token (refresh token and client_id): new tokens
 *   GET  /auth/userinfo  Authorization: Bearer <access token>: the user's details
 *   GET  /auth/logout    ?id_token_hint=<id token>: ends that sign-in, its tokens stop working
 *   GET  /auth/done      a page to redirect to (set sopaset.cloud.redirect.url to it)
 * Any client id and secret are accepted (the program's are placeholders); the code and refresh
 * token are bound to the client id they were issued to.
 * Table keys: user, password, user.<claim> (name, given_name, family_name, email, company,
 * locale; sub defaults to a UUID from the user name), token.lifetime and refresh.lifetime (s).
 */
package standin.cloud;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Sign-in service stand-in. */
class SignInService extends HttpServlet {

    private static final long CODE_LIFETIME_MS = 60_000;
    private static final String[] CLAIMS = {"name", "given_name", "family_name", "email", "company", "locale"};
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A pending authorization request or an issued code. */
    private static class Grant {
        final String m_clientId;
        final String m_redirectUri;
        final String m_state;
        final String m_scope;
        final long m_expiry;

        Grant(HttpServletRequest request, long expiry) {
            m_clientId = request.getParameter("client_id");
            m_redirectUri = request.getParameter("redirect_uri");
            m_state = request.getParameter("state");
            m_scope = request.getParameter("scope") == null ? "" : request.getParameter("scope");
            m_expiry = expiry;
        }

        Grant(Grant request, long expiry) {
            m_clientId = request.m_clientId;
            m_redirectUri = request.m_redirectUri;
            m_state = request.m_state;
            m_scope = request.m_scope;
            m_expiry = expiry;
        }
    }

    /** One sign-in: its tokens change on each refresh, the id token stays. */
    private static class Session {
        final String m_clientId;
        final String m_scope;
        final String m_idToken = newToken();
        volatile String m_accessToken;
        volatile String m_refreshToken;
        volatile long m_accessExpiry;
        volatile long m_refreshExpiry;

        Session(String clientId, String scope) {
            m_clientId = clientId;
            m_scope = scope;
        }
    }

    private final String m_user;
    private final String m_password;
    private final ObjectNode m_userInfo = CloudServices.JSON.createObjectNode();
    private final long m_tokenLifetime;
    private final long m_refreshLifetime;
    private final Map<String, Grant> m_requests = new ConcurrentHashMap<>();
    private final Map<String, Grant> m_codes = new ConcurrentHashMap<>();
    private final Map<String, Session> m_sessions = new ConcurrentHashMap<>();

    SignInService(Properties table) {
        m_user = table.getProperty("user", "demo");
        m_password = table.getProperty("password", "demo");
        m_tokenLifetime = Long.parseLong(table.getProperty("token.lifetime", "300"));
        m_refreshLifetime = Long.parseLong(table.getProperty("refresh.lifetime", "3600"));
        m_userInfo.put("sub", table.getProperty("user.sub",
                UUID.nameUUIDFromBytes(m_user.getBytes(StandardCharsets.UTF_8)).toString()));
        m_userInfo.put("preferred_username", m_user);
        for (String l_claim : CLAIMS) {
            if (table.getProperty("user." + l_claim) != null) {
                m_userInfo.put(l_claim, table.getProperty("user." + l_claim));
            }
        }
    }

    private static String newToken() {
        byte[] l_bytes = new byte[24];
        RANDOM.nextBytes(l_bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(l_bytes);
    }

    /** @return the signed-in user's id (sub) for the request's bearer token, null if it has none that holds */
    String userOf(HttpServletRequest request) {
        String l_header = request.getHeader("Authorization");
        if (l_header == null || !l_header.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        String l_token = l_header.substring(7).trim();
        for (Session l_session : m_sessions.values()) {
            if (l_token.equals(l_session.m_accessToken) && System.currentTimeMillis() < l_session.m_accessExpiry) {
                return m_userInfo.get("sub").asText();
            }
        }
        return null;
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String l_path = String.valueOf(request.getPathInfo());
        if ("/auth".equals(l_path)) {
            authorizationRequest(request, response);
        } else if ("/userinfo".equals(l_path)) {
            String l_user = userOf(request);
            if (l_user == null) {
                // Only a JSON body answers a bad token here. No WWW-Authenticate header is set,
                // although OAuth 2 bearer-token resources send one with a 401.
                CloudServices.error(response, 401, "invalid_token", "No valid access token.");
            } else {
                CloudServices.send(response, 200, m_userInfo);
            }
        } else if ("/logout".equals(l_path)) {
            String l_idToken = request.getParameter("id_token_hint");
            boolean l_found = l_idToken != null && m_sessions.values().removeIf(s -> l_idToken.equals(s.m_idToken));
            System.out.println("sign-in: logout " + (l_found ? "done" : "of an unknown sign-in"));
            if (l_found) {
                response.setStatus(204);
            } else {
                CloudServices.error(response, 400, "invalid_request", "Unknown id_token_hint.");
            }
        } else if ("/done".equals(l_path)) {
            page(response, "Signed in", "<p>Signed in. This window can be closed.</p>");
        } else {
            CloudServices.error(response, 404, "not_found", l_path);
        }
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String l_path = String.valueOf(request.getPathInfo());
        if ("/auth".equals(l_path)) {
            signIn(request, response);
        } else if ("/token".equals(l_path)) {
            token(request, response);
        } else {
            CloudServices.error(response, 404, "not_found", l_path);
        }
    }

    /** Checks the authorization request and shows the form. */
    private void authorizationRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Grant l_request = new Grant(request, System.currentTimeMillis() + 3_600_000);
        if (!"code".equals(request.getParameter("response_type")) || isEmpty(l_request.m_clientId)
                || isEmpty(l_request.m_redirectUri)) {
            response.setStatus(400);
            page(response, "Sign-in error", "<p>Invalid request: response_type=code, client_id and redirect_uri are required.</p>");
            return;
        }
        String l_id = newToken();
        m_requests.put(l_id, l_request);
        form(response, l_id, null);
    }

    /** Checks user name and password of the form and redirects with a code. */
    private void signIn(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String l_id = String.valueOf(request.getParameter("request"));
        Grant l_request = m_requests.get(l_id);
        if (l_request == null || l_request.m_expiry < System.currentTimeMillis()) {
            page(response, "Sign-in error", "<p>The sign-in request has expired. Please start again.</p>");
            return;
        }
        if (!m_user.equals(request.getParameter("username")) || !m_password.equals(request.getParameter("password"))) {
            System.out.println("sign-in: wrong user name or password for '" + request.getParameter("username") + "'");
            form(response, l_id, "Invalid user name or password.");
            return;
        }
        m_requests.remove(l_id);
        String l_code = newToken();
        m_codes.put(l_code, new Grant(l_request, System.currentTimeMillis() + CODE_LIFETIME_MS));
        System.out.println("sign-in: " + m_user + " signed in, code issued to client " + l_request.m_clientId);
        String l_target = l_request.m_redirectUri + (l_request.m_redirectUri.contains("?") ? "&" : "?") + "code=" + l_code
                + (l_request.m_state == null ? "" : "&state=" + URLEncoder.encode(l_request.m_state, "UTF-8"));
        response.sendRedirect(l_target);
    }

    /** The token endpoint: code and refresh grants. */
    private void token(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String l_grantType = request.getParameter("grant_type");
        String l_clientId = request.getParameter("client_id");
        Session l_session;
        if ("authorization_code".equals(l_grantType)) {
            Grant l_code = m_codes.remove(String.valueOf(request.getParameter("code")));
            if (l_code == null || l_code.m_expiry < System.currentTimeMillis()) {
                // Token errors carry their text under "message", where OAuth 2 names that field
                // error_description; the error codes themselves are the OAuth ones.
                CloudServices.error(response, 400, "invalid_grant", "Code unknown, used or expired.");
                return;
            }
            if (!l_code.m_clientId.equals(l_clientId) || !l_code.m_redirectUri.equals(request.getParameter("redirect_uri"))) {
                CloudServices.error(response, 400, "invalid_grant", "Code was issued to another client or redirect_uri.");
                return;
            }
            // The id token this session gets is an opaque random string, not the signed JWT with
            // claims such as sub and nonce that OpenID Connect defines, and the nonce of the
            // authorization request is never read.
            l_session = new Session(l_clientId, l_code.m_scope);
            m_sessions.put(l_session.m_idToken, l_session);
        } else if ("refresh_token".equals(l_grantType)) {
            String l_refreshToken = String.valueOf(request.getParameter("refresh_token"));
            l_session = m_sessions.values().stream().filter(s -> l_refreshToken.equals(s.m_refreshToken)).findFirst().orElse(null);
            if (l_session == null || l_session.m_refreshExpiry < System.currentTimeMillis()
                    || !l_session.m_clientId.equals(l_clientId)) {
                CloudServices.error(response, 400, "invalid_grant", "Refresh token unknown, expired or of another client.");
                return;
            }
        } else {
            CloudServices.error(response, 400, "unsupported_grant_type", String.valueOf(l_grantType));
            return;
        }
        l_session.m_accessToken = newToken();
        l_session.m_refreshToken = newToken();
        l_session.m_accessExpiry = System.currentTimeMillis() + m_tokenLifetime * 1000;
        l_session.m_refreshExpiry = System.currentTimeMillis() + m_refreshLifetime * 1000;
        System.out.println("sign-in: tokens issued (" + l_grantType + ")");
        response.setHeader("Cache-Control", "no-store");
        CloudServices.send(response, 200, CloudServices.JSON.createObjectNode()
                .put("access_token", l_session.m_accessToken)
                .put("token_type", "Bearer")
                .put("expires_in", m_tokenLifetime)
                .put("refresh_token", l_session.m_refreshToken)
                .put("refresh_expires_in", m_refreshLifetime)
                .put("id_token", l_session.m_idToken)
                .put("scope", l_session.m_scope));
    }

    private void form(HttpServletResponse response, String requestId, String error) throws IOException {
        page(response, "Sign in", (error == null ? "" : "<p style=\"color:#b00\">" + error + "</p>")
                + "<form method=\"post\" action=\"auth\">"
                + "<input type=\"hidden\" name=\"request\" value=\"" + requestId + "\">"
                + "<p><label>User name<br><input name=\"username\" autocomplete=\"username\"></label></p>"
                + "<p><label>Password<br><input name=\"password\" type=\"password\" autocomplete=\"current-password\"></label></p>"
                + "<p><input type=\"submit\" value=\"Sign in\"></p></form>");
    }

    private static void page(HttpServletResponse response, String title, String body) throws IOException {
        response.setContentType("text/html");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write("<!DOCTYPE html><html><head><title>" + title + "</title></head>"
                + "<body style=\"font-family:sans-serif;margin:2em\"><h2>" + title + "</h2>" + body + "</body></html>");
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
