package de.galrivio.sopas.utils.cache;

import de.galrivio.sopas.utils.Assert;

/**
 * A lifecycle strategy might throw arbitrary exceptions. Those are wrapped
 * into this LifecycleException.
 */
public final class LifecycleException extends Exception {

  /**
   * Creates a new lifecycle exception object.
   * 
   * @param cause
   * 
   * @see java.lang.Exception#Exception(Throwable)
   */
  public LifecycleException(Throwable cause) {
    // A cause is mandatory. The check comes after super because a constructor must call super
    // first.
    super(cause);
    Assert.evalAssertion(cause != null);
  }
}
