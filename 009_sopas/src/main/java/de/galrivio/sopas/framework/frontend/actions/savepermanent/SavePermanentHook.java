/*
 * Wraps a save-permanent action so that the device is first asked whether saving is recommended,
 * and only then is the user asked with a yes/no dialog before the wrapped action saves. Both
 * device calls run through the device model executor with invokeAndWait, and the dialog is shown
 * between them through the message box handler. The device type and location name read in the
 * first call are kept in fields and used to build the dialog title. Lifecycle, visibility,
 * enablement, key/value, listener, equality and hashing calls all go to the wrapped action. A
 * failure in either executor call ends in an error dialog instead of propagating.
 */
package de.galrivio.sopas.framework.frontend.actions.savepermanent;

import de.galrivio.sopas.control.api.DAAction;
import de.galrivio.sopas.control.api.DAActionPolicy;
import de.galrivio.sopas.control.api.DASavePermanentAction;
import de.galrivio.sopas.control.api.IDAActionContext;
import de.galrivio.sopas.control.api.IDAProgressProvider;
import de.galrivio.sopas.control.api.IDAUIExecutor;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Simple decorator for Hooks.
 * Used to wrap the SavePermanentHook to beautify the signaling of the save permanent work
 *
 */
public final class SavePermanentHook extends DAAction
{

    private static final Logger LOG = Logger.getLogger(SavePermanentHook.class.getName());
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SavePermanentHook.class);
    private final DASavePermanentAction m_delegate;
    private final IMessageBoxHandler m_messageBoxHandler;
    /**
     * Starts empty and is filled by the first callable in actionPerformed, then read on the
     * calling thread to build the question title.
     */
    private String m_deviceType;
    private String m_deviceName;

    public SavePermanentHook(final DASavePermanentAction i_delegate,
            final IMessageBoxHandler i_messageBoxHandler)
    {
        m_delegate = i_delegate;
        m_messageBoxHandler = i_messageBoxHandler;
        m_deviceType = "";
        m_deviceName = "";
    }

    @Override
    public final void actionPerformed(final ActionEvent e)
    {
        // Its methods do nothing, so the progress reports of both delegate calls are dropped; the
        // same instance is passed to the recommendation check and to the save.
        final SavePermanentProgress l_progress = new SavePermanentProgress();
        // Both callables below run through this one executor, so the recommendation check and the
        // save run in the same place.
        final IDAUIExecutor l_executor = getContext().getDeviceModelExecutor();
        final Callable<Boolean> l_askRecommendedCallable = new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                // These reads run on the executor, before the recommendation check, and are used
                // only for the dialog title.
                m_deviceType = getContext().getDevice().getVariable("DeviceIdent").read().
                        getChild("Name").getString();
                m_deviceName = getContext().getDevice().getVariable("LocationName").read().getString();

                boolean recommended = m_delegate.isSavePermanentRecommended(l_progress);

                return recommended;
            }
        };
        try
        {
            // invokeAndWait blocks until the callable has finished and yields its Boolean result,
            // which the cast unboxes.
            boolean l_recommended = (boolean) l_executor.invokeAndWait(l_askRecommendedCallable);
            // When the device does not recommend saving, no dialog is shown and nothing is saved.
            if (l_recommended)
            {
                LOG.log(Level.FINE, "Save permanent is recommended by the device, now ask the user.");
                // Cancel is hidden and YES is the default; the title joins type and location, so
                // type "X" and name "Y" give "X (Y)".
                MessageBoxContent l_messageBoxContent = MessageBoxContent.QuestionBuilder.create()
                        .defaultOption(MessageOption.YES)
                        .hideCancel()
                        .dialogTitle(RES.getString("savepermanent.question.dialogtitle"))
                        .title(RES.getMessage("savepermanent.question.title", m_deviceType + " (" + m_deviceName + ")"))
                        .message(RES.getString("savepermanent.question.message"))
                        .build();
                // Blocks until the user answers; only YES leads to the save, and every other
                // option leaves the device as it is.
                MessageOption l_option = m_messageBoxHandler.handleAndWait(l_messageBoxContent);
                if (l_option == MessageOption.YES)
                {
                    Callable<Void> l_doSavePermanentCallable = new Callable<Void>()
                    {
                        @Override
                        public Void call() throws Exception
                        {
                            m_delegate.doSavePermanent(l_progress);
                            return null;
                        }
                    };
                    // The return value is ignored, but an exception from doSavePermanent arrives
                    // wrapped in an ExecutionException and reaches the catch below.
                    l_executor.invokeAndWait(l_doSavePermanentCallable);
                }
            }

        }
        catch (InterruptedException | ExecutionException e1)
        {
            // Both executor calls share this handler, so a failure in the check and a failure in
            // the save produce the same error dialog.
            handleException(e1);
        }
    }

    /**
     * Logs the exception at SEVERE and shows an error dialog with the exception as its details,
     * using handle rather than handleAndWait.
     */
    private void handleException(final Exception e)
    {
        LOG.log(Level.SEVERE, "Exception occured on permanent saving: " + e);
        MessageBoxContent l_messageBoxContent = MessageBoxContent.ErrorBuilder.create()
                .dialogTitle(RES.getString("savepermanent.question.dialogtitle"))
                .title(RES.getString("savepermanent.error.title"))
                .message(RES.getString("savepermanent.error"))
                .details(e)
                .build();
        m_messageBoxHandler.handle(l_messageBoxContent);
    }

    /**
     * The superclass is set up first, then the delegate, so the wrapper's own context, which
     * actionPerformed reads through getContext, and the delegate's context come from the same
     * argument.
     */
    @Override
    public void initialize(final IDAActionContext e)
    {
        super.initialize(e);
        m_delegate.initialize(e);
    }

    /**
     * Reverse order of initialize: the delegate is released first, then the superclass.
     */
    @Override
    public void terminate()
    {
        m_delegate.terminate();
        super.terminate();
    }

    /**
     * This and the following accessors forward to the delegate, so the wrapper reports the
     * delegate's policy, visibility, enablement, values and listeners instead of its own.
     */
    public DAActionPolicy getActionPolicy()
    {
        return m_delegate.getActionPolicy();
    }

    public boolean isVisible()
    {
        return m_delegate.isVisible();
    }

    public void setVisible(final boolean v)
    {
        m_delegate.setVisible(v);
    }

    public Object getValue(final String key)
    {
        return m_delegate.getValue(key);
    }

    public void putValue(final String key, final Object newValue)
    {
        m_delegate.putValue(key, newValue);
    }

    public boolean isEnabled()
    {
        return m_delegate.isEnabled();
    }

    public void setEnabled(final boolean newValue)
    {
        m_delegate.setEnabled(newValue);
    }

    public Object[] getKeys()
    {
        return m_delegate.getKeys();
    }

    public void addPropertyChangeListener(final PropertyChangeListener listener)
    {
        m_delegate.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener)
    {
        m_delegate.removePropertyChangeListener(listener);
    }

    public PropertyChangeListener[] getPropertyChangeListeners()
    {
        return m_delegate.getPropertyChangeListeners();
    }

    @Override
    public String toString()
    {
        return m_delegate.toString();
    }

    /**
     * Equality goes by delegate: two hooks wrapping equal delegates are equal, and a hook never
     * equals its bare delegate because o must be a SavePermanentHook.
     */
    @Override
    public boolean equals(final Object o)
    {
        boolean ret = false;
        if (o != null)
        {
            ret = o instanceof SavePermanentHook;
            if (ret)
            {
                ret = m_delegate.equals(SavePermanentHook.class.cast(o).m_delegate);
            }
        }
        return ret;
    }

    /**
     * Uses the delegate's hash, which matches equals comparing delegates.
     */
    @Override
    public int hashCode()
    {
        return m_delegate.hashCode();
    }

    /**
     * Every method is empty, so all progress and message updates are discarded.
     */
    private static class SavePermanentProgress implements IDAProgressProvider
    {
        public void setShowMessage(final boolean show)
        {
        }

        public void setShowProgress(final boolean show)
        {
        }

        public void setMessage(final String message)
        {
        }

        public void setProgress(final int progress)
        {
        }

        public void stop()
        {
        }
    }
}
