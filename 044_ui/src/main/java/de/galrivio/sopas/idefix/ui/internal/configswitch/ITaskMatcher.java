package de.galrivio.sopas.idefix.ui.internal.configswitch;

import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;

/**
 * Predicate to match a task.
 */
@FunctionalInterface
public interface ITaskMatcher
{
  /**
   * Accepts the specified task.
   *
   * @param task task to test.
   * @return <code>true</code> if task should be accepted, <code>false</code> otherwise.
   */
  public boolean acceptTask(final LocalTask<?> task);
}
