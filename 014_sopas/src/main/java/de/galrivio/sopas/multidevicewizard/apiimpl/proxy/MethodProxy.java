/*
 * Presents one method of several devices as a single method. invoke runs every underlying method
 * in parallel on a shared executor and returns a result only when all results agree in type and
 * value. Name, argument and result templates come from the first method, and the user level is the
 * one that compares greatest. Availability and running state are aggregated from all methods by
 * one observer that initialize registers and terminate removes; changes reach this proxy's own
 * listeners with the proxy as source. While an invocation runs, its futures are published so
 * interrupt, called from another thread, can cancel them and stop running methods.
 */
package de.galrivio.sopas.multidevicewizard.apiimpl.proxy;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAMethodListener;
import de.galrivio.sopas.device.api.DAMethodState;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.multidevicewizard.apiimpl.common.CollectionUtils;
import de.galrivio.sopas.multidevicewizard.apiimpl.common.IAccumulator;
import de.galrivio.sopas.multidevicewizard.apiimpl.proxy.common.BoolAggregator;
import de.galrivio.sopas.multidevicewizard.apiimpl.proxy.common.NodeHelper;
import de.galrivio.sopas.multidevicewizard.apiimpl.proxy.common.ProxyException;
import de.galrivio.sopas.multidevicewizard.apiimpl.proxy.common.StateAggregator;
import de.galrivio.sopas.multidevicewizard.apiimpl.proxy.interfaces.IMethodProxy;
import de.galrivio.sopas.utils.ListenerSupport;
import de.galrivio.sopas.zero.utils.GlobalExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

final class MethodProxy implements IMethodProxy
{

  /**
   * Runs one underlying method with the shared argument node; whatever it throws reaches the
   * waiting thread wrapped in an ExecutionException from Future.get.
   */
  private static class MethodInvoker implements Callable<IDANode>
  {

    private final IDAMethod m_method;
    private final IDANode m_args;

    MethodInvoker(IDAMethod method, IDANode args)
    {
      m_method = method;
      m_args = args;
    }

    @Override
    public IDANode call() throws Exception
    {
      return m_method.invoke(m_args);
    }
  }

  private static final Logger LOG = Logger.getLogger(MethodProxy.class.getName());

  private final List<IDAMethod> m_methods;
  private final String m_name;
  private final DAUserLevel m_userLevel;
  private final MethodProxyListenerSupport m_listeners;
  private final MethodObserver m_methodObserver;
  /**
   * Serializes invocations: a second invoke waits until the first has collected all results, so
   * the published task list always belongs to a single invocation.
   */
  private final Lock m_invocationLock;
  /**
   * Guards m_runningTasks between the invoking thread and a thread calling interrupt.
   */
  private final Object m_runningTasksMonitor;

  private BoolAggregator<IDACidItem> m_availableState;
  private StateAggregator<IDAMethod, DAMethodState> m_methodState;
  /**
   * Empty list while idle; replaced, never modified, during an invocation.
   */
  private List<Future<IDANode>> m_runningTasks;

  MethodProxy(Collection<IDAMethod> methods)
  {
    // The collection must not be empty, since the name and the templates are taken from element 0.
    m_methods = new ArrayList<IDAMethod>(methods);
    m_name = getCommonName(m_methods);
    m_userLevel = getCommonUserLevel(m_methods);
    m_listeners = new MethodProxyListenerSupport();

    m_methodObserver = new MethodObserver();

    m_runningTasksMonitor = new Object();
    m_invocationLock = new ReentrantLock();
    // Ensures interrupt before the first invoke sees an empty list rather than null.
    clearRunningTasks();

    // Must follow the copy of m_methods, because both aggregators are built over that list.
    createStateAggregators();
  }

  private String getCommonName(final List<IDAMethod> methods)
  {
    // The name of the first method stands for all methods.
    return methods.get(0).getName();
  }

  private DAUserLevel getCommonUserLevel(Collection<IDAMethod> methods)
  {
    // Takes the most restrictive user level of all methods.
    DAUserLevel l_userLevel = DAUserLevel.RUN;
    for (IDAMethod m : methods)
    {
      final DAUserLevel l_varUserLevel = m.getUserLevel();
      if (l_userLevel.compareTo(l_varUserLevel) < 0)
      {
        l_userLevel = l_varUserLevel;
      }
    }
    return l_userLevel;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private void createStateAggregators()
  {
    // The double cast through the raw type reuses the same list as IDACidItems without copying it.
    final Collection<IDACidItem> l_cidItems = (Collection<IDACidItem>) (Collection) m_methods;

    m_availableState = new BoolAggregator.And<IDACidItem>(l_cidItems)
    {

      @Override
      protected Boolean getItemState(IDACidItem item)
      {
        return item.isAvailable();
      }

      @Override
      protected void stateChanged(Boolean newState)
      {
        m_listeners.fireAvailableChanged(newState);
      }
    };

    m_methodState = new StateAggregator<IDAMethod, DAMethodState>(m_methods)
    {

      @Override
      protected boolean needsRecalulation(IDAMethod source,
              DAMethodState newValue)
      {

        // A report equal to the current aggregate is ignored; any other report triggers a full
        // recalculation over all methods.
        if (getState() != newValue)
        {
          return true;
        }
        else
        {
          return false;
        }
      }

      @Override
      public DAMethodState recalculateState()
      {

        // Folds from null: any RUNNING method makes the result RUNNING, otherwise the first
        // method's state is kept. Example: states A, RUNNING, B with A and B not RUNNING give A,
        // then RUNNING, then RUNNING kept.
        return CollectionUtils.accumulate(getItems(),
                new IAccumulator<IDAMethod, DAMethodState>()
        {
          @Override
          public DAMethodState accumulate(IDAMethod method,
                  DAMethodState accu)
          {
            if (method.getMethodState() == DAMethodState.RUNNING)
            {
              return DAMethodState.RUNNING;
            }
            else
            {
              return accu != null ? accu : method.getMethodState();
            }
          }
        }, (DAMethodState) null);
      }

      @Override
      protected void stateChanged(DAMethodState newState)
      {
        m_listeners.fireStateChanged(newState);
      }

    };

  }

  @Override
  public void initialize()
  {
    // Until this is called the aggregates receive no updates from the underlying methods;
    // DeviceProxy calls it right after creation.
    registerVariableObserver(m_methods);
  }

  @Override
  public void terminate()
  {
    unregisterVariableObserver(m_methods);
  }

  private void registerVariableObserver(
          final Collection<IDAMethod> methods)
  {
    for (IDAMethod m : methods)
    {
      m.addMethodListener(m_methodObserver);
    }
  }

  private void unregisterVariableObserver(
          final Collection<IDAMethod> methods)
  {
    for (IDAMethod m : methods)
    {
      m.removeMethodListener(m_methodObserver);
    }
  }

  @Override
  public String getName()
  {
    return m_name;
  }

  @Override
  public boolean isAvailable()
  {
    return m_availableState.getState();
  }

  @Override
  public DAUserLevel getUserLevel()
  {
    return m_userLevel;
  }

  @Override
  public IDANode createArgs()
  {
    // Only the first method is asked; ProxyFactory admits only methods whose argument node has the
    // same type as the first one's.
    return m_methods.get(0).createArgs();
  }

  @Override
  public IDANode createResult()
  {
    return m_methods.get(0).createResult();
  }

  @Override
  public DAMethodState getMethodState()
  {
    return m_methodState.getState();
  }

  @Override
  public IDANode invoke(IDANode args) throws DAException
  {
    IDANode l_finalResult;

    // Held until all results are processed, including the wait on every future.
    m_invocationLock.lock();
    try
    {
      List<Future<IDANode>> l_results = new ArrayList<Future<IDANode>>();
      for (IDAMethod m : m_methods)
      {
        // Every method is submitted before any result is awaited, so the devices run concurrently;
        // all tasks share the same args node.
        Future<IDANode> l_future = GlobalExecutor
                .submit(new MethodInvoker(m, args));
        l_results.add(l_future);
      }
      // Published so a call to interrupt from another thread can reach the tasks of this
      // invocation.
      setRunningTasks(l_results);

      l_finalResult = processResults(l_results);

    }
    catch (InterruptedException e)
    {
      // Reached when the thread waiting in Future.get is interrupted; it surfaces to the caller as
      // a ProxyException.
      LOG.log(Level.SEVERE,
              "The method invocation was interrupted:",
              e);
      throw new ProxyException(
              "Calling thread was interrupted while methods were called.", e);
    }
    finally
    {
      // Runs on success and on failure, and before the lock is released, so the next invocation
      // never finds stale tasks.
      clearRunningTasks();
      m_invocationLock.unlock();
    }

    return l_finalResult;
  }

  private void setRunningTasks(List<Future<IDANode>> results)
  {
    synchronized (m_runningTasksMonitor)
    {
      // Stored as an unmodifiable copy, so interrupt can iterate it without holding the monitor.
      m_runningTasks = (Collections.unmodifiableList(new ArrayList<Future<IDANode>>(results)));
    }
  }

  private List<Future<IDANode>> getRunningTasks()
  {
    synchronized (m_runningTasksMonitor)
    {
      return m_runningTasks;
    }
  }

  private void clearRunningTasks()
  {
    synchronized (m_runningTasksMonitor)
    {
      m_runningTasks = Collections.emptyList();
    }
  }

  /**
   * The first result is the reference and each later one must match it in type and value. Example:
   * with three results where the second differs in value, a ProxyException is thrown before the
   * third is awaited. An empty list yields null.
   */
  private IDANode processResults(List<Future<IDANode>> results) throws
          InterruptedException, DAException
  {
    IDANode l_finalResult = null;

    for (Future<IDANode> f : results)
    {
      try
      {
        // Blocks until this task ends; a task cancelled by interrupt makes get throw
        // CancellationException, which passes out of invoke unchanged.
        IDANode l_methodResult = f.get();
        if (l_finalResult == null)
        {
          // We have our reference result.
          l_finalResult = l_methodResult;
        }
        else
        {
          // Check if its the same as the previously received result.
          // throw an exception if the result was different.
          if (!NodeHelper.isSameType(l_finalResult, l_methodResult))
          {
            final String l_msg =
                    "Device error: A Method called {0} returned a result with an unexpected type.";
            LOG.log(Level.SEVERE, l_msg, m_name);
            throw new ProxyException(l_msg);
          }
          else if (!NodeHelper
                  .isSameValue(l_finalResult, l_methodResult))
          {
            final String l_msg = "Not all results of the method invocation are equal.";
            LOG.log(Level.WARNING, l_msg);
            throw new ProxyException(l_msg);
          }
        }
      }
      catch (ExecutionException e)
      {
        // The assertion is checked only when assertions are enabled; otherwise a non-DAException
        // cause takes the else branch.
        assert e.getCause() instanceof DAException :
                "Methods only throw DAExceptions.";
        if (e.getCause() instanceof DAException)
        {
          LOG.log(Level.INFO,
                  "A method invocation failed with a DAException:",
                  e.getCause());
          // Rethrows the device's own exception; the first failed task in submission order decides
          // which one the caller sees.
          throw (DAException) e.getCause();
        }
        else
        {
          final String l_msg =
                  "A method invocation failed with an unexpected Exception.";
          LOG.log(Level.SEVERE, l_msg, e.getCause());
          throw new ProxyException(l_msg, e.getCause());
        }
      }
    }
    return l_finalResult;
  }

  @Override
  public void interrupt() throws DAException
  {
    // Snapshot taken under the monitor; an idle proxy yields the empty list, so nothing is
    // cancelled.
    final List<Future<IDANode>> l_runningTasks = getRunningTasks();

    for (Future<IDANode> t : l_runningTasks)
    {
      if (!t.isDone())
      {
        // With false, a task already executing is not interrupted; the running device calls are
        // stopped through IDAMethod.interrupt below.
        t.cancel(false);
      }
    }

    DAException l_error = null;

    // Every running method is interrupted even after one fails; only the first DAException is
    // rethrown, later ones are just logged.
    for (IDAMethod m : m_methods)
    {
      if (m.getMethodState() == DAMethodState.RUNNING)
      {
        try
        {
          m.interrupt();
        }
        catch (DAException e)
        {
          LOG.log(Level.INFO, "Exception interrupting a running Method:", e);
          if (l_error == null)
          {
            l_error = e;
          }
        }
      }
    }

    if (l_error != null)
    {
      throw l_error;
    }
  }

  @Override
  public void addMethodListener(DAMethodListener listener)
  {
    m_listeners.addListener(listener);
  }

  @Override
  public void removeMethodListener(DAMethodListener listener)
  {
    m_listeners.removeListener(listener);
  }

  /**
   * Registered on every underlying method; routes each event to the matching aggregator, which
   * decides whether the combined value changes.
   */
  private class MethodObserver extends DAMethodListener
  {

    @Override
    public void availableChanged(IDACidItem source, boolean isAvailable)
    {
      m_availableState.itemStateChanged(source, isAvailable);
    }

    @Override
    public void stateChanged(IDAMethod source, DAMethodState state)
    {
      m_methodState.itemStateChanged(source, state);
    }
  }

  /**
   * Fires with MethodProxy.this as the source, so listeners see the proxy rather than the device
   * method that changed.
   */
  private class MethodProxyListenerSupport
          extends ListenerSupport<DAMethodListener>
  {

    public void fireAvailableChanged(boolean isAvailable)
    {
      for (DAMethodListener l : getListeners())
      {
        l.availableChanged(MethodProxy.this, isAvailable);
      }
    }

    public void fireStateChanged(DAMethodState state)
    {
      for (DAMethodListener l : getListeners())
      {
        l.stateChanged(MethodProxy.this, state);
      }
    }
  }
}
