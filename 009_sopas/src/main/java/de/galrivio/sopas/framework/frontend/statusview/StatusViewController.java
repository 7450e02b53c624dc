package de.galrivio.sopas.framework.frontend.statusview;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.devices.extender.sudd.IStatusViewExtender;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.controlcontainer.ControlContainer;
import de.galrivio.sopas.framework.frontend.controlcontainer.context.ContextFactory;
import de.galrivio.sopas.framework.frontend.controlcontainer.context.IControlGroupContext;
import de.galrivio.sopas.framework.frontend.controlcontainer.groupinfo.IGroupInfoComponentFactory;
import de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ResourceSet;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public class StatusViewController
{
    /**
     * Final and may be null; with no device, initialize() leaves no status view and getCaption()
     * returns null.
     */
    private final IDeviceObject m_device;
    
    // container aspect of this wrapper
    private StatusViewContainer m_statusViewContainer;
    
    // caption of this status view
    private String m_caption;    
    
    // the embedded status view control component inside a scrollpane
    private JScrollPane m_statusViewScrollpane;    



    /** 
     * constructor
     */
    public StatusViewController(IDeviceObject device)
    {
        m_device = device;
    }        
    
    
    /** 
     * Initialize the controller.
     */
    public void initialize()
    {
        // Stays null unless the device offers a "StatusView" extender and that extender returns a
        // control group info.
        StatusViewContainer l_newContainer = null;
        // try to fetch the control group info from the device and create the status view from that info
        if (m_device != null)
        {
            // check first, if the device offers a status view extender
            IStatusViewExtender l_extender = (IStatusViewExtender)m_device.getExtender("StatusView");
            if (l_extender != null)
            {
                // get the control group info
                ControlGroupInfo l_info = l_extender.getControlGroupInfo();
                if (l_info != null)
                {
                    // A new container is built on every call that finds an info, so the comparison
                    // below then always replaces the previous container.
                    l_newContainer = new StatusViewContainer(l_info);
                    // create a control group context...
                    ContextFactory l_ctxFact = new ContextFactory();
                    // The context is built here, on the calling thread; the worker only receives
                    // it.
                    IControlGroupContext l_context = l_ctxFact.createControlGroupContext(l_info,null,m_device);
                    // invoke the UI initialization in the swing event thread
                    SwingUtil.invokeThreadSafe(new InitializationWorker(l_newContainer,l_context));
                    // create the caption based on the resource set
                    m_caption = (new ResourceSet(l_info.getResourceSetKey(),m_device)).getCaption();
                }
            }
        }
        // Removal must come before the scroll pane is cleared, and the new container must be
        // stored before showing it. setVisible() wraps whatever m_statusViewContainer holds at
        // that moment.
        if (l_newContainer != m_statusViewContainer)
        {
            // if the status view changed, get rid of the old one
            if (m_statusViewContainer != null)
            {
                // Removes the old scroll pane from the layout while the old container is still
                // stored, so a missing scroll pane is built around the old component, not the new
                // one.
                setVisible(false);
                // Cleared so the next setVisible(true) wraps the new container's component instead
                // of reusing the old pane.
                m_statusViewScrollpane = null;
            }
            // When the device no longer offers a status view, this becomes null and isAvailable()
            // turns false.
            m_statusViewContainer = l_newContainer; // might be null
            if (m_statusViewContainer != null)
            {
                // try to insert the new container into the layout
                setVisible(true);               
            }
        }
    }    
    
    
    /** 
     * Terminate the controller. Cleans up controller resources e.g. before changing 
     * the project or removing the page from the tab area.
     */
    public void terminate()
    {
        if (m_statusViewContainer != null)
        {
            // The scroll pane is only dropped, not removed from the layout here.
            m_statusViewScrollpane=null;
            m_statusViewContainer.terminate();
            m_statusViewContainer = null;
        }              
        // Cleared even when no container existed, so a later getCaption() cannot return a stale
        // caption.
        m_caption = null;
    }    

    
    /**
     * @return is a status view available for the current device?
     */
    public boolean isAvailable()
    {
        if (m_statusViewContainer != null)
        {
            return true;
        }
        return false;
    }
    
    
    /** 
     * Get the caption of the status view. Null if no status view is available.
     * @return the caption of the status view
     */
    public String getCaption()
    {
        // m_caption is not reset when initialize() finds no info; this check keeps a stale caption
        // from being returned.
        if (isAvailable())
        {
            return m_caption;
        }
        return null;
    }
    
    
    /**
     * @return true, if the status view component was already added to the layout, else false
     */
    public boolean isVisible()
    {
        // No scroll pane means the component was never added, so the layout is not queried.
        if (m_statusViewScrollpane != null)
        {
            ViewControllerHost l_vcHost = AppContext.getBean("ViewControllerHost",ViewControllerHost.class);
            ViewController l_vc = l_vcHost.getViewController();
            return l_vc.getLayout().containsInfoComponent(m_statusViewScrollpane);
        }
        return false;
    }
    
    
    /** 
     * Show/hide the status view.
     */
    public void setVisible(boolean bVisible)
    {
        // Precondition: m_statusViewContainer must be non-null when no scroll pane exists yet,
        // because wrapping dereferences it.
        if (m_statusViewScrollpane == null)
        {
            // create scrollpane out of component
            m_statusViewScrollpane = wrapStatusViewComponentIntoScrollpane();
        }
        
        // get the view controller and the layout to add or remove the status view component
        ViewControllerHost l_vcHost = AppContext.getBean("ViewControllerHost",ViewControllerHost.class);
        ViewController l_vc = l_vcHost.getViewController();        
        if (bVisible)
        {
            // The tab caption comes from the container, not from m_caption.
            l_vc.getLayout().addInfoComponent(m_statusViewContainer.getCaption(), null, m_statusViewScrollpane, true);
        }
        else
        {
            l_vc.getLayout().removeInfoComponent(m_statusViewScrollpane);
        }
    }
    
    
    private JScrollPane wrapStatusViewComponentIntoScrollpane()
    {
        // create a scroll pane for the status view to be able to access all controls of a big status view at any time
        JScrollPane l_comp = new JScrollPane(m_statusViewContainer.getComponent());
        // Empty border plus a non-opaque viewport let the surrounding background show through
        // instead of a framed, filled area.
        l_comp.setBorder(BorderFactory.createEmptyBorder());
        // make the viewport transparent
        l_comp.getViewport().setOpaque(false);
        return l_comp;
    }
    
    
    
    /** 
     * Initializes the status view container, which fills it with controls.
     */    
    private class InitializationWorker implements Runnable
    {
        /**
         * Holds the container and context until run() is invoked through
         * SwingUtil.invokeThreadSafe.
         */
        private ControlContainer m_container;
        private IControlGroupContext m_context;
        
        public InitializationWorker(ControlContainer container, IControlGroupContext context)
        {
            m_container = container;
            m_context = context;
        }
        
        
        @Override
        public void run()
        {
            // initialize the container with the controls
            m_container.initialize(m_context, new IGroupInfoComponentFactory()
                                                {

                                                    // Returning null means no on-screen help component
                                                    // is added for status view controls.
                                                    @Override
                                                    public Component createOnScrHelpWText(String helpText, IDeviceObject device)
                                                    {
                                                        // no onscreen help for status view
                                                        return null;
                                                    }
                                                    
                                                });
        }        
    }

}
