package de.galrivio.sopas.etlogic.core.operations.savepermanent;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * This class represents the save permanent operation for legacy devices.
 *
 * @see SavePermanentOperation
 */
public class LegacyDeviceSavePermanentOperation extends SavePermanentOperation
{
    /**
     * Creates a new instance of this save permanent operation
     *
     * @param device
     *            the legacy device for which the operation has to be executed
     * @param silent
     *            whether the operation runs without asking the user
     * @param msgBoxHandler
     *            the handler for the message boxes
     * @param progressSupport
     *            the progressSupport which is used while this operation is performed
     */
    public LegacyDeviceSavePermanentOperation(IETDevice device, boolean silent,
            IMessageBoxHandler msgBoxHandler, ITaskProgressSupport progressSupport)
    {
        super(device, silent, msgBoxHandler, progressSupport);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Void call()
        throws Exception
    {
        // The bean registered as "SavePermanentService" must implement ISavePermanentCallback,
        // otherwise this cast throws ClassCastException.
        ISavePermanentCallback l_savePermanentCallback = (ISavePermanentCallback)AppContext.getBean("SavePermanentService");
        // Fire logic in the context of the device work thread
        this.getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(new Callable<Void>()
        {
            @Override
            public Void call()
                throws Exception
            {
                // Runs on the device model executor, and invokeAndWait blocks call until the
                // callback is done. Silent mode picks the variant that saves without asking.
                if (isSilent())
                {
                    // Each call targets only this one device, passed as an immutable
                    // single-element list.
                    l_savePermanentCallback.doSavePermanentDontAsk(Collections.singletonList(getDevice()),
                            getMsgBoxHandler());
                }
                else
                {
                    l_savePermanentCallback.doSavePermanent(Collections.singletonList(getDevice()),
                            getMsgBoxHandler());
                }
                return null;
            }
        });
        return null;
    }
}
