/*
 * Wraps one IDADevice so callers work through this proxy rather than the device implementation
 * itself; FirmwareDownloadContext builds one per project device, all sharing one authenticator.
 * Every IDADevice method forwards straight to the delegate with the same arguments and results,
 * except login, which first substitutes a password looked up from the authenticator when the
 * caller passes null. The proxy keeps no state beyond its two final references.
 */
package de.galrivio.sopas.firmwaredownload.common;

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
import de.galrivio.sopas.framework.device.model.ICoreAuthenticator;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

/**
 * Device delegator for hiding all device implementations from Start Tool
 * 
 */
final class DeviceProxy implements IDADevice
{
    /**
     * Target of every call; the proxy adds no caching or checks around it.
     */
    private final IDADevice m_delegate;
    /**
     * Consulted only by login, and only when the caller gives no password.
     */
    private final ICoreAuthenticator m_authenticator;

    /**
     * Package-private, so proxies are created only inside this package; neither argument is
     * checked, so a null delegate fails on the first forwarded call and a null authenticator only
     * on a login with a null password.
     */
    DeviceProxy(IDADevice delegate, ICoreAuthenticator authenticator)
    {
        m_delegate = delegate;
        m_authenticator = authenticator;
    }

    /**
     * Chooses the password before forwarding: login(level, null) sends whatever
     * lookupPassword(level) returns, while login(level, "pw") sends "pw" unchanged. The result and
     * any DAException come from the delegate.
     */
    @Override
    public boolean login(DAUserLevel userLevel, String password) throws DAException
    {
        String l_password = null;
        if (password == null)
        { l_password = m_authenticator.lookupPassword(userLevel); }
        else
        { l_password = password; }

        // forward call:
        return m_delegate.login(userLevel, l_password);
    }

    /**
     * Only forwards; the proxy holds no login state of its own to clear.
     */
    @Override
    public void logout()
    {
        m_delegate.logout();
    }

    @Override
    public void addDeviceListener(DADeviceListener listener)
    { m_delegate.addDeviceListener(listener); }

    @Override
    public IDAChannelInfo getChannelInfo()
    { return m_delegate.getChannelInfo(); }

    @Override
    public InputStream getCID()
    { return m_delegate.getCID(); }

    @Override
    public IDACondition getCondition(String name)
    { return m_delegate.getCondition(name); }

    @Override
    public IDAEvent getEvent(String name)
    { return m_delegate.getEvent(name); }

    @Override
    public IDAMethod getMethod(String name)
    { return m_delegate.getMethod(name); }

    @Override
    public IDALegacyMethodRegister getMethodRegister()
    { return m_delegate.getMethodRegister(); }

    @Override
    public Long getUID()
    { return m_delegate.getUID(); }

    @Override
    public DAUserLevel getUserLevel()
    { return m_delegate.getUserLevel(); }

    @Override
    public List<DAUserLevel> getUserLevels()
    { return m_delegate.getUserLevels(); }

    @Override
    public IDAVariable getVariable(String name)
    { return m_delegate.getVariable(name); }

    @Override
    public IDAFile getFile(String name)
    { return m_delegate.getFile(name); }

    @Override
    public boolean hasExclusiveAccess()
    { return m_delegate.hasExclusiveAccess(); }

    @Override
    public boolean isOnline()
    { return m_delegate.isOnline(); }

    @Override
    public boolean isSynchron()
    { return m_delegate.isSynchron(); }

    @Override
    public void obtainExclusiveAccess() throws DAException
    { m_delegate.obtainExclusiveAccess(); }

    @Override
    public void releaseExclusiveAccess() throws DAException
    { m_delegate.releaseExclusiveAccess(); }

    @Override
    public void removeDeviceListener(DADeviceListener listener)
    { m_delegate.removeDeviceListener(listener); }

    /**
     * Jobs and progress listener go to the delegate unchanged, and the collection it returns is
     * handed back as is.
     */
    @Override
    public Collection<? extends IDAJob> executeJobs(Collection<? extends IDAJob> jobs, DAProgressListener progressListener)
    throws DAException
    { return m_delegate.executeJobs(jobs, progressListener); }

    @Override
    public void setDeviceMode(DADeviceMode mode) throws DAException
    { m_delegate.setDeviceMode(mode); }

    /**
     * Unlike login, null passwords are passed through as given, with no lookup.
     */
    @Override
    public boolean changePassword(DAUserLevel userLevel, String oldPassword, String newPassword)
    throws DAException
    { return m_delegate.changePassword(userLevel, oldPassword, newPassword); }
}
