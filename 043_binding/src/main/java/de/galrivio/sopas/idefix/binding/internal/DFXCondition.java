package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.device.api.DAConditionListener;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.idefix.binding.api.IDFXCondition;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * Exposes an IDACondition's state as a read-only JavaFX boolean property.
 */
class DFXCondition implements IDFXCondition {

  private IDACondition m_condition;
  private BooleanProperty m_conditionStateProperty = new SimpleBooleanProperty();
  private DFXConditionListener m_dfxConditionListener;

  /**
   * Injects the accompanying IDACondition and registers a listener on it.
   *
   * @param condition condition
   */
  void initialize(final IDACondition condition) {
    // The state reads false after initialize until the condition reports a change. Call initialize
    // before terminate, or m_condition is still null.
    m_conditionStateProperty.set(false);
    m_condition = condition;
    m_dfxConditionListener = new DFXConditionListener();
    m_condition.addConditionListener(m_dfxConditionListener);
  }

  /**
   * To be called before discarding the condition in order to de-register dependencies.
   */
  void terminate() {
    // Removes the same listener instance registered in initialize.
    m_condition.removeConditionListener(m_dfxConditionListener);
  }

  @Override
  public ReadOnlyBooleanProperty stateProperty() {
    return m_conditionStateProperty;
  }

  /**
   * Condition listener that forwards state changes to the state property on the FX thread.
   */
  class DFXConditionListener extends DAConditionListener {
    @Override
    public void stateChanged(final IDACondition source, final boolean state) {
      // Updates are deferred to the FX application thread, so the property and its listeners
      // change only there, slightly after the callback.
      Platform.runLater(() -> m_conditionStateProperty.set(state));
    }
  }
}
