package de.galrivio.sopas.framework.common.xml;

import de.galrivio.sopas.framework.common.util.pool.IPooledObjectFactory;
import de.galrivio.sopas.framework.common.util.pool.SoftReferencePool;
import de.galrivio.sopas.framework.common.xml.filter.IXmlPullEventFilter;
import de.galrivio.sopas.framework.common.xml.filter.XmlPullFilter;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * <code>XmlPullParserPool</code> manages pools of XmlPullParser
 * objects to avoid the performance costs associated with the creation of
 * <code>XmlPullParser</code> objects on multiple threads.<br>
 * XmlPullParser objects are created as needed and released when no longer in
 * use.
 */
public final class XmlPullParserPool extends SoftReferencePool {
	/**
	 * {@link XmlPullParserPool} object.
	 */
	private static XmlPullParserPool ms_instance = new XmlPullParserPool();

	/**
	 * Passed to setInput as the input encoding for byte streams. Null lets the parser detect the
	 * encoding from the document itself.
	 */
	public static final String ENCODING = null;

	/**
	 * The object factory for creating {@link XmlPullParser} objects that are
	 * valid to the pool's requirements.
	 */
	private static class PullParserFactory implements IPooledObjectFactory {
		private static final Logger LOG = Logger.getLogger(PullParserFactory.class.getName());
		/**
		 * The XmlPullParserFactory used to create the parsers.
		 */
		private final XmlPullParserFactory m_parserFactory;

		/**
		 * Constructor.
		 */
		public PullParserFactory() {
			super();
			try {
				m_parserFactory = XmlPullParserFactory.newInstance();
			} catch (XmlPullParserException e) {
				LOG.log(Level.SEVERE, "Error creating XmlPullParserFactory.", e);
				// This runs while the singleton is built during class initialization, so the
				// exception surfaces as an ExceptionInInitializerError on first use of the pool.
				throw new RuntimeException("Fatal Error creating XmlPullParserFactory. Exiting.");
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Object createPooledObject() {
			try {
				return m_parserFactory.newPullParser();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				LOG.log(Level.SEVERE, "Error creating XmlPullParser.", e);
				throw new RuntimeException("Fatal Error. Exiting.");
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void prepareObject(Object object) {
			// no action necessary.
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void unprepareObject(Object element) {
		}

	}

	/**
	 * Constructor, hidden.
	 */
	private XmlPullParserPool() {
		super(new PullParserFactory());
	}

	/**
	 * Access the instance of {@link XmlPullParserPool}.
	 *
	 * @return an instance of {@link XmlPullParserPool}.
	 */
	public static XmlPullParserPool getInstance() {
		return ms_instance;
	}

	/**
	 * Obtain an <code>XmlPullParser</code> object from the pool.
	 * 
	 * @return an <code>XmlPullParser</code> object.
	 */
	public XmlPullParser getXmlPullParser() {
		return (XmlPullParser) checkOut();
	}

	/**
	 * Release an <code>XmlPullParser</code> object to the pool for reuse.
	 * 
	 * @param parser
	 *            a <code>XmlPullParser</code> object.
	 */
	public void releaseXmlPullParser(XmlPullParser parser) {
		XmlPullParser l_parser;
		// A filtering wrapper is not the pooled object. Unwrap it so the pool gets back the parser
		// it handed out.
		if (parser instanceof XmlPullFilter) {
			l_parser = ((XmlPullFilter) parser).getParser();
		} else {
			l_parser = parser;
		}
		super.checkIn(l_parser);
	}

	/**
	 * A null filter yields the bare pooled parser. Otherwise a new XmlPullFilter wraps one. Either
	 * way the result goes back through releaseXmlPullParser.
	 */
	public XmlPullParser getFilteringPullParser(IXmlPullEventFilter filter) {
		if (filter == null) {
			return getXmlPullParser();
		}
		return new XmlPullFilter(getXmlPullParser(), filter);
	}
}
