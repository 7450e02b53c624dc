/*
 * DummyDevice lets code that needs an IDeviceObject run against a bare IPackageEntity.
 * ResourceCollectionExtender.registerOldResources builds one for each resource class it finds and
 * passes it to that class's constructor. The package-level queries, from getPackageEntityInfo
 * through getVersion, are forwarded to the wrapped entity. Every device-level call instead returns
 * a fixed neutral value such as null, 0, false, -1 or an empty list, and each setter, listener
 * registration and connection call does nothing. No state changes after construction, so repeated
 * calls and any call order give the same answers.
 */
package de.galrivio.sopas.framework.frontend.extender;

import de.galrivio.sopas.framework.common.DownloadMode;
import de.galrivio.sopas.framework.common.ICIDBlock;
import de.galrivio.sopas.framework.common.ICommunicatorListener;
import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.IConditionManager;
import de.galrivio.sopas.framework.common.IDeviceAuthenticator;
import de.galrivio.sopas.framework.common.IDeviceEvent;
import de.galrivio.sopas.framework.common.IDeviceListener;
import de.galrivio.sopas.framework.common.IDeviceMethod;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IMethodContext;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.common.MappingException;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.SyncState;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.communication.ChannelInfo;
import de.galrivio.sopas.framework.common.messagelog.IMessageLog;
import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.common.repository.packageinfo.EntityType;
import de.galrivio.sopas.framework.common.repository.packageinfo.PackageEntityInfo;
import de.galrivio.sopas.framework.common.util.UID;
import de.galrivio.sopas.framework.device.model.api.DeviceModelExecutor;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Utility class that enables getting resource information from a device without
 * having the real device object, which may not exist in the given project.
 */
final class DummyDevice implements IDeviceObject
{
    /**
     * This is the only field, assigned once in the constructor. It must not be null, because each
     * delegating getter dereferences it without a check.
     */
    private final IPackageEntity m_helper;

    /**
     * The constructor stores the entity without querying it, so nothing is read from the package
     * until a delegating method is called.
     */
    public DummyDevice(IPackageEntity helper)
    {
        super();
        m_helper = helper;
    }

    /**
     * Each method from here through getVersion forwards its argument unchanged to the helper.
     * Results, nulls and exceptions therefore come straight from the package entity.
     */
    @Override
    public PackageEntityInfo getPackageEntityInfo()
    {
        return m_helper.getPackageEntityInfo();
    }

    @Override
    public ClassLoader getClassLoader()
    {
        return m_helper.getClassLoader();
    }

    @Override
    public String getClassNameFromLibrary(String beanID)
    {
        return m_helper.getClassNameFromLibrary(beanID);
    }

    @Override
    public Object getExtendedInfo(String key)
    {

        return m_helper.getExtendedInfo(key);
    }

    @Override
    public Ident getIdent()
    {

        return m_helper.getIdent();
    }

    @Override
    public Class<?> getLibraryClass(String beanID)
    {

        return m_helper.getLibraryClass(beanID);
    }

    @Override
    public Object getLibraryObject(String beanID)
    {

        return m_helper.getLibraryObject(beanID);
    }

    @Override
    public String getName()
    {

        return m_helper.getName();
    }

    @Override
    public String getProperty(String key)
    {

        return m_helper.getProperty(key);
    }

    @Override
    public InputStream getResourceAsStream(String key)
    {

        // The stream comes from the helper and is not tracked here, so the caller must close it.
        return m_helper.getResourceAsStream(key);
    }

    @Override
    public Object getResourceHandle()
    {

        return m_helper.getResourceHandle();
    }

    @Override
    public EntityType getType()
    {

        return m_helper.getType();
    }

    @Override
    public String getVersion()
    {

        return m_helper.getVersion();
    }

    /**
     * The identifier is always 0, so every DummyDevice reports the same GUID.
     */
    public long getGUID()
    {
        return 0;
    }

    /**
     * From here on, the online, login, logout, sync, upload and download calls return normally.
     * They never throw their declared NapiException or TypeCheckException and never report to the
     * progress listener.
     */
    public void goOnline(IProgressListener progressListener)
            throws NapiException
    {

    }

    @Override
    public String getLabel(String location)
    {
        return null;
    }

    /**
     * The label is discarded, so a later getLabel for the same location still returns null.
     */
    @Override
    public void setLabel(String instanceName, String label)
    {

    }

    public String getDeviceName(String deviceType)
    {
        return null;
    }

    /**
     * This returns null rather than an empty list, so a caller that iterates the result must check
     * for null first.
     */
    @Override
    public List<?> getDeviceNames()
    {
        return null;
    }

    @Override
    public void login(UserLevel level, String password,
            IProgressListener progressListener) throws NapiException
    {

    }

    public void logout(IProgressListener progressListener) throws NapiException,
            TypeCheckException
    {

    }

    public void goOnline(IProgressListener progressListener, IDeviceObject.ISyncCheckCallback callback) throws NapiException
    {

    }

    @Override
    public DownloadMode getDownloadMode()
    {
        return null;
    }

    /**
     * The mode is ignored, so getDownloadMode keeps returning null.
     */
    @Override
    public void setDownloadMode(DownloadMode mode)
    {

    }

    @Override
    public void uploadAllParameters(IProgressListener progressListener)
            throws NapiException, TypeCheckException
    {

    }

    public void uploadParameterList(List<?> parameters,
            IProgressListener progressListener) throws NapiException
    {
    }

    /**
     * Each download variant returns 0 for any level, password, flag or listener, since nothing is
     * sent.
     */
    public int downloadWritableParameters(IProgressListener progressListener,
            UserLevel level, String password, boolean setSystemPassword)
            throws NapiException, TypeCheckException
    {
        return 0;
    }

    @Override
    public int downloadWritableParameters(IProgressListener progressListener)
            throws NapiException, TypeCheckException
    {
        return 0;
    }

    public int downloadModifiedParameters(IProgressListener progressListener,
            UserLevel level, String password, boolean setSystemPassword)
            throws NapiException, TypeCheckException
    {
        return 0;
    }

    public int downloadModifiedParameters(IProgressListener progressListener)
            throws NapiException, TypeCheckException
    {
        return 0;
    }

    @Override
    public void downloadParameterList(List<?> parameters,
            IProgressListener progressListener) throws NapiException
    {
    }

    /**
     * Every callMethod overload returns null for any method and argument, so a call yields no
     * result value.
     */
    public Object callMethod(IDeviceMethod method, Object object,
            UserLevel wantedLevel, String password, boolean setSystemPassword)
            throws NapiException, TypeCheckException
    {
        return null;
    }

    public Object callMethod(IDeviceMethod method, UserLevel wantedLevel,
            String password, boolean setSystemPassword) throws NapiException,
            TypeCheckException
    {
        return null;
    }

    @Override
    public Object callMethod(IDeviceMethod method, Object object)
            throws NapiException, TypeCheckException
    {
        return null;
    }

    public Object callMethod(IDeviceMethod method) throws NapiException,
            TypeCheckException
    {
        return null;
    }

    public IMethodContext getMethodContext(IDeviceMethod method)
    {
        return null;
    }

    @Override
    public void doSyncCheck(IProgressListener progressListener)
            throws NapiException, TypeCheckException
    {

    }

    @Override
    public List<?> getExtraParameters(String blockName)
    {
        return null;
    }

    /**
     * This is always false, as is wasLoadedFromOldVersion further down.
     */
    public boolean wasOnlineWhileSaving()
    {
        return false;
    }

    @Override
    public boolean isReplayActive()
    {
        return false;
    }

    /**
     * The flag is dropped, so isReplayActive stays false after any call.
     */
    public void setReplayActive(boolean replayActive)
    {

    }

    public boolean wasLoadedFromOldVersion()
    {
        return false;
    }

    public boolean getQuickstart()
    {
        return false;
    }

    /**
     * The value is dropped, so getQuickstart stays false.
     */
    public void setQuickstart(boolean quickStart)
    {

    }

    /**
     * This returns null, unlike getGUID, which returns 0.
     */
    @Override
    public UID getUID()
    {
        return null;
    }

    public Ident getCommServerIdent()
    {
        return null;
    }

    /**
     * This stays false even after goOnline, because every goOnline overload is empty.
     */
    @Override
    public boolean isOnline()
    {
        return false;
    }

    /**
     * The channel info is ignored and MappingException is never thrown, so getChannelInfo keeps
     * returning null.
     */
    public void setChannelInfo(ChannelInfo channelInfo) throws MappingException
    {

    }

    @Override
    public ChannelInfo getChannelInfo()
    {
        return null;
    }

    public void goOnline() throws NapiException
    {

    }

    public void goOffline()
    {

    }

    /**
     * The load is reported as 0 because no communication server is involved.
     */
    @Override
    public int getCSLoad()
    {
        return 0;
    }

    /**
     * Communicator listeners are neither stored nor notified, so removing one that was never added
     * has no effect.
     */
    @Override
    public void addCommunicatorListener(ICommunicatorListener cl)
    {

    }

    @Override
    public void removeCommunicatorListener(ICommunicatorListener cl)
    {

    }

    @Override
    public String getInstanceName()
    {
        return null;
    }

    @Override
    public String getDeviceName()
    {
        return null;
    }

    @Override
    public IDeviceAuthenticator getAuthenticator()
    {
        return null;
    }

    /**
     * This and the following state checks, isInSync, isConsistent, allLocalConditionsValid and
     * hasConditionsEnabled, all return false.
     */
    public boolean isModified()
    {
        return false;
    }

    @Override
    public boolean isInSync()
    {
        return false;
    }

    @Override
    public boolean isConsistent()
    {
        return false;
    }

    public boolean allLocalConditionsValid()
    {
        return false;
    }

    public boolean hasConditionsEnabled()
    {
        return false;
    }

    /**
     * The parameter, method, event and condition lookups return null for every name, including
     * names the package itself defines.
     */
    @Override
    public IDeviceParameter getParameter(String name)
    {
        return null;
    }

    @Override
    public IDeviceMethod getMethod(String name)
    {
        return null;
    }

    public IDeviceEvent getEvent(String name)
    {
        return null;
    }

    @Override
    public ICondition getCondition(String name)
    {
        return null;
    }

    @Override
    public void addDeviceListener(IDeviceListener listener)
    {

    }

    @Override
    public void removeDeviceListener(IDeviceListener listener)
    {

    }

    public SyncState getSyncState()
    {
        return null;
    }

    /**
     * This returns the shared immutable empty list rather than null, so adding to it throws
     * UnsupportedOperationException. It differs from getAllParameters, which returns null.
     */
    public Collection<?> getAllConditions()
    {
        return Collections.EMPTY_LIST;
    }

    /**
     * Property-change listeners are dropped in both the typed and untyped overloads, so none is
     * ever called.
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {

    }

    public void addPropertyChangeListener(String type,
            PropertyChangeListener listener)
    {

    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {

    }

    public void removePropertyChangeListener(String type,
            PropertyChangeListener listener)
    {

    }

    public Ident getFirmwareDownloadIdent()
    {
        return null;
    }

    /**
     * This is null rather than an empty list, unlike getAllConditions.
     */
    @Override
    public List<?> getAllParameters()
    {
        return null;
    }

    public ICIDBlock getBlock(String blockName)
    {
        return null;
    }

    /**
     * This returns null for every type, so no extender is reachable through this object.
     */
    @Override
    public Object getExtender(String type)
    {
        return null;
    }

    @Override
    public List<?> getProjectExtraParameters(String blockName)
    {
        return null;
    }

    public IConditionManager getConditionManager(String instanceName)
    {
        return null;
    }

    @Override
    public boolean isLabelChangeable(String instanceName)
    {
        return false;
    }

    /**
     * This returns -1 rather than 0 for any instance name.
     */
    @Override
    public int getLocationNameLength(String instanceName)
    {
        return -1;
    }

    public IMessageLog getMessageLog()
    {
        return null;
    }

    /**
     * The log is not stored, so getMessageLog stays null.
     */
    @Override
    public void setMessageLog(IMessageLog sysLog)
    {

    }

    /**
     * Nothing is released here, and the wrapped entity is left untouched.
     */
    public void terminate()
    {
        
    }

    /**
     * There is no executor behind this object, so this returns null.
     */
    @Override
    public DeviceModelExecutor getDeviceModelExecutor()
    {
        return null;
    }
}
