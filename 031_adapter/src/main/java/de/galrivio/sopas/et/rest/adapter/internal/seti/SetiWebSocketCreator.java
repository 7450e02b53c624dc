/*
 * Decides for each websocket upgrade whether to create a connection listener. When the user-agent
 * check is active and the header fails it, the upgrade is answered with 403 and null is returned,
 * so no socket is created. Otherwise a new SopasEtWebSocketListener is built for each connection,
 * sharing the command handler and client mediator given at construction.
 */
package de.galrivio.sopas.et.rest.adapter.internal.seti;

import de.galrivio.sopas.et.rest.adapter.api.ISetiCommandHandler;
import de.galrivio.sopas.et.rest.adapter.internal.filter.UserAgentFilter;

import java.io.IOException;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jetty.websocket.servlet.ServletUpgradeRequest;
import org.eclipse.jetty.websocket.servlet.ServletUpgradeResponse;
import org.eclipse.jetty.websocket.servlet.WebSocketCreator;

public class SetiWebSocketCreator implements WebSocketCreator {
	
	private static final Logger LOG = Logger.getLogger(SetiWebSocketCreator.class.getName());

	private final ISetiCommandHandler m_setiHandler;
	private final ClientMediator m_clientMediator;

	public SetiWebSocketCreator(ISetiCommandHandler setiHandler, ClientMediator clientMediator) {
		m_setiHandler = Objects.requireNonNull(setiHandler, "setiHandler is null");
		m_clientMediator = Objects.requireNonNull(clientMediator, "clientMediator is null");
	}

	@Override
	public Object createWebSocket(ServletUpgradeRequest request, ServletUpgradeResponse response) {
		// Uses the same static switch and suffix rule as UserAgentFilter, so upgrades are judged
		// exactly like plain HTTP requests.
		if (UserAgentFilter.isActive() && !UserAgentFilter.isSopasUserAgent(request.getHeader(UserAgentFilter.USER_AGENT))) {
			LOG.log(Level.FINE, "Received request from non sopas user!");
			try {
				// reject the websocket connection!
				response.sendError(403, "WebSocket request rejected.");
			} catch (IOException e) {
				// If sending the error fails it is only logged, and null is still returned.
				LOG.log(Level.WARNING, new StringBuilder("Error while rejecting websocket connection: ").append(e.getMessage()).toString());
				LOG.log(Level.FINE, "Error while rejecting websocket connection!", e);
			}
			return null;
		}
		LOG.log(Level.FINE, "Creating a new WebSocket!");
		// Every accepted connection gets its own listener, while the handler and mediator stay
		// shared.
		return new SopasEtWebSocketListener(m_setiHandler, m_clientMediator);
	}

}
