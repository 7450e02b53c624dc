/*
 * Servlet form of the same setup: each upgrade goes through a SetiWebSocketCreator built from the
 * given handler and mediator. Both must be non-null when the servlet is constructed.
 */
package de.galrivio.sopas.et.rest.adapter.internal.seti;

import de.galrivio.sopas.et.rest.adapter.api.ISetiCommandHandler;

import java.util.Objects;

import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class SetiWebSocketServlet extends WebSocketServlet {

	private static final long serialVersionUID = -3946540738088038695L;

	private final ISetiCommandHandler m_setiCommandHandler;
	private final ClientMediator m_sopasJsMediator;

	public SetiWebSocketServlet(ISetiCommandHandler commandHandler, ClientMediator mediator) {
		m_setiCommandHandler = Objects.requireNonNull(commandHandler, "commandhandler is null");
		m_sopasJsMediator = Objects.requireNonNull(mediator, "mediator is null");
	}

	@Override
	public void configure(WebSocketServletFactory factory) {
		// Integer.MAX_VALUE milliseconds is about 24.8 days, so an idle connection stays open far
		// longer than under the five-minute handler.
		factory.getPolicy().setIdleTimeout(Integer.MAX_VALUE);
		factory.setCreator(new SetiWebSocketCreator(m_setiCommandHandler, m_sopasJsMediator));
	}
}
