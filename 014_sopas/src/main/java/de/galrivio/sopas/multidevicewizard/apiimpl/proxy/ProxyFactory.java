/*
 * Builds combined proxies over a fixed list of devices. For a name it asks every device for the
 * item of that name, skips devices that return null, and keeps only items structurally compatible
 * with the first accepted one: methods by the type of their argument node, variables by the type
 * of their current value. It returns null when nothing remains, otherwise a MethodProxy or
 * VariableProxy over the accepted items.
 */
package de.galrivio.sopas.multidevicewizard.apiimpl.proxy;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.multidevicewizard.apiimpl.common.CollectionUtils;
import de.galrivio.sopas.multidevicewizard.apiimpl.common.IPredicate;
import de.galrivio.sopas.multidevicewizard.apiimpl.proxy.common.NodeHelper;
import de.galrivio.sopas.multidevicewizard.apiimpl.proxy.interfaces.IMethodProxy;
import de.galrivio.sopas.multidevicewizard.apiimpl.proxy.interfaces.IProxyFactory;
import de.galrivio.sopas.multidevicewizard.apiimpl.proxy.interfaces.IVariableProxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProxyFactory implements IProxyFactory
{
  /**
   * Stateful: the first method evaluated becomes the reference, so the result depends on device
   * order and each filtering needs a new instance. Example: argument types T, U, T accept the
   * first, reject the second and accept the third.
   */
  private static final class MethodFilter implements IPredicate<IDAMethod>
  {
    private IDANode m_refArg = null;

    public boolean evaluate(IDAMethod method)
    {
      final IDANode l_methodArg = method.createArgs();
      if (m_refArg == null)
      {
        m_refArg = l_methodArg;
        return true;
      }
      else
      {
        return NodeHelper.isSameType(m_refArg, l_methodArg);
      }
    }

  }

  /**
   * Reads each candidate's current value from its device; a failed read rejects that variable and
   * never makes it the reference.
   */
  private static final class VariableFilter implements IPredicate<IDAVariable>
  {
    private IDANode m_refValue = null;

    public boolean evaluate(IDAVariable variable)
    {
      try
      {
        final IDANode l_varValue = variable.read();
        if (m_refValue == null)
        {
          m_refValue = l_varValue;
          return true;
        }
        else
        {
          return NodeHelper.isSameType(m_refValue, l_varValue);
        }
      }
      catch (DAException e)
      {
        LOG.log(Level.SEVERE,
                "Ignoring variable for proxy creation: Cannot read variable value.",
                e);
        return false;
      }
    }

  }

  private static final Logger LOG = Logger.getLogger(ProxyFactory.class
          .getName());

  /**
   * Copied at construction, so later changes to the caller's collection are not seen.
   */
  private final Collection<IDADevice> m_selectedDevices;

  public ProxyFactory(Collection<IDADevice> selectedDevices)
  {
    m_selectedDevices = new ArrayList<IDADevice>(selectedDevices);
  }

  @Override
  public IVariableProxy createVariableProxy(String variableName)
  {
    final Collection<IDAVariable> l_variables = getVariableCandidates(
            variableName);

    Collection<IDAVariable> l_acceptedVariables = CollectionUtils.filter(
            l_variables, new VariableFilter());

    if (l_acceptedVariables.isEmpty())
    {
      LOG.log(Level.INFO,
              "No variables found. Failed to create a variable proxy for {0}.",
              variableName);
      return null;
    }
    else
    {
      return new VariableProxy(l_acceptedVariables);
    }

  }

  @Override
  public IMethodProxy createMethodProxy(String methodName)
  {
    final Collection<IDAMethod> l_methods = getMethodCandidates(methodName);

    Collection<IDAMethod> l_acceptedMethods = CollectionUtils.filter(l_methods,
            new MethodFilter());

    if (l_acceptedMethods.isEmpty())
    {
      LOG.log(Level.INFO,
              "No variables found. Failed to create a variable proxy for {0}.",
              methodName);
      return null;
    }
    else
    {
      return new MethodProxy(l_acceptedMethods);
    }
  }

  private Collection<IDAVariable> getVariableCandidates(String variableName)
  {
    final Collection<IDAVariable> l_variables = new ArrayList<IDAVariable>(
            m_selectedDevices.size());
    for (IDADevice d : m_selectedDevices)
    {
      // The device order here decides which device supplies the reference for the filter.
      final IDAVariable l_variable = d.getVariable(variableName);
      if (l_variable != null)
      {
        l_variables.add(l_variable);
      }
    }
    return l_variables;
  }

  private Collection<IDAMethod> getMethodCandidates(String methodName)
  {
    final Collection<IDAMethod> l_methods = new ArrayList<IDAMethod>(
            m_selectedDevices.size());
    for (IDADevice d : m_selectedDevices)
    {
      final IDAMethod l_method = d.getMethod(methodName);
      if (l_method != null)
      {
        l_methods.add(l_method);
      }
    }
    return l_methods;
  }
}
