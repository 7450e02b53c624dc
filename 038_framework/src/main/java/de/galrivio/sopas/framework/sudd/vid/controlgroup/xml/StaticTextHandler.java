/*
 * Parses a StaticText element into a StaticTextInfo and appends it to the enclosing group.
 * prepareContext reads the attributes into a fresh ParseContext. Conditions and grid-bag child
 * tags then set constraints on that context. finalizeContext builds the value object and passes it
 * to the enclosing IControlGroupElementParseContext.
 */
package de.galrivio.sopas.framework.sudd.vid.controlgroup.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.sudd.vid.GroupGridBagConstraints;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.StaticTextInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.VisibilityConstraints;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.ConditionsHandler;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.GridBagLayoutHandler;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.IConditionsContext;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.IGridBagConstraintsContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class StaticTextHandler extends XmlPullContextTagHandler
{
	
	public StaticTextHandler()
	{
		super(VID.NODE_STATICTEXT);
	}
	
	protected List<IXmlPullContextEventHandler> setupHandlers() 
	{
		List<IXmlPullContextEventHandler> l_handler = new ArrayList<IXmlPullContextEventHandler>();
		
		l_handler.add(new ConditionsHandler());
		l_handler.add(new GridBagLayoutHandler());
		
		return l_handler;
	} 
	
	protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException
    {
	    // Name is optional and defaults to null, while Text is required, so a StaticText without
	    // Text fails parsing before any context is created.
	    String l_name = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_NAME, null);
		String l_text = XmlPullUtils.getRequiredAttribute(parser, VID.ATTR_TEXT);
		
		return new ParseContext(l_name, l_text);
    }
	
	/**
	 * Runs after the child tags, so the constraints they stored are included; absent children
	 * leave null constraints.
	 */
	protected void finalizeContext(Object context, Object preparedContext) throws XmlPullParserException
	{
		ParseContext l_parseContext = (ParseContext)preparedContext;
		StaticTextInfo l_staticTextInfo = l_parseContext.createStaticTextInfo();
		((IControlGroupElementParseContext)context).addControlGroupElement(l_staticTextInfo);		
	}
	
	/**
	 * Holds the attributes as final fields and the constraints as mutable fields, because the
	 * constraints arrive later from child handlers.
	 */
	private static final class ParseContext implements IConditionsContext, IGridBagConstraintsContext
	{
		private VisibilityConstraints m_visibilityConstraints;
		private GroupGridBagConstraints m_gridBagConstraints;
		
		private final String m_name;
		private final String m_text;
		
		ParseContext(String name, String text)
		{
		    m_name = name;
			m_text = text;
		}
		
        /**
         * Package-private because only finalizeContext above calls it.
         */
        StaticTextInfo createStaticTextInfo()
        {
            return new StaticTextInfo(m_name, m_text, m_visibilityConstraints, m_gridBagConstraints);
        }

        public void setVisibilityConstraints(VisibilityConstraints visibilityConstraints) 
		{
			m_visibilityConstraints = visibilityConstraints;
		}

		public void setGridbagConstraints(GroupGridBagConstraints gridBagConstraints) 
		{
			m_gridBagConstraints = gridBagConstraints; 
		}
        
        public VisibilityConstraints getVisibilityConstraints()
        {
            return m_visibilityConstraints;
        }

        public GroupGridBagConstraints getGridBagConstraints()
        {
            return m_gridBagConstraints;
        }
	}
}
