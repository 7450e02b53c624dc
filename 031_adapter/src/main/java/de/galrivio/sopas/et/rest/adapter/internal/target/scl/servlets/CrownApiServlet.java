/*
 * Forwards GET requests to the server described by the current HttpSettings, but only while the
 * device reports itself online. The request path and query are appended to the settings' string
 * form, and all incoming headers are copied onto the outgoing request. The upstream headers are
 * copied back, then no-cache and CORS headers are forced over them. A 200 body is streamed through
 * in chunks; any other upstream status is turned into an error with the same code. A missing
 * setting or an offline device gives 404, and an I/O failure gives 500.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.scl.servlets;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.et.rest.adapter.internal.HttpSettings;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class CrownApiServlet extends HttpServlet {
    private static final Logger LOG = Logger.getLogger(CrownApiServlet.class.getName());
    private static final long serialVersionUID = -4414653346154351154L;
    /**
     * Lifetime, in milliseconds, of a connection held by the per-request client.
     */
    private static final int CONNECTION_TIME_TO_LIVE = 500;
    /**
     * Size of each chunk copied from the upstream body to the servlet output.
     */
    private static final int BYTE_BUFFER_SIZE = 4092;
    private final IDADevice m_device;
    private final Supplier<HttpSettings> m_settings;
    
    /**
     * Create a servlet forwarding all requests to Crown web api.
     * 
     * @param device
     *            {@link IDADevice} to check if online
     * @param settings
     *            {@link HttpSettings} of the server connection
     * @throws NullPointerException
     *             if device or settings is null
     */
    public CrownApiServlet(final IDADevice device, final Supplier<HttpSettings> settings) {
        m_device = Objects.requireNonNull(device, "device is null");
        m_settings = Objects.requireNonNull(settings, "settings is null");
    }

    @Override
    protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        // Settings are fetched from the supplier on every request, so a changed configuration
        // applies to the next call without recreating the servlet.
        final HttpSettings l_settings = m_settings.get();
        
        // In either case no upstream call is made, and the client sees 404.
        if (l_settings == null || !m_device.isOnline()) {
            response.sendError(HttpStatus.SC_NOT_FOUND);
        }
        else {
            // A new client is built for each request and closed by try-with-resources. With
            // retries disabled, a single failed attempt surfaces as an IOException and becomes 500
            // below.
            try(final CloseableHttpClient l_client = 
                    HttpClientBuilder.create().disableAutomaticRetries().setConnectionTimeToLive(CONNECTION_TIME_TO_LIVE, TimeUnit.MILLISECONDS).build()) {
                final URI l_serverUri = getServerURI(l_settings, request.getRequestURI(), request.getQueryString());
                final HttpGet l_requestBase = new HttpGet(l_serverUri);
                
                Collections.list(request.getHeaderNames()).stream().forEach(name -> l_requestBase.setHeader(name, request.getHeader(name)));
                
                final HttpResponse l_response = l_client.execute(l_requestBase);
                // Upstream headers are copied first so that the four fixed headers below replace
                // any headers of the same name, since setHeader overwrites.
                Stream.of(l_response.getAllHeaders()).forEach(header -> response.setHeader(header.getName(), header.getValue()));
                response.setHeader("Cache-Control", "no-cache, private, must-revalidate, max-age=0");
                response.setHeader("Expires", "Thu, 01 Jan 1970 00:00:00");
                response.setHeader("Pragma", "no-cache");
                response.setHeader("Access-Control-Allow-Origin", "*");
                
                // Only 200 streams a body. Any other code, for example 404 or 304, is passed to
                // sendError with the same number, and the upstream body is not sent.
                if (l_response.getStatusLine().getStatusCode() != org.apache.http.HttpStatus.SC_OK) {
                    response.sendError(l_response.getStatusLine().getStatusCode());
                }
                else {
                    final HttpEntity entity = l_response.getEntity();
                    final byte[] buffer = new byte[BYTE_BUFFER_SIZE];
                    int read = 0;
                    
                    // Copies until read() returns -1, writing at most BYTE_BUFFER_SIZE bytes per
                    // pass.
                    while ((read = entity.getContent().read(buffer)) >= 0) {
                        response.getOutputStream().write(buffer, 0, read);
                    }
                }
            }
            catch (final IOException e) {
                LOG.log(Level.SEVERE, "Failed to redirect crown request: " + e.getMessage());
                LOG.log(Level.FINE, "Failed to redirect crown request.", e);
                response.sendError(HttpStatus.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }
    
    /**
     * Creates an URI with request path and queries to server URI from settings.
     * 
     * @param settings
     *            current {@link HttpSettings}, never null
     * @param requestUri
     *            request uri to be forwarded
     * @param requestQuery
     *            request query to be forwarded
     * @return an URI to forward to the configure server endpoint
     * @throws NullPointerException
     *             if {@link HttpSettings} is null
     * @throws IllegalArgumentException
     *             if HttpSettings are not well-formed URIs
     */
    private static URI getServerURI(final HttpSettings settings, final String requestUri, final String requestQuery) {
        Objects.requireNonNull(settings, "settings is null");
        // The string form of the settings is the base, with path and query appended. For example,
        // with base S, path "api/info" and query "id=3", the result is S + "/api/info?id=3".
        final StringBuilder l_uriBuilder = new StringBuilder(settings.toString());

        if (requestUri != null && !requestUri.isEmpty()) {
            // A slash is inserted only when the path lacks one, so "/api/info" and "api/info"
            // yield the same URI.
            l_uriBuilder.append(requestUri.startsWith("/") ? requestUri : "/" + requestUri); // just in case path doesn't start with /
        }
        if (requestQuery != null && !requestQuery.isEmpty()) {
            // A "?" is added likewise; a null or empty query adds nothing, leaving just base plus
            // path.
            l_uriBuilder.append(requestQuery.startsWith("?") ? requestQuery : "?" + requestQuery);
        }
        
        return URI.create(l_uriBuilder.toString());
    }
}
