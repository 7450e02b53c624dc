/*
 * Parses a ControlGroup element into a ControlGroupInfo. prepareContext reads the group's
 * attributes into a fresh ControlGroupContext, and the child handlers fill that context: controls,
 * static text, line breaks and separators are appended to its element list, and the Conditions and
 * grid-bag children set its constraints. finalizeContext then turns the collected state into a
 * ControlGroupInfo and hands it to the enclosing context. The compact-layout flag is not an
 * attribute; it is inherited from the enclosing context, so nested groups share their parent's
 * value.
 */
package de.galrivio.sopas.framework.sudd.vid.controlgroup.xml;

import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;
import de.galrivio.sopas.framework.sudd.vid.GroupGridBagConstraints;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.IControlGroupElement;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ControlInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.VisibilityConstraints;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.ConditionsHandler;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.GridBagLayoutHandler;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.IConditionsContext;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.IControlParseContext;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.IGridBagConstraintsContext;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.UserControlHandler;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.stdcontrol.StandardControlHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ControlGroupHandler extends XmlPullContextTagHandler
{

    /**
     * Lets a subclass bind this parsing logic to a different element name; the no-argument form
     * uses ControlGroup.
     */
    public ControlGroupHandler(String name)
    {
        super(name);
    }

    public ControlGroupHandler()
    {
        this(VID.NODE_CONTROLGROUP);
    }

    @Override
    protected List<? extends IXmlPullContextEventHandler> setupHandlers()
    {
        // Element children are added to the group in document order, because each handler appends
        // to the same list when its element finishes.
        List<IXmlPullContextEventHandler> l_handlers = new ArrayList<IXmlPullContextEventHandler>();
        
        l_handlers.add(new StandardControlHandler());
        l_handlers.add(new UserControlHandler());
        l_handlers.add(new StaticTextHandler());
        l_handlers.add(new LineBreakHandler());
        l_handlers.add(new LineSeparatorHandler());
        // Lets a group contain one further level of groups; Level2ControlGroupHandler has no such
        // entry, so nesting stops at two levels.
        l_handlers.add(new Level2ControlGroupHandler());
        
        
        // These two do not add elements; they store the group's own visibility and grid-bag
        // constraints on the context.
        l_handlers.add(new ConditionsHandler());
        l_handlers.add(new GridBagLayoutHandler());
        return l_handlers;
    }

    @Override
    protected Object prepareContext(XmlPullParser parser, Object context) throws XmlPullParserException, IOException
    {
        // Name and Resources are required, so a ControlGroup without them fails parsing here;
        // Image and Layout default to null when absent.
        String l_name = XmlPullUtils.getRequiredAttribute(parser, VID.ATTR_NAME);
        String l_resourceSetKey = XmlPullUtils.getRequiredAttribute(parser, VID.ATTR_RESOURCES);
        String l_iconRef = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_IMAGE, null);
        String l_layout = XmlPullUtils.getOptionalAttribute(parser, VID.ATTR_LAYOUT, null);
        // The enclosing context must implement IControlGroupParseContext, or this cast throws
        // ClassCastException.
        boolean l_compactLayout = ((IControlGroupParseContext)context).isCompactLayout();
		
		return new ControlGroupContext(l_name, l_resourceSetKey, l_iconRef, l_layout, l_compactLayout);
    }
    
    @Override
	protected void finalizeContext(Object context, Object preparedContext) throws XmlPullParserException
	{
    	// The preparedContext is the ControlGroupContext returned by prepareContext; the finished
    	// group is passed up to the enclosing context, which for a nested group is the parent's
    	// ControlGroupContext.
    	ControlGroupInfo l_controlGroupInfo = ((ControlGroupContext)preparedContext).createControlGroupInfo();
    	((IControlGroupParseContext)context).addControlGroupInfo(l_controlGroupInfo);
	}
    
    
    
    /**
     * Mutable builder for one group; it implements each callback interface its child handlers cast
     * to, so the same object collects controls, elements, nested groups and constraints.
     */
    static class ControlGroupContext implements IControlParseContext, 
                                                IConditionsContext, 
                                                IGridBagConstraintsContext, 
                                                IControlGroupElementParseContext, 
                                                IControlGroupParseContext
    {

        private final String m_name;
        private final String m_resourceSetKey;
        private final String m_iconRef;
        private final String m_layout;
        /**
         * Shared by addControlInfo, addControlGroupElement and addControlGroupInfo, so all kinds
         * of child keep their relative order.
         */
        private final List<IControlGroupElement> m_controlGroupElements;
        
        private final boolean m_compactLayout;
                
        /**
         * Null until the matching child tag is parsed; if the tag is absent, null goes into the
         * ControlGroupInfo.
         */
        private GroupGridBagConstraints m_gridBagConstraints;
        private VisibilityConstraints m_visibilityConstraints;
        
        public ControlGroupContext(String name, String resourceSetKey, String iconRef, String layout, boolean compactLayout)
        {
            m_name = name;
            m_resourceSetKey = resourceSetKey;
            m_iconRef = iconRef;
            m_layout = layout;
            m_compactLayout = compactLayout;
            m_controlGroupElements = new ArrayList<IControlGroupElement>();
        }
        
        public void setVisibilityConstraints(VisibilityConstraints visibilityConstraints)
        {
            m_visibilityConstraints = visibilityConstraints;
        }

        public void setGridbagConstraints(GroupGridBagConstraints gridBagConstraints) 
        {
            m_gridBagConstraints = gridBagConstraints; 
        }
        
        public void addControlGroupElement(IControlGroupElement controlGroupElement)
        {
            m_controlGroupElements.add(controlGroupElement);
        }
        
        public ControlGroupInfo createControlGroupInfo()
        {
            // ControlGroupInfo copies this list, so the result does not change if this context is
            // used again.
            return new ControlGroupInfo(m_name,
                                        m_resourceSetKey,
                                        m_iconRef,
                                        m_layout,
                                        isCompactLayout(),
                                        m_controlGroupElements,
                                        m_visibilityConstraints,
                                        m_gridBagConstraints);
        }

        public void addControlInfo(ControlInfo controlInfo)
        {
            m_controlGroupElements.add(controlInfo);
        }

        /**
         * Also answers nested groups that ask their enclosing context, which passes this group's
         * inherited flag down a level.
         */
        public boolean isCompactLayout()
        {
            return m_compactLayout; 
        }

        /**
         * A nested group becomes one more element of this group rather than a separate list.
         */
        public void addControlGroupInfo(ControlGroupInfo controlGroupInfo)
        {
            m_controlGroupElements.add(controlGroupInfo);
        }
    }
}
