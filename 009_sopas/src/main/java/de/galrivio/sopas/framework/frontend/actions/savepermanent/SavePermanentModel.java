/*
 * Builds, once at construction, one Target for each given device that says whether and how the
 * device's settings can be saved permanently, and holds the selection and result that callers set
 * on those targets. For an online device the device's own save-permanent hook is preferred, and in
 * AUTO mode it is wrapped in SavePermanentHook; without a hook, and only in MANUAL mode, a legacy
 * action bean is found through the legacy pack and a bean lookup. The state becomes AVAILABLE,
 * USERLEVEL_TOO_LOW or NOT_AVAILABLE, and only AVAILABLE targets get a Runnable that initializes,
 * runs and terminates the action with a context built around the device's frame. The static
 * isSavePermanentAvailable makes the same hook-or-legacy decision without checking online state or
 * user level, and the list getters filter targets by state or selection.
 */
package de.galrivio.sopas.framework.frontend.actions.savepermanent;

import de.galrivio.sopas.control.api.DAAction;
import de.galrivio.sopas.control.api.DASavePermanentAction;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.integration.adapter.DAActionContextAdapter;
import de.galrivio.sopas.device.integration.internal.InternalCommonContext;
import de.galrivio.sopas.device.integration.internal.InternalContext;
import de.galrivio.sopas.device.integration.internal.action.actionhost.ParsedActionContainer;
import de.galrivio.sopas.etlogic.hooks.IHookFunctions;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IViewControllerHost;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.framework.sudd.vid.hooks.SavePermanentHookInfo;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JFrame;

/**
 * Model to handle save permanent functionality
 *
 */
public final class SavePermanentModel implements ISavePermanentModel
{
    /**
     * Mode of the model. MANUAL also handles the legacy actions of the devices. AUTO wraps the hooks so that the
     * user is asked before saving when the device recommends it.
     */
    public enum Mode
    {
        /**
         * MANUAL allows the legacy fallback as well as hooks; AUTO uses hooks only, each wrapped
         * so the user is asked first.
         */
        MANUAL, AUTO
    }

    /**
     * Different results of the save permanent operation on one device.
     *
     * @see Target
     */
    public enum Result
    {
        /**
         * PENDING is the value every Target starts with; SUCCESS and FAIL appear only after a
         * caller sets them with setResult.
         */
        SUCCESS, FAIL, PENDING
    }

    /**
     * Different states of a device regarding its usability in save permanent handling.
     *
     * @see Target
     */
    public enum State
    {
        /**
         * An AVAILABLE target has a task; a USERLEVEL_TOO_LOW target has a required level but no
         * task; a NOT_AVAILABLE target has neither.
         */
        AVAILABLE, NOT_AVAILABLE, USERLEVEL_TOO_LOW
    }

    private static final Logger LOG = Logger.getLogger(SavePermanentModel.class.getName());

    private final List<IDeviceObject> m_devices;
    private final IViewControllerHost m_vch;
    /**
     * Filled once by the constructor with one entry per device in input order; only each target's
     * selection and result change afterwards.
     */
    private final List<Target> m_targets;
    private final ILegacyPack m_legacyPack;
    private final Mode m_mode;

    /**
     * Target of the save permanent operation. This class holds all objects needed to trigger the save permanent
     * action of a given device.
     */
    public static class Target
    {
        private final IDeviceObject m_device;
        /**
         * Null unless the state is AVAILABLE, so callers must check the state before running it.
         */
        private final Runnable m_task;
        private final State m_state;
        /**
         * Minimum level taken from the hook info or the legacy handler; null when the state is
         * NOT_AVAILABLE.
         */
        private final UserLevel m_userLevel;
        private Result m_result;
        /**
         * Starts false; getSelectedTargets reads this flag on each call.
         */
        private boolean m_selected;

        Target(final IDeviceObject i_device, final Runnable i_task, final State i_state, final UserLevel i_userLevel)
        {
            m_device = i_device;
            m_task = i_task;
            m_state = i_state;
            m_userLevel = i_userLevel;
            m_result = Result.PENDING;
            m_selected = false;
        }

        public Result getResult()
        {
            return m_result;
        }

        public void setResult(final Result mResult)
        {
            m_result = mResult;
        }

        public IDeviceObject getDevice()
        {
            return m_device;
        }

        public Runnable getTask()
        {
            return m_task;
        }

        public State getState()
        {
            return m_state;
        }

        public UserLevel getUserLevel()
        {
            return m_userLevel;
        }

        public boolean isSelected()
        {
            return m_selected;
        }

        public void setSelected(final boolean isSelected)
        {
            m_selected = isSelected;
        }

    }

    /**
     * Default constructor. Builds the model for the given devices and mode.
     *
     * @param i_devices list of the devices for the save of permanent
     * @param mode launching mode
     * @param i_vch parent window from ViewControllerHost allows to launch an action in a proper way.
     * @param i_messageBoxHandler prompt handler
     */
    public SavePermanentModel(final List<IDeviceObject> i_devices, final Mode mode, final IViewControllerHost i_vch,
            final IMessageBoxHandler i_messageBoxHandler)
    {
        // Uses the default legacy pack and a bean lookup through FrontendResources; the
        // package-private constructor lets both be replaced.
        this(i_devices, new SavePermanentLegacyPack(), new DefaultBeanLookup(), mode, i_vch, i_messageBoxHandler);
    }

    /**
     * Internal constructor. Do the main operations of the model: find the good target in the DeviceObject passed as a
     * conception argument.
     *
     * @param i_devices list of the devices for the save of permanent. (One or more)
     * @param i_legacyPack for the legacy actions, contains legacy related instructions
     * @param i_beanLookup lookup service for gaining access to the bean that represents the "save permanent" legacy
     * action
     * @param mode how the permanent save will be triggered
     * @param i_vch view controller host to launch the actions in a proper way
     * @param i_messageBoxHandler prompts handler
     */
    SavePermanentModel(final List<IDeviceObject> i_devices, final ILegacyPack i_legacyPack,
            final IBeanLookup i_beanLookup, final Mode mode, final IViewControllerHost i_vch,
            final IMessageBoxHandler i_messageBoxHandler)
    {
        m_devices = i_devices;
        m_vch = i_vch;
        m_targets = new ArrayList<>();
        m_legacyPack = i_legacyPack;
        m_mode = mode;
        // Gives each executor the device's frame from the view controller host, or a new empty
        // Container when there is none, so the action context is never built with a null
        // container.
        IContainerAware l_ca = new IContainerAware()
        {
            @Override
            public Container getContainer(final IDeviceObject i_dev)
            {
                JFrame l_frame = m_vch.getFrame(i_dev);
                if (l_frame != null)
                {
                    return l_frame;
                }
                else
                {
                    return new Container();
                }
            }
        };
        // Every branch below assigns all three finals, so exactly one Target is added per device
        // and the list keeps the input order and size.
        for (final IDeviceObject l_device : m_devices)
        {
            final Runnable l_task;
            final State l_state;
            final UserLevel l_userLevel;

            if (l_device.isOnline())
            {
                // Read once and compared against both the hook's and the legacy handler's required
                // level.
                UserLevel l_currentUserLevel = l_device.getAuthenticator().getCurrentUserLevel();

                // The device must be a CoreDeviceWrapper; any other implementation makes this cast
                // throw a ClassCastException.
                final IHookFunctions l_hookFunctions = ((CoreDeviceWrapper) l_device).getDelegate().getHookFunctions();
                // A hook takes precedence; the legacy path is tried only when there are no hook
                // functions or they provide no hook.
                if (l_hookFunctions != null && l_hookFunctions.getSavePermanentHook() != null)
                {
                    LOG.log(Level.FINE, "SavePermanent hook available for device " + l_device.getDeviceName());
                    SavePermanentHookInfo l_hookInfo = l_hookFunctions.getSavePermanentHookInfo();
                    l_userLevel = l_hookInfo.getMinUserLevel();
                    // The hook is used only when the current level includes the hook's minimum;
                    // otherwise the minimum is still stored so the required level can be shown.
                    if (l_currentUserLevel.includes(l_userLevel))
                    {
                        // In AUTO mode the hook must also be a DASavePermanentAction to be
                        // wrapped; in MANUAL mode it is used as it is.
                        DAAction l_action = (DAAction) l_hookFunctions.getSavePermanentHook();
                        if (m_mode == Mode.AUTO)
                        {
                            LOG.log(Level.FINE, "Automatic launch. Embed action into SavePermanentHook.");
                            l_action = new SavePermanentHook((DASavePermanentAction) l_action, i_messageBoxHandler);
                        }
                        // The task is only built here; the caller decides when to run it.
                        l_task = new HookExecutor(l_action, l_device, l_hookInfo.getProperties(), l_ca);
                        l_state = State.AVAILABLE;
                    }
                    else
                    {
                        l_task = null;
                        l_state = State.USERLEVEL_TOO_LOW;
                    }
                }
                else
                {
                    final String l_deviceName = l_device.getIdent().getName();
                    final String l_deviceVersion = l_device.getIdent().getVersion();
                    // The pack returns the first handler whose isDeviceSupported matches; with the
                    // default pack that is a device-name prefix check.
                    ISavePermanentLegacy l_legacyPack = m_legacyPack.getLegacyPackFor(l_deviceName,
                            l_deviceVersion);
                    // AUTO never uses the legacy path, so a device without a hook becomes
                    // NOT_AVAILABLE in AUTO mode even when a legacy handler matches.
                    if (l_legacyPack != null && m_mode == Mode.MANUAL)
                    {
                        LOG.log(Level.FINE, "Trying legacy action for device " + l_device.getDeviceName());
                        DAUserLevel l_legacyUserLevel = l_legacyPack.lookupUserLevel(l_deviceName,
                                l_deviceVersion);
                        String l_actionName = l_legacyPack.lookupActionName(l_deviceName, l_deviceVersion);
                        // Both the level and the bean name are needed; if either is missing, the
                        // case is logged as severe and the target becomes NOT_AVAILABLE.
                        if (l_legacyUserLevel != null && l_actionName != null)
                        {
                            // Only a ParsedActionContainer holding a DAAction counts; any other
                            // bean, including null, leads to NOT_AVAILABLE.
                            Object l_actionBean = i_beanLookup.getBean(l_device, l_actionName, m_mode);
                            final Action l_action;
                            INamedValues l_args;
                            if (l_actionBean instanceof ParsedActionContainer)
                            {
                                l_action = ((ParsedActionContainer) l_actionBean).getAction();
                                l_args = ((ParsedActionContainer) l_actionBean).getArguments();
                                if (l_action instanceof DAAction)
                                {
                                    // Converts through the integer value, so the default handler's
                                    // AUTHORIZEDCLIENT becomes the UserLevel with the same int.
                                    l_userLevel = UserLevel.fromInt(l_legacyUserLevel.intValue());
                                    if (l_currentUserLevel.includes(l_userLevel))
                                    {
                                        l_task = new LegacyActionExecutor((DAAction) l_action, l_device, l_args, l_ca);
                                        l_state = State.AVAILABLE;
                                    }
                                    else
                                    {
                                        l_task = null;
                                        l_state = State.USERLEVEL_TOO_LOW;
                                    }
                                }
                                else
                                {
                                    l_task = null;
                                    l_state = State.NOT_AVAILABLE;
                                    l_userLevel = null;
                                }
                            }
                            else
                            {
                                l_task = null;
                                l_state = State.NOT_AVAILABLE;
                                l_userLevel = null;
                            }
                        }
                        else
                        {
                            LOG.log(Level.SEVERE, "Error in the legacy implementation for save permanent "
                                    + "of device " + l_deviceName);
                            l_task = null;
                            l_state = State.NOT_AVAILABLE;
                            l_userLevel = null;
                        }
                    }
                    else
                    {
                        l_task = null;
                        l_state = State.NOT_AVAILABLE;
                        l_userLevel = null;
                    }
                }
            }
            else
            {
                // offline devices cannot be saved
                l_task = null;
                l_state = State.NOT_AVAILABLE;
                l_userLevel = null;
            }
            // Each new Target starts PENDING and unselected.
            m_targets.add(new Target(l_device, l_task, l_state, l_userLevel));
        }
    }

    /**
     * This method returns true if the save permanent is available for the device.
     *
     * @param i_device interesting device
     * @param i_mode mode of the triggering
     * @return save permanent availability
     */
    public static boolean isSavePermanentAvailable(final IDeviceObject i_device, final Mode i_mode)
    {
        // Uses the same default pack and bean lookup as the public constructor.
        return isSavePermanentAvailable(i_device, new SavePermanentLegacyPack(), new DefaultBeanLookup(),
                i_mode);
    }

    /**
     * This method returns true if the save permanent is available for the device.
     *
     * @param i_device interesting device
     * @param i_legacyPack for the legacy actions, contains legacy related instructions
     * @param i_beanLookup lookup service for gaining access to the bean that represents the "save permanent" legacy
     * action
     * @param i_mode mode of the triggering
     * @return save permanent availability
     */
    public static boolean isSavePermanentAvailable(final IDeviceObject i_device, final ILegacyPack i_legacyPack,
            final IBeanLookup i_beanLookup, final Mode i_mode)
    {
        // Unlike the constructor, this does not check online state or user level, so it can return
        // true for a device whose Target would be NOT_AVAILABLE or USERLEVEL_TOO_LOW.
        final IHookFunctions l_hookFunctions = ((CoreDeviceWrapper) i_device).getDelegate().getHookFunctions();
        if (l_hookFunctions != null && l_hookFunctions.getSavePermanentHook() != null)
        {
            return true;
        }
        else
        {
            final String l_deviceName = i_device.getIdent().getName();
            final String l_deviceVersion = i_device.getIdent().getVersion();
            ISavePermanentLegacy l_legacyPack = i_legacyPack.getLegacyPackFor(l_deviceName,
                    l_deviceVersion);
            // The legacy user level is not consulted here; only the bean name and bean matter.
            if (l_legacyPack != null && i_mode == Mode.MANUAL)
            {
                String l_actionName = l_legacyPack.lookupActionName(l_deviceName, l_deviceVersion);
                if (l_actionName != null)
                {
                    Object l_actionBean = i_beanLookup.getBean(i_device, l_actionName, i_mode);
                    if (l_actionBean instanceof ParsedActionContainer)
                    {
                        // Same bean rule as the constructor: the container's action must be a
                        // DAAction.
                        return ((ParsedActionContainer) l_actionBean).getAction() instanceof DAAction;
                    }
                }
            }
            // Reached when there is no matching handler, the mode is AUTO, the name is null, or
            // the bean is not a ParsedActionContainer.
            return false;
        }
    }

    /**
     * Returns all the targets
     *
     * @return targets
     */
    @Override
    public List<Target> getAllTargets()
    {
        // A read-only view over the live list; the targets themselves stay mutable through
        // setSelected and setResult.
        return Collections.unmodifiableList(m_targets);
    }

    /**
     * Returns available targets
     *
     * @return Available devices
     */
    @Override
    public List<Target> getAvailableTargets()
    {
        // Builds a new snapshot on each call; since a target's state is final, repeated calls give
        // the same contents.
        final List<Target> l_tmp = new ArrayList<>();
        for (final Target l_target : m_targets)
        {
            if (l_target.getState() == State.AVAILABLE)
            {
                l_tmp.add(l_target);
            }
        }
        return Collections.unmodifiableList(l_tmp);
    }

    /**
     * Return applicable targets
     *
     * @return Applicable devices
     */
    @Override
    public List<Target> getApplicableTargets()
    {
        final List<Target> l_tmp = new ArrayList<>();
        for (final Target l_target : m_targets)
        {
            // Leaves out only NOT_AVAILABLE targets, so the result can include targets without a
            // task.
            if (l_target.getState() == State.AVAILABLE || l_target.getState() == State.USERLEVEL_TOO_LOW)
            {
                l_tmp.add(l_target);
            }
        }
        return Collections.unmodifiableList(l_tmp);
    }

    /**
     * returns selected devices
     *
     * @return Selected devices
     */
    @Override
    public List<Target> getSelectedTargets()
    {
        // Selection flags can change at any time, so each call reflects the flags at the moment it
        // is made.
        final List<Target> l_tmp = new ArrayList<>();
        for (final Target l_target : m_targets)
        {
            if (l_target.isSelected())
            {
                l_tmp.add(l_target);
            }
        }
        return Collections.unmodifiableList(l_tmp);
    }

    /**
     * Runs a hook action with a new context built on each run from the hook info's properties.
     */
    static class HookExecutor implements Runnable
    {

        private final DAAction m_hook;
        private final IDeviceObject m_device;
        private final Map<String, Object> m_properties;
        private final IContainerAware m_ca;

        HookExecutor(final DAAction hook, final IDeviceObject dev,
                final Map<String, Object> properties, final IContainerAware ca)
        {
            m_hook = hook;
            m_device = dev;
            m_properties = properties;
            m_ca = ca;
        }

        @Override
        public void run()
        {
            // The container is resolved when the task runs, not when it is built, so it reflects
            // the frame at that moment.
            Container l_container = m_ca.getContainer(m_device);

            InternalCommonContext l_commonContext = new InternalCommonContext(l_container, m_device, null,
                    null);
            // The hook properties go in as the context's third argument, where the legacy executor
            // passes its named values.
            InternalContext l_internalContext = new InternalContext(l_commonContext, null, m_properties);

            DAActionContextAdapter l_context = new DAActionContextAdapter(l_internalContext);

            // The action is initialized before it runs, and terminate in the finally block
            // releases it even if actionPerformed throws; for a wrapping SavePermanentHook this
            // also reaches the delegate.
            m_hook.initialize(l_context);
            try
            {
                // Called with a null event; SavePermanentHook's actionPerformed does not read its
                // event.
                m_hook.actionPerformed(null);
            }
            finally
            {
                m_hook.terminate();
            }
        }
    }

    /**
     * Same initialize, run and terminate sequence as HookExecutor, but the context carries the
     * named values from the legacy action container.
     */
    static class LegacyActionExecutor implements Runnable
    {

        private final IDeviceObject m_device;
        private final DAAction m_action;
        private final INamedValues m_args;
        private final IContainerAware m_ca;

        LegacyActionExecutor(final DAAction action, final IDeviceObject device, final INamedValues args,
                final IContainerAware ca)
        {
            m_device = device;
            m_action = action;
            m_args = args;
            m_ca = ca;
        }

        @Override
        public void run()
        {
            final Container l_cont = m_ca.getContainer(m_device);
            final InternalCommonContext l_icc = new InternalCommonContext(l_cont, m_device, null, null);
            final InternalContext l_ic = new InternalContext(l_icc, null, m_args);
            m_action.initialize(new DAActionContextAdapter(l_ic));
            try
            {
                m_action.actionPerformed(null);
            }
            finally
            {
                m_action.terminate();
            }
        }
    }

    /**
     * The mode is ignored; the resource lookup gets only the device and the bean name.
     */
    private static class DefaultBeanLookup implements IBeanLookup
    {
        @Override
        public Object getBean(final IDeviceObject i_device, final String i_actionName,
                final Mode i_mode)
        {
            return FrontendResources.getBean(i_device, i_actionName);
        }
    }

    /**
     * Lets the package-private constructor and isSavePermanentAvailable take a replacement for the
     * resource bean lookup.
     */
    interface IBeanLookup
    {
        Object getBean(final IDeviceObject i_device, final String i_actionName,
                Mode i_mode);
    }

    /**
     * Resolves the parent container for a device when an executor builds its action context.
     */
    interface IContainerAware
    {
        Container getContainer(final IDeviceObject i_dev);
    }

}
