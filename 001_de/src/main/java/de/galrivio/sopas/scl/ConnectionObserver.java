package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.internal.communication.Connection;

import java.io.IOException;
import java.util.List;

/**
 * Observer allows an application layer to specify callback methods that are called 
 * by a {@link Connection} during various events. <br>
 * Further on the observer can determine control flow behaviour of the connection.
 * For default strategies see {@link #getDefaultInstance(Strategy)}.
 */
public abstract class ConnectionObserver
{
  /**
   * Defines what to do with the original client method invocation.
   */
  public enum Instruction
  {
    /**
     * Method call continues as if there has not been any warning or error.
     */
    PASS,

    /**
     * The operation shall be retried.
     */
    RETRY,
    
    /**
     * The exception is thrown.
     */
    THROW
  }

  
  /**
   * Default observer strategies, see {@link ConnectionObserver#getDefaultInstance(Strategy)}.
   */
  public enum Strategy
  {
    /**
     * Uses a {@link FailImmediatelyObserver}.
     */
    FAIL_IMMEDIATELY,
    
    /**
     * Uses a {@link FailNeverObserver}.
     */
    FAIL_NEVER, 
    
    /**
     * Uses a {@link SopasETObserver}.
     */
    SOPAS_ET,
  }
  
  
  /**
   * This is set by setConnection and is null until then. While it is null, or not a Connection,
   * setDeviceOnline(hubAddress, ...) does nothing.
   */
  private IConnection m_connection;
  

  /**
   * User defined behaviour for cyclic transfers. Passes by default.
   */
  public Instruction reportCyclicTransfer(List<Integer> hubAddress, IDAVariable variable, IDANode value, DAException exception)
  {
    // Unlike the other report methods, this one passes even when an exception is given, so cyclic
    // transfer errors are ignored by default.
    return Instruction.PASS;
  }

  
  /**
   * User defined behaviour for cyclic transfers as bytes.
   * 
   * @param hubAddress
   *          address of hub of the device
   * @param facade
   *          the updated variable
   * @param value
   *          the raw value
   * @param exception
   *          the error of the transfer, if any
   * 
   * @return {@link Instruction#THROW} if there is an exception, {@link Instruction#PASS} otherwise.
   */
  public Instruction reportCyclicTransferAsBytes(List<Integer> hubAddress, IDAVariable facade, byte[] value, DAException exception)
  {
    return exception != null ? Instruction.THROW : Instruction.PASS;
  }



  /**
   * User defined behaviour for variable reading as bytes.
   * 
   * @param hubAddress
   *          address of hub of the device
   * @param facade
   *          the read variable
   * @param value
   *          the raw value
   * @param exception
   *          the error of the reading, if any
   * 
   * @return {@link Instruction#THROW} if there is an exception, {@link Instruction#PASS} otherwise.
   */
  public Instruction reportReadVariableAsBytes(List<Integer> hubAddress, IDAVariable facade, byte[] value, DAException exception)
  {
    return exception != null ? Instruction.THROW : Instruction.PASS;
  }

  
  /**
   * User defined behaviour for variable reading.
   * 
   * @param variable is the variable to read
   * @param value is the read value
   * @param exception is the error thrown while reading
   */
  public Instruction reportReadVariable(List<Integer> hubAddress, IDAVariable variable, IDANode value, DAException exception)
  {
    return exception != null ? Instruction.THROW : Instruction.PASS;
  }
  
  
  /**
   * User defined behaviour for connection errors.
   * 
   * @param message any additional message if available
   * @param cause the cause of the error, if available
   * 
   * @return {@link Instruction#THROW} if there is a cause, {@link Instruction#PASS} otherwise.
   */
  public Instruction reportError(List<Integer> hubAddress, String message, Throwable cause)
  {
    return cause != null ? Instruction.THROW : Instruction.PASS;
  }


  /** User defined behaviour for file reading. */
  public Instruction reportReadFile(List<Integer> hubAddress, IDAFile file, IOException exception)
  {
    return exception != null ? Instruction.THROW : Instruction.PASS;
  }

  
  /** User defined behaviour for variable writing. */
  public Instruction reportWriteVariable(List<Integer> hubAddress, IDAVariable variable, IDANode value, DAException exception)
  {
    return exception != null ? Instruction.THROW : Instruction.PASS;
  }
  
  
  /** User defined behaviour for file writing. */
  public Instruction reportWriteFile(List<Integer> hubAddress, IDAFile file, IOException exception)
  {
    return exception != null ? Instruction.THROW : Instruction.PASS;
  }
  
  
  /** User defined behaviour for method invocation. */
  public Instruction reportInvokeMethod(List<Integer> hubAddress, IDAMethod method, IDANode parameter, IDANode result, DAException exception)
  {
    return exception != null ? Instruction.THROW : Instruction.PASS;
  }
  
  
  /** User defined behaviour for event registration.
   * @param cidItem is a cid item describing the event
   * @param enabled the registration status
   * @param exception is the reason for any failure, null if registration was sucessful
   */
  public Instruction reportRegisterEvent(List<Integer> hubAddress, IDACidItem cidItem, boolean enabled, DAException exception)
  {
    return exception != null ? Instruction.THROW : Instruction.PASS;
  }


  /** Called when async polling has been disabled.
   * 
   * @param errors the errors that occurred
   * @return false by default.
   */
  public boolean reportAsyncPollingDisabled(List<Integer> hubAddress, List<DAException> errors)
  {
    return false;
  }
  
  /** Called when async polling has been enabled.
   * @param period the specified period for polling.
   * */
  public void reportAsyncPollingEnabled(List<Integer> hubAddress, int period)
  {
  };
  
  /** The state of the connection has changed. 
   */
  public void reportStateChanged(IConnection.State newState)
  {
  }
  
  /**
   * Decides whether a request may continue.
   * 
   * @return true (default) when the request may continue, false if the request shall be interrupted.
   */
  public boolean interruptCheckConnection()
  {
    return true;
  }
  
  
  /**
   * Sets the device at the given hub address online or offline, if the connection is a {@link Connection}.
   */
  protected final void setDeviceOnline(List<Integer> hubAddress, boolean online)
  {
    // Any other IConnection type, or no connection yet, makes this call a no-op.
    if( m_connection instanceof Connection)
    {
      ((Connection)m_connection).setDeviceOnline(hubAddress, online);
    }
  }
  
  /**
   * Sets the given device online or offline.
   */
  protected final void setDeviceOnline(IDADevice device, boolean online)
  {
    ((Connection)m_connection).setDeviceOnline(device, online);
  }
  
  
  /**
   * Sets the connection this observer belongs to.
   */
  public final void setConnection(IConnection connection)
  {
    // This replaces any connection set earlier. Being final, subclasses cannot change how the
    // binding is stored.
    m_connection = connection;
  }

  
  /**
   * @return the connection set by {@link #setConnection(IConnection)}
   */
  protected IConnection getConnection()
  {
    return m_connection;
  }
  
 
  
  /**
   * Factory method to create a default observer for the given strategy.
   * @param strategy
   * @return never null.
   */
  public static ConnectionObserver getDefaultInstance(Strategy strategy)
  {
    // A null strategy throws NullPointerException from the switch itself. The default branch is
    // reached only by a Strategy constant that has no case here.
    switch (strategy)
    {
    // Each call creates a new observer because every observer holds its own connection. A shared
    // instance would be rebound by each setConnection call.
    case FAIL_IMMEDIATELY: return new FailImmediatelyObserver();
    case FAIL_NEVER: return new FailNeverObserver();
    case SOPAS_ET: return new SopasETObserver();
      
    default:
      throw new IllegalArgumentException();
    }
  }
  

}
