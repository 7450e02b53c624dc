package de.galrivio.sopas.one.proxyservice.provider.misc;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * {@link ProxySelector} which forwards all calls to given delegating {@link ProxySelector}. Additional loggings are performed.
 *
 * Additional customization of log behaviour: Conventional {@link LogRecord} can be passed to logger via {@link Consumer} used in constructor.
 * This logger is used for all log operations.
 *
 * Default behaviour level is {@link Level#FINE}
 *
 */
public class LoggingProxySelector extends ProxySelector {

	private static final Logger LOG = Logger.getLogger(LoggingProxySelector.class.getName());

	private final ProxySelector m_delegate;
	private final Level m_logLevel;
	private final Consumer<LogRecord> m_recordConsumer;

	/**
	 * Constructs a instance forwarding via {@link Logger#log(LogRecord)} with given log level for all logs
	 *
	 * @param delegate  the delegating {@link ProxySelector}, must not be {@code null}
	 * @param logLevel  log level used for all or {@code null} for the default {@link Level#FINE}
	 */
	public LoggingProxySelector(final ProxySelector delegate,
								final Level logLevel) {
		this(delegate, logLevel, null);
	}

	/**
	 * Constructs a instance forwarding via given {@link Consumer} with given log level for all logs
	 * 
	 * @param delegate  the delegating {@link ProxySelector}, must not be {@code null}
	 * @param logLevel  log level used for all or {@code null} for the default {@link Level#FINE}
	 * @param consumer  log record consumer which is responsible for propagating log records to concrete loggers, or {@code null}
	 *                  if {@link Logger#log(LogRecord)} is used
	 */
	public LoggingProxySelector(final ProxySelector delegate,
								final Level logLevel,
								final Consumer<LogRecord> consumer) {

		// Failing here keeps select and connectFailed from failing later on a missing delegate.
		m_delegate = Objects.requireNonNull(delegate, "delegate must not be null");
		m_logLevel = Optional.ofNullable(logLevel).orElse(Level.FINE);
		m_recordConsumer = Optional.<Consumer<LogRecord>>ofNullable(consumer).orElse(LOG::log);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Proxy> select(final URI uri) {

		final List<Proxy> l_selectedProxies = m_delegate.select(uri);

		// This checks this class's own logger even when a custom consumer is set, so the consumer
		// only receives records when that logger allows m_logLevel. The check also skips building
		// the message when it would be dropped.
		if (LOG.isLoggable(m_logLevel)) {

			// Null entries print as "null". An empty list prints as an empty string after
			// "ProxyList for <uri>: ".
			final String l_selectedProxiesString = l_selectedProxies.stream()
				.map(p -> p != null ? p.toString() : "null")
				.collect(Collectors.joining(","));

			m_recordConsumer.accept(new LogRecord(m_logLevel, new StringBuilder("ProxyList for ")
				.append(uri != null ? uri.toASCIIString() : "null")
				.append(": ").append(l_selectedProxiesString)
				.toString()));
		}

		// The delegate's list is returned unchanged, so logging never alters the proxy choice.
		return l_selectedProxies;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void connectFailed(final URI uri, 
							  final SocketAddress sa,
							  final IOException ioe) {

		if (LOG.isLoggable(m_logLevel)) {

			final LogRecord l_record =
					new LogRecord(m_logLevel, new StringBuilder("Connect failed for: ")
							.append(uri != null ? uri.toASCIIString() : "null")
							.append(" with socket address ").append(sa).toString());
			// The exception travels with the record so the handler can print its stack trace, not
			// just the message.
			l_record.setThrown(ioe);

			m_recordConsumer.accept(l_record);
		}

		m_delegate.connectFailed(uri, sa, ioe);
	}
}
