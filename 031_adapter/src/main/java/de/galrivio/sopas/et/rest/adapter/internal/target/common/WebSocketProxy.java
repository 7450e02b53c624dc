package de.galrivio.sopas.et.rest.adapter.internal.target.common;

import de.galrivio.sopas.et.rest.adapter.internal.HttpSettings;

import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.api.WebSocketListener;
import org.eclipse.jetty.websocket.client.WebSocketClient;

public class WebSocketProxy extends WebSocketAdapter
{
	private static final Logger LOG = Logger.getLogger(WebSocketProxy.class.getName());

	/**
	 * Milliseconds to wait for the device session in onWebSocketConnect.
	 */
	private static final int CONNECT_TIMEOUT	= 2000;
	/**
	 * The limits of 1 MiB for text and 10 MiB for binary are applied to the device client's
	 * policy, so they only bound messages received from the device.
	 */
	private static final int WS_MAX_TEXTMESSAGE_SIZE = 1024 * 1024;
	private static final int WS_MAX_BINARYMESSAGE_SIZE = 10 * 1024 * 1024;

	//The device url
	private final String m_targetUrl;

	private WebSocketClient m_proxyToTargetClient;
	private Session			m_proxyToTargetSession;

	/**
	 * Serializes forwarding in both directions with disconnect, so a frame is not sent while the
	 * sessions are being torn down and cleared.
	 */
	private final Lock		m_lock = new ReentrantLock();

	/**
	 * Creates a proxy to the device websocket.
	 *
	 * @param settings		address and port of the device
	 * @param requestPath	path of the websocket on the device
	 */
	public WebSocketProxy(HttpSettings settings, final String requestPath)
	{
		// Builds the URL from the numeric host address and port; a path of "seti" becomes "/seti",
		// and a null path becomes "/".
		this(createTargetUrl(settings, requestPath));
	}

	private WebSocketProxy(String targetUrl)
	{
		m_targetUrl = Objects.requireNonNull(targetUrl, "targetUrl is null");
	}

	private static String createTargetUrl(HttpSettings httpSettings, final String requestPath)
	{
		Objects.requireNonNull(httpSettings, "settings is null");
		final String	l_requestPath	= Optional.ofNullable(requestPath).orElse("/");
		final String	l_wsRequestPath	= l_requestPath.startsWith("/") ? l_requestPath : "/" + l_requestPath;
		return "ws://" + httpSettings.getServerInetAddress().getHostAddress() + ":" + httpSettings.getServerPort() + l_wsRequestPath;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onWebSocketConnect(Session session)
	{
		super.onWebSocketConnect(session);
		// A fresh client is created for each application connection; disconnect stops it and sets
		// the field back to null.
		m_proxyToTargetClient = new WebSocketClient();
		m_proxyToTargetClient.getPolicy().setMaxTextMessageSize(WS_MAX_TEXTMESSAGE_SIZE);
		m_proxyToTargetClient.getPolicy().setMaxBinaryMessageSize(WS_MAX_BINARYMESSAGE_SIZE);

		// Receives frames from the device and writes them back to the application through this
		// adapter's own remote endpoint.
		WebSocketListener l_proxyToTargetListener = new WebSocketListener()
		{

			@Override
			public void onWebSocketText(String message)
			{
				m_lock.lock();
				try
				{
					// When the application side has already gone, the device frame is dropped
					// without any log entry.
					if (isConnected())
					{
						getRemote().sendString(message);
					}
				}
				catch (IOException e)
				{
					LOG.log(Level.SEVERE, "Failed to send text to application: " + e.getMessage());
					LOG.log(Level.FINE, "Failed to send text to application.", e);
				}
				finally
				{
					m_lock.unlock();
				}
			}

			@Override
			public void onWebSocketError(Throwable cause)
			{
				LOG.log(Level.FINE, "Received websocket error: " + cause.getMessage() + ". Disconnecting client.");
				LOG.log(Level.FINER, "Received websocket error. Disconnecting client.", cause);
				// A device error tears down both sides with code 0 and an empty reason.
				disconnect();
			}

			@Override
			public void onWebSocketConnect(Session session)
			{
			}

			@Override
			public void onWebSocketClose(int statusCode, String reason)
			{
				LOG.log(Level.FINE, "WebSocket closed. [StatusCode: " + statusCode	+ ", " + "reason " + reason + "]");
				// The device's close code and reason are passed on to the application session.
				disconnect(statusCode, reason);
			}

			@Override
			public void onWebSocketBinary(byte[] payload, int offset, int length)
			{
				m_lock.lock();
				try
				{
					if (isConnected())
					{
						getRemote().sendBytes(ByteBuffer.wrap(payload, offset, length));
					}
				}
				catch (IOException e)
				{
					LOG.log(Level.SEVERE, "Failed to send binary data to application: " + e.getMessage());
					LOG.log(Level.FINE, "Failed to send binary data to application.", e);
				}
				finally
				{
					m_lock.unlock();
				}
			}

		};

		try
		{
			m_proxyToTargetClient.start();
			// connect is asynchronous, so get blocks this callback for up to CONNECT_TIMEOUT; on a
			// timeout or any other failure the application session is closed.
			Future<Session>	l_session = m_proxyToTargetClient.connect(l_proxyToTargetListener, new URI(m_targetUrl));
			m_proxyToTargetSession = l_session.get(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
		}
		catch (IOException e)
		{
			LOG.log(Level.FINE, "Failed to connect with device!", e);
			disconnect();
		}
		catch (TimeoutException e)
		{
			LOG.log(Level.INFO, "Failed to establish websocket connection with " + m_targetUrl + ". Connect timeout.");
			LOG.log(Level.FINE, "Failed to establish websocket connection.", e);
			disconnect();
		}
		catch (Throwable t)
		{
			// catching Throwable to catch also Error instances
			LOG.log(Level.SEVERE, "Failed to connect with device: " + t.getMessage());
			LOG.log(Level.FINE, "Failed to connect with device!", t);
			disconnect();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onWebSocketClose(int statusCode, String reason)
	{
		// The superclass clears the stored session, so disconnect then skips the application side
		// and only closes the device session and stops the client.
		super.onWebSocketClose(statusCode, reason);
		if (LOG.isLoggable(Level.FINER))
		{
			LOG.log(Level.FINER, "onWebSocketClose: Code: " + statusCode + ", Reason: " + reason);
		}
		disconnect(statusCode, reason);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onWebSocketError(Throwable error)
	{
		// No disconnect happens here; teardown happens only through a close or a device-side
		// callback.
		super.onWebSocketError(error);
		LOG.log(Level.SEVERE, "Received error on websocket: " + error.getMessage());
		LOG.log(Level.FINE, "Received error on websocket!" + error);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onWebSocketBinary(byte[] payload, int offset, int length)
	{
		super.onWebSocketBinary(payload, offset, length);
		m_lock.lock();
		try
		{
			// A frame that arrives before the device session exists, or after it has closed, is
			// dropped.
			if (m_proxyToTargetSession != null && m_proxyToTargetSession.isOpen())
			{
				m_proxyToTargetSession.getRemote().sendBytes(ByteBuffer.wrap(payload, offset, length));
			}
		}
		catch (IOException e)
		{
			LOG.log(Level.SEVERE, String.format("Failed to send bytes to %s: %s", m_targetUrl, e.getMessage()));
			LOG.log(Level.FINE, "Failed to send bytes.", e);
		}
		finally
		{
			m_lock.unlock();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void onWebSocketText(String message)
	{
		if (LOG.isLoggable(Level.FINER))
		{
			LOG.log(Level.FINER, "onWebSocketText: " + message);
		}
		m_lock.lock();
		try
		{
			if (m_proxyToTargetSession != null && m_proxyToTargetSession.isOpen())
			{
				m_proxyToTargetSession.getRemote().sendString(message);
			}
			else
			{
				LOG.log(Level.FINEST, "Session to target already closed. Sending data skipped.");
			}
		}
		catch (IOException e)
		{
			LOG.log(Level.SEVERE, String.format("Failed to send text to %s: %s", m_targetUrl, e.getMessage()));
			LOG.log(Level.FINE, "Failed to send text.", e);
		}
		finally
		{
			m_lock.unlock();
		}
	}

	/**
	 * Closes the web-socket(s) and resets the websocket objects.
	 */
	public void disconnect()
	{
		// Uses status code 0 with an empty reason.
		disconnect(0, "");
	}

	/**
	 * Closes the web-socket(s) and resets the websocket objects.
	 *
	 * @param statusCode	send to target
	 * @param reason		text, send to target
	 */
	public void disconnect(int statusCode, String reason)
	{
		LOG.log(Level.FINE, "Disconnecting websocket proxy with code " + statusCode + ". Reason: " + reason);
		m_lock.lock();
		try
		{
			if (isConnected())
			{
				// After closing, the call to super clears the stored session, so a second
				// disconnect skips this branch.
				getSession().close(statusCode, reason);
				super.onWebSocketClose(statusCode, reason);
			}

			if (m_proxyToTargetSession != null)
			{
				LOG.log(Level.FINE, "Closing target session with code " + statusCode + " and reason " + reason);
				m_proxyToTargetSession.close(statusCode, reason);
				// Setting this to null makes repeated disconnects harmless, and the forwarding
				// methods check for null before sending.
				m_proxyToTargetSession = null;
			}

			if (m_proxyToTargetClient != null)
			{
				try
				{
					// A failure to stop is only logged, and the field is still cleared so that
					// disconnect finishes.
					m_proxyToTargetClient.stop();
				}
				catch (Exception e)
				{
					LOG.log(Level.SEVERE, "Failed to stop client: " + e.getMessage(), e);
					LOG.log(Level.FINE, "Failed to stop client!", e);
				}
				m_proxyToTargetClient = null;
			}
		}
		finally
		{
			m_lock.unlock();
		}
	}

}
