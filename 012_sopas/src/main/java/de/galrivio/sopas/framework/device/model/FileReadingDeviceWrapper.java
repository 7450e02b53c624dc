/*
 * Exposes an ICoreDevice through the IDADevice interface by forwarding each call to the single
 * delegate given at construction. Only variable and file lookups change what comes back: the
 * delegate's item is cast to its core type and replaced by the file-reading wrapper that item
 * provides. Everything else is served straight by the delegate, including events, methods,
 * conditions, login, exclusive access and job execution. The wrapper holds no state besides the
 * delegate reference, so online status, user level and listeners all reflect the delegate.
 */
package de.galrivio.sopas.framework.device.model;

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
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

final class FileReadingDeviceWrapper implements IDADevice
{
  /**
   * Assigned once in the constructor and never replaced; a null delegate would make every method
   * fail with a NullPointerException.
   */
  private ICoreDevice m_delegate;
  
  FileReadingDeviceWrapper(ICoreDevice delegate)
  {
    m_delegate = delegate;
  }
  
  @Override
  public boolean isOnline()
  {
    return m_delegate.isOnline();
  }

  @Override
  public void addDeviceListener(DADeviceListener listener)
  {
    m_delegate.addDeviceListener(listener);
  }

  @Override
  public void removeDeviceListener(DADeviceListener listener)
  {
    m_delegate.removeDeviceListener(listener);
  }

  @Override
  public IDAChannelInfo getChannelInfo()
  {
    return m_delegate.getChannelInfo();
  }

  @Override
  public IDAVariable getVariable(String name)
  {
    // The cast assumes the delegate's variables are ICoreVariable instances; any other type throws
    // ClassCastException here.
    ICoreVariable l_variable = (ICoreVariable) m_delegate.getVariable(name);
    // A name the delegate does not know yields null, which is passed on rather than wrapped.
    return l_variable != null ? l_variable.getFileReadingWrapper() : null;
  }

  @Override
  public IDAFile getFile(String name)
  {
    // Same pattern as getVariable: cast to ICoreFile, then return the file's reading wrapper, or
    // null when the delegate has no such file.
    ICoreFile l_file = (ICoreFile) m_delegate.getFile(name);
    return l_file != null ? l_file.getFileReadingWrapper() : null;
  }

  @Override
  public IDAEvent getEvent(String name)
  {
    // Events, and below them methods and conditions, are returned exactly as the delegate gives
    // them, without a file-reading wrapper.
    return m_delegate.getEvent(name);
  }

  @Override
  public IDAMethod getMethod(String name)
  {
    return m_delegate.getMethod(name);
  }

  @Override
  public IDACondition getCondition(String name)
  {
    return m_delegate.getCondition(name);
  }

  @Override
  public IDALegacyMethodRegister getMethodRegister()
  {
    return m_delegate.getMethodRegister();
  }

  @Override
  public List<DAUserLevel> getUserLevels()
  {
    return m_delegate.getUserLevels();
  }

  @Override
  public DAUserLevel getUserLevel()
  {
    return m_delegate.getUserLevel();
  }

  @Override
  public boolean login(DAUserLevel userLevel, String password) throws DAException
  {
    return m_delegate.login(userLevel, password);
  }

  @Override
  public void logout()
  {
    m_delegate.logout();
  }

  @Override
  public Long getUID()
  {
    return m_delegate.getUID();
  }

  @Override
  public InputStream getCID()
  {
    return m_delegate.getCID();
  }

  @Override
  public void obtainExclusiveAccess() throws DAException
  {
    m_delegate.obtainExclusiveAccess();
  }

  @Override
  public boolean hasExclusiveAccess()
  {
    return m_delegate.hasExclusiveAccess();
  }

  @Override
  public void releaseExclusiveAccess() throws DAException
  {
    m_delegate.releaseExclusiveAccess();
  }

  @Override
  public boolean isSynchron()
  {
    return m_delegate.isSynchron();
  }

  @Override
  public Collection<? extends IDAJob> executeJobs(Collection<? extends IDAJob> jobs,
      DAProgressListener progressListener) throws DAException
  {
    // Jobs and the progress listener go to the delegate unchanged, so both the returned collection
    // and any exception come from the delegate.
    return m_delegate.executeJobs(jobs, progressListener);
  }

  @Override
  public void setDeviceMode(DADeviceMode mode) throws DAException
  {
    m_delegate.setDeviceMode(mode);
  }

  @Override
  public boolean changePassword(DAUserLevel userLevel, String oldPassword, String newPassword)
      throws DAException
  {
    return m_delegate.changePassword(userLevel, oldPassword, newPassword);
  }
}
