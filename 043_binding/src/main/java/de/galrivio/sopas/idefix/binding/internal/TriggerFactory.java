package de.galrivio.sopas.idefix.binding.internal;

import de.galrivio.sopas.idefix.binding.api.trigger.IDFXTrigger;

/**
 * Default factory implementation for trigger. 
 */
public final class TriggerFactory {

  /** Default trigger delay in milliseconds */
  private static final int DEFAULT_TRIGGER_DELAY = 400;

  /**
   * Create a trigger with default settings.
   * 
   * @return a new default trigger
   */
  public static IDFXTrigger createTrigger() {
    return new DefaultTrigger();
  }

  /**
   * Creates a trigger which calls all actions immediately (within the same thread).
   * 
   * @return a new immediate trigger.
   */
  public static IDFXTrigger createImmediateTrigger() {
    return new ImmediateTrigger();
  }

  /**
   * Create a trigger which calls all actions delayed (by a default time)
   * 
   * @return a new delayed trigger
   */
  public static IDFXTrigger createDelayedTrigger() {
    // Uses DEFAULT_TRIGGER_DELAY, which is 400 ms.
    return createDelayedTrigger(DEFAULT_TRIGGER_DELAY);
  }


  /**
   * Create a trigger which calls all {@link IDFXTrigger#call()} delayed
   * for a given time period
   * 
   * @param milliseconds
   *          to delay calls
   * @return a new delayed trigger
   */
  public static IDFXTrigger createDelayedTrigger(final int milliseconds) {
    // The delay is handed to DelayedTrigger as given, without any check here.
    return new DelayedTrigger(milliseconds);
  }
}
