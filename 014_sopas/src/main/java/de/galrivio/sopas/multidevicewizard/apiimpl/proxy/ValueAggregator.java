/*
 * Combines one variable of several devices into a single value. Recalculation reads every variable
 * and uses the first non-null value as the result, marking the aggregate undetermined when any
 * read failed or any value differs from that first one; subclasses learn of each change of that
 * flag through undeterminedChanged. read does the same but throws the first read error. write
 * copies a new value into a cached node per variable, writes the variables one after another while
 * suppressing update recalculation, then forces one recalculation.
 */
package de.galrivio.sopas.multidevicewizard.apiimpl.proxy;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.multidevicewizard.apiimpl.common.CollectionUtils;
import de.galrivio.sopas.multidevicewizard.apiimpl.common.IAccumulator;
import de.galrivio.sopas.multidevicewizard.apiimpl.common.ITransformer;
import de.galrivio.sopas.multidevicewizard.apiimpl.proxy.common.NodeHelper;
import de.galrivio.sopas.multidevicewizard.apiimpl.proxy.common.StateAggregator;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ValueAggregator
    extends StateAggregator<IDAVariable, IDANode> {
  private static final Logger LOG = Logger
      .getLogger(ValueAggregator.class.getName());

  private final class ValueAccumulator implements IAccumulator<IDANode, IDANode> {
    private IDANode          m_reference;
    /**
     * Once true it stays true, so a fresh accumulator is used for each fold.
     */
    private boolean          m_undetermined = false;

    public ValueAccumulator() {
    }

    /**
     * Ignores accu and always returns the reference. Example: values A, null, B with B differing
     * from A give result A and undetermined true.
     */
    public IDANode accumulate(IDANode node, IDANode accu) {
      if (node == null) {
        m_undetermined = true;
      }
      else if (m_reference == null) {
        m_reference = node;
      }
      else if (!NodeHelper.isSameValue(m_reference, node)) {
        m_undetermined = true;
      }
      return m_reference;
    }

    public boolean isUndetermined() {
      return m_undetermined;
    }
  }

  /**
   * One node per variable, read on that variable's first write and reused as the write buffer
   * afterwards; touched only inside write under m_writeLock.
   */
  private final Map<IDAVariable, IDANode> m_nodeByVariable = new HashMap<IDAVariable, IDANode>();
  private final Lock                      m_writeLock      = new ReentrantLock();
  /**
   * Volatile so the writer's change is seen by threads that call needsRecalulation or
   * mustUpdateState.
   */
  private volatile boolean                m_holdUpdates    = false;

  private boolean                         m_undetermined;

  public ValueAggregator(Collection<IDAVariable> items) {
    super(items);
  }

  @Override
  protected boolean needsRecalulation(IDAVariable source, IDANode newValue) {
    // During a write every incoming change is ignored, so intermediate states while devices are
    // written one by one never reach the aggregate.
    return !m_holdUpdates;
  }

  @Override
  protected IDANode recalculateState() {
    final Collection<IDANode> l_values = CollectionUtils.transform(getItems(),
        new VariableValueReader());

    ValueAccumulator l_accu = new ValueAccumulator();
    // The result is null only when no variable could be read or there are no variables.
    IDANode l_result = CollectionUtils.accumulate(l_values, l_accu, null);
    setUndetermined(l_accu.isUndetermined());

    // Keeps the previous state instead of replacing it with null.
    if (l_result == null) {
      return getState();
    }
    else {
      return l_result;
    }
  }

  @Override
  protected boolean mustUpdateState(IDANode oldState, IDANode newState) {
    return !m_holdUpdates;
  }

  /**
   * Unlike recalculateState, a read failure fails the whole call, with the first error recorded by
   * the reader.
   */
  public IDANode read() throws DAException {
    final VariableValueReader l_valueReader = new VariableValueReader();
    final Collection<IDANode> l_values = CollectionUtils.transform(getItems(),
        l_valueReader);

    if (l_valueReader.getError() != null) {
      throw l_valueReader.getError();
    }

    ValueAccumulator l_accu = new ValueAccumulator();
    final IDANode l_result = CollectionUtils.accumulate(l_values, l_accu, null);
    setUndetermined(l_accu.isUndetermined());

    assert l_result != null;

    return l_result;
  }

  public void write(IDANode newValue) throws DAException {
    m_writeLock.lock();
    try {
      // Set while holding the lock, so only one write at a time suppresses updates.
      m_holdUpdates = true;
      try {
        for (IDAVariable v : getItems()) {
          try {
            // On a variable's first write its current value is read to obtain a node of the right
            // structure; the new value is then copied into it.
            final IDANode l_value = getCachedNode(v);
            NodeHelper.copyValue(newValue, l_value);

            v.write(l_value);
          }
          catch (DAException e) {
            LOG.log(Level.INFO, "Error writing variable value.", e);
            // The first failure stops the loop: later variables keep their old value, earlier ones
            // keep the new one.
            throw e;
          }
        }
      }
      finally {
        // Reset before the forced recalculation below, since mustUpdateState would otherwise
        // reject the new state.
        m_holdUpdates = false;
      }
    }
    finally {
      // Unlocks, then recalculates even when a write failed, so the aggregate reflects what the
      // devices hold afterwards.
      m_writeLock.unlock();

      // Force recalculation of the state.
      setState(recalculateState());
    }
  }

  private IDANode getCachedNode(IDAVariable variable) throws DAException {
    IDANode l_node;
    {
      l_node = m_nodeByVariable.get(variable);
      if (l_node == null) {
        l_node = variable.read();
        m_nodeByVariable.put(variable, l_node);
      }
    }
    return l_node;
  }

  /**
   * Calls undeterminedChanged only when the flag actually flips.
   */
  private void setUndetermined(boolean undetermined) {
    if (m_undetermined != undetermined) {
      m_undetermined = undetermined;
      undeterminedChanged(m_undetermined);
    }
  }

  protected abstract void undeterminedChanged(boolean undetermined);

  public boolean isUndetermined() {
    return m_undetermined;
  }

  /**
   * Records the first read error and returns null for a failed variable, letting the remaining
   * variables still be read.
   */
  private final class VariableValueReader
      implements ITransformer<IDAVariable, IDANode> {
    private DAException m_error = null;

    public IDANode transform(IDAVariable variable) {
      try {
        return variable.read();
      }
      catch (DAException e) {
        LOG.log(Level.INFO, new StringBuilder().append("Error reading variable ")
            .append(variable.getName()).toString(), e);

        if (m_error == null) {
          m_error = e;
        }
        return null;
      }
    }

    public DAException getError() {
      return m_error;
    }
  }
}
