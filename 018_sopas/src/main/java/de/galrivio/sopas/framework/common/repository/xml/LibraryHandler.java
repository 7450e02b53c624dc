/*
 * Turns a Library element into a map from bean ident to fully qualified class name.
 * startHandlingNode captures the Library's PackageName before the children are read. Each empty
 * Bean child then goes to BeanHandler, which joins that package with the bean's Class attribute
 * and stores the result under its Ident attribute. getLibraryMap exposes the collected map, and a
 * repeated bean ident aborts the parse.
 */
package de.galrivio.sopas.framework.common.repository.xml;

import static de.galrivio.sopas.framework.common.repository.xml.PackageXml.ATTR_CLASS;
import static de.galrivio.sopas.framework.common.repository.xml.PackageXml.ATTR_IDENT;
import static de.galrivio.sopas.framework.common.repository.xml.PackageXml.ATTR_PACKAGENAME;
import static de.galrivio.sopas.framework.common.repository.xml.PackageXml.NODE_BEAN;
import static de.galrivio.sopas.framework.common.repository.xml.PackageXml.NODE_LIBRARY;
import static org.xmlpull.v1.XmlPullParser.START_TAG;

import de.galrivio.sopas.framework.common.repository.RepositoryUtil;
import de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler;
import de.galrivio.sopas.framework.common.xml.XmlPullTagHandler;
import de.galrivio.sopas.framework.common.xml.XmlPullUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class LibraryHandler extends XmlPullTagHandler {

	/**
	 * Holds the map and the current package name. The package name has to be set before a Bean is
	 * handled, which startHandlingNode provides.
	 */
	private static class BeanHandler implements IXmlPullEventHandler {
		private static final Logger LOG = Logger.getLogger(BeanHandler.class.getName());
		
		private Map<String, String> m_libraryMap;
		private String m_packageName;

		public void setPackageName(String packageName) {
			m_packageName = packageName;
		}

		@Override
		public boolean canHandleEvent(XmlPullParser l_parser) throws XmlPullParserException {
			// Only self-closing Bean elements match, so a Bean with content is not claimed by this
			// handler.
			return XmlPullUtils.matches(l_parser, START_TAG, NODE_BEAN) && l_parser.isEmptyElementTag();
		}

		@Override
		public Object handleEvent(XmlPullParser l_parser) throws XmlPullParserException, IOException {
			// Passing "" instead of null requires the Bean element to be in no namespace.
			l_parser.require(START_TAG, "", NODE_BEAN);
			l_parser.isEmptyElementTag();

			String l_ident = XmlPullUtils.getRequiredAttribute(l_parser, ATTR_IDENT);
			String l_className = XmlPullUtils.getRequiredAttribute(l_parser, ATTR_CLASS);

			// Combines the package of the enclosing Library with the bean's class name through
			// RepositoryUtil.
			String l_fullClassName = RepositoryUtil.buildFullResourceName(m_packageName, l_className);

			Object l_replacedObject = addLibraryEntry(l_ident, l_fullClassName);
			// A non-null previous value means this ident was already defined since the last flush,
			// which is treated as an error.
			if (l_replacedObject != null) {
				LOG.log(Level.SEVERE, "Redefition of bean {0}. {1}", new Object[]{l_ident, l_parser.
					getPositionDescription()});
				throw new XmlPullParserException("Bean " + l_ident + " redefined.");
			}
			return null;
		}

		private Object addLibraryEntry(String ident, String fullClassName) {
			// The map is created lazily on the first bean, so a Library without beans leaves it
			// null.
			if (m_libraryMap == null) {
				m_libraryMap = new HashMap<>();
			}
			Object l_replacedObject = m_libraryMap.put(ident, fullClassName);
			return l_replacedObject;
		}

		@Override
		public void flush() {
			m_libraryMap = null;
		}

		public Map<String, String> getLibraryMap() {
			if (m_libraryMap != null) {
				return m_libraryMap;
			}
			// With no beans collected, an immutable empty map is returned instead of null.
			return Collections.emptyMap();
		}
	}
	
	private BeanHandler m_beanHandler = new BeanHandler();

	public LibraryHandler() {
		super(NODE_LIBRARY);
	}

	@Override
	protected List<IXmlPullEventHandler> setupHandlers() {
		return Collections.<IXmlPullEventHandler>singletonList(m_beanHandler);
	}

	@Override
	protected void startHandlingNode(XmlPullParser l_parser) {
		// getAttributeValue returns null when PackageName is absent, and that null is passed to
		// the bean handler as is.
		String l_packageName = l_parser.getAttributeValue("", ATTR_PACKAGENAME);
		m_beanHandler.setPackageName(l_packageName);
	}

	public Map<String, String> getLibraryMap() {
		return m_beanHandler.getLibraryMap();
	}
}
