/*
 * Groups registered values by their cid item and, when called, commits them into that item's
 * current node. For each item, call reads the root node (a variable's value or a method's
 * parameter), writes each valid value into it or resets each invalid value from it, and then
 * stores the node back. A BooleanBinding observes the valid property of every registered value and
 * is true only while all of them are valid.
 */
package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.idefix.binding.api.IDFXCidItem;
import de.galrivio.sopas.idefix.binding.api.IDFXMethod;
import de.galrivio.sopas.idefix.binding.api.IDFXVariable;
import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ObservableBooleanValue;

/**
 * Base-class for trigger-implementations and other trigger.
 */
abstract class TriggerBase implements IDFXTrigger {

  private static final Logger LOG = Logger.getLogger(TriggerBase.class.getName());
  /**
   * Weak keys: an entry disappears once its cid item is no longer strongly reachable elsewhere,
   * and its value set goes with it.
   */
  private final Map<IDFXCidItem, Set<ValueBase<?>>> m_data = new WeakHashMap<IDFXCidItem, Set<ValueBase<?>>>();
  private final ValidBinding m_validBinding = new ValidBinding();

  protected TriggerBase() {
    super();
  }

  protected void register(final ValueBase<?> value) {
    Set<ValueBase<?>> l_valueList = getValueList(value.getCidItem());

    // Reusing a trigger for the same cid-item name and member path only logs a warning; the value
    // is still added.
    for (ValueBase<?> v : l_valueList) {

      if (v.getCidItem().getName().equals(value.getCidItem().getName()) && Arrays.equals(v.getDescriptor().getMemberPath(), value.getDescriptor().getMemberPath())) {
        LOG.warning(new StringBuilder().append("Trigger already in use for another value with same cid-item '").append(v.getCidItem().getName()).append("' and same member-path '")
            .append(Arrays.toString(v.getDescriptor().getMemberPath())).append("'. Please do not re-use triggers for same values, but create a new trigger instead.").toString());
      }
    }

    l_valueList.add(value);
    // Makes the valid binding observe this value, so the binding recomputes when the value's
    // validity changes.
    m_validBinding.addValue(value);
  }

  protected void unregister(final ValueBase<?> value) {
    m_validBinding.removeValue(value);
    // getValueList creates an empty set when none exists, so unregistering under an unknown cid
    // item leaves an empty set behind.
    getValueList(value.getCidItem()).remove(value);
  }

  private Set<ValueBase<?>> getValueList(final IDFXCidItem cidItem) {
    Set<ValueBase<?>> l_ret = m_data.get(cidItem);
    if (l_ret == null) {
      l_ret = new HashSet<ValueBase<?>>();
      m_data.put(cidItem, l_ret);
    }
    return l_ret;
  }

  @Override
  public final void call() {
    for (Map.Entry<IDFXCidItem, Set<ValueBase<?>>> l_item : m_data.entrySet()) {
      IDFXCidItem l_cidElement = l_item.getKey();
      Set<ValueBase<?>> l_values = l_item.getValue();
      IDANode l_rootNode;

      // get the current state of the node
      if (l_cidElement instanceof IDFXVariable) {
        l_rootNode = ((IDFXVariable) l_cidElement).getValue();
      }
      else {
        // Any cid item that is not a variable is treated as a method.
        l_rootNode = ((IDFXMethod) l_cidElement).getParameter();
      }

      // After all values are applied, the modified node is written back once per cid item through
      // setValue or setParameter.
      for (ValueBase<?> l_value : l_values) {
        try {
          // if the value is valid, put it to the rootNode
          if (l_value.isValid()) {
            l_value.setValueInto(l_rootNode);
          }
          // else just propagate the last valid value to the rootNode
          else {
            LOG.info(new StringBuilder().append("Will not set the non-valid value ").append(l_value.getValue()).append(" into ").append(l_value.getCidItem().getName())
                .append(". Reset invalid value to last valid value ").append(l_rootNode).append(" instead.").toString());
            // Replaces the invalid value with what the node currently holds, which is the last
            // value committed.
            l_value.setValueFrom(l_rootNode);
          }
        }
        catch (DAException e) {
          // A failing value is logged and skipped; the remaining values and the write-back still
          // run.
          LOG.log(Level.SEVERE, new StringBuilder().append("Error on commiting the value into the variable: ").append(e.getMessage()).toString());
        }
      }

      // go on with the changed state of the node
      if (l_cidElement instanceof IDFXVariable) {
        ((IDFXVariable) l_cidElement).setValue(l_rootNode);
      }
      else {
        ((IDFXMethod) l_cidElement).setParameter(l_rootNode);
      }
    }
  }

  @Override
  public final ObservableBooleanValue validProperty() {
    return m_validBinding;
  }

  @Override
  public final boolean isValid() {
    return m_validBinding.get();
  }

  private class ValidBinding extends BooleanBinding {

    private void addValue(final ValueBase<?> value) {
      bind(value.validProperty());
    }

    private void removeValue(final ValueBase<?> value) {
      unbind(value.validProperty());
    }

    @Override
    protected boolean computeValue() {
      // Starts true, so with no values registered the trigger counts as valid. A single invalid
      // value among many makes the result false.
      boolean l_isValid = true;

      for (Set<ValueBase<?>> l_values : m_data.values()) {
        for (ValueBase<?> l_value : l_values) {
          l_isValid &= l_value.isValid();
        }
      }

      return l_isValid;
    }
  }
}
