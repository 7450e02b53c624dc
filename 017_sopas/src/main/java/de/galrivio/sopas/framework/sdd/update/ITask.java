/*
 * Unit of work run by RetryMethodWrapper; getTaskName labels the task in log messages.
 */
package de.galrivio.sopas.framework.sdd.update;

public interface ITask
{
    void execute() throws Exception;

    String getTaskName();
}
