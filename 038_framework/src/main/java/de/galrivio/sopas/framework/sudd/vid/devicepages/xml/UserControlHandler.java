/*
 * Parses a UserControl element into a ControlInfo. prepareContext reads the optional Name and the
 * required ClassName from the start tag, takes the compact-layout flag from the parent
 * IControlParseContext, and creates a UserControlContext. Four child handlers fill that context
 * from Resource, Property, Conditions and GridBagLayout tags. finalizeContext builds the
 * ControlInfo and adds it to the parent context.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ControlInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserControlHandler extends XmlPullContextTagHandler
{
	/**
	 * Maps one child tag to a key/value pair in the control's properties. The tag and attribute
	 * names are constructor parameters, so Resource and Property tags share this code.
	 */
	static class ResourcePropertyHandler implements IXmlPullContextEventHandler
	{
		private final String m_tagName;
		private final String m_keyAttribute;
		private final String m_valueAttribute;

		public ResourcePropertyHandler(String tagName, String keyAttribute, String valueAttribute)
		{
			super();
			m_tagName = tagName;
			m_keyAttribute = keyAttribute;
			m_valueAttribute = valueAttribute;
		}


		public boolean canHandleEvent(XmlPullParser parser, Object context) throws XmlPullParserException
		{
			return XmlPullUtils.matchesStartTag(parser, m_tagName);
		}

		public void handleEvent(XmlPullParser parser, Object context) throws XmlPullParserException, IOException
		{
			// Both attributes are required. The pair goes into the same properties map for every
			// instance of this handler.
			String l_key = XmlPullUtils.getRequiredAttribute(parser, m_keyAttribute);
			String l_value = XmlPullUtils.getRequiredAttribute(parser, m_valueAttribute);
			((UserControlContext)context).addProperty(l_key, l_value);
		}
	}

	// implementation

	public UserControlHandler()
	{
		super(VID.NODE_USERCONTROL);
	}

	@Override
	protected List<IXmlPullContextEventHandler> setupHandlers()
	{
		List<IXmlPullContextEventHandler> l_handlers = new ArrayList<IXmlPullContextEventHandler>();
		// Resource and Property entries share one map keyed by Ident, so equal Idents overwrite
		// each other and the later tag wins. An Ident equal to "ResourceKey" also stops
		// getUserControlInfo from deriving its "RK_" key.
		l_handlers.add(new ResourcePropertyHandler(VID.NODE_RESOURCE, VID.ATTR_IDENT, VID.ATTR_RESOURCEKEY));
		l_handlers.add(new ResourcePropertyHandler(VID.NODE_PROPERTY, VID.ATTR_IDENT, VID.ATTR_VALUE));
		l_handlers.add(new ConditionsHandler());
		l_handlers.add(new GridBagLayoutHandler());
		return l_handlers;
	}

	@Override
	protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException
	{
		String l_name = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_NAME, null);
		String l_className = XmlPullUtils.getRequiredAttribute(parser, VID.ATTR_CLASSNAME);
		// The compact flag is inherited from the enclosing parse context and is not an attribute
		// of UserControl.
		boolean l_compactLayout = ((IControlParseContext)context).isCompactLayout();
		return new UserControlContext(l_name, l_className, l_compactLayout);
	}

	@Override
	protected void finalizeContext(Object context, Object preparedContext) throws XmlPullParserException
	{
		ControlInfo l_userControlInfo = ((UserControlContext)preparedContext).getUserControlInfo();
		((IControlParseContext)context).addControlInfo(l_userControlInfo);
	}

}
