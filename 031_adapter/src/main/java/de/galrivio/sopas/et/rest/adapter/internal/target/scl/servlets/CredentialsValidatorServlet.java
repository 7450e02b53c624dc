/*
 * Checks a user name and password sent by POST and writes the provider's login result as JSON. The
 * payload comes from the "data" request parameter, or else from the whole request body, and falls
 * back to an empty object. Its header object supplies user and password, each defaulting to an
 * empty string when absent. Any exception along the way is answered with a header of status 5 that
 * carries the exception message.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.scl.servlets;

import de.galrivio.sopas.et.rest.adapter.internal.target.scl.SCLJSONProvider;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Validator for given credentials in client/server communications.
 * 
 */
public class CredentialsValidatorServlet extends HttpServlet {

    /**
     * {@link Logger}
     */
    private static final Logger LOG = Logger.getLogger(CredentialsValidatorServlet.class.getName());

    /**
     * Serial version uid
     */
    private static final long serialVersionUID = -2739464553049726679L;

    private final SCLJSONProvider m_provider;

    /**
     * Creates a CredentialsValidatorServlet
     * 
     * @param provider
     *            the standard device provider for SCL
     */
    public CredentialsValidatorServlet(final SCLJSONProvider provider) {
        m_provider = Objects.requireNonNull(provider, "provider is null");
    }

    @Override
    protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        // The form parameter takes precedence, and the body is read only when no such parameter
        // exists.
        String l_param = request.getParameter("data");

        try {
            if (l_param == null) {
                try (Scanner l_scanner = new Scanner(request.getInputStream(), StandardCharsets.UTF_8.name())) {
                    // "\A" makes the whole body a single token. On an empty body next() throws,
                    // and the catch below turns that into a status 5 reply.
                    l_param = l_scanner.useDelimiter("\\A").next();
                }
            }
            // An empty value becomes "{}" so that the parse below gets a JSON object rather than
            // an empty string.
            if (l_param == null || l_param.isEmpty()) {
                l_param = "{}";
            }
            JSONObject l_data = new JSONObject(l_param);
            JSONObject l_header = l_data.getJSONObject("header");

            if (l_header != null) {
                String l_user = "";
                // A missing key leaves the empty string in place, so login is never given null for
                // either argument.
                if (l_header.has("user") && l_header.get("user") != null) {
                    l_user = l_header.getString("user");
                }
                String l_password = "";
                if (l_header.has("password") && l_header.get("password") != null) {
                    l_password = l_header.getString("password");
                }

                JSONObject l_loginResult = m_provider.login(l_user, l_password);
                // print, not println: the login result is written without the trailing newline the
                // error replies get.
                response.getOutputStream().print(l_loginResult.toString());
            }
            else {
                response.getOutputStream().println("{ \"header\": { \"status\" : 5, \"message\" : \"Invalid data\"}}");
            }
        }
        catch (Exception e) {
            LOG.log(Level.FINE, "Failed to check credentials!", e);
            // Every exception ends up here, so the client always receives a JSON body. The trace
            // is logged only at FINE, and quote() escapes the message as a JSON string literal.
            response.getOutputStream().println("{ \"header\": { \"status\" : 5, \"message\" : " + JSONObject.quote(e.getMessage()) + "}}");
        }
    }
}
