/*
 * Handles the ControlGroupDefinitions element, whose only recognised children are ControlGroup
 * elements parsed by ControlGroupHandler.
 */
package de.galrivio.sopas.framework.sudd.vid.controlgroup.xml;

import de.galrivio.sopas.framework.common.xml.stateless.IXmlPullContextEventHandler;
import de.galrivio.sopas.framework.common.xml.stateless.XmlPullContextTagHandler;

import java.util.Collections;
import java.util.List;

public class ControlGroupDefinitionsHandler extends XmlPullContextTagHandler
{
    public ControlGroupDefinitionsHandler()
    {
        super(VID.NODE_CONTROLGROUPDEFINITIONS);
    }

    /**
     * Any other child element is not mapped to a handler here.
     */
    protected List<? extends IXmlPullContextEventHandler> setupHandlers()
    {
        return Collections.singletonList(new ControlGroupHandler());
    }
}
