package de.galrivio.sopas.zero.api.spc;

/**
  * A callback used to cancel long running method calls.
  */
public abstract class SpcCancelCallback
{
  /**
   * Default never cancels; override to stop long reads or writes.
   */
  public boolean isCancelled()
  {
    return false;
  }
}
