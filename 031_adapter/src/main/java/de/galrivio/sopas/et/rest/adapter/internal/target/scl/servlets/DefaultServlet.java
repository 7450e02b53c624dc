package de.galrivio.sopas.et.rest.adapter.internal.target.scl.servlets;

import de.galrivio.sopas.et.rest.adapter.api.IResourceProvider;
import de.galrivio.sopas.et.rest.adapter.internal.target.scl.MimeTypes;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.websocket.servlet.ServletUpgradeRequest;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeResponse;
import org.eclipse.jetty.websocket.servlet.WebSocketCreator;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

/**
 * Simple implementation of a servlet, which serves any file in a given server resource location. The content type is guessed from
 * the file suffix.
 */
public class DefaultServlet extends WebSocketServlet {
    private static final long serialVersionUID = 3392648908228879221L;
    private static final Logger LOG = Logger.getLogger(DefaultServlet.class.getName());
    private static final int BYTE_BUFFER_SIZE = 4092;
    private final IResourceProvider m_resourceProvider;
    private final WebSocketCreator m_websocketCreator;

    /**
     * Create an instance of a {@link DefaultServlet}, which just can serve resource files.
     * 
     * @param resourceProvider
     *            for all resources this servlet delivers, never null
     * @throws NullPointerException
     *             if resourceProvider is null
     */
    public DefaultServlet(final IResourceProvider resourceProvider) {
        this(resourceProvider, null);
    }

    /**
     * Create an instance of a {@link DefaultServlet}, which can serve resource files and further it can ask its master to support
     * websocket connection upgrades with the given createor.
     * 
     * @param resourceProvider
     *            for all resources this servlet delivers, never null
     * @param websocketCreator
     *            may be null in this case web socket upgrades are rejected
     * @throws NullPointerException
     *             if resourceProvider is null
     */
    public DefaultServlet(final IResourceProvider resourceProvider, final WebSocketCreator websocketCreator) {
        m_resourceProvider = Objects.requireNonNull(resourceProvider, "resourceProvider is null");
        // A null creator is replaced by one that rejects upgrades, so configure always has a
        // creator to register.
        m_websocketCreator = Optional.ofNullable(websocketCreator).orElse(this::rejectUpgradeRequest);
    }

    @Override
    public void configure(final WebSocketServletFactory factory) {
        // Jetty calls configure at servlet init. The creator registered here decides every
        // websocket upgrade request.
        factory.setCreator(m_websocketCreator);
    }

    /**
     * Returns null on each web socket connection upgrade request. So, no web socket connection is established.
     * 
     * @param request
     *            ignored
     * @param response
     *            needed to send an error to upgrade requester
     * @return always null
     */
    private Object rejectUpgradeRequest(final ServletUpgradeRequest request, final ServletUpgradeResponse response) {
        try {
            // The 503 tells the requester why the upgrade failed. Returning null below makes Jetty
            // create no socket.
            response.sendError(503, "Service unavailable.");
        }
        catch (IOException e) {
            LOG.log(Level.WARNING, "Failed to send error for upgrade request: " + e.getMessage());
            LOG.log(Level.FINE, "Failed to send error.", e);
        }

        return null;
    }

    @Override
    protected void doGet(final HttpServletRequest request, final HttpServletResponse respsonse) throws ServletException, IOException {
        // Headers are set before any body byte is written, so they take effect for resources and
        // errors alike.
        respsonse.setHeader("Cache-Control", "no-cache, private, must-revalidate, max-age=0");
        respsonse.setHeader("Expires", "Thu, 01 Jan 1970 00:00:00");
        respsonse.setHeader("Pragma", "no-cache");
        respsonse.setHeader("Access-Control-Allow-Origin", "*");

        String l_path = request.getPathInfo();
        LOG.log(Level.FINEST, "req.pathInfo=" + l_path);

        // if "/" or empty show our bootstrap file and run SPA.
        if (l_path.length() == 0 || (l_path.length() == 1 && l_path.startsWith("/"))) {
            l_path = "bootstrap.html";
        }

        // The provider is asked with a relative path, e.g. "/js/app.js" becomes "js/app.js".
        if (l_path.startsWith("/")) {
            l_path = l_path.substring(1); // remove first / character
        }

        // try-with-resources closes the stream, and a null stream is allowed by
        // try-with-resources.
        try (InputStream l_is = m_resourceProvider.getResourceAsStream(l_path)) {
            if (l_is != null) {
                // try to guess the mimetype based on file suffix
                String l_extension = l_path.substring(l_path.lastIndexOf(".") + 1);
                // The extension is the text after the last dot, e.g. "css/site.css" gives "css". A
                // path without a dot passes the whole path.
                String l_mimeType = MimeTypes.getMimeType(l_extension);
                respsonse.setContentType(l_mimeType);

                byte[] l_buffer = new byte[BYTE_BUFFER_SIZE];
                int l_read = 0;
                int l_totalNumofbytesRead = 0;
                // Copies until read returns -1. A resource of 0 bytes gives an empty 200 response.
                while ((l_read = l_is.read(l_buffer)) >= 0) {
                    respsonse.getOutputStream().write(l_buffer, 0, l_read);
                    l_totalNumofbytesRead += l_read;
                }
                respsonse.getOutputStream().flush();

                // An empty resource is still answered with an empty body, but it is logged as a
                // warning.
                if (l_totalNumofbytesRead > 0) {
                    LOG.log(Level.FINEST, "DefaultServlet delivered " + l_totalNumofbytesRead + " bytes with ContentType=" + l_mimeType
                            + " from given path='" + l_path + "'.");
                }
                else {
                    LOG.log(Level.WARNING, "DefaultServlet could not deliver any data from given path='" + l_path + "' and ContentType='"
                            + l_mimeType + "'.");
                }
            }
            else {
                LOG.log(Level.INFO, "Resource not found for path='" + l_path + "'");
                respsonse.sendError(404);
            }
        }
        catch (final IOException ex) {
            // Read or write failures become 500.
            LOG.log(Level.SEVERE, "Failed to read/write resource for path='" + l_path + "'", ex);
            respsonse.sendError(500);
        }
        catch (final Exception e) {
            // Any other exception is also answered with 500 instead of reaching the container.
            LOG.log(Level.SEVERE, "Cannot obtain DefaultServlet from given path='" + l_path + "'. Sending error instead.", e);
            respsonse.sendError(500);
        }
    }
}
