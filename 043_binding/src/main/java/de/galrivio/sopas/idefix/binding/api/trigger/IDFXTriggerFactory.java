package de.galrivio.sopas.idefix.binding.api.trigger;

/**
 * Factory for {@link IDFXTrigger instances of triggers}.
 */
public interface IDFXTriggerFactory {

  /**
   * Creates a trigger.
   * 
   * @return A new trigger instance.
   */
  public IDFXTrigger createTrigger();

  /**
   * Creates a trigger that calls its trigger action at once.
   * 
   * @return The new instance.
   */
  public IDFXTrigger createImmediateTrigger();

  /**
   * Creates a trigger that uses a default delay.
   * 
   * @return The new instance.
   */
  public IDFXTrigger createDelayedTrigger();

  /**
   * Creates a trigger that uses the specified delay in milliseconds.
   * 
   * @param milliseconds The delay in milliseconds.
   * 
   * @return The new instance.
   */
  public IDFXTrigger createDelayedTrigger(int milliseconds);
}
