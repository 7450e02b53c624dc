/*
 * Jetty handler that gives websocket connections a five-minute idle timeout and hands socket
 * creation to a SetiWebSocketCreator built from the given command handler and mediator.
 */
package de.galrivio.sopas.et.rest.adapter.internal.seti;

import de.galrivio.sopas.et.rest.adapter.api.ISetiCommandHandler;

import org.eclipse.jetty.websocket.server.WebSocketHandler;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class SetiWebSocketHandler extends WebSocketHandler {

	private static final int SETI_WEBSOCKET_IDLE_TIMEOUT = 300000;
	private final ISetiCommandHandler m_setiCommandHandler;
	private final ClientMediator m_sopasJsMediator;

	/**
	 * The arguments are not checked here; a null one only fails once configure builds the creator,
	 * which rejects nulls.
	 */
	public SetiWebSocketHandler(ISetiCommandHandler commandHandler, ClientMediator mediator) {
		m_setiCommandHandler = commandHandler;
		m_sopasJsMediator = mediator;
	}

	@Override
	public void configure(WebSocketServletFactory factory) {
		factory.getPolicy().setIdleTimeout(SETI_WEBSOCKET_IDLE_TIMEOUT);
		factory.setCreator(new SetiWebSocketCreator(m_setiCommandHandler, m_sopasJsMediator));
	}
}
