/*
 * Wraps an IDADevice for use from JavaFX code: device listeners are wrapped so their callbacks
 * arrive on the JavaFX Application Thread, and variables, files, events, methods and conditions
 * are handed out as FX proxies cached by name. Operations that act on the device, such as login,
 * exclusive access, jobs and mode changes, first ask the IDeviceExecutor to check that the caller
 * runs on its thread, while plain getters forward directly. Listener bookkeeping comes from
 * ListenerProxyManager, which supplies the proxy to register with or remove from the delegate.
 */
package de.galrivio.sopas.idefix.binding.internal.uidispatching;

import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAArrayHelperFactory;
import de.galrivio.sopas.device.api.DADeviceListener;
import de.galrivio.sopas.device.api.DADeviceMode;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAArrayHelper;
import de.galrivio.sopas.device.api.IDAChannelInfo;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDAFlexArrayHelper;
import de.galrivio.sopas.device.api.IDAJob;
import de.galrivio.sopas.device.api.IDALegacyMethodRegister;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.IDAArrayHelperProvider;
import de.galrivio.sopas.serializer.nodes.ArrayHelper;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wrapper around an IDADevice that delegates all interface calls to a delegate. DADeviceListener<br>
 * instances that are added to the proxy object are wrapped in proxies that dispatch their events<br>
 * to the JavaFX UI Thread.
 */
public final class DeviceFXProxy extends ListenerProxyManager<DADeviceListener, DeviceListenerProxy>
        implements IDADevice, IDAArrayHelperProvider {

    private final IDADevice m_delegate;
    /**
     * Per-name caches of the proxies handed out, so repeated lookups of one name return the same
     * proxy object and listeners added through one lookup can be removed through a later one.
     */
    private final Map<String, IDAVariable> m_variables = new HashMap<>();
    private final Map<String, IDAFile> m_files = new HashMap<>();
    private final Map<String, IDAEvent> m_events = new HashMap<>();
    private final Map<String, IDAMethod> m_methods = new HashMap<>();
    private final Map<String, IDACondition> m_conditions = new HashMap<>();
    /**
     * Created for this proxy rather than taken from the delegate; getArrayHelper returns this same
     * instance on every call.
     */
    private final IDAArrayHelper m_arrayHelper = new ArrayHelper();

    /**
     * Passed to the variable, file and method proxies and used here to check the calling thread
     * before device operations.
     */
    private final IDeviceExecutor m_deviceExecutor;

    /**
     * Creates a proxy that delegates all calls directly to the delegate but dispatches<br>
     * events of attached listeners to the JavaFX UI Thread.
     *
     * @param device
     *            The delegate device
     * @param deviceExecutor
     *            The executor that is used for access to the delegate device
     */
    public DeviceFXProxy(final IDADevice device, final IDeviceExecutor deviceExecutor) {
        if (device == null) {
            throw new NullPointerException("Delegate must not be null");
        }
        m_delegate = device;
        m_deviceExecutor = deviceExecutor;
    }

    @Override
    public void addDeviceListener(final DADeviceListener listener) {
        final DADeviceListener l_proxy = addListener(listener);
        // Null means the listener is already registered; skipping the delegate call avoids a
        // second registration of the same listener.
        if (l_proxy != null) {
            m_delegate.addDeviceListener(l_proxy);
        }
    }

    @Override
    public void removeDeviceListener(final DADeviceListener listener) {
        final DADeviceListener l_proxy = removeListener(listener);
        // The delegate holds the DeviceListenerProxy, so the proxy returned by removeListener is
        // what must be removed; null means it was never added.
        if (l_proxy != null) {
            m_delegate.removeDeviceListener(l_proxy);
        }
    }

    @Override
    protected DeviceListenerProxy createProxy(final DADeviceListener listener) {
        return new DeviceListenerProxy(this, listener);
    }

    @Override
    public boolean isOnline() {
        return m_delegate.isOnline();
    }

    @Override
    public IDAChannelInfo getChannelInfo() {
        return m_delegate.getChannelInfo();
    }

    @Override
    public IDAVariable getVariable(final String name) {
        // Lazy lookup: the delegate is asked only on the first request for a name, e.g. calling
        // getVariable("x") twice yields one VariableFXProxy and a single delegate call.
        if (!m_variables.containsKey(name)) {
            final IDAVariable l_variable = m_delegate.getVariable(name);
            if (l_variable == null) {
                // A missing variable is not cached, so a later call for the same name asks the
                // delegate again.
                return null;
            }
            // The variable proxy receives the same executor as this device.
            final IDAVariable l_varProxy = new VariableFXProxy(l_variable, m_deviceExecutor);
            m_variables.put(name, l_varProxy);
        }
        return m_variables.get(name);
    }

    @Override
    public IDAFile getFile(final String name) {
        // Same lazy lookup as getVariable, with null results left uncached; the file proxies check
        // the executor thread when creating input or output streams.
        if (!m_files.containsKey(name)) {
            final IDAFile l_file = m_delegate.getFile(name);
            if (l_file == null) {
                return null;
            }
            final IDAFile l_fileProxy = new FileFXProxy(l_file, m_deviceExecutor);
            m_files.put(name, l_fileProxy);
        }
        return m_files.get(name);
    }

    @Override
    public IDAEvent getEvent(final String name) {
        if (!m_events.containsKey(name)) {
            final IDAEvent l_event = m_delegate.getEvent(name);
            if (l_event == null) {
                return null;
            }
            // Events and conditions get no executor; their proxies only wrap listeners and forward
            // getters.
            final IDAEvent l_eventProxy = new EventFXProxy(l_event);
            m_events.put(name, l_eventProxy);
        }
        return m_events.get(name);
    }

    @Override
    public IDAMethod getMethod(final String name) {
        if (!m_methods.containsKey(name)) {
            final IDAMethod l_method = m_delegate.getMethod(name);
            if (l_method == null) {
                return null;
            }
            final IDAMethod l_methodProxy = new MethodFXProxy(l_method, m_deviceExecutor);
            m_methods.put(name, l_methodProxy);
        }
        return m_methods.get(name);
    }

    @Override
    public IDACondition getCondition(final String name) {
        if (!m_conditions.containsKey(name)) {
            final IDACondition l_condition = m_delegate.getCondition(name);
            if (l_condition == null) {
                return null;
            }
            final IDACondition l_conditionProxy = new ConditionFXProxy(l_condition);
            m_conditions.put(name, l_conditionProxy);
        }
        return m_conditions.get(name);
    }

    @Override
    public IDALegacyMethodRegister getMethodRegister() {
        return m_delegate.getMethodRegister();
    }

    @Override
    public List<DAUserLevel> getUserLevels() {
        return m_delegate.getUserLevels();
    }

    @Override
    public DAUserLevel getUserLevel() {
        return m_delegate.getUserLevel();
    }

    @Override
    public boolean login(final DAUserLevel userLevel, final String password) throws DAException {
        // Calls that act on the device are checked against the executor thread before anything
        // reaches the delegate.
        m_deviceExecutor.checkExecutorThread();
        try {
            return m_delegate.login(userLevel, password);
        } catch (DAAccessException e) {
            // An access failure is reported as false; other DAException types still propagate to
            // the caller.
            return false;
        }
    }

    @Override
    public void logout() {
        m_deviceExecutor.checkExecutorThread();
        m_delegate.logout();
    }

    @Override
    public Long getUID() {
        return m_delegate.getUID();
    }

    @Override
    public InputStream getCID() {
        return m_delegate.getCID();
    }

    @Override
    public void obtainExclusiveAccess() throws DAException {
        m_deviceExecutor.checkExecutorThread();
        m_delegate.obtainExclusiveAccess();
    }

    @Override
    public boolean hasExclusiveAccess() {
        return m_delegate.hasExclusiveAccess();
    }

    @Override
    public void releaseExclusiveAccess() throws DAException {
        m_deviceExecutor.checkExecutorThread();
        m_delegate.releaseExclusiveAccess();
    }

    @Override
    public boolean isSynchron() {
        return m_delegate.isSynchron();
    }

    public IDAArrayHelper getArrayHelper() {
        return m_arrayHelper;
    }

    @Override
    public IDAFlexArrayHelper getFlexArrayHelper(final IDANode node) throws DAInvalidTypeException {
        // A delegate that provides its own flex helpers is used directly; otherwise
        // DAArrayHelperFactory builds one for the delegate and node.
        if (m_delegate instanceof IDAArrayHelperProvider) {
            return ((IDAArrayHelperProvider) m_delegate).getFlexArrayHelper(node);
        }

        try {
            return DAArrayHelperFactory.getInstance().createFlexArrayHelper(m_delegate, node);
        } catch (DAAccessException e) {
            // The factory's access failure is rethrown as DAInvalidTypeException, the only checked
            // type this method declares; the original exception is not attached.
            throw new DAInvalidTypeException();
        }
    }

    @Override
    public Collection<? extends IDAJob> executeJobs(final Collection<? extends IDAJob> jobs,
            final DAProgressListener progressListener) throws DAException {
        // The jobs and progress listener go to the delegate unchanged; the progress listener is
        // not wrapped for the FX thread, so its callbacks come on whatever thread the delegate
        // uses.
        m_deviceExecutor.checkExecutorThread();
        return m_delegate.executeJobs(jobs, progressListener);
    }

    @Override
    public void setDeviceMode(final DADeviceMode mode) throws DAException {
        m_deviceExecutor.checkExecutorThread();
        m_delegate.setDeviceMode(mode);
    }

    @Override
    public boolean changePassword(final DAUserLevel userLevel, final String oldPassword, final String newPassword)
            throws DAException {
        m_deviceExecutor.checkExecutorThread();
        return m_delegate.changePassword(userLevel, oldPassword, newPassword);
    }
}
