/*
 * Connects one Jetty server-side WebSocket session to its own SetiProtocol instance. On connect
 * the listener stores the session and builds the protocol around a Client wrapping that session,
 * the shared command handler and the mediator. Each text frame is passed to that protocol, while
 * binary frames are only logged. An error and a close both end in closeWebSocket, which disposes
 * the protocol and closes the session, so onWebSocketConnect must run before any other callback.
 */
package de.galrivio.sopas.et.rest.adapter.internal.seti;

import de.galrivio.sopas.et.rest.adapter.api.ISetiCommandHandler;

import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketListener;

/**
 * The listener for a client.
 */
public class SopasEtWebSocketListener implements WebSocketListener
{
	private static final Logger LOG = Logger.getLogger(SopasEtWebSocketListener.class.getName());
	
	private final ISetiCommandHandler m_handler;
	private final ClientMediator m_mediator;
	
	/**
	 * Both are set only in onWebSocketConnect; m_session is set back to null once the socket has
	 * been closed.
	 */
	private SetiProtocol m_seti;
	private Session  m_session;
	
	public SopasEtWebSocketListener(ISetiCommandHandler handler, ClientMediator mediator)
	{
		m_handler = handler;
		m_mediator = mediator;
	}
	
	@Override
	public void onWebSocketConnect(Session session)
	{
		LOG.log(Level.FINE, "New SETI client [Session:" + session + "]");
		m_session = session;
		m_seti = new SetiProtocol(m_handler, new Client(session), m_mediator);
	}


	@Override
	public void onWebSocketText(String message)
	{
		if (LOG.isLoggable(Level.FINE))
		{
			LOG.log(Level.FINE, "Received text [Message: "+ message + ", Session: " + m_session + "]");
		}
		// Depends on onWebSocketConnect having created m_seti; a text frame before connect would
		// dereference null.
		m_seti.receiveMessage(message);
	}

	@Override
	public void onWebSocketBinary(byte[] payload, int offset, int len)
	{
		LOG.log(Level.FINE, "Received binary data");	
	}

	@Override
	public void onWebSocketError(Throwable t)
	{
		// A timeout is logged only at FINE, while any other error is logged as SEVERE with its
		// stack trace at FINE; in both cases the socket is closed.
		if (t instanceof SocketTimeoutException)
		{
			LOG.log(Level.FINE, "Received Socket timeout: [Message: " + t.getMessage() + ", Session: " + m_session + "]");
		}
		else
		{
			LOG.log(Level.SEVERE, "Received error [Message: " + t.getMessage() + ", Session: " + m_session + "]" );
			LOG.log(Level.FINE, "Received error!", t);
		}
		closeWebSocket();
	}

	@Override
	public void onWebSocketClose(int statusCode, String reason)
	{
		LOG.log(Level.FINE, "Received websocket close [Status: " + statusCode + ", Reason: " + reason + ", Session:  " + m_session + "]" );
		closeWebSocket();	
	}
	
	private void closeWebSocket()
	{
		// A null session means the socket was never connected or was already closed, so an error
		// followed by a close disposes the protocol only once.
		if (m_session == null)
		{
			return;
		}
		m_seti.dispose();
		m_session.close();
		// This is cleared last so that the guard above skips later calls, even the ones that
		// follow the close done here.
		m_session = null;
	}
}
