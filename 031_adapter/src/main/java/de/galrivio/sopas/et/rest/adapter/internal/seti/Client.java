/*
 * Wraps one websocket Session as an IClient that other code can send text to. Equality and hashing
 * depend only on the session, so two wrappers around the same session count as one client in a
 * set. Send failures are logged rather than thrown.
 */
package de.galrivio.sopas.et.rest.adapter.internal.seti;

import de.galrivio.sopas.et.rest.adapter.api.IClient;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jetty.websocket.api.Session;

class Client implements IClient {

    private static final Logger LOG = Logger.getLogger(Client.class.getName());
    private Session m_session;

    public Client(Session session) {
        m_session = session;
    }

    /**
     * Synchronized on this instance, so at most one thread writes to the session's remote endpoint
     * at a time. An IOException is logged at SEVERE, with the stack trace only at FINE, and the
     * caller is never told.
     */
    @Override
    public synchronized void sendString(String message) {
        try {
            m_session.getRemote().sendString(message);
        } catch (IOException e) {
            LOG.log(Level.SEVERE, new StringBuilder("Failed to send data: ").append(e.getMessage()).toString());
            LOG.log(Level.FINE, "Failed to send data!", e);
        }
    }

    @Override
    public int hashCode() {
        int l_result = 1;
        // A null session hashes to 31, and any other session to 31 plus the session's own hash.
        l_result = 31 * l_result + ((m_session == null) ? 0 : m_session.hashCode());
        return l_result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Client l_other = (Client) obj;
        if (m_session == null) {
            if (l_other.m_session != null) {
                return false;
            }
        } else if (!m_session.equals(l_other.m_session)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Produces text such as "Client[Address: host:port]" from the session's remote address.
        return new StringBuilder("Client[Address: ").append(m_session.getRemoteAddress().getAddress().getHostAddress()).append(":")
                .append(m_session.getRemoteAddress().getPort()).append("]").toString();
    }
}
