/*
 * Cancels a TaskBase before it is ever started, and checks that awaitCompleted then returns
 * instead of blocking.
 */
package de.galrivio.sopas.one.toolkit.fx.progress;

import javafx.application.Platform;

import org.junit.BeforeClass;
import org.junit.Test;

/** A task that is cancelled while it still waits in the queue never runs; whoever waits for it goes on. */
public class TaskBaseTest {

    @BeforeClass
    public static void startToolkit() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by another test
        }
    }

    /**
     * The timeout turns a hang in awaitCompleted into a failure after ten seconds.
     */
    @Test(timeout = 10000)
    public void taskCancelledBeforeItRunsReleasesItsWaiters() throws Exception {
        // The task gets an empty deactivateGlassPane and a doWork that returns at once; its
        // constructor gets the name, true and null.
        TaskBase<Void> l_task = new TaskBase<Void>("queued", true, null) {
            @Override
            protected void deactivateGlassPane() { }

            @Override
            protected Void doWork() {
                return null;
            }
        };
        l_task.cancel();
        l_task.awaitCompleted();
    }
}
