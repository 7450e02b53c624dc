/*
 * Static helpers that close a stream, socket or other Closeable without letting a failure escape:
 * null is skipped, and anything thrown by close is logged at WARNING to the given logger or to
 * this class's logger. Each one-argument overload passes the class logger to its two-argument
 * twin.
 */
package de.galrivio.sopas.utils;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Safely is a small utility class with the responsibility to simplify the handling and closing of closeable objects.
 *  
 *
 */
public class Safely {
	
	/** 
	 * Standard {@link Logger} object to log relevant actions: <code>Logger.getLogger(Safely.class.getName())</code>.
	 */
	private static final Logger LOG              = Logger.getLogger(Safely.class.getName());
	
	/**
	 * Private constructor to hide the implicit public one.
	 */
	private Safely() {
		//Empty constructor
	}
	
	/**
	 * Standard close InputStream with adapted logging handling.
	 * 
	 * @param closee the object to close.
	 */
	public static void close(final InputStream closee) {
		// Java picks the overload by the argument's static type, so an InputStream variable lands
		// here rather than in the Closeable version, though both behave alike.
		close(closee, LOG);
	}
	
	/**
	 * Standard close InputStream with adapted logging handling.
	 * 
	 * @param closee the object to close. 
	 * @param logger the logger to use to report a failure of closing.
	 */
	public static void close(final InputStream closee, final Logger logger) {
		// A null closee is a silent no-op.
		if (closee != null) {
			try {
				closee.close();
			}
			catch(final Throwable t) {
				// Catching Throwable means runtime exceptions and errors from close are logged and
				// swallowed too; the logger must be non-null, or a failing close ends in
				// NullPointerException here.
				logger.log(
						Level.WARNING,
						"Closing failed for <"+closee+">.", 
						t);
			}
		}
	}
	
	/**
	 * Standard close {@link Closeable} with adapted logging handling.
	 * 
	 * @param closee the object to close.
	 */
	public static void close(final Closeable closee) {
		// Covers any Closeable without a more specific overload, such as readers, writers and
		// channels.
		close(closee, LOG);
	}
	
	/**
	 * Standard close {@link Closeable} with adapted logging handling.
	 * 
	 * @param closee the object to close.
	 * @param logger the logger to use to report a failure of closing.
	 */
	public static void close(final Closeable closee, final Logger logger) {
		if (closee != null) {
			try {	
				closee.close();
			} 
			catch(final Throwable t) {
				logger.log(
						Level.WARNING,
						"Closing failed for <"+closee+">.", 
						t);
			}
		}
	}
	
	/**
	 * Standard close OutputStream with adapted logging handling.
	 * 
	 * @param closee the object to close.
	 */
	public static void close(final OutputStream closee) {
		close(closee, LOG);
	}
	
	/**
	 * Standard close OutputStream with adapted logging handling.
	 * 
	 * @param closee the object to close.
	 * @param logger the logger to use to report a failure of closing.
	 */
	public static void close(final OutputStream closee, final Logger logger) {
		if (closee != null) {
			try {
				closee.close();
			}
			catch(final Throwable t) {
				logger.log(
						Level.WARNING,
						"Closing failed for <"+closee+">.", 
						t);
			}
		}
	}

	/**
	 * Standard close Socket with adapted logging handling.
	 * 
	 * @param closee the object to close.
	 */
	public static void close(final Socket closee) {
		// Socket also implements Closeable, but Socket-typed arguments resolve to this overload.
		close(closee, LOG);
	}
	
	/**
	 * Standard close Socket with adapted logging handling.
	 * 
	 * @param closee the object to close.
	 * @param logger the logger to use to report a failure of closing.
	 */
	public static void close(final Socket closee, final Logger logger) {
		if (closee != null) {
			try {
				closee.close();
			}
			catch(final Throwable t) {
				logger.log(
						Level.WARNING,
						"Closing failed for <"+closee+">.",
						t);
			}
		}
	}
}
