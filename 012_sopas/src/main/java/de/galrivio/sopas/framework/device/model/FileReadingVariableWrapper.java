package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;

/**
 * WrapperClass to wrap ICoreVariables to IDAVariables.
 */
class FileReadingVariableWrapper implements IDAVariable
{
  /** Reference to the wrapped ICoreVariable. */
  private final ICoreVariable m_delegate;

  /**
   * Standard Constructor for FileReadingVariableWrapper.
   * 
   * @param coreVariable
   *          represents the Variable to wrap
   */
  FileReadingVariableWrapper(ICoreVariable coreVariable)
  {
    // Fixed for the wrapper's lifetime. Every call reaches it unchanged except isWritable,
    // getUserLevel and write.
    m_delegate = coreVariable;
  }

  /**
   * Just a wrapper method to access the method identically.
   */
  @Override
  public boolean isConsistent()
  {
    return m_delegate.isConsistent();
  }

  /**
   * Just a wrapper method to access the method identically.
   */
  @Override
  public boolean isAvailable()
  {
    return m_delegate.isAvailable();
  }

  /**
   * Just a wrapper method to access the method identically.
   */
  @Override
  public String getName()
  {
    return m_delegate.getName();
  }

  /**
   * Just a wrapper method to access the method identically.
   */
  @Override
  public boolean isSynchron()
  {
    return m_delegate.isSynchron();
  }

  /**
   * Just a wrapper method to access the method identically.
   */
  @Override
  public void addRefreshInstruction(DARefreshInstruction refreshInstruction)
      throws DAInvalidTypeException
  {
    m_delegate.addRefreshInstruction(refreshInstruction);
  }

  /**
   * Just a wrapper method to access the method identically.
   */
  @Override
  public boolean isModified()
  {
    return m_delegate.isModified();
  }

  /**
   * Just a wrapper method to access the method identically.
   */
  @Override
  public void removeRefreshInstruction(DARefreshInstruction refreshInstruction)
      throws DAInvalidTypeException
  {
    m_delegate.removeRefreshInstruction(refreshInstruction);
  }

  /**
   * Just a wrapper method to access the method identically.
   */
  public boolean isReplayActive()
  {
    return m_delegate.isReplayActive();
  }

  /**
   * Variables are always writable.
   */
  public boolean isWritable()
  {
    return true;
  }

  @Override
  public boolean isEventProvided()
  {
    return m_delegate.isEventProvided();
  }

  @Override
  public DAUserLevel getUserLevel()
  {
    // Always RUN, ignoring the wrapped variable's access level, while the visibility level below
    // still comes from the delegate.
    return DAUserLevel.RUN;
  }

  @Override
  public DAUserLevel getVisibilityUserLevel()
  {
    return m_delegate.getVisibilityUserLevel();
  }

  @Override
  public void addVariableListener(DAVariableListener listener)
  {
    m_delegate.addVariableListener(listener);
  }

  @Override
  public void removeVariableListener(DAVariableListener listener)
  {
    m_delegate.removeVariableListener(listener);
  }

  /**
   * Reads go straight to the core variable, so they see values set by write.
   */
  @Override
  public IDANode read() throws DAException
  {
    return m_delegate.read();
  }

  @Override
  public byte[] readAsBytes() throws DAException
  {
    return m_delegate.readAsBytes();
  }

  /**
   * The value is stored through setValue with the current wall-clock time as its timestamp, not
   * passed to a variable writer. Two writes in the same millisecond carry equal timestamps.
   */
  @Override
  public void write(IDANode value) throws DAException
  {
    // TODO: Use a better measured timestamp for this. Maybe the timestampsource should return a
    // monotonic increasing timestamp
    m_delegate.setValue(value, System.currentTimeMillis());
  }
  
  @Override
  public IDANode createValue()
  {
    return m_delegate.createValue();
  }
}
