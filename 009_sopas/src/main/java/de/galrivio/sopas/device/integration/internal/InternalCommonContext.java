/*
 * Holds the shared UI context for one device object: the device facade, its resources, the policy
 * and action-decorator factories, a container source, and the current popup context with listeners
 * for its changes. The device and resources come from extenders on the device object; without them
 * the device is null and the resources fall back to tool resources built from the current layout.
 * The unit config is loaded lazily from the resources and used to build DAUnit and IDAUnitSelector
 * adapters, which are cached per identifier. Several methods look up the ViewControllerHost bean
 * through AppContext on every call.
 */
package de.galrivio.sopas.device.integration.internal;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.control.api.DAUnit;
import de.galrivio.sopas.control.api.IDAUnitSelector;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.integration.adapter.DAUnitAdapter;
import de.galrivio.sopas.device.integration.adapter.DAUnitSelectorAdapter;
import de.galrivio.sopas.device.integration.internal.uidispatching.DeviceUIProxy;
import de.galrivio.sopas.devices.extender.IDADeviceExtender;
import de.galrivio.sopas.devices.extender.IDAResourceExtender;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.common.IUnit;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.appstate.visibility.policy.IPolicyFactory;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.context.IMutableContextListener;
import de.galrivio.sopas.framework.frontend.context.IMutableContextProvider;
import de.galrivio.sopas.framework.frontend.layout.ILayout;
import de.galrivio.sopas.framework.frontend.menu.actiondecorator.IActionDecoratorFactory;
import de.galrivio.sopas.framework.frontend.services.interfaces.IAppStateManager;
import de.galrivio.sopas.framework.frontend.unit.config.IUnitConfig;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSelector;
import de.galrivio.sopas.utils.ListenerSupport;

import java.awt.Container;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InternalCommonContext implements IMutableContextProvider
{

    private static final Logger LOG = Logger.getLogger(InternalCommonContext.class.getName());

    private final IPolicyFactory m_policyFactory;
    private final IDADevice m_daDevice;
    private final IInternalResources m_resources;
    private final IInternalResources m_toolResources;
    private final IActionDecoratorFactory m_actionDecoratorFactory;
    private IContainerProvider m_containerProvider;
    /**
     * The context is null until setContext is called.
     */
    private IContext m_popupContext;

    static class MutableContextListenerSupport extends ListenerSupport<IMutableContextListener>
    {

        void fireContextChanged(IContext context)
        {
            for (IMutableContextListener listener : getListeners())
            {
                listener.contextChanged(context);
            }
        }

    }

    private final MutableContextListenerSupport m_listeners;

    private final IDeviceObject m_deviceObject;

    private IUnitConfig m_unitConfig;

    /**
     * Both caches are created on first use, when a unit config exists, and are keyed by the
     * identifier passed in.
     */
    private Map<String, DAUnit> m_units;

    private Map<String, IDAUnitSelector> m_unitSelectors;


    public InternalCommonContext(final IDeviceObject deviceObject, IPolicyFactory policyFactory,
            IActionDecoratorFactory actionDecoratorFactory)
    {
        // The frame is looked up on each getContainer call, not at construction.
        this(new IContainerProvider()
        {
            public Container getContainer()
            {
                ViewControllerHost l_vch = (ViewControllerHost)AppContext.getBean("ViewControllerHost");
                return l_vch.getFrame(deviceObject);
            }
        }, deviceObject, policyFactory, actionDecoratorFactory);
    }

    public InternalCommonContext(final Container container, IDeviceObject deviceObject, IPolicyFactory policyFactory,
            IActionDecoratorFactory actionDecoratorFactory)
    {
        // This provider always returns the container given here.
        this(new IContainerProvider()
        {
            public Container getContainer()
            {
                return container;
            }
        }, deviceObject, policyFactory, actionDecoratorFactory);
    }

    private InternalCommonContext(IContainerProvider containerProvider, IDeviceObject deviceObject, IPolicyFactory policyFactory,
            IActionDecoratorFactory actionDecoratorFactory)
    {
        m_containerProvider = containerProvider;
        m_deviceObject = deviceObject;
        m_policyFactory = policyFactory;
        m_actionDecoratorFactory = actionDecoratorFactory;
        // Tool resources are built from the layout as it is at construction; getLayout returns
        // null when the host has no view controller.
        m_toolResources = new InternalResources(getLayout());
        m_listeners = new MutableContextListenerSupport();

        // With a null device object there is no device, and the tool resources serve as the
        // resources.
        if (deviceObject != null)
        {
            final IDADeviceExtender l_daDeviceExtender = (IDADeviceExtender) deviceObject.getExtender("DADeviceExtender");
            if (l_daDeviceExtender != null) {
                // The extender receives a factory that wraps its device in DeviceUIProxy; the
                // extender's own code decides whether to call it.
                m_daDevice = l_daDeviceExtender.getIDADeviceForUI(new IDADeviceExtender.IUIDeviceFactory() {
                    public IDADevice createIDADevice() {
                        return new DeviceUIProxy(l_daDeviceExtender.getIDADevice());
                    }
                });
            }
            else {
                m_daDevice = null;
            }

            final IDAResourceExtender l_daResourceExtender = (IDAResourceExtender)deviceObject.getExtender("DAResourceExtender");
            if ( l_daResourceExtender != null ) {
                m_resources = l_daResourceExtender.getIDAResources();
            }
            else {
                // Without a resource extender, device resources and tool resources are the same
                // object.
                m_resources = m_toolResources;
            }
        } else {
            m_daDevice = null;
            m_resources = m_toolResources;
        }
    }

    public IDeviceObject getDeviceObject()
    {
        return m_deviceObject;
    }

    public IActionDecoratorFactory getActionDecoratorFactory()
    {
        return m_actionDecoratorFactory;
    }

    public Container getContainer()
    {
        return m_containerProvider.getContainer();
    }

    public IPolicyFactory getDefaultPolicyFactory()
    {
        return m_policyFactory;
    }

    public IDADevice getDevice()
    {
        return m_daDevice;
    }

    public InternalLog getLog()
    {
        // A new InternalLog is created on every call.
        return new InternalLog();
    }

    public IInternalResources getResources()
    {
        return m_resources;
    }

    public IInternalResources getToolResources()
    {
        return m_toolResources;
    }

    public void addContextListener(IMutableContextListener listener)
    {
        m_listeners.addListener(listener);
    }

    public void removeContextListener(IMutableContextListener listener)
    {
        m_listeners.removeListener(listener);
    }

    public IContext getContext()
    {
        return m_popupContext;
    }

    public void setContext(IContext context)
    {
        m_popupContext = context;
        // Listeners are notified on every call, even when the same context is set again.
        m_listeners.fireContextChanged(m_popupContext);
    }

    private IUnitConfig getUnitConfig()
    {
        if (m_unitConfig == null)
        {
            // If the bean is null the field stays null, so the lookup is repeated on the next
            // call.
            m_unitConfig = (IUnitConfig)m_resources.getBean("KEY_UNIT_CONFIG");
        }
        return m_unitConfig;
    }

    public NumberFormat getNumberFormat(String strIdent)
    {
        // The result is null when there is no unit config.
        NumberFormat l_result = null;
        IUnitConfig l_unitConfig = getUnitConfig();
        if ( l_unitConfig != null )
        {
            l_result = l_unitConfig.getNumberFormat(strIdent);
        }

        return l_result;
    }

    public DAUnit getDAUnit(String strIdent)
    {
        IUnitConfig l_unitConfig = getUnitConfig();
        if (l_unitConfig != null)
        {
            if (m_units == null)
            {
                m_units = new HashMap<String, DAUnit>();
            }

            DAUnit l_unit = m_units.get(strIdent);
            if (l_unit == null)
            {
                IUnit l_legacyUnit = l_unitConfig.getUnitByName(strIdent, m_deviceObject);
                // Unknown names are not cached, so each repeated lookup asks the config again and
                // returns null.
                if (l_legacyUnit != null)
                {
                    l_unit = new DAUnitAdapter(l_legacyUnit);
                    m_units.put(strIdent, l_unit);
                }
            }
            return l_unit;
        }
        return null;
    }

    public IDAUnitSelector getDAUnitSelector(String strIdent)
    {
        IUnitConfig l_unitConfig = getUnitConfig();
        if (l_unitConfig != null)
        {
            if (m_unitSelectors == null)
            {
                m_unitSelectors = new HashMap<String, IDAUnitSelector>();
            }

            IDAUnitSelector l_unitSelector = m_unitSelectors.get(strIdent);
            if (l_unitSelector == null)
            {
                IUnit l_legacyUnit = l_unitConfig.getUnitByName(strIdent, m_deviceObject);
                // instanceof is false for null too, so a missing unit also logs the warning.
                // Failed lookups are not cached, so the warning repeats on each call.
                if (l_legacyUnit instanceof IUnitSelector)
                {
                    IUnitSelector l_legacyUnitSelector = (IUnitSelector)l_legacyUnit;
                    l_unitSelector = new DAUnitSelectorAdapter(l_legacyUnitSelector);
                    m_unitSelectors.put(strIdent, l_unitSelector);
                }
                else
                {
                    LOG.log(Level.WARNING, "The unit referred to by " + strIdent + " is not a UnitSelector!");
                }
            }
            return l_unitSelector;
        }
        return null;
    }

    public IProgressListener getProgressListener()
    {
        return AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController().getStatusBar();
    }

    public void lockUI()
    {
        AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController().hide();
    }

    public void unlockUI()
    {
        AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController().expose();
    }

    public ILayout getLayout()
    {
        // The result is null when the host has no view controller.
        ViewController l_vc = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController();
        if (l_vc != null)
        {
            return l_vc.getLayout();
        }
        return null;

    }

    public IAppStateManager getAppStateManager()
    {
        return AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController().getAppStateManager();
    }

    public InternalCommonContext setActionDecoratorFactory(IActionDecoratorFactory actionDecoratorFactory)
    {
        // The copy shares the container provider, device object and policy factory. The
        // constructor runs again, so extender lookups, tool resources and listener support are
        // rebuilt. The popup context, unit caches and registered listeners are not carried over.
        return new InternalCommonContext(m_containerProvider, m_deviceObject, m_policyFactory, actionDecoratorFactory);
    }

}
