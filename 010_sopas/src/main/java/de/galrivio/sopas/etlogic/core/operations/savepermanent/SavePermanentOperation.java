package de.galrivio.sopas.etlogic.core.operations.savepermanent;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;

import java.util.concurrent.Callable;

/**
 * This class is the abstract base class for the hierarchy of save permanent operations.<br>
 * It holds the common fields.<br>
 * Currently there are descendants for:
 * <ul>
 * <li>{@link IdefixDeviceSavePermanentOperation} for models</li>
 * <li>{@link LegacyDeviceSavePermanentOperation} for legacy devices</li>
 * </ul>
 *
 */
public abstract class SavePermanentOperation implements Callable<Void>
{

    /** the device for which the operation has to be executed */
    private final IETDevice                         m_device;
    /** whether the operation runs without asking the user */
    private final boolean                           m_silent;
    /**
     * the handler for the message boxes
     */
    private final IMessageBoxHandler                m_msgBoxHandler;
    /** the progress support which is used while this operation is performed */
    private final ITaskProgressSupport              m_progressSupport;

    /**
     * Creates a new instance of this save permanent operation
     *
     * @param device
     *            the device for which the operation has to be executed
     * @param silent
     *            whether the operation runs without asking the user
     * @param msgBoxHandler
     *            the handler for the message boxes
     * @param progressSupport
     *            the progress support which is used while this operation is performed
     */
    public SavePermanentOperation(IETDevice device, boolean silent,
            IMessageBoxHandler msgBoxHandler, ITaskProgressSupport progressSupport)
    {
        // Common state for the save permanent operations. Each subclass's call returns null, so
        // the Void result carries nothing. All four values are stored as given, without null
        // checks.
        m_device = device;
        m_silent = silent;
        m_msgBoxHandler = msgBoxHandler;
        m_progressSupport = progressSupport;
    }

    /**
     * Returns the device which was given when instantiating this operation.
     *
     * @return the device
     */
    public IETDevice getDevice()
    {
        return m_device;
    }

    /**
     * Returns the {@link IMessageBoxHandler}
     *
     * @return the handler
     */
    public IMessageBoxHandler getMsgBoxHandler()
    {
        // The legacy operation passes this handler on to the callback. The idefix operation asks
        // through the device's handler instead.
        return m_msgBoxHandler;
    }

    /**
     * Returns the ProgressSupport
     *
     * @return the ProgressSupport which is used while this operation is performed
     */
    public ITaskProgressSupport getProgressSupport()
    {
        return m_progressSupport;
    }

    /**
     * Returns whether silent mode is activated.
     *
     * @return <code>true</code> if silent mode is activated, otherwise <code>false</code>
     */
    public boolean isSilent()
    {
        // Silent mode makes subclasses skip the save permanent question. In the idefix operation a
        // save then runs whenever an enabled feature exists or the model requires it.
        return m_silent;
    }
}
