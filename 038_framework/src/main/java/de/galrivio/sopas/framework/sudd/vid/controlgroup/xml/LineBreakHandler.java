/*
 * Parses a LineBreak element into a LineBreakInfo and appends it to the enclosing group. A new
 * ParseContext is made for each element, an optional Conditions child stores visibility
 * constraints on it, and finalizeContext reads them back when the element finishes.
 */
package de.galrivio.sopas.framework.sudd.vid.controlgroup.xml;

import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.sudd.vid.devicepages.LineBreakInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.VisibilityConstraints;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.ConditionsHandler;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.IConditionsContext;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class LineBreakHandler extends XmlPullContextTagHandler
{
    public LineBreakHandler()
    {
        super(VID.NODE_LINEBREAK);
    }

    /**
     * Only Conditions is recognised as a child; a line break has no grid-bag constraints.
     */
    protected List<ConditionsHandler> setupHandlers()
    {
        return Collections.singletonList(new ConditionsHandler());
    }

    protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException
    {
        return new ParseContext();   
    }
    
    protected void finalizeContext(Object context, Object preparedContext) throws XmlPullParserException
	{
		// Null when the LineBreak had no Conditions child, and that null is passed into the
		// LineBreakInfo.
		VisibilityConstraints l_visibilityConstraints = ((ParseContext)preparedContext).getVisibilityConstraints();
	
		LineBreakInfo l_lineBreak = new LineBreakInfo(l_visibilityConstraints);
		((IControlGroupElementParseContext)context).addControlGroupElement(l_lineBreak);		
	}



    /**
     * Receives the visibility constraints from ConditionsHandler through IConditionsContext.
     */
    private static final class ParseContext implements IConditionsContext
    {

        private VisibilityConstraints m_visibilityConstraints;
        
        public void setVisibilityConstraints(
                VisibilityConstraints visibilityConstraints)
        {
            m_visibilityConstraints = visibilityConstraints;
        }

        public VisibilityConstraints getVisibilityConstraints()
        {
            return m_visibilityConstraints;
        }
        
    }

 }
