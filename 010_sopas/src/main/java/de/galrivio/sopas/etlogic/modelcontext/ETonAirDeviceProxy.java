package de.galrivio.sopas.etlogic.modelcontext;

import de.galrivio.sopas.device.api.DADeviceListener;
import de.galrivio.sopas.device.api.DADeviceMode;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAChannelInfo;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDAJob;
import de.galrivio.sopas.device.api.IDALegacyMethodRegister;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Class that implements {@link IDADevice} and forwards all method calls to a specified delegate except
 * {@link IDADevice#getVariable(String)} and {@link IDADevice#getMethod(String)}. It wraps the variables and methods
 * returned by this methods in proxy instances. They represent the same underlying variables and methods as the variables
 * and methods of the delegate, but reading, writing and invoking are done in the execution context of the
 * device model executor.
 * 
 */
public class ETonAirDeviceProxy implements IDADevice {

    /**
     * Created once per proxy and passed to each variable and method proxy, so that they can reach
     * the device model executor.
     */
    private final ICoreDevice m_delegate;
    private final boolean m_forceReadVariableFromDevice;
    /**
     * These caches are keyed by name, so repeated lookups of the same name return the same proxy
     * instance.
     */
    private final Map<String, ETonAirVariableProxy> m_etOnAirVariableProxies = new HashMap<>();
    private final Map<String, ETonAirMethodProxy> m_etOnAirMethodProxies = new HashMap<>();

    /**
     * Creates an instance of {@link ETonAirDeviceProxy} that forwards all method calls to the
     * specified {@code delegate}.
     *
     * @param delegate
     *            the delegate device of which the method calls are forwarded to
     * @param forceReadVariableFromDevice
     *            whether variables are uploaded from the device before being read
     */
    public ETonAirDeviceProxy(ICoreDevice delegate, boolean forceReadVariableFromDevice) {
        // A null delegate fails here with a NullPointerException instead of on the first forwarded
        // call.
        m_delegate = Objects.requireNonNull(delegate, "delegate is null");
        m_forceReadVariableFromDevice = forceReadVariableFromDevice;
    }

    public boolean isOnline() {
        return m_delegate.isOnline();
    }

    public void addDeviceListener(DADeviceListener listener) {
        m_delegate.addDeviceListener(listener);
    }

    public void removeDeviceListener(DADeviceListener listener) {
        m_delegate.removeDeviceListener(listener);
    }

    public IDAChannelInfo getChannelInfo() {
        return m_delegate.getChannelInfo();
    }

    @Override
    public IDAVariable getVariable(String name) {
        // The delegate is always asked first. A null result is returned as is and nothing is
        // cached, so a later lookup of the same name tries again.
        IDAVariable l_variable = m_delegate.getVariable(name);
        if (l_variable == null) {
            return null;
        }

        // Once a name is cached, the proxy keeps the variable from the first lookup, even if the
        // delegate later returns another instance for that name.
        if (!m_etOnAirVariableProxies.containsKey(name)) {
            // The force-read flag is copied into the proxy when it is created, so each cached
            // proxy keeps this device's setting.
            m_etOnAirVariableProxies.put(name, new ETonAirVariableProxy(l_variable, m_delegate, m_forceReadVariableFromDevice));
        }
        return m_etOnAirVariableProxies.get(name);
    }

    /**
     * Files, events and conditions are returned unwrapped, so access to them is not routed through
     * the device model executor.
     */
    public IDAFile getFile(String name) {
        return m_delegate.getFile(name);
    }

    public IDAEvent getEvent(String name) {
        return m_delegate.getEvent(name);
    }

    @Override
    public IDAMethod getMethod(String name) {
        IDAMethod l_method = m_delegate.getMethod(name);
        if (l_method == null) {
            return null;
        }

        // Same caching rule as for variables. A method the delegate cannot find is never cached.
        if (!m_etOnAirMethodProxies.containsKey(name)) {
            m_etOnAirMethodProxies.put(name, new ETonAirMethodProxy(l_method, m_delegate));
        }
        // The entry was ensured just above, so this returns the cached proxy and never the
        // default.
        return m_etOnAirMethodProxies.getOrDefault(name, null);
    }

    public IDACondition getCondition(String name) {
        return m_delegate.getCondition(name);
    }

    public IDALegacyMethodRegister getMethodRegister() {
        return m_delegate.getMethodRegister();
    }

    public List<DAUserLevel> getUserLevels() {
        return m_delegate.getUserLevels();
    }

    public DAUserLevel getUserLevel() {
        return m_delegate.getUserLevel();
    }

    public boolean login(DAUserLevel userLevel, String password) throws DAException {
        return m_delegate.login(userLevel, password);
    }

    public boolean changePassword(DAUserLevel userLevel, String accessdPassword, String newPassword) throws DAException {
        return m_delegate.changePassword(userLevel, accessdPassword, newPassword);
    }

    public void logout() {
        m_delegate.logout();
    }

    public Long getUID() {
        return m_delegate.getUID();
    }

    public InputStream getCID() {
        return m_delegate.getCID();
    }

    public void obtainExclusiveAccess() throws DAException {
        m_delegate.obtainExclusiveAccess();
    }

    public boolean hasExclusiveAccess() {
        return m_delegate.hasExclusiveAccess();
    }

    public void releaseExclusiveAccess() throws DAException {
        m_delegate.releaseExclusiveAccess();
    }

    public boolean isSynchron() {
        return m_delegate.isSynchron();
    }

    @Override
    public void setDeviceMode(DADeviceMode mode) throws DAException {
        m_delegate.setDeviceMode(mode);
    }

    public Collection<? extends IDAJob> executeJobs(Collection<? extends IDAJob> jobs, DAProgressListener progressListener) throws DAException {
        return m_delegate.executeJobs(jobs, progressListener);
    }
}
