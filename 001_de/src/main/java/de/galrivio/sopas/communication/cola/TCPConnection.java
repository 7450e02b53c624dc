/*
 * Opens and holds one TCP socket, plain or SSL, to the address and port named in a read-only
 * connection map, and exposes its streams to callers. connect builds the socket with createSocket,
 * sets a linger time, connects with a timeout, retries once if that times out, and then takes both
 * streams. disconnect closes the streams and the socket and clears the fields, which is the state
 * isConnected checks. Calling connect on a connected instance first disconnects it.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocketFactory;

/**
 * <p>
 * This class holds the <code>Socket</code> stuff which is needed to
 * handle an network connection.
 * </p>
 */
public final class TCPConnection implements IStreamConnection {

    private static final Logger LOG = Logger.getLogger(TCPConnection.class.getName());

    /**
     * Connect timeout in milliseconds when no CONNECT_TIMEOUT entry is given; it is also the lower
     * bound for the CoLa 2 retry timeout.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 1500;

    /**
     * Linger timeout in seconds when closing the tcp connection. Close the connection
     * synchronously.
     */
    private static final int LINGER = 2;

    /**
     * The <code>Socket</code> connecting to the Laser.
     */
    private Socket m_socket;

    /**
     * The <code>OutputStream</code> for sending data. Will be closed by
     * <code>disconnect()</code>.
     */
    private OutputStream m_outputStream;

    /**
     * The <code>InputStream</code> for receiving data.
     */
    private InputStream m_inputStream;

    private final Map<String, Object> m_commInfo;

    /**
     * <p>
     * The UseCase is that this one is build from a valid CommInfo object.
     * </p>
     * 
     * @param commInfo
     */
    TCPConnection(ConnectInfo commInfo) {
        // The address and port are required because connect reads them without checking.
        Assert.evalAssertion(commInfo != null);
        Assert.evalAssertion(commInfo.containsKey("IP_ADDRESS"));
        Assert.evalAssertion(commInfo.containsKey("TCP_PORT"));
        // Settings are read only through this read-only view, so no code in this class can change
        // them.
        m_commInfo = Collections.unmodifiableMap(commInfo);
    }

    public InputStream getInputStream() {
        return m_inputStream;
    }

    public Socket getSocket() {
        return m_socket;
    }

    public OutputStream getOutputStream() {
        return m_outputStream;
    }

    /**
     * <p>
     * Opens a socket to the configured address and port and retrieves its streams.
     * A connect timeout is retried once.
     * </p>
     * 
     * @throws IOException
     *             If the creation of the connection failed.
     * @see de.galrivio.sopas.communication.cola.IStreamConnection#connect()
     */
    public void connect() throws IOException {
        LOG.log(Level.FINEST, new StringBuilder("Use system proxies: ")
                    .append(System.getProperty("java.net.useSystemProxies")).toString());
        // Closes the old socket and streams first, so a repeated connect does not leave the
        // previous socket open.
        if (isConnected()) {
            disconnect();
        }

        String l_connIdent = m_commInfo.get("IP_ADDRESS") + " "
                             + m_commInfo.get("TCP_PORT");
        LOG.log(Level.FINER, new StringBuilder("Trying to connect to ")
                    .append(l_connIdent).toString());
        try {
            final InetAddress l_inetAddress = InetAddress.getByName((String)m_commInfo
                                                                        .get("IP_ADDRESS"));
            // The port and the optional timeout are stored as strings and parsed here; a
            // non-numeric value throws NumberFormatException, which this method does not catch.
            final int l_serverPort = Integer.parseInt((String)m_commInfo
                                                          .get("TCP_PORT"));
            int l_timeout = m_commInfo.containsKey("CONNECT_TIMEOUT")
                                ? Integer
                                    .parseInt((String)m_commInfo
                                        .get("CONNECT_TIMEOUT")) : DEFAULT_CONNECT_TIMEOUT;
                            LOG.log(Level.FINER, new StringBuilder("Connecting to ").append(l_inetAddress)
                                        .append(" with timeout ").append(l_timeout).toString());
                            // The socket is created unconnected so that connect can be given a
                            // timeout; SoLinger with LINGER seconds makes close block for up to
                            // that long while unsent data is delivered.
                            m_socket = createSocket();
                            m_socket.setSoLinger(true, LINGER);
                            try {
                                m_socket.connect(new InetSocketAddress(l_inetAddress, l_serverPort), l_timeout);
                            } catch (SocketTimeoutException e) {
                                // retry once; for CoLa 2 with twice the previous timeout
                            int l_retryTimeout = l_timeout;
                            // Non-CoLa 2 connections retry with the same timeout. Example: for
                            // CoLa 2, a 500 ms timeout retries with max(1000, 1500) = 1500 ms, and
                            // a 1500 ms timeout retries with 3000 ms.
                            if (m_commInfo.get("COLA_PROTOCOL") != null
                            && CoLaProtocol.COLA_2.getName().equals(m_commInfo.get("COLA_PROTOCOL"))) {
                            // but not shorter than 1500 milliseconds.
                                l_retryTimeout = Math.max(l_timeout * 2, DEFAULT_CONNECT_TIMEOUT);
                                    }
                                    LOG.finer(new StringBuilder("Socket exception during connect: ")
                                                  .append(e.getMessage()).append(", will retry with higher timeout")
                                                  .toString());
                                    LOG.log(Level.FINER,
                                            new StringBuilder("Retry connecting to ").append(l_inetAddress).append(":")
                                                .append(l_serverPort).append(" with timeout ").append(l_retryTimeout)
                                                .toString());
                                    m_socket = createSocket();
                                    m_socket.setSoLinger(true, LINGER);
                                    // A second timeout is not caught here and leaves through the
                                    // IOException handler below, so at most two attempts are made.
                                    m_socket.connect(new InetSocketAddress(l_inetAddress, l_serverPort), l_retryTimeout);
                                }
                                // Streams are taken only after a successful connect, so they are
                                // not set when connect fails.
                                m_outputStream = m_socket.getOutputStream();
                                m_inputStream = m_socket.getInputStream();
        } catch (IOException e) {
            if (LOG.isLoggable(Level.FINER)) {
                LOG.log(Level.FINER, new StringBuilder("Can't to connect to ")
                            .append(l_connIdent).append(" [").append(e.toString()).append("]")
                            .toString());
            }
            throw e;
        } catch (KeyManagementException e) {
            if (LOG.isLoggable(Level.FINER)) {
                LOG.log(Level.FINER, new StringBuilder("SSL KeyManagementException for connection ")
                            .append(l_connIdent).append(" [").append(e.toString()).append("]")
                            .toString());
            }
            // SSL setup failures from createSocket are wrapped in IOException, so callers handle
            // every connect failure as one exception type.
            throw new IOException(e);
        } catch (UnrecoverableKeyException e) {
            if (LOG.isLoggable(Level.FINER)) {
                LOG.log(Level.FINER, new StringBuilder("SSL UnrecoverableKeyException for connection ")
                            .append(l_connIdent).append(" [").append(e.toString()).append("]")
                            .toString());
            }
            throw new IOException(e);
        } catch (NoSuchAlgorithmException e) {
            if (LOG.isLoggable(Level.FINER)) {
                LOG.log(Level.FINER, new StringBuilder("SSL NoSuchAlgorithmException for connection ")
                            .append(l_connIdent).append(" [").append(e.toString()).append("]")
                            .toString());
            }
            throw new IOException(e);
        } catch (KeyStoreException e) {
            if (LOG.isLoggable(Level.FINER)) {
                LOG.log(Level.FINER, new StringBuilder("SSL KeyStoreException for connection ")
                            .append(l_connIdent).append(" [").append(e.toString()).append("]")
                            .toString());
            }
            throw new IOException(e);
        }

        LOG.log(Level.FINE, new StringBuilder("Connected to ").append(m_socket).toString());
    }

    private Socket createSocket() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
                                         UnrecoverableKeyException, IOException {
        // SSL is used only when SSL_ENABLED parses as true, which Boolean.parseBoolean accepts as
        // "true" in any letter case; a missing or different value gives a plain socket.
        if (m_commInfo.get("SSL_ENABLED") != null
            && Boolean.parseBoolean((String)m_commInfo.get("SSL_ENABLED"))) {
            LOG.info("Using SSL secured TCP connection");
            SSLSocketFactory l_sslSocketFactory = null;
            // Either branch returns an unconnected socket; the connection is made later in
            // connect.
            l_sslSocketFactory = new TrustAllSocketFactory();
            return l_sslSocketFactory.createSocket();
        } else {
            LOG.info("Using non secured TCP connection");
            return new Socket();
        }
    }

    /**
     * @see de.galrivio.sopas.communication.cola.IStreamConnection#disconnect()
     */
    public void disconnect() throws IOException {
        LOG.log(Level.FINE, new StringBuilder("Disconnecting ").append(m_socket).toString());
        // Closes the streams before the socket; each step is skipped when its field is null, so
        // calling this before connect, or twice, only logs.
        if (m_inputStream != null) {
            m_inputStream.close();
        }
        if (m_outputStream != null) {
            m_outputStream.close();
        }
        m_inputStream = null;
        m_outputStream = null;
        if (m_socket != null) {
            m_socket.close();
        }
        // Clearing the socket makes isConnected return false until the next connect.
        m_socket = null;
    }

    /**
     * Looks up whether there's a connected socket.
     * 
     * @return true if connected, false otherwise.
     * @see de.galrivio.sopas.communication.cola.IStreamConnection#isConnected()
     */
    public boolean isConnected() {
        // Socket.isConnected stays true once a connection was made, even after the peer closes, so
        // this reports the local state set by connect and disconnect, not whether the peer is
        // still reachable.
        if (m_socket != null && m_socket.isConnected()) {
            return true;
        }
        return false;
    }

}
