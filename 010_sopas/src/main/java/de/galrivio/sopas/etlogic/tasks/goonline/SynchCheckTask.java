/*
 * Runs the device's synch check as a task whose result is a Boolean. doWork asks the device's
 * operation factory for a synch check operation, handing it the stored message box handler and
 * callback and passing this task in two argument positions, then returns the operation's call()
 * result. Progress the task receives through progress is forwarded into the task's own progress,
 * and incoming messages are dropped. execute runs the same work directly on the caller's thread,
 * with progress routed to a supplied ITaskProgressSupport only for that call.
 */
package de.galrivio.sopas.etlogic.tasks.goonline;

import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.message.IMessage;
import de.galrivio.sopas.message.IMessageListener;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * This task runs the synch check operation of the device, which ensures that the application and device are
 * synchronised concerning the active user set.
 */

public class SynchCheckTask extends DeviceTask<Boolean> implements IMessageListener
{
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SynchCheckTask.class);

    private IMessageBoxHandler m_messageBoxHandler;
    private ISynchCheckCallback m_synchCheckCallback;

    /**
     * Creates a new instance of SynchCheckTask
     */
    public SynchCheckTask(final IETDevice targetDevice, IMessageBoxHandler messageBoxHandler,
                          ISynchCheckCallback synchCheckCallback)
    {
        // The same message box handler is wrapped in a SynchCheckResultHandler for the superclass
        // and also kept for the operation, so it serves both while the check runs and when its
        // result is handled.
        super(targetDevice,
              RES.getString("SynchCheckTask.title"),
              true,
              new SynchCheckResultHandler(messageBoxHandler));
        m_messageBoxHandler = messageBoxHandler;
        m_synchCheckCallback = synchCheckCallback;
    }

    @Override
    public Boolean doWork() throws Exception
    {
        return getDevice().getOperationFactory()
                          .createSynchCheckOperation(m_messageBoxHandler,
                                                     this,
                                                     this,
                                                     m_synchCheckCallback)
                          .call();
    }

    // messages are ignored
    @Override
    public void receive(final IMessage iMessage)
    {

    }

    @Override
    public void progress(final long current, final long end)
    {
        // Reports progress as current out of end, for example 3 of 10.
        updateProgress(current, end);
    }

    /**
     * Convenience method to fake running the task from TaskEngine
     */
    public Boolean execute(ITaskProgressSupport iTaskProgressSupport) throws Exception
    {
        try
        {
            // The interceptor must be set before doWork so that progress reported during the
            // operation reaches the supplied support.
            setProgressInterceptor(iTaskProgressSupport);
            return doWork();
        }
        finally
        {
            // Clearing it in finally detaches the support even when doWork throws.
            setProgressInterceptor(null);
        }
    }
}
