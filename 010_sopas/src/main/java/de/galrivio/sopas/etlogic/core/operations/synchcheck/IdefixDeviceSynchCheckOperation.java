/*
 * Checks whether a device's parameters match the tool's copy and resolves any mismatch. call
 * collects all variable names and asks the DFX model which of them to read for synchronization;
 * every other name is excluded. It then runs a Synchronizer against the device and ends the
 * model's read phase in a finally block. When the device is out of sync, the callback's strategy
 * picks a download or an upload. If the device still reports not synchronous afterwards, the user
 * is asked whether to upload the unsynchronized variables. Both upload paths end in the same
 * UploadVariablesTask helper.
 */
package de.galrivio.sopas.etlogic.core.operations.synchcheck;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.etlogic.tasks.common.DerivingMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent.QuestionBuilder;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.etlogic.tasks.download.DownloadVariablesTask;
import de.galrivio.sopas.etlogic.tasks.goonline.ISynchCheckCallback;
import de.galrivio.sopas.etlogic.tasks.goonline.SynchStrategy;
import de.galrivio.sopas.etlogic.tasks.upload.UploadUseCase;
import de.galrivio.sopas.etlogic.tasks.upload.UploadVariablesTask;
import de.galrivio.sopas.framework.device.model.Synchronizer;
import de.galrivio.sopas.framework.device.model.api.DownloadMode;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.idefix.model.api.DFXReadUseCase;
import de.galrivio.sopas.idefix.model.api.DFXTaskResult;
import de.galrivio.sopas.message.IMessageListener;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.ArrayList;
import java.util.List;

public class IdefixDeviceSynchCheckOperation extends SynchCheckOperation {

    /**
     * 
     * @param device the device to check for synchronization
     * @param msgBoxHandler a handler for various message boxes
     * @param messageListener a listener providing success and error messages
     * @param progressSupport a progress manager for visual feedback, never {@code null}
     * @param synchCheckCallback callback handling user interaction related to synchronzation
     */
    public IdefixDeviceSynchCheckOperation(final IETDevice device, final IMessageBoxHandler msgBoxHandler,
            final IMessageListener messageListener, final ITaskProgressSupport progressSupport,
            final ISynchCheckCallback synchCheckCallback) {
        super(device, msgBoxHandler, messageListener, progressSupport, synchCheckCallback);
    }

    /**
     * Returns true when the device was already in sync, or after a download or upload was carried
     * out. Returns false when the strategy or the user declines. A DAException from synchronize
     * propagates to the caller.
     */
    @Override
    public Boolean call()
            throws Exception {

        List<String> l_itemNames = new ArrayList<String>();
        // Names of every variable of the core device; createExcludeList then decides which of them
        // are left out.
        getDevice().getCoreDevice().getVariables().stream().forEach(v -> l_itemNames.add(v.getName()));
        List<String> l_excludeList = createExcludeList(getDevice().getModelContext().getModel(), l_itemNames);
        Synchronizer l_synchronizer = new Synchronizer(getDevice().getCoreDevice(), getMessageListener(), l_excludeList);
        boolean l_isSynchron = false;
        // Starts as ERROR, so the finally block reports ERROR if synchronize throws anything other
        // than a DAException.
        DFXTaskResult l_taskResult = DFXTaskResult.ERROR;
        try {
            l_isSynchron = l_synchronizer.synchronize(getDevice().getCoreDevice().getCommunicator().getSclDevice());
            l_taskResult = DFXTaskResult.SUCCESS;
        } catch (DAException e) {
            l_taskResult = DFXTaskResult.COMPLETED_WITH_WARNINGS;
            throw e;
        } finally {
            // Runs on success and on every exception. It closes the read phase that
            // startReadFromDevice opened in createExcludeList, passing an empty list as the second
            // argument.
            getDevice().getModelContext().getModel().endReadFromDevice(l_taskResult,
                    new ArrayList<>());
        }
        if (!l_isSynchron) {
            // The progress title is fetched through FXUtil.callLaterAndWait and serves as the
            // dialog title when the callback asks for a strategy.
            String l_dlgTitle = FXUtil.callLaterAndWait(() -> getProgressSupport().getTitle());
            String l_deviceLabel = getDevice().getLabel();
            // Only SILENT_DOWNLOAD and SILENT_UPLOAD continue. Any other strategy returns false
            // and leaves the download mode unchanged.
            switch (getSynchCheckCallback().getSynchStrategy(l_dlgTitle, l_deviceLabel, getMsgBoxHandler())) {
                case SILENT_DOWNLOAD:
                    doDownload();
                    break;
                case SILENT_UPLOAD:
                    doUpload(l_synchronizer);
                    break;
                default:
                    return false;
            }

            // If the generic download failed, an additional read back could yield to the synchron state.
            if (!getDevice().isSynchron()) {
                String l_title = ResourceDriver.getResourceDriver(DownloadVariablesTask.class)
                        .getString("DownloadVariablesTask.question.uploadToSync.title");
                String l_text = ResourceDriver.getResourceDriver(DownloadVariablesTask.class)
                        .getString("DownloadVariablesTask.question.uploadToSync.message");

                // The question defaults to YES, hides the cancel option, and carries the silent
                // key download.parameters.not.synchronized.
                QuestionBuilder l_synchAnswer2 = QuestionBuilder.create().defaultOption(MessageOption.YES).hideCancel()
                        .silent("download.parameters.not.synchronized").dialogTitle(RES.getString("GoOnlineTask.title"))
                        .title(l_title).message(l_text);
                MessageBoxContent l_msgBoxContent2 = l_synchAnswer2.build();
                MessageOption l_dlgOption = getMsgBoxHandler().handleAndWait(l_msgBoxContent2);

                // Any answer other than YES switches the device to ON_DEMAND download mode and
                // returns false.
                if (l_dlgOption != MessageOption.YES) {
                    getDevice().getCoreDevice().setDownloadMode(DownloadMode.ON_DEMAND);
                    return false;
                }

                // Only variables that still report not synchronous are uploaded, together with a
                // copy of all device files.
                List<ICoreVariable> l_vars = new ArrayList<ICoreVariable>();
                List<ICoreFile> l_files = new ArrayList<>(getDevice().getCoreDevice().getFiles());
                for (ICoreVariable l_variable : getDevice().getCoreDevice().getVariables()) {
                    if (!l_variable.isSynchron()) {
                        l_vars.add(l_variable);
                    }
                }
                doUpload(l_vars, l_files);
            }
            // Reached after a successful strategy run or after the follow-up upload. The mode
            // becomes IMMEDIATE and call returns true.
            getDevice().getCoreDevice().setDownloadMode(DownloadMode.IMMEDIATE);
        }
        return true;
    }

    /**
     * Returns itemNames minus the names the model chooses to read for SYNCHRONIZATION. For
     * example, names [a, b, c] with read list [b] give the exclude list [a, c]. It also starts the
     * model's read phase, which call ends in its finally block.
     */
    static List<String> createExcludeList(final DFXModel model, final List<String> itemNames) {
        List<String> l_excludeList = new ArrayList<String>(itemNames);

        // Handle exclude list for special parameters.
        List<String> l_actualUploadItems = model.startReadFromDevice(DFXReadUseCase.SYNCHRONIZATION, itemNames);
        l_excludeList.removeAll(l_actualUploadItems);
        return l_excludeList;
    }

    /**
     * Commits the device values into the tool on the device model executor and waits for that to
     * finish. It then uploads the variables the synchronizer reports as not sync relevant,
     * together with all device files.
     */
    private void doUpload(final Synchronizer synchronizer)
            throws Exception {
        getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
            synchronizer.commitIntoTool(synchronizer.getCoreDevice().getCommunicator().getSclDevice());
            return null;
        });

        List<ICoreVariable> l_vars = new ArrayList<ICoreVariable>();
        List<ICoreFile> l_files = new ArrayList<>(synchronizer.getCoreDevice().getFiles());
        for (ICoreVariable l_variable : synchronizer.getNotSyncRelevantVars()) {
            l_vars.add(l_variable);
        }
        doUpload(l_vars, l_files);
    }

    /**
     * Shared upload step. It wraps the message box handler so its dialogs carry the current
     * progress title, creates a SYNCHRONIZATION upload task, and runs it in the calling thread
     * through doWork.
     */
    private void doUpload(final List<ICoreVariable> variables, final List<ICoreFile> files)
            throws Exception {
        IMessageBoxHandler l_messageBoxHandler = new DerivingMessageBoxHandler(getMsgBoxHandler(),
                FXUtil.callLaterAndWait(() -> getProgressSupport().getTitle()));
        UploadVariablesTask l_uploadVariablesTask = getDevice().getTaskFactory().createUploadVariablesTask(
                UploadUseCase.SYNCHRONIZATION, l_messageBoxHandler, variables, files);
        // Cyclic jobs keep running during this upload, and progress is routed to this operation's
        // progress support.
        l_uploadVariablesTask.setSuspendCyclicJobs(false);
        l_uploadVariablesTask.setProgressInterceptor(getProgressSupport());
        l_uploadVariablesTask.doWork();
    }
}
