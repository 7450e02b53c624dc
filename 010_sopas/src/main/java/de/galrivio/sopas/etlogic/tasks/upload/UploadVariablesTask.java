/*
 * Reads the given variables and files from a device as a device task, using an upload operation
 * from the device's operation factory. The use case is converted to its read use case, operation
 * progress is forwarded to the task's progress, and the operation checks the task's cancel state
 * through a callback. The result maps keys to the items that failed and their exceptions, and goes
 * to the result handler. execute lets the work run directly under an outside progress interceptor.
 * When the task finishes, the input maps are cleared.
 */
package de.galrivio.sopas.etlogic.tasks.upload;

import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.CancelCallback;

import java.util.List;
import java.util.Map;

public class UploadVariablesTask extends DeviceTask<Map<String, Map<IDACidItem, Exception>>> {

    private static final ResourceDriver                    RES                 = ResourceDriver.getResourceDriver(UploadVariablesTask.class);
    /**
     * A package-visible key with no text; the result handler prints entries under an empty key
     * without a name prefix.
     */
    static final String                               EMPTY_KEY   = "";

    private final UploadUseCase                            m_useCase;
    private final Map<String, List<ICoreVariable>>         m_variables;
    private final Map<String, List<ICoreFile>>             m_files;
    /**
     * Passed to the upload operation and true unless changed with the setter before the work runs.
     */
    private boolean                                   m_suspendCyclicJobs = true;

    // -- Constructor --

    public UploadVariablesTask(UploadUseCase useCase,
                               IETDevice system,
                               IMessageBoxHandler messageBoxHandler,
                               Map<String, List<ICoreVariable>> variables,
                               Map<String, List<ICoreFile>> files) {
        // By default results are reported through an UploadVariablesResultHandler for this device.
        this(useCase, system, variables, files, resultHandler(system, messageBoxHandler));
    }
    
    /**
     * Package-visible so a different result handler can be supplied.
     */
    UploadVariablesTask(UploadUseCase useCase,
                        IETDevice system,
                        Map<String, List<ICoreVariable>> variables,
                        Map<String, List<ICoreFile>> files,
                        IResultHandler<Map<String, Map<IDACidItem, Exception>>> resultHandler) {
        super(system, RES.getString("UploadVariablesTask.title"), resultHandler);

        m_useCase   = useCase;
        m_variables = variables;
        m_files     = files;
    }

    public void setSuspendCyclicJobs(boolean suspendCyclicJobs) {
        m_suspendCyclicJobs = suspendCyclicJobs;
    }

    @Override
    protected void done() {
        super.done();

        // The maps are held by reference, so this clears the caller's own maps, and the task
        // cannot be run again with the same data.
        m_variables.clear();
        m_files.clear();
    }

    public Map<String, Map<IDACidItem, Exception>> execute(ITaskProgressSupport progressInterceptor) throws Exception {
        try {
            // The interceptor is set only for this call and reset in the finally block, even when
            // doWork throws.
            setProgressInterceptor(progressInterceptor);
            return doWork();
        } finally {
            setProgressInterceptor(null);
        }
    }

    // -- Overrides of DeviceTask --
    @Override
    public Map<String, Map<IDACidItem, Exception>> doWork() throws Exception {
        updateMessage(RES.getMessage("UploadVariablesTask.messages.uploadstarted", getDevice().getIdent().getName()));

        // The raw cast gives the operation's result the declared map type without checking its
        // element types.
        return (Map) getDevice().getOperationFactory()
        .createUploadOperation(m_variables, m_files, m_suspendCyclicJobs, wrappedProgressListener(),
            cancelSupport(), m_useCase.toDFXReadUseCase()).call();
    }

    // -- Helper Methods --
    private DAProgressListener wrappedProgressListener() {
        return new DAProgressListener() {
            public void progress(int step, int max) {
                // Each step of the operation becomes step out of max on the task, e.g. step 4 of 8
                // is half done.
                UploadVariablesTask.this.updateProgress(step, max);
            }
        };
    }

    private CancelCallback cancelSupport() {
        return new CancelCallback() {
            @Override
            public boolean isCancelled() {
                // Lets the running operation see that the task was cancelled.
                return UploadVariablesTask.this.isCancelled();
            }
        };
    }

    private static IResultHandler<Map<String, Map<IDACidItem, Exception>>> resultHandler(IETDevice device,
            IMessageBoxHandler handler) {
        // Kept static so it can run in the constructor's this(...) call before the instance
        // exists.
        return new UploadVariablesResultHandler(handler, device);
    }
}
