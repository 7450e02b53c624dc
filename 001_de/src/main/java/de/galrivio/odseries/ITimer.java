/*
 * Timer abstraction with initialize and terminate calls and scheduling of a TimerTask after a
 * delay.
 */
package de.galrivio.odseries;

import java.util.TimerTask;

public interface ITimer
{
    void initialize();
    void terminate();
    void schedule(TimerTask task, long delay);
}
