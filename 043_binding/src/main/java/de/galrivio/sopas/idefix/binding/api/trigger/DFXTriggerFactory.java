package de.galrivio.sopas.idefix.binding.api.trigger;

import de.galrivio.sopas.idefix.binding.internal.TriggerFactory;

/**
 * Factory for {@link IDFXTrigger instances of triggers}.
 */
public final class DFXTriggerFactory {

  /**
   * Creates a trigger.
   * 
   * @return A new trigger instance.
   */
  public static IDFXTrigger createTrigger() {
    // All four methods delegate to the internal TriggerFactory, so this class only exposes its
    // triggers through the public API package.
    return TriggerFactory.createTrigger();
  }

  /**
   * Creates a trigger that calls its trigger action at once.
   * 
   * @return The new instance.
   */
  public static IDFXTrigger createImmediateTrigger() {
    return TriggerFactory.createImmediateTrigger();
  }

  /**
   * Creates a trigger that uses a default delay.
   * 
   * @return The new instance.
   */
  public static IDFXTrigger createDelayedTrigger() {
    return TriggerFactory.createDelayedTrigger();
  }

  /**
   * Creates a trigger that uses the specified delay in milliseconds.
   * 
   * @param milliseconds The delay in milliseconds.
   * 
   * @return The new instance.
   */
  public static IDFXTrigger createDelayedTrigger(int milliseconds) {
    // The delay is in milliseconds; the no-argument overload uses a default delay instead.
    return TriggerFactory.createDelayedTrigger(milliseconds);
  }
}
