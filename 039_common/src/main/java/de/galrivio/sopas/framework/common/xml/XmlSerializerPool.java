package de.galrivio.sopas.framework.common.xml;

import de.galrivio.sopas.framework.common.util.pool.IPooledObjectFactory;
import de.galrivio.sopas.framework.common.util.pool.SoftReferencePool;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * <code>XmlSerializerPool</code> manages pools of XmlSerializer objects in
 * order to avoid the performance costs associated with the creation of
 * <code>XmlSerializer</code> objects on multiple threads.
 */
public final class XmlSerializerPool extends SoftReferencePool {
	/**
	 * {@link XmlSerializerPool} object.
	 */
	private static XmlSerializerPool ms_instance = new XmlSerializerPool();
	/**
	 * Default encoding for XmlSerializerStrategy. It is written into the XML declaration and used
	 * to encode stream output.
	 */
	public static final String ENCODING = "ISO-8859-1";

	/**
	 * The object factory for creating {@link XmlSerializer} objects that are valid
	 * to the pool's requirements.
	 */
	private static class SerializerFactory implements IPooledObjectFactory {
		private static final Logger LOG = Logger.getLogger(SerializerFactory.class.getName());
		/**
		 * The XmlPullParserFactory used to create the serializers.
		 */
		private final XmlPullParserFactory m_parserFactory;

		/**
		 * Constructor.
		 */
		public SerializerFactory() {
			super();
			try {
				m_parserFactory = XmlPullParserFactory.newInstance();
			} catch (XmlPullParserException e) {
				LOG.log(Level.SEVERE, "Error creating XmlPullParserFactory.", e);
				// This happens while the singleton is built during class initialization, so it
				// surfaces as an ExceptionInInitializerError.
				throw new RuntimeException("Fatal Error creating XmlPullParserFactory. Exiting.");
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Object createPooledObject() {
			try {
				return m_parserFactory.newSerializer();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				LOG.log(Level.SEVERE, "Error creating XmlSerializer.", e);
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
	private XmlSerializerPool() {
		super(new SerializerFactory());
	}

	/**
	 * Access the instance of {@link XmlSerializerPool}.
	 *
	 * @return an instance of {@link XmlSerializerPool}.
	 */
	public static XmlSerializerPool getInstance() {
		return ms_instance;
	}

	/**
	 * Obtain an {@link XmlSerializer} object from the pool.
	 *
	 * @return an {@link XmlSerializer} object.
	 */
	public XmlSerializer getXmlSerializer() {
		// The caller holds the serializer until it passes it to releaseXmlSerializer.
		return (XmlSerializer) checkOut();
	}

	/**
	 * Release an {@link XmlSerializer} object to the pool for reuse.
	 *
	 * @param serializer
	 *            a XmlSerializer object.
	 */
	public void releaseXmlSerializer(XmlSerializer serializer) {
		// Serializers come back as they are, since unprepareObject does nothing. The next user
		// must call setOutput before writing.
		super.checkIn(serializer);
	}
}
