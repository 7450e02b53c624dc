/*
 * Parses a LineSeparator element into a LineSeparatorInfo and appends it to the enclosing group.
 * prepareContext creates a separate ParseContext for each element. Conditions and grid-bag
 * children fill it in, and finalizeContext builds the separator from the stored values. The
 * enclosing context must implement IControlGroupElementParseContext, or the cast in
 * finalizeContext throws ClassCastException.
 */
package de.galrivio.sopas.framework.sudd.vid.controlgroup.xml;

import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.sudd.vid.GroupGridBagConstraints;
import de.galrivio.sopas.framework.sudd.vid.devicepages.LineSeparatorInfo;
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

class LineSeparatorHandler extends XmlPullContextTagHandler
{

    public LineSeparatorHandler()
    {
        super(VID.NODE_LINESEPARATOR);
    }

    /**
     * Unlike a line break, a separator also accepts grid-bag constraints.
     */
    protected List<IXmlPullContextEventHandler> setupHandlers()
    {
        List<IXmlPullContextEventHandler> l_handler = new ArrayList<IXmlPullContextEventHandler>();
        
        l_handler.add(new ConditionsHandler());
        l_handler.add(new GridBagLayoutHandler());
        
        return l_handler;
    }

    protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException
    {
        // create new object instance on 'StartTag'
        return new ParseContext();
    }
    
    protected void finalizeContext(Object context, Object preparedContext) throws XmlPullParserException
	{		
		// Either value is null when its child tag was absent. Both are passed on unchecked, so a
		// LineSeparator with no children yields a separator with two null constraints.
		VisibilityConstraints l_visibilityConstraints = ((ParseContext)preparedContext).getVisibilityConstraints();
		GroupGridBagConstraints l_gridBagConstraints = ((ParseContext)preparedContext).getGridBagConstraints();
		
		LineSeparatorInfo l_lineSeparator = new LineSeparatorInfo(l_visibilityConstraints, l_gridBagConstraints);
		((IControlGroupElementParseContext)context).addControlGroupElement(l_lineSeparator);		
	}
    
    /**
     * Implements both callback interfaces so ConditionsHandler and GridBagLayoutHandler can each
     * store their result on it.
     */
    private static final class ParseContext implements IConditionsContext, IGridBagConstraintsContext
    {

        private VisibilityConstraints m_visibilityConstraints;
        private GroupGridBagConstraints m_gridBagConstraints;
        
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
