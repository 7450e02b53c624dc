/*
 * Gives a device that lives entirely in memory, built around an item factory made from a device
 * description and byte order. Item lookups create variables, files, events, methods and conditions
 * on first request, then cache them by name so later lookups return the same object. Login
 * switches the current user level without checking passwords, and logout returns it to RUN. Job
 * execution runs write-variable and write-file jobs synchronously, in the order given, and stores
 * a success or failure result on each.
 */
package de.galrivio.sopas.zero.apiimpl.deviceimpl.memory;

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
import de.galrivio.sopas.device.api.IDAWriteFileJob;
import de.galrivio.sopas.device.api.IDAWriteVariableJob;
import de.galrivio.sopas.device.apiimpl.DAWriteFileJob;
import de.galrivio.sopas.device.apiimpl.DAWriteVariableJob;
import de.galrivio.sopas.device.apiimpl.interfaces.IDAItemFactory;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.internal.deviceapi.DAJobResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is a basic in memory implementation of the IDADevice interface.
 *
 */
public final class SimpleInMemoryDevice implements IDADevice
{
    /**
     * Each cache holds one item per name, and entries are never removed, so an item lasts as long
     * as the device.
     */
    private final Map<String, IDAVariable> m_variableCache = new HashMap<String, IDAVariable>();
    private final Map<String, IDAFile> m_fileCache = new HashMap<String, IDAFile>();
    private final Map<String, IDACondition> m_conditionCache = new HashMap<String, IDACondition>();
    private final Map<String, IDAMethod> m_methodCache = new HashMap<String, IDAMethod>();
    private final Map<String, IDAEvent> m_eventCache = new HashMap<String, IDAEvent>();

    /**
     * One register instance serves the device for its whole lifetime.
     */
    private final IDALegacyMethodRegister m_legacyMethodRegister = new InMemoryMethodRegister();

    /**
     * Builds every cached item from the description and byte order given at construction, and is
     * called once per new name.
     */
    private final IDAItemFactory m_itemFactory;

    /**
     * Starts at RUN, is set by login and is reset to RUN by logout.
     */
    private DAUserLevel m_currentUserLevel;

    public SimpleInMemoryDevice(IDeviceDescription deviceDescription) throws IOException {
        // Defaults the byte order to big-endian.
        this(deviceDescription, ByteOrder.BIG_ENDIAN);
    }

    public SimpleInMemoryDevice(IDeviceDescription deviceDescription, ByteOrder byteOrder) throws IOException {
        // Creating the factory is the only step here that can throw the declared IOException.
        m_itemFactory = new InMemoryItemFactory(deviceDescription, byteOrder);
        m_currentUserLevel = DAUserLevel.RUN;
    }

    @Override
    public boolean isOnline()
    {
        // Reports online unconditionally, since there is no connection state to track.
        return true;
    }

    @Override
    public void addDeviceListener(DADeviceListener listener)
    {
    }

    @Override
    public void removeDeviceListener(DADeviceListener listener)
    {
    }

    @Override
    public IDAChannelInfo getChannelInfo() {
        // A new anonymous channel info is returned on each call, with an empty hub address and
        // fixed display text.
        return new IDAChannelInfo() {

            @Override
            public String getHubAddress() {
                return "";
            }

            @Override
            public String getDisplayInfo() {
                return "In Memory Device";
            }
        };
    }

    @Override
    public IDAVariable getVariable(final String name) {

        // The first getVariable("x") creates and stores the item, and a second call finds the key
        // and returns the same instance. Because containsKey is tested rather than a null result,
        // a null returned by the factory is cached too and the factory is not asked again.
        if (!m_variableCache.containsKey(name)) {
            m_variableCache.put(name, m_itemFactory.createVariable(name));
        }

        return m_variableCache.get(name);
    }

    @Override
    public IDAFile getFile(final String name) {

        // Uses the same create-once caching as getVariable.
        if (!m_fileCache.containsKey(name)) {
            m_fileCache.put(name, m_itemFactory.createFile(name));
        }
        
        return m_fileCache.get(name);
    }

    @Override
    public IDAEvent getEvent(String name) {
        if (!m_eventCache.containsKey(name)) {
            m_eventCache.put(name, m_itemFactory.createEvent(name));
        }

        return m_eventCache.get(name);
    }

    @Override
    public IDAMethod getMethod(String name) {
        if (!m_methodCache.containsKey(name)) {
            m_methodCache.put(name, m_itemFactory.createMethod(name));
        }

        return m_methodCache.get(name);
    }

    @Override
    public IDACondition getCondition(String name) {
        if (!m_conditionCache.containsKey(name)) {
            m_conditionCache.put(name, m_itemFactory.createCondition(name));
        }

        return m_conditionCache.get(name);
    }

    @Override
    public IDALegacyMethodRegister getMethodRegister()
    {
        return m_legacyMethodRegister;
    }

    @Override
    public List<DAUserLevel> getUserLevels() {
        // Builds a new fixed-size list on each call; login does not check the requested level
        // against it.
        return Arrays.asList(DAUserLevel.AUTHORIZEDCLIENT, DAUserLevel.DEVELOPER,
                DAUserLevel.MAINTENANCE, DAUserLevel.OPERATOR, DAUserLevel.PRODUCTION, DAUserLevel.RUN,
                DAUserLevel.SERVICE, DAUserLevel.SICKSERVICE);
    }

    @Override
    public DAUserLevel getUserLevel() {
        return m_currentUserLevel;
    }

    @Override
    public boolean login(DAUserLevel userLevel, String password) throws DAException {
        // Any level, including null, is accepted and stored.
        m_currentUserLevel = userLevel;
        return true; // the password is not checked
    }

    @Override
    public boolean changePassword(DAUserLevel userLevel, String oldPassword, String newPassword) throws DAException {
        // This device keeps no passwords (login does not check them), so there is none to change.
        return false;
    }

    @Override
    public void logout() {
        // Restores the level the constructor starts with.
        m_currentUserLevel = DAUserLevel.RUN;
    }

    @Override
    public Long getUID()
    {
        return null;
    }

    @Override
    public InputStream getCID()
    {
        return null;
    }

    @Override
    public void obtainExclusiveAccess() throws DAException {
    }

    @Override
    public boolean hasExclusiveAccess() {
        // Stays false even after obtainExclusiveAccess, because that call keeps no state.
        return false;
    }

    @Override
    public void releaseExclusiveAccess() throws DAException {
    }

    @Override
    public boolean isSynchron()
    {
        // Jobs are finished before executeJobs returns.
        return true;
    }

    @Override
    public void setDeviceMode(DADeviceMode mode) throws DAException
    {
    }

    @Override
    public Collection<? extends IDAJob> executeJobs(Collection<? extends IDAJob> jobs, DAProgressListener progressListener) throws DAException {
        // Jobs run in iteration order, and job types other than the two write jobs are passed over
        // with no result set.
        for(IDAJob l_job : jobs) {
            if(l_job instanceof IDAWriteVariableJob) {
                final IDAWriteVariableJob l_writeVariableJob = (IDAWriteVariableJob) l_job;
                try {
                    // A result holding null marks success, while a DAException is stored in the
                    // result and the loop goes on to the next job. The result is set through the
                    // concrete DAWriteVariableJob class, so the job must be that class.
                    l_writeVariableJob.getVariable().write(l_writeVariableJob.getValue());
        	    ((DAWriteVariableJob)l_writeVariableJob).setResult(new DAJobResult(null));
                }
                catch(DAException ex) {
                    ((DAWriteVariableJob)l_writeVariableJob).setResult(new DAJobResult(ex));
                }
            }
            else if(l_job instanceof IDAWriteFileJob) {
                final IDAWriteFileJob l_writeFileJob = (IDAWriteFileJob) l_job;
                try {
                    final OutputStream l_outputStream = l_writeFileJob.getFile().createOutputStream();
                    // Copies the job's input into the file in 16 KB chunks.
                    byte[] l_buf = new byte[16384];
                    int l_read = -1;
                    // read returns -1 at end of stream, and only l_read bytes are written, so a
                    // final chunk of 100 bytes writes just 100.
                    while( (l_read = (l_writeFileJob.getInputStream().read(l_buf))) != -1 ) {
                        l_outputStream.write(l_buf, 0, l_read);
                    }
                    // Closing before the success result is set means a failure on close is
                    // reported as the job's error; the input stream is not closed here.
                    l_outputStream.close();
                    ((DAWriteFileJob)l_writeFileJob).setResult(new DAJobResult(null));
                } catch (IOException e) {
                    ((DAWriteFileJob)l_writeFileJob).setResult(new DAJobResult(e));
                }
            }
        }
        // Returns the same collection it was given, with results now set on its write jobs.
        return jobs;
    }
}
