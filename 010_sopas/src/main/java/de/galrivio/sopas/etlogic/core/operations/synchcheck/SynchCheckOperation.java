/*
 * Base for synch checks: stores the device, message box handler, message listener, progress
 * support and synch callback given at construction, and exposes them through getters. It also
 * provides the download step that the subclasses run for the silent-download strategy. Subclasses
 * implement call from Callable<Boolean> and decide when to invoke doDownload.
 */
package de.galrivio.sopas.etlogic.core.operations.synchcheck;

import de.galrivio.sopas.etlogic.tasks.common.DerivingMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.download.DownloadUseCase;
import de.galrivio.sopas.etlogic.tasks.download.DownloadVariablesTask;
import de.galrivio.sopas.etlogic.tasks.goonline.ISynchCheckCallback;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.message.IMessageListener;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.concurrent.Callable;

/**
 * Base class which provides necessary info for synchronization help tasks.
 */
public abstract class SynchCheckOperation implements Callable<Boolean> {
    /**
     * Shared by subclasses, which read the dialog title key from it as well.
     */
    protected final static ResourceDriver RES = ResourceDriver.getResourceDriver(SynchCheckOperation.class);
    private final IETDevice m_device;
    private final IMessageBoxHandler m_msgBoxHandler;
    private final IMessageListener m_messageListener;
    private final ITaskProgressSupport m_progressSupport;
    private final ISynchCheckCallback m_synchCheckCallback;

    public SynchCheckOperation(
            IETDevice device,
            IMessageBoxHandler msgBoxHandler,
            IMessageListener messageListener,
            ITaskProgressSupport progressSupport,
            ISynchCheckCallback synchCheckCallback) {
        m_device = device;
        m_msgBoxHandler = msgBoxHandler;
        m_messageListener = messageListener;
        m_progressSupport = progressSupport;
        m_synchCheckCallback = synchCheckCallback;
    }

    public IETDevice getDevice() {
        return m_device;
    }

    public IMessageBoxHandler getMsgBoxHandler() {
        return m_msgBoxHandler;
    }

    public IMessageListener getMessageListener() {
        return m_messageListener;
    }

    public ITaskProgressSupport getProgressSupport() {
        return m_progressSupport;
    }

    public ISynchCheckCallback getSynchCheckCallback() {
        return m_synchCheckCallback;
    }

    /**
     * Runs an INITIAL_DOWNLOAD task on the calling thread without suspending cyclic jobs. Its
     * dialogs are titled with the go-online title rather than the progress title. The value
     * returned by call is discarded, so callers judge success by re-checking the device's synchron
     * state afterwards.
     */
    protected void doDownload() {
        IMessageBoxHandler l_messageBoxHandler =
                new DerivingMessageBoxHandler(m_msgBoxHandler, RES.getString("GoOnlineTask.title")); //$NON-NLS-1$

        DownloadVariablesTask l_downloadVariablesTask = getDevice().getTaskFactory()
                .createDownloadVariablesTask(DownloadUseCase.INITIAL_DOWNLOAD, l_messageBoxHandler);
        l_downloadVariablesTask.setSuspendCyclicJobs(false);
        l_downloadVariablesTask.setProgressInterceptor(m_progressSupport);
        l_downloadVariablesTask.call();
    }
}
