/*
 * Compares device parameters held in the tool with those on a connected device and, on request,
 * copies device values into the tool. The constructor sorts the core device's variables into three
 * groups: sync-relevant ones compared by value, ones compared by a hash obtained from a device
 * method, and the rest, which are only listed. synchronize reads both sides for each compared
 * variable, sets each variable's sync flag and keeps the read values. commitIntoTool relies on
 * those kept values and flags, so it must run after synchronize.
 */
package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.message.IMessageListener;
import de.galrivio.sopas.typesystem.definition.IMethodInType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.MethodInType;
import de.galrivio.sopas.typesystem.staticimpl.ParameterType;
import de.galrivio.sopas.typesystem.staticimpl.ReturnValueType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;
import de.galrivio.sopas.typesystem.staticimpl.UIntType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Synchronizes device parameters between tool and {@link de.galrivio.sopas.device.api.IDADevice}.
 */
public final class Synchronizer
{
  /**
   * Static description of the device method that returns a hash for one variable: a UInt index in,
   * a UDInt value out. Only its name is used here, to look the method up on the device.
   */
  private static final IMethodInType GETHASHVALUE = new MethodInType.Builder("GetHashCode", 8).communicationName("GetHashCode").asynchronous(false)
    .parameter(new ParameterType.Builder(new StructType.Builder().element(new BasicTypeType.Builder(new UIntType.Builder().defaultValue(0).build()).build()).name("uiSVIdx").build()).build())
    .returnValue(new ReturnValueType.Builder(new StructType.Builder().element(new BasicTypeType.Builder(new UDIntType.Builder().defaultValue(0L).build()).build()).name("udiHashValue").build()).build())
    .build();

  /**
   * Holds the last device and tool values read for one variable; isSynchron calls equals on the
   * device value, so synchronize must fill both fields first.
   */
  private static class ValuePair<T>
  {
    private T m_deviceValue;
    private T m_toolValue;

    boolean isSynchron()
    {
      return m_deviceValue.equals(m_toolValue);
    }
  }

  /**
   * Constructor.
   * @param coreDevice core device whose variables are to be synchronized
   * @param messageListener listener for status messages and progress-bar
   */
  public Synchronizer(ICoreDevice coreDevice, IMessageListener messageListener)
  {
    this(coreDevice, messageListener, new ArrayList<>());
  }
  
  /**
   * excludedVarNames must not be null; a variable named in it is put with the not-sync-relevant
   * ones even if its type marks it as relevant.
   */
  public Synchronizer(ICoreDevice coreDevice, IMessageListener messageListener, List<String> excludedVarNames)
  {
    m_coreDevice = coreDevice;
    m_messageListener = messageListener;
    for (ICoreVariable variable : coreDevice.getVariables())
    {
      if (variable.getVariableType().isSyncRelevant() && !excludedVarNames.contains(variable.getName()))
      {
        if (variable.getVariableType().hasHashSync())
        {
          m_hashSyncVars.put(variable, new ValuePair<>());
        }
        else
        {
          m_syncRelevantVars.put(variable, new ValuePair<>());
        }
      }
      else
      {
        m_notSyncRelevantVars.add(variable);
      }
    }
  }

  /**
   * Returns the core device.
   * @return the core device
   */
  public ICoreDevice getCoreDevice()
  {
    return m_coreDevice;
  }

  /**
   * Returns a list of all not sync relevant vars.
   * @return A list of all not sync relevant vars.
   */
  public List<ICoreVariable> getNotSyncRelevantVars()
  {
    return m_notSyncRelevantVars;
  }

  /**
   * Reads the list of parameter form the device (SCL) and compares them to the one in the tool.
   * @param sclDevice interface to the device.
   * @return true if all parameter are synchronous, else false
   * @throws DAException DriverAccess Exception
   */
  public boolean synchronize(IDADevice sclDevice) throws DAException
  {
    boolean allSynchron = true;
    long done=0;
    // Progress runs over both groups together; for example, 3 value variables and 2 hash variables
    // give progress calls 1/5 through 5/5.
    long total = m_syncRelevantVars.size()+ m_hashSyncVars.size();

    for (Map.Entry<ICoreVariable, ValuePair<IDANode>> entry : m_syncRelevantVars.entrySet())
    {
      ICoreVariable variable = entry.getKey();
      ValuePair<IDANode> valuePair = entry.getValue();
      valuePair.m_toolValue = variable.read();
      valuePair.m_deviceValue = sclDevice.getVariable(variable.getName()).read();

      boolean synchron = valuePair.isSynchron();
      variable.setSynchron(synchron);
      // The loop does not stop at the first mismatch, so every variable gets its flag set and
      // progress always reaches total.
      allSynchron &= synchron;
      m_messageListener.progress(++done , total);
    }

    // Compare hash values
    for (Map.Entry<ICoreVariable, ValuePair<Long>> entry : m_hashSyncVars.entrySet())
    {
      ICoreVariable variable = entry.getKey();
      ValuePair<Long> valuePair = entry.getValue();
      // The hash method is looked up and invoked once per variable, with the variable's index as
      // its only argument.
      IDAMethod getHashValue = sclDevice.getMethod(GETHASHVALUE.getName());
      IDANode args = getHashValue.createArgs();
      args.setNumber(variable.getVariableType().getVariableIndex());
      IDANode result = getHashValue.invoke(args);
      valuePair.m_toolValue = variable.getHashValue();
      // The UDInt result is widened to long so that Long.equals can compare it with the tool's
      // stored hash.
      valuePair.m_deviceValue = result.getNumber().longValue();

      boolean synchron = valuePair.isSynchron();
      variable.setSynchron(synchron);
      allSynchron &= synchron;
      m_messageListener.progress(++done , total);
    }

    return allSynchron;
  }

  /**
   * Updates the status of all synchronous {@link IDAVariable}s and all {@link IDAVariable}s from the device.
   */
  public void commitIntoTool(IDADevice sclDevice) throws DAException
  {
    for (Map.Entry<ICoreVariable, ValuePair<IDANode>> entry : m_syncRelevantVars.entrySet())
    {
      ICoreVariable variable = entry.getKey();
      ValuePair<IDANode> valuePair = entry.getValue();
      // Relies on the flag set by synchronize and writes the device value read then, without
      // reading the device again.
      if (!variable.isSynchron())
      {
        variable.setValue(valuePair.m_deviceValue, System.currentTimeMillis());
        valuePair.m_toolValue = valuePair.m_deviceValue;
        variable.setSynchron(true);
      }
    }

    // Compare hash values
    for (Map.Entry<ICoreVariable, ValuePair<Long>> entry : m_hashSyncVars.entrySet())
    {
      ICoreVariable variable = entry.getKey();
      ValuePair<Long> valuePair = entry.getValue();
      // Only the hash was fetched during synchronize, so the value is read from the device here; a
      // tool hash of 0 also forces the copy even when the hashes matched.
      if (!valuePair.isSynchron() || (0==variable.getHashValue()))
      {
        variable.setValue(sclDevice.getVariable(variable.getName()).read(), System.currentTimeMillis());
        // Storing the device hash makes a later synchronize find this pair equal until either side
        // changes.
        variable.setHashValue(valuePair.m_deviceValue);
        variable.setSynchron(true);
      }
    }
  }

  /**
   * HashMap iteration order is unspecified, so the order of reads and progress steps is not fixed.
   */
  private final Map<ICoreVariable, ValuePair<IDANode>> m_syncRelevantVars = new HashMap<>();
  private final Map<ICoreVariable, ValuePair<Long>> m_hashSyncVars = new HashMap<>();
  private final List<ICoreVariable> m_notSyncRelevantVars = new ArrayList<>();

  private final IMessageListener m_messageListener;
  private final ICoreDevice m_coreDevice;
}
