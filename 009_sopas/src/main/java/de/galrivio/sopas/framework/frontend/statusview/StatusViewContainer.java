package de.galrivio.sopas.framework.frontend.statusview;

import de.galrivio.sopas.framework.frontend.controlcontainer.ControlContainer;
import de.galrivio.sopas.framework.frontend.controlcontainer.context.ContextFactory;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo;

/** Control container holding the controls of a status view for the given control group info.
 */
public class StatusViewContainer extends ControlContainer 
{
    /**
     * The container always gets a fresh ContextFactory; nothing is shared between status view
     * containers.
     */
    public StatusViewContainer(ControlGroupInfo controlGroupInfo)
    {
            super(controlGroupInfo,new ContextFactory());            
    }

}
