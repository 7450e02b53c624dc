/*
 * Forwards HTTP requests and WebSocket connections that reach this servlet to one fixed target
 * host and port, and relays the target's answers back to the caller. Each HTTP method handler
 * builds a fresh Apache HttpClient, turns the incoming path into a target URI through
 * getServerURI, copies selected headers, executes the request, copies response headers, maps the
 * status, and streams the body back in fixed-size chunks. GET additionally rewrites the JSON body
 * of one information endpoint, and POST strips a password field from one credentials endpoint
 * before forwarding. WebSocket upgrades get one listener per connection that opens a second
 * WebSocket to the target and pumps text and binary frames in both directions, closing each side
 * when the other ends.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.webserver;

import de.galrivio.sopas.et.rest.adapter.internal.HttpSettings;
import de.galrivio.sopas.et.rest.adapter.internal.target.common.RestAPI;
import de.galrivio.sopas.utils.NetworkUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.eclipse.jetty.websocket.client.WebSocketClient;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeRequest;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeResponse;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The servlet proxies incoming HTTP calls to a given target device 
 * (HTTP & WebSockets).
 */
class HttpProxyServlet extends WebSocketServlet {

    /**
     * Handlers log a one-line WARNING or SEVERE message with the exception text, and log the full
     * stack trace separately at FINE or FINEST.
     */
    private static final Logger LOG = Logger.getLogger(HttpProxyServlet.class.getName());
    private static final long serialVersionUID = 3385396681001210408L;
    /**
     * Maximum lifetime in milliseconds given to each HttpClient's connections.
     */
    private static final int CONNECTION_TIME_TO_LIVE = 500;
    /**
     * Connect, connection-request and socket timeout in milliseconds, applied only by DELETE, PUT
     * and OPTIONS through createDefaultRequestConfig; GET and POST keep the client's default
     * timeouts.
     */
    private static final int DEFAULT_REQUEST_TIMEOUT = 2000;

    /**
     * Chunk size in bytes for copying target response bodies to the servlet output stream.
     */
    private static final int BYTE_BUFFER_SIZE = 4092;
    
    /**
     * Largest text frame the proxy-to-target client accepts: 1048576 bytes, that is 1024 × 1024.
     */
    private static final int WS_MAX_TEXTMESSAGE_SIZE = 1048576; 
    /**
     * Largest binary frame the proxy-to-target client accepts: 10485760 bytes, ten times the text
     * limit.
     */
    private static final int WS_MAX_BINARYMESSAGE_SIZE = 10485760; 
    

    /**
     * Host and port of the device that every HTTP request and every WebSocket connection is
     * forwarded to; read on each request, never replaced after construction.
     */
    private final HttpSettings m_target;

    /**
     * Creates new instance.
     * 
     * @param target  the target's HTTP settings (IP/IpV6 address & TCP port), 
     *                must not be {@code null}.
     */
    public HttpProxyServlet(HttpSettings target) {
        // Rejects null immediately so later getServerURI and WebSocket URL building never hit a
        // null target.
        m_target = Objects.requireNonNull(target, "target must not be null");
    }

    /**
     * Upgrade requests are handed to createWebSocketListener, so each WebSocket connection gets
     * its own listener; plain HTTP requests still reach the doGet, doPost and other handlers
     * below.
     */
    @Override
    public void configure(WebSocketServletFactory servletFactory) {
        servletFactory.setCreator(this::createWebSocketListener);
    }

    /**
     * Forwards a GET using the path info plus every query parameter and every incoming header, and
     * treats only status 200 as success.
     */
    @Override
    protected void doGet(HttpServletRequest p_request, HttpServletResponse p_response)
            throws ServletException, IOException {
        // A new client is built and closed per request, so no connections are pooled across
        // requests; automatic retries are off, so a failed request is sent only once.
        try (CloseableHttpClient l_client = HttpClientBuilder.create()
                .disableAutomaticRetries()
                .setConnectionTimeToLive(CONNECTION_TIME_TO_LIVE,
                        TimeUnit.MILLISECONDS)
                .build()) {
            // The path info comes from getPathInfo, so the query string is rebuilt below from the
            // parameter map instead of being taken from the request URI.
            URIBuilder l_uriBuilder = new URIBuilder(
                    getServerURI(p_request.getPathInfo()));
            // Multi-valued parameters are added once per value, so ?a=1&a=2 reaches the target as
            // two separate a parameters.
            for (Map.Entry<String, String[]> l_entry : p_request.getParameterMap()
                    .entrySet()) {
                for (String l_value : l_entry.getValue()) {
                    l_uriBuilder.addParameter(l_entry.getKey(), l_value);
                }
            }
            HttpGet l_requestBase = new HttpGet(l_uriBuilder.build());
            // All incoming headers are forwarded as they are, including Host and any
            // Content-Length.
            Collections.list(p_request.getHeaderNames()).stream().forEach(
                    p_header -> l_requestBase.setHeader(p_header,
                            p_request.getHeader(p_header)));

            HttpResponse l_response = l_client.execute(l_requestBase);
            // Every target header is copied first; the cache and CORS headers set next overwrite
            // any target values with the same names.
            Stream.of(l_response.getAllHeaders()).forEach(p_header -> p_response
                    .setHeader(p_header.getName(), p_header.getValue()));

            // These headers tell the browser not to cache the proxied answer, and the wildcard
            // origin lets pages from any origin read it.
            p_response.setHeader("Cache-Control", "no-cache, private, must-revalidate, max-age=0");
            p_response.setHeader("Expires", "Thu, 01 Jan 1970 00:00:00");
            p_response.setHeader("Pragma", "no-cache");
            p_response.setHeader("Access-Control-Allow-Origin", "*");

            // Any status other than 200, including 204 or a redirect, is turned into sendError
            // with that same code, and the target body is dropped.
            if (l_response.getStatusLine()
                    .getStatusCode() != HttpStatus.SC_OK) {
                p_response.sendError(l_response.getStatusLine()
                        .getStatusCode());
            } else {
                // Only this exact path gets its body parsed and possibly rewritten; all other
                // successful GETs are streamed through unchanged.
                if (p_request.getPathInfo().equals("/api/information")) {
                    Header l_header = l_response.getFirstHeader("Content-Type");
                    // Matching is on the exact header value, so a Content-Type such as
                    // application/json with a charset parameter does not match and the body is
                    // streamed raw below.
                    if (l_header != null && l_header.getValue()
                            .equals("application/json")) {
                        // The whole body is parsed into memory here, so the chunked copy below is
                        // not used for this response.
                        JSONObject l_data = new JSONObject(new JSONTokener(
                                l_response.getEntity().getContent()));
                        // Only when RestAPI.validateInformation accepts the object is the
                        // useSetiProtocol flag set to true inside its data object; otherwise the
                        // parsed JSON is printed back unchanged.
                        if (RestAPI.validateInformation(l_data)) {
                            l_data.getJSONObject("data").put("useSetiProtocol", true);
                            String l_outString = l_data.toString();
                            // Content-Length is recomputed from the rewritten text in the
                            // response's character encoding, because the length copied from the
                            // target describes the unmodified body.
                            p_response.setHeader("Content-Length",
                                    String.valueOf(l_outString.getBytes(
                                            p_response.getCharacterEncoding()).length));
                            p_response.getWriter().print(l_data.toString());
                        } else {
                            p_response.getWriter().print(l_data.toString());
                        }
                        // Returning here skips the raw copy below, since the body has already been
                        // written through the writer.
                        return;
                    }
                } 
                // Streams the body chunk by chunk: a 10000-byte body is written as 4092, 4092 and
                // 1816 bytes, and read returning -1 ends the loop.
                HttpEntity entity = l_response.getEntity();
                byte[] buffer = new byte[BYTE_BUFFER_SIZE];
                int read = 0;
                while ( (read = entity.getContent().read(buffer)) >= 0) {
                    p_response.getOutputStream().write(buffer, 0, read);
                }
            }
        } catch (IOException | URISyntaxException p_ex) {
            // Connection failures and unreadable target URIs both end here; the status sent
            // depends on which one it was.
            LOG.log(Level.WARNING, "Failed to send http GET request: "
                    + p_ex.getMessage());
            LOG.log(Level.FINE, "Failed to send http GET request!", p_ex);
            // A URISyntaxException from URIBuilder.build yields 400, and every IOException,
            // including a refused connection, yields 502.
            p_response.sendError(p_ex instanceof URISyntaxException
                    ? HttpServletResponse.SC_BAD_REQUEST
                    : HttpServletResponse.SC_BAD_GATEWAY);
        }
    }

    /**
     * Forwards a POST to the full request URI, passes on only cookie headers, and treats only
     * status 200 as success.
     */
    @Override
    protected void doPost(HttpServletRequest p_request,
            HttpServletResponse p_response)
            throws ServletException, IOException {
        try (CloseableHttpClient l_client = HttpClientBuilder.create()
                .disableAutomaticRetries()
                .setConnectionTimeToLive(CONNECTION_TIME_TO_LIVE,
                        TimeUnit.MILLISECONDS)
                .build()) {
            // getRequestURI carries no query string, so query parameters of a POST are not
            // forwarded.
            HttpRequestBase l_requestBase = new HttpPost(
                    getServerURI(p_request.getRequestURI()));

            // Only Cookie and Set-Cookie are copied; other headers, including Content-Type, are
            // not sent to the target.
            Collections.list(p_request.getHeaderNames()).stream().filter(p_h -> {
                return "Cookie".equals(p_h) || "Set-Cookie".equals(p_h);
            }).forEach(p_header -> l_requestBase.setHeader(p_header,
                    p_request.getHeader(p_header)));

            // For this endpoint the body must be a JSON object holding a header object; the
            // password field is removed from it before the JSON is sent on as a string entity.
            if ("/api/checkCredentials".equals(p_request.getRequestURI())) {
                // The \A delimiter makes next() return the whole remaining stream as one token;
                // closing the scanner also closes the request input stream.
                try (Scanner l_scanner = new Scanner(p_request.getInputStream())
                        .useDelimiter("\\A")) {
                    JSONObject l_obj = new JSONObject(l_scanner.next());
                    l_obj.getJSONObject("header").remove("password");
                    ((HttpPost) l_requestBase).setEntity(
                            new StringEntity(l_obj.toString()));
                }
            } else {
                ((HttpPost) l_requestBase).setEntity(new InputStreamEntity(
                        p_request.getInputStream(), p_request.getContentLength()));
            }

            // Unlike DELETE, PUT and OPTIONS, no cache headers are set first, so every target
            // header, including Content-Length, is copied unfiltered.
            HttpResponse l_response = l_client.execute(l_requestBase);
            Stream.of(l_response.getAllHeaders()).forEach(p_header -> p_response
                    .setHeader(p_header.getName(), p_header.getValue()));

            if (l_response.getStatusLine()
                    .getStatusCode() != HttpStatus.SC_OK) {
                p_response.sendError(l_response.getStatusLine()
                        .getStatusCode());
            } else {
                // Same chunked copy as in doGet; only a 200 response reaches it.
                HttpEntity entity = l_response.getEntity();
                byte[] buffer = new byte[BYTE_BUFFER_SIZE];
                int read = 0;
                while ( (read = entity.getContent().read(buffer)) >= 0) {
                    p_response.getOutputStream().write(buffer, 0, read);
                }
            }
        } catch (IOException p_ex) {
            LOG.log(Level.WARNING, "Failed to send http POST request: "
                    + p_ex.getMessage());
            LOG.log(Level.FINE, "Failed to send http POST request!", p_ex);
            // Every IOException, whether from the target or while reading the request body, is
            // reported as 502.
            p_response.sendError(HttpServletResponse.SC_BAD_GATEWAY);
        }
    }

    /**
     * Forwards a DELETE with the path info and query parameters, uses the 2000 ms timeouts, and
     * passes any 2xx status through.
     */
    @Override
    protected void doDelete(HttpServletRequest p_request,
            HttpServletResponse p_response)
            throws ServletException, IOException {
        // The cache headers are set before the target's headers are copied, so the containsHeader
        // filter below keeps these values instead of the target's.
        p_response.setHeader("Cache-Control", "no-cache, private, must-revalidate, max-age=0");
        p_response.setHeader("Expires", "Thu, 01 Jan 1970 00:00:00");
        p_response.setHeader("Pragma", "no-cache");
        // Unlike GET and POST, this client gets createDefaultRequestConfig, so a stalled target
        // fails after 2000 ms instead of the client's default wait.
        try (CloseableHttpClient l_client = HttpClientBuilder.create()
                .disableAutomaticRetries()
                .setDefaultRequestConfig(createDefaultRequestConfig())
                .setConnectionTimeToLive(CONNECTION_TIME_TO_LIVE,
                        TimeUnit.MILLISECONDS)
                .build()) {
            // The target URI and parameters are built the same way as in doGet.
            URIBuilder l_uriBuilder = new URIBuilder(
                    getServerURI(p_request.getPathInfo()));
            for (Map.Entry<String, String[]> l_entry : p_request.getParameterMap()
                    .entrySet()) {
                for (String l_value : l_entry.getValue()) {
                    l_uriBuilder.addParameter(l_entry.getKey(), l_value);
                }
            }
            HttpDelete l_requestBase = new HttpDelete(l_uriBuilder.build());
            // Every incoming header except Content-Length is forwarded; a DELETE here carries no
            // body.
            Collections.list(p_request.getHeaderNames()).stream().filter(p_h -> {
                return !p_h.equals("Content-Length");
            }).forEach(p_header -> l_requestBase.setHeader(p_header,
                    p_request.getHeader(p_header)));

            HttpResponse l_targetResponse = l_client.execute(l_requestBase);
            // Content-Length is never copied, and headers already on the response, such as the
            // cache headers above, are not overwritten.
            Stream.of(l_targetResponse.getAllHeaders()).filter(p_header -> {
                return !p_header.getName().equals("Content-Length") 
                    && !p_response.containsHeader(p_header.getName());
            }).forEach(p_header -> p_response.setHeader(p_header.getName(), 
                    p_header.getValue()));
            
            // Set after the copy, so it overrides any CORS origin the target sent.
            p_response.setHeader("Access-Control-Allow-Origin", "*");
            
            // Any status in the range 200 to 299 succeeds: a 204 reaches setStatus(204) and,
            // having no entity, writes no body; 404 or 301 become sendError with the target's
            // code.
            if (l_targetResponse.getStatusLine().getStatusCode() < 200 ||
                l_targetResponse.getStatusLine().getStatusCode() >= 300) {
                p_response.sendError(l_targetResponse.getStatusLine()
                        .getStatusCode());
            } else {
                p_response.setStatus(l_targetResponse.getStatusLine().getStatusCode());
                HttpEntity entity = l_targetResponse.getEntity();
                int read = 0;
                byte[] buffer = new byte[BYTE_BUFFER_SIZE];
                // The null check covers bodiless responses such as 204, where getEntity returns
                // null.
                while (entity != null && (read = entity.getContent().read(buffer)) >= 0) {
                    p_response.getOutputStream().write(buffer, 0, read);
                }
            }
        } catch (SocketTimeoutException p_ex) {
            LOG.log(Level.WARNING, "Failed to send http DELETE request: "
                    + p_ex.getMessage());
            LOG.log(Level.FINE, "Failed to send http DELETE request!", p_ex);
            // SocketTimeoutException extends IOException, so it must be caught first to answer 504
            // instead of 502.
            p_response.sendError(HttpServletResponse.SC_GATEWAY_TIMEOUT);
        } catch (IOException p_ex) {
            LOG.log(Level.WARNING, "Failed to send http DELETE request: "
                    + p_ex.getMessage());
            LOG.log(Level.FINE, "Failed to send http DELETE request!", p_ex);
            p_response.sendError(HttpServletResponse.SC_BAD_GATEWAY);
        } catch (URISyntaxException p_ex) {
            LOG.log(Level.WARNING, "Failed to send http DELETE request: "
                    + p_ex.getMessage());
            LOG.log(Level.FINE, "Failed to send http DELETE request!", p_ex);
            // Only an invalid URI built from the incoming path or parameters leads to 400.
            p_response.sendError(HttpServletResponse.SC_BAD_REQUEST);
        }
    }
    
    /**
     * Forwards a PUT with its body to the full request URI, uses the 2000 ms timeouts, and passes
     * any 2xx status through.
     */
    @Override
    protected void doPut(HttpServletRequest p_request,
            HttpServletResponse p_response) throws ServletException, IOException {
        // No cache headers are set beforehand here, so the containsHeader filter below skips only
        // headers the response already holds.
        try (CloseableHttpClient l_client = HttpClientBuilder.create()
                .disableAutomaticRetries()
                .setDefaultRequestConfig(createDefaultRequestConfig())
                .setConnectionTimeToLive(CONNECTION_TIME_TO_LIVE,
                        TimeUnit.MILLISECONDS)
                .build()) {
            // As in doPost, the request URI carries no query string, so query parameters are not
            // forwarded.
            HttpRequestBase l_requestBase = new HttpPut(
                    getServerURI(p_request.getRequestURI()));

            // Content-Length is dropped because HttpClient derives it from the entity set below; a
            // copied header alongside the entity makes the client reject the request.
            Collections.list(p_request.getHeaderNames()).stream().filter(p_h -> {
                return !p_h.equals("Content-Length");
            }).forEach(p_header -> l_requestBase.setHeader(p_header,
                    p_request.getHeader(p_header)));
            
            ((HttpPut)l_requestBase).setEntity(new InputStreamEntity(p_request.getInputStream(), 
                p_request.getContentLength()));

            // The incoming body is streamed to the target while the request executes;
            // getContentLength returns -1 when the caller sent no length.
            HttpResponse l_targetResponse = l_client.execute(l_requestBase);
            // Same header filtering as in doDelete: no Content-Length and no overwriting of
            // headers already set.
            Stream.of(l_targetResponse.getAllHeaders()).filter(p_header -> {
                return !p_header.getName().equals("Content-Length") 
                    && !p_response.containsHeader(p_header.getName());
            }).forEach(p_header -> p_response.setHeader(p_header.getName(), 
                    p_header.getValue()));
            
            p_response.setHeader("Access-Control-Allow-Origin", "*");
            
            // Same 2xx rule as in doDelete; other codes become sendError with the target's code.
            if (l_targetResponse.getStatusLine().getStatusCode() < 200 ||
                l_targetResponse.getStatusLine().getStatusCode() >= 300) {
                p_response.sendError(l_targetResponse.getStatusLine()
                        .getStatusCode());
            } else {
                p_response.setStatus(l_targetResponse.getStatusLine().getStatusCode());
                HttpEntity entity = l_targetResponse.getEntity();
                int read = 0;
                byte[] buffer = new byte[BYTE_BUFFER_SIZE];
                // Streams any body in 4092-byte chunks, skipping the loop when the target sent no
                // entity.
                while (entity != null && (read = entity.getContent().read(buffer)) >= 0) {
                    p_response.getOutputStream().write(buffer, 0, read);
                }
            }
        } catch (SocketTimeoutException p_ex) {
            LOG.log(Level.WARNING, "Failed to send http PUT request: "
                    + p_ex.getMessage());
            LOG.log(Level.FINE, "Failed to send http PUT request!", p_ex);
            // Read timeouts from the 2000 ms socket timeout answer 504; all other I/O failures
            // answer 502.
            p_response.sendError(HttpServletResponse.SC_GATEWAY_TIMEOUT);
        } catch (IOException p_ex) {
            LOG.log(Level.WARNING, "Failed to send http PUT request: "
                    + p_ex.getMessage());
            LOG.log(Level.FINE, "Failed to send http PUT request!", p_ex);
            // Unlike doDelete, this handler declares no URISyntaxException catch.
            p_response.sendError(HttpServletResponse.SC_BAD_GATEWAY);
        } 
    }
    
    /**
     * Forwards an OPTIONS request with all incoming headers, for example a browser preflight, and
     * relays a 2xx answer together with the target's allowed methods and headers.
     */
    @Override
    protected void doOptions(HttpServletRequest p_request,
            HttpServletResponse p_response) throws ServletException, IOException {
        p_response.setHeader("Cache-Control", "no-cache, private, must-revalidate, max-age=0");
        p_response.setHeader("Expires", "Thu, 01 Jan 1970 00:00:00");
        p_response.setHeader("Pragma", "no-cache");
        // Cache headers precede the client call so they win over the target's in the filtered copy
        // below.
        try (CloseableHttpClient l_client = HttpClientBuilder.create()
                .disableAutomaticRetries()
                .setDefaultRequestConfig(createDefaultRequestConfig())
                .setConnectionTimeToLive(CONNECTION_TIME_TO_LIVE,
                        TimeUnit.MILLISECONDS)
                .build()) {
            // Uses the request URI, so the query string is not forwarded.
            HttpRequestBase l_requestBase = new HttpOptions(
                    getServerURI(p_request.getRequestURI()));

            // Every incoming header, including Origin and any Access-Control-Request headers, is
            // passed on as it is.
            Collections.list(p_request.getHeaderNames()).stream().forEach(p_header -> l_requestBase.setHeader(p_header,
                    p_request.getHeader(p_header)));

            HttpResponse l_targetResponse = l_client.execute(l_requestBase);
            // Target headers such as Allow or Access-Control-Allow-Methods reach the caller, but
            // Content-Length and already-set headers do not.
            Stream.of(l_targetResponse.getAllHeaders()).filter(p_header -> {
                return !p_header.getName().equals("Content-Length") 
                    && !p_response.containsHeader(p_header.getName());
            }).forEach(p_header -> p_response.setHeader(p_header.getName(), 
                    p_header.getValue()));
            
            // The wildcard origin replaces whatever origin the target allowed.
            p_response.setHeader("Access-Control-Allow-Origin", "*");
            
            if (l_targetResponse.getStatusLine().getStatusCode() < 200 ||
                l_targetResponse.getStatusLine().getStatusCode() >= 300) {
                p_response.sendError(l_targetResponse.getStatusLine()
                        .getStatusCode());
            } else {
                // The exact 2xx code is kept, for example 200 or 204, instead of always answering
                // 200.
                p_response.setStatus(l_targetResponse.getStatusLine().getStatusCode());
                HttpEntity entity = l_targetResponse.getEntity();
                byte[] buffer = new byte[BYTE_BUFFER_SIZE];
                int read = 0;
                while (entity != null && (read = entity.getContent().read(buffer)) >= 0) {
                    p_response.getOutputStream().write(buffer, 0, read);
                }
            }
        } catch (SocketTimeoutException p_ex) {
            LOG.log(Level.WARNING, "Failed to send http OPTIONS request: "
                    + p_ex.getMessage());
            LOG.log(Level.FINE, "Failed to send http OPTIONS request!", p_ex);
            // Timeout and other I/O failures map to 504 and 502 as in doPut.
            p_response.sendError(HttpServletResponse.SC_GATEWAY_TIMEOUT);
        } catch (IOException p_ex) {
            LOG.log(Level.WARNING, "Failed to send http OPTIONS request: "
                    + p_ex.getMessage());
            LOG.log(Level.FINE, "Failed to send http OPTIONS request!", p_ex);
            p_response.sendError(HttpServletResponse.SC_BAD_GATEWAY);
        } 
    }

    /**
     * Creates a URI for the given path.
     */
    private URI getServerURI(String p_path) {
        // Host and port are read from the settings on every call.
        String l_ip = NetworkUtil.toUrlHost(m_target.getServerInetAddress());
        int l_port = m_target.getServerPort();
        String l_path = p_path.startsWith("/") ? p_path : "/" + p_path;
        // URI.create throws IllegalArgumentException on an invalid path; that unchecked exception
        // is not among the ones the handlers catch.
        return URI.create("http://" + l_ip + ":" + l_port + l_path);
    }

    /**
     * Creates default request config.
     */
    private RequestConfig createDefaultRequestConfig() {
        // The same 2000 ms bounds connecting, waiting for a connection from the client's pool, and
        // waiting between data packets on the socket.
        return RequestConfig.custom()
                .setConnectTimeout(DEFAULT_REQUEST_TIMEOUT)
                .setConnectionRequestTimeout(DEFAULT_REQUEST_TIMEOUT)
                .setSocketTimeout(DEFAULT_REQUEST_TIMEOUT).build();
    }

    /**
     * Creates a websocket listener.
     */
    private WebSocketListener createWebSocketListener(
            ServletUpgradeRequest p_req, ServletUpgradeResponse p_resp) {
        // Only the path of the upgrade request is used; its query string is not carried over to
        // the target URL.
        return new WebSocketListenerImpl(p_req.getRequestURI().getPath());
    }

    /**
     * The implementation of the {@link WebSocketListener} interface.
     */
    private class WebSocketListenerImpl implements WebSocketListener {

        /** Contains the reference to the application to ET connection (Session). */
        private Session m_applicationToProxySession;
        /**
         * Target WebSocket URL fixed at construction from the host, port and the upgrade path.
         */
        private final String m_targetUrl;
        /**
         * Client owned by this connection alone; it is null before onWebSocketConnect and after
         * stopClient.
         */
        private WebSocketClient m_proxyToTargetClient;
        /**
         * Session to the target; stays null until the two-second connect wait succeeds, and is
         * reset to null when the application side closes.
         */
        private Session m_proxyToTargetSession;

        /**
         * Creates new instance.
         * 
         * @param p_path the request URI of the websocket connection, must not
         *               be {@code null}.
         */
        public WebSocketListenerImpl(String p_path) {
            m_targetUrl = "ws://"
                    + NetworkUtil.toUrlHost(m_target.getServerInetAddress()) + ":"
                    + m_target.getServerPort() + "/"
                    + (p_path.startsWith("/") ? p_path.substring(1) : p_path);
        }

        /* (non-Javadoc)
         * @see org.eclipse.jetty.websocket.api.WebSocketListener#onWebSocketConnect(org.eclipse.jetty.websocket.api.Session)
         */
        @Override
        public void onWebSocketConnect(Session p_session) {
            // Stored before connecting so the target listener below can forward frames to the
            // application as soon as they arrive.
            m_applicationToProxySession = p_session;
            // A separate client is created per application connection, so stopping it affects only
            // this connection.
            m_proxyToTargetClient = new WebSocketClient();
            // These limits apply to frames the target sends; larger frames are rejected by the
            // client.
            m_proxyToTargetClient.getPolicy().setMaxTextMessageSize(
                    WS_MAX_TEXTMESSAGE_SIZE);
            m_proxyToTargetClient.getPolicy().setMaxBinaryMessageSize(
                    WS_MAX_BINARYMESSAGE_SIZE);
            try {
                // Any failure from start, from URI parsing or from the connect wait lands in the
                // catches below, which close the application side and stop the client.
                m_proxyToTargetClient.start();

                // This anonymous listener handles the target-to-application direction; the outer
                // listener handles the opposite one.
                Future<Session> l_session = m_proxyToTargetClient.connect(
                        new WebSocketListener() {

                    @Override
                    public void onWebSocketText(String p_message) {
                        try {
                            // Text frames from the target are forwarded unchanged; a send failure
                            // is only logged and the connection stays open.
                            m_applicationToProxySession.getRemote()
                                    .sendString(p_message);
                        } catch (IOException p_ex) {
                            LOG.log(Level.SEVERE, "Failed to send text: " +
                                    p_ex.getMessage());
                            LOG.log(Level.FINE, "Failed to send text!", p_ex);
                        }
                    }

                    @Override
                    public void onWebSocketError(Throwable p_cause) {
                        LOG.log(Level.SEVERE, 
                                "Obtained WebSocket error in ET->Target connection: " 
                                    + p_cause.getMessage());
                        LOG.log(Level.FINEST, 
                                "Obtained WebSocket error in ET->Target connection.", 
                                    p_cause);
                        // An error on the target connection ends the application connection too,
                        // then releases the client.
                        closeApplicationSession();
                        stopClient();
                    }

                    @Override
                    public void onWebSocketClose(int p_statusCode, 
                            String p_reason) {
                        // A close from the target is relayed to the application before the client
                        // is stopped.
                        closeApplicationSession(p_statusCode, p_reason);
                        stopClient();
                    }

                    // Left empty because the session is taken from the Future below instead.
                    @Override
                    public void onWebSocketConnect(Session p_session) {
                    }

                    @Override
                    public void onWebSocketBinary(byte[] p_payload, int p_offset, 
                            int p_len) {
                        try {
                            // Only the slice p_offset to p_offset + p_len is wrapped and sent, not
                            // the whole array.
                            m_applicationToProxySession.getRemote()
                                    .sendBytes(
                                            ByteBuffer.wrap(p_payload, 
                                                    p_offset, 
                                                    p_len));
                        } catch (IOException p_ex) {
                            LOG.log(Level.SEVERE, "Failed to send binary data: " +
                                    p_ex.getMessage());
                            LOG.log(Level.FINE, "Failed to send binary data!", 
                                    p_ex);
                        }
                    }
                }
                , new URI(m_targetUrl));
                // Waits at most 2 seconds for the handshake; a timeout throws TimeoutException,
                // which the Throwable catch turns into closing the application connection.
                m_proxyToTargetSession = l_session.get(2, TimeUnit.SECONDS);
            } catch (IOException p_ex) {
                // I/O failures are logged only at FINE, while every other failure also gets a
                // SEVERE message.
                LOG.log(Level.FINE, "Failed to connect with device!", p_ex);
                closeApplicationSession();
                stopClient();
            } catch (Throwable p_t) {
                LOG.log(Level.SEVERE, "Failed to connect with device: " +
                        p_t.getMessage());
                LOG.log(Level.FINE, "Failed to connect with device!", p_t);
                closeApplicationSession();
                stopClient();
            }
        }

        /* (non-Javadoc)
         * @see org.eclipse.jetty.websocket.api.WebSocketListener#onWebSocketClose(int, java.lang.String)
         */
        @Override
        public void onWebSocketClose(int p_statusCode, String p_reason) {
            // the device session is missing if connecting to the device failed
            if (m_proxyToTargetSession != null) {
                // Relays the application's close code and reason to the target.
                m_proxyToTargetSession.close(p_statusCode, p_reason);
            }
            // Cleared so any later frame from the application no longer has a target session to
            // write to.
            m_proxyToTargetSession = null;
        }

        /* (non-Javadoc)
         * @see org.eclipse.jetty.websocket.api.WebSocketListener#onWebSocketError(java.lang.Throwable)
         */
        @Override
        public void onWebSocketError(Throwable p_cause) {
            // Errors on the application side are logged only; neither session is closed here.
            LOG.log(Level.SEVERE, "Received error on websocket: "
                    + p_cause.getMessage());
            // The cause is appended as text, so this FINE entry has no stack trace.
            LOG.log(Level.FINE, "Received error on websocket!" 
                    + p_cause);
        }

        /* (non-Javadoc)
         * @see org.eclipse.jetty.websocket.api.WebSocketListener#onWebSocketBinary(byte[], int, int)
         */
        @Override
        public void onWebSocketBinary(byte[] p_payload, int p_offset, int p_len) {
            // Application-to-target direction; requires m_proxyToTargetSession, which is set only
            // after onWebSocketConnect obtained the target session.
            try {
                m_proxyToTargetSession.getRemote()
                        .sendBytes(ByteBuffer.wrap(p_payload, p_offset, p_len));
            } catch (IOException p_ex) {
                LOG.log(Level.SEVERE, "Failed to send bytes to device: "
                        + p_ex.getMessage());
                LOG.log(Level.FINE, "Failed to send bytes to device!", p_ex);
            }
        }

        /* (non-Javadoc)
         * @see org.eclipse.jetty.websocket.api.WebSocketListener#onWebSocketText(java.lang.String)
         */
        @Override
        public void onWebSocketText(String p_message) {
            try {
                // Text frames are passed through unchanged; a failed send is logged and the frame
                // is dropped.
                m_proxyToTargetSession.getRemote().sendString(p_message);
            } catch (IOException p_ex) {
                LOG.log(Level.SEVERE, "Failed to send text to device: " +
                        p_ex.getMessage());
                LOG.log(Level.FINE, "Failed to send text to device!", p_ex);
            }
        }

        /**
         * Stops running client.
         */
        private void stopClient() {
            // The null check and reset make repeated calls harmless, since both error and close
            // paths may call this.
            if (m_proxyToTargetClient != null) {
                try {
                    m_proxyToTargetClient.stop();
                } catch (Exception p_ex) {
                    LOG.log(Level.SEVERE, "Failed to stop client: "
                            + p_ex.getMessage());
                    LOG.log(Level.FINE, "Failed to stop client!", p_ex);
                }
                // Cleared even when stop threw, so a later call does not try to stop the same
                // client again.
                m_proxyToTargetClient = null;
            }
        }
        
        /**
         * Closes connection to ET.
         */
        private void closeApplicationSession() {
            // Delegates with code 0 and an empty reason.
            closeApplicationSession(0, "");
        }

        /**
         * Closes connection to ET. The session is always closed with status
         * code 0 and an empty reason.
         * 
         * @param p_statusCode  a status code, not used.
         * @param p_reason      a reason for closing, not used.
         */
        private void closeApplicationSession(int p_statusCode, String p_reason) {
            // The null check and reset make this a no-op after the first close, so close and error
            // paths can both call it.
            if (m_applicationToProxySession != null) {
                m_applicationToProxySession.close(0, "");
                m_applicationToProxySession = null;
            }
        }
    }
}
