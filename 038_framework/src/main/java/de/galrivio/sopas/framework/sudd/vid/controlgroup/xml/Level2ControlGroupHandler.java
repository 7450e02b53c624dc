package de.galrivio.sopas.framework.sudd.vid.controlgroup.xml;

import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.ConditionsHandler;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.GridBagLayoutHandler;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.UserControlHandler;
import de.galrivio.sopas.framework.sudd.vid.devicepages.xml.stdcontrol.StandardControlHandler;

import java.util.ArrayList;
import java.util.List;

/** Handler class for standard control groups on the second hierarchical level.
 *  The same like 'ControlGroupHandler', but without a handler for further 
 *  nested control groups ({@link #setupHandlers}). */
public final class Level2ControlGroupHandler extends ControlGroupHandler
{
    /**
     * Same children as ControlGroupHandler minus nested groups, so a ControlGroup inside a
     * second-level group gets no handler. Prepare and finalize are inherited, so this group adds
     * itself to the enclosing ControlGroupContext.
     */
    @Override
    protected List<IXmlPullContextEventHandler> setupHandlers()
    {
        List<IXmlPullContextEventHandler> l_handlers = new ArrayList<IXmlPullContextEventHandler>();
        
        l_handlers.add(new StandardControlHandler());
        l_handlers.add(new UserControlHandler());
        l_handlers.add(new StaticTextHandler());
        l_handlers.add(new LineBreakHandler());
        l_handlers.add(new LineSeparatorHandler());
        
        l_handlers.add(new ConditionsHandler());
        l_handlers.add(new GridBagLayoutHandler());
        return l_handlers;
    }   
}
