package de.galrivio.sopas.idefix.binding.api.trigger;

import javafx.beans.value.ObservableBooleanValue;

/**
 * A trigger waits for a specified time to coalesce multiple calls into one invocation of subscribed listeners.
 * <p>
 * One application is the validation of a property value while editing. By coalescing a sequence of character inputs, the
 * validation scheme must not be executed for each individual key event. Instead, the trigger fires an event after a
 * specified delay of a few milliseconds.
 * </p>
 * <p>
 * After calling {@link #call()} the trigger calls all subscribed listeners after a certain delay. If {@code call} is
 * invoked multiple times within the delay period, the clock is reset after each call. The validity of the trigger is
 * indicated by {@link #validProperty()} or {@link #isValid()}.
 * </p>
 */
public interface IDFXTrigger {
  /**
   * @return Returns a property that indicates whether the trigger is valid.
   */
  ObservableBooleanValue validProperty();

  /**
   * Reports the current value of validProperty() without observing it.
   */
  boolean isValid();

  /**
   * Each call restarts the delay, so a burst of calls yields one listener run.
   */
  void call();
}
