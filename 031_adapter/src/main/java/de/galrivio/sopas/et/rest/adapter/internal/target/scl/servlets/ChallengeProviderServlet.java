/*
 * Answers a POST with a JSON challenge for the user level named in the request body. doPost reads
 * the whole body as UTF-8 and takes data.user if present. The converter turns that string into a
 * DAUserLevel, the provider creates a challenge for it, and the challenge is written as the JSON
 * form of a ChallengeResponse. A body that fails to parse does not stop the request: it goes on
 * with no user level. If challenge creation fails, a Response carrying the exception's status and
 * message is written instead.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.scl.servlets;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.et.rest.adapter.internal.target.scl.DAUserLevelConverter;
import de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge.ChallengeCreationException;
import de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge.IChallenge;
import de.galrivio.sopas.et.rest.adapter.internal.target.scl.provider.challenge.IChallengeProvider;
import de.galrivio.sopas.et.rest.adapter.internal.target.scl.servlets.dto.ChallengeResponse;
import de.galrivio.sopas.et.rest.adapter.internal.target.scl.servlets.dto.Response;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The challenge servlet returns a valid challenge for the requested user level.
 * 
 */
public class ChallengeProviderServlet extends HttpServlet {

    /** Serial Version */
    private static final long serialVersionUID = 8601908503671662333L;
    /**
     * {@link Logger}
     */
    private static final Logger LOG = Logger.getLogger(ChallengeProviderServlet.class.getName());
    private final IChallengeProvider m_challengeProvider;
    private final DAUserLevelConverter m_userLevelConverter;

    /**
     * Sets the challenge servlet to answer requests with given challenge provider.
     * 
     * @param provider
     *            used to generate new challenges, never null
     * @param userLevelConverter
     *            converts the requested user level string, never null
     * @throws NullPointerException
     *             if provider or userLevelConverter is null
     */
    public ChallengeProviderServlet(final IChallengeProvider provider, final DAUserLevelConverter userLevelConverter) {
        // Checking both collaborators here means doPost can use them without null checks;
        // construction fails at once instead.
        m_challengeProvider = Objects.requireNonNull(provider, "provider is null");
        m_userLevelConverter = Objects.requireNonNull(userLevelConverter, "userLevelConverter is null");
    }
    
    @Override
    protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        // Stays null when the body has no data.user or cannot be parsed, and that null is handed
        // to the converter as it is.
        String l_userLevelString = null;
        try {
            // read user level from json request
            try(Scanner l_scanner = new Scanner(request.getInputStream(), StandardCharsets.UTF_8.name())) {
                // "\A" matches only at the start of input, so next() returns the entire stream as
                // one token. An empty body has no token at all, which is why hasNext() is checked
                // and "{}" is used instead.
                l_scanner.useDelimiter("\\A"); // just read in whole stream
                JSONObject l_data = new JSONObject(l_scanner.hasNext() ? l_scanner.next() : "{}");

                // Checking both levels lets bodies such as {} or {"data":{}} leave the level null
                // rather than throwing.
                if (l_data.has("data") && l_data.getJSONObject("data").has("user")) {
                    l_userLevelString = l_data.getJSONObject("data").getString("user");
                }
            }
        }
        catch (JSONException e) {
            // Only JSON errors are caught here, so an IOException from reading the stream leaves
            // doPost. The warning omits the stack trace, and the FINE entry carries it.
            LOG.log(Level.WARNING, "Failed to parse data from GetChallenge request. " + "Continue without userLevel.");
            LOG.log(Level.FINE, "Failed to parse data from GetChallenge request.", e);
        }

        try {
            DAUserLevel l_userLevel = m_userLevelConverter.fromString(l_userLevelString);
            IChallenge l_challenge = m_challengeProvider.getChallenge(l_userLevel);
            JSONObject l_challengeResponse = new JSONObject(new ChallengeResponse(l_challenge));
            response.getOutputStream().println(l_challengeResponse.toString());
        }
        catch (ChallengeCreationException e) {
            LOG.log(Level.WARNING, "Failed to create challenge: " + e.getMessage());
            LOG.log(Level.FINER, "Failed to create challenge.", e);
            response.getOutputStream().println(new JSONObject(new Response(e.getStatus(), e.getMessage())).toString());
        }
    }
}
