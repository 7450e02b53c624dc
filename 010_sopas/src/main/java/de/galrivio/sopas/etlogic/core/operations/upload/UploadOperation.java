package de.galrivio.sopas.etlogic.core.operations.upload;

import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.DFXReadUseCase;
import de.galrivio.sopas.scl.CancelCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * This operation uploads variables and files of a device.
 */
public abstract class UploadOperation implements Callable<Map<String, Map<IDACidItem, Exception>>>
{
    /**
     * Result and conflict key for errors of a single device. System uploads use slot ids as keys
     * instead.
     */
    static final String EMPTY_KEY = "";

    /**
     * Fields are set once in the constructor. The maps are kept as given and are not copied.
     */
    private final IETDevice m_device;
    /**
     * Keyed by slot id for system uploads and by the device UID as a decimal string for
     * single-device uploads.
     */
    private final Map<String, List<ICoreVariable>> m_relevantVariables;
    private final Map<String, List<ICoreFile>> m_relevantFiles;
    private final boolean m_suspendCyclicJobs;
    private final DAProgressListener m_progressListener;
    private final CancelCallback m_cancelCallback;
    private final DFXReadUseCase m_useCase;

    /**
     * Initializes a new instance of the {@link UploadOperation} class.
     *
     * @param device
     *            The device for which the variables and files should be uploaded.
     * @param relevantVariables
     *            The variables which should be uploaded
     * @param relevantFiles
     *            The file handles of the files which should be uploaded divided into system slot /
     *            device.
     * @param suspendCyclicJobs
     *            Flag to indicate whether or not the refresh manager's cyclic jobs
     *            should be suspended.
     * @param progressListener
     *            The progress listener.
     */
    public UploadOperation(IETDevice device, Map<String, List<ICoreVariable>> relevantVariables,
            Map<String, List<ICoreFile>> relevantFiles, boolean suspendCyclicJobs,
            DAProgressListener progressListener, CancelCallback cancelCallback, DFXReadUseCase useCase)
    {
        // Nothing is checked for null here, but call() uses the device and both maps directly, so
        // they must not be null.
        m_device = device;
        m_relevantVariables = relevantVariables;
        m_relevantFiles = relevantFiles;
        m_suspendCyclicJobs = suspendCyclicJobs;
        m_progressListener = progressListener;
        // The cancel callback is passed to every communicator upload. The use case is given to the
        // model when a read starts, and only the Idefix operations use it.
        m_cancelCallback = cancelCallback;
        m_useCase = useCase;
    }

    /**
     * @return the device for which the variables and files should be uploaded.
     */
    public IETDevice getDevice()
    {
        return m_device;
    }

    /**
     * @return The variables which should be uploaded
     */
    public Map<String, List<ICoreVariable>> getRelevantVariables()
    {
        return m_relevantVariables;
    }

    /**
     * @return The file handles of the files which should be uploaded divided into system slot -
     *         device.
     */
    public Map<String, List<ICoreFile>> getRelevantFiles()
    {
        return m_relevantFiles;
    }

    /**
     * @return Flag to indicate whether or not the refresh manager's cyclic jobs should
     *         be suspended.
     */
    public boolean isSuspendCyclicJobs()
    {
        return m_suspendCyclicJobs;
    }

    /**
     * @return The progress listener.
     */
    public DAProgressListener getProgressListener()
    {
        return m_progressListener;
    }

    /**
     * @return Callback to check whether the upload shall be canceled.
     */
    public CancelCallback getCancelCallback()
    {
        return m_cancelCallback;
    }

    /**
     * @return the use case of the read operation.
     */
    public DFXReadUseCase getUseCase()
    {
        return m_useCase;
    }
}
