/*
 * Receives callbacks around one action's run: started, then failed on a runtime exception, then
 * completed.
 */
package de.galrivio.sopas.device.integration.adapter.popupmenu;

import javax.swing.Action;

public interface IActionInfoListener
{
    public void actionStarted(Action action);
    public void actionCompleted(Action action);
    public void actionFailed(Action action, RuntimeException exception);
}
