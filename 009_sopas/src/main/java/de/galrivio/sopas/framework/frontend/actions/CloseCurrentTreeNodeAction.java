/*
 * Removes the device page behind a close button from the layout's tree controller. execute does
 * nothing and always returns false. The work happens in actionPerformed, which acts only when the
 * event source is an IContextProvider whose context is an IDevicePageContext. In that case the
 * view controller is hidden, the page is removed by its DevicePageIdent, and the controller is
 * exposed again.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.context.IContextProvider;
import de.galrivio.sopas.framework.frontend.context.IDevicePageContext;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;

import java.awt.event.ActionEvent;

/**
 * This action shall be applied to the close button of a view for a tree node's page.
 */
public class CloseCurrentTreeNodeAction extends BasicAction {
   
    /* (non-Javadoc) */
    @Override
    public boolean execute() {
        return false;
    }
    
    /* (non-Javadoc) */
    @Override
    public void actionPerformed(final ActionEvent theEvent) {
        final ViewControllerHost vch = AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
        // guessCurrentFrame is given this action and the event before the view controller is
        // fetched below.
        vch.guessCurrentFrame(this, theEvent);
        final Object l_source = theEvent.getSource();
        if (l_source instanceof IContextProvider) {
            final IContextProvider l_contextProvider = (IContextProvider)l_source;
            final IContext l_ctn = l_contextProvider.getContext();
            if (l_ctn instanceof IDevicePageContext) {
                final ViewController l_controller = vch.getViewController();
            
                // The hide and expose calls bracket the removal. Because expose sits in finally,
                // the controller is exposed again even if the removal throws.
                l_controller.hide();
                try {
                    final DevicePageIdent pageIdent = ((IDevicePageContext) l_ctn).getDevicePageIdent();
                    // A context without a page ident removes nothing, but the controller is still
                    // hidden and exposed.
                    if (pageIdent != null) {
                        l_controller.getLayout().getTreeController().removeDevicePage(pageIdent);
                    }
                }
                finally {
                    l_controller.expose();
                }
            }
        }
    }
}
