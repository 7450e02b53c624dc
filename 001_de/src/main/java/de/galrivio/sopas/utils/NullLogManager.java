/*
 * Replaces the JDK logging manager so that almost every logger is one shared do-nothing logger.
 * Names listed one per line in logger.list in the working directory instead get a logger that
 * prints every call to standard output. The list is read once in the constructor into a
 * name-to-logger map, and getLogger consults that map on each lookup. addLogger and
 * readConfiguration ignore their input, so nothing registered or configured later changes what
 * getLogger returns.
 */
package de.galrivio.sopas.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Simple LogManager that doesn't produce any outputs. <br/>
 * It allows to keep java logging as is but to disable it quickly and efficiently if needed.<br/>
 * It can be activated by setting the system property :<br/>
 * <code>java.util.logging.manager=de.galrivio.sopas.utils.NullLogManager</code><br/>
 * Otherwise you'll have to create it as: 
 * <pre>
 * {@code
 * final LogManager l_nullLogManager = new NullLogManager(); 
 * } 
 * </pre> 
 * <br>
 * Note: NullLogManager does not implement MBean Java interface LoggingMXBean (no JMX logger support).
 * 
 * <h3>PoorMan's logger</h3> 
 * If there is a file named <code>logger.list</code> in the working directory of the vm, specific loggers can be switched on.
 * Example:<br>
 * <pre>
 * de.galrivio.sopas.engine.ISopasSocketChannel
 * de.galrivio.sopas.engine.SopasDriver
 * de.galrivio.sopas.engine.request.ASopasRequest$Cont14
 * </pre>
 * Each logger listed (one name per line) would be activated.<br>
 * The system out <code>System.out</code> will be used as output stream. 
 * 
 */
public final class NullLogManager extends LogManager {
	/**
	 * Relative path, resolved against the JVM's working directory when the constructor opens it.
	 */
	private static final String POOR_LOGGER_LIST = "logger.list";
	
	/**
	 * The global logger name (java.util.logging.Logger.global). Kept for symmetry.
	 */
	private static final String GLOBAL_LOGGER = "global";

	/* PRIVATE FINAL ATTRIBUTES */
	
	/**
	 * The Null singleton logger used by the manager.
	 */
	private final NullLogger m_nullLogger = new NullLogger();
	
	/**
	 * Exact logger names from logger.list mapped to their printing loggers; fixed once
	 * construction ends.
	 */
	private final Map<String, PoorLogger> m_poorLoggers;
	
	
	/**
	 * Calling this method explicitly does not break the singleton contract.<br/>
	 * However it can be costly, pls use it wisely.
	 */
	public NullLogManager() {
		m_poorLoggers = createPoorLoggers(System.out);
	}
	
	private Map<String, PoorLogger> createPoorLoggers(final PrintStream out) {
		try {
			// A missing or unreadable logger.list throws an IOException here and leads to the
			// empty map below, so every name then gets the null logger.
			BufferedReader l_reader = new BufferedReader(new FileReader(POOR_LOGGER_LIST));
			HashMap<String, PoorLogger> l_ret = new HashMap<>();
			String l_line;
			while ((l_line = l_reader.readLine()) != null) {
				// Each whole line is used as the name with no trimming, so a trailing space or a
				// blank line makes an entry that only an identical name hits; a repeated name
				// replaces the earlier logger.
				l_ret.put(l_line, new PoorLogger(l_line, out));
			}
			l_reader.close();
			
			return l_ret;
		}
		catch (final IOException e) {
			return Collections.EMPTY_MAP;
		}
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized boolean addLogger(final Logger logger) {
		// Nothing to do here
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized Logger getLogger(final String name) {
		if (name.equals(GLOBAL_LOGGER)) {
			// The name global gets null rather than a logger, so callers asking for it must cope
			// with having no logger.
			return null;
		}
		
		final PoorLogger l_poorLogger = m_poorLoggers.get(name);
		// Names not listed fall back to the one shared NullLogger, so many names map to the same
		// object.
		return l_poorLogger != null? l_poorLogger : m_nullLogger;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void readConfiguration(final InputStream ins) throws IOException, SecurityException {
		// Nothing to do here
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void readConfiguration() throws IOException, SecurityException {
		// Nothing to do here	
	}
	
	/**
	 * <p>Null implementation for Logger.<br/>
	 * All the disabling/being/end methods are simply ignored.
	 * <p/>
	 */
	private static final class NullLogger extends Logger {
		
		/**
		 * Protected constructor for the singleton.
		 */
		protected NullLogger() {
			// Built with no name and no resource bundle; the same instance serves every unlisted
			// name.
			super(null, null);
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void log(final Level level, final String msg) {
			// do nothing
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void log(final Level level, final String msg, final Object param1) {
			// do nothing
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void log(final Level level, final String msg, final Object[] params) {
			// do nothing
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean isLoggable(final Level level) {
			// Reporting every level as disabled lets callers that check isLoggable skip building
			// their messages.
			return false;
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public synchronized String getResourceBundleName() {
			return null;
		}
	}	
	
	private static final class PoorLogger extends Logger {
		
		private static final Object[] EMPTY_ARRAY = new Object[0];
		/**
		 * One shared one-slot array, so single-parameter calls from all PoorLogger instances
		 * serialize on it while they fill and print it.
		 */
		private static final Object[] SINGLETON_ARRAY = new Object[1];
		
		private final PrintStream m_out;
		
		protected PoorLogger(final String name, final PrintStream out) {
			super(name, null);
			
			m_out = out;
		}
		
		@Override
		public void log(final Level level, final String msg) {
			log(level, msg, EMPTY_ARRAY);
		}
		
		@Override
		public void log(final Level level, final String msg, final Object param1) {
			synchronized (SINGLETON_ARRAY) {
				SINGLETON_ARRAY[0] = param1;
				
				log(level, msg, SINGLETON_ARRAY);
			}
		}
		
		@Override
		public void log(final Level level, final String msg, final Object[] params) {
			// The level is never printed and msg is not formatted, so log(INFO, "sent", 5) on
			// logger a.B prints [a.B] sent {0="5"} as one line.
			m_out.print("[");
			m_out.print(getName());
			m_out.print("] ");
			m_out.print(msg);
			for (int i = 0; i < params.length; i++) {
				m_out.print(" {");
				m_out.print(i);
				m_out.print("=\"");
				m_out.print(params[i]);
				m_out.print("\"}");
			}
			m_out.println();
			// Flushing after every line makes the output appear at once even when System.out
			// buffers.
			m_out.flush();
		}
		
		@Override
		public boolean isLoggable(Level level) {
			// Every level is enabled, so a listed logger prints everything it receives, fine
			// levels included.
			return true;
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public synchronized String getResourceBundleName() {
			return null;
		}
		
	}
}
