/*
 * Runs the synch check for a single device. A Synchronizer compares the device with the tool, and
 * when they differ the synch callback picks a silent download, a silent upload of the
 * synchronizer's values, or abort. If the device still reports unsynchronized state afterwards,
 * the user is asked whether to upload the remaining unsynchronized variables and all files. The
 * download mode becomes IMMEDIATE on success and ON_DEMAND on refusal, and call returns false only
 * on abort or refusal.
 */
package de.galrivio.sopas.etlogic.core.operations.synchcheck;

import de.galrivio.sopas.etlogic.tasks.common.DerivingMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.etlogic.tasks.download.DownloadVariablesTask;
import de.galrivio.sopas.etlogic.tasks.goonline.ISynchCheckCallback;
import de.galrivio.sopas.etlogic.tasks.upload.UploadUseCase;
import de.galrivio.sopas.etlogic.tasks.upload.UploadVariablesTask;
import de.galrivio.sopas.framework.device.model.Synchronizer;
import de.galrivio.sopas.framework.device.model.api.DownloadMode;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.message.IMessageListener;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.ArrayList;
import java.util.List;

public class LegacyDeviceSynchCheckOperation extends SynchCheckOperation {

    public LegacyDeviceSynchCheckOperation(
            IETDevice device,
            IMessageBoxHandler msgBoxHandler,
            IMessageListener messageListener,
            ITaskProgressSupport progressSupport,
            ISynchCheckCallback synchCheckCallback) {
        super(device, msgBoxHandler, messageListener, progressSupport, synchCheckCallback);
    }

    @Override
    public Boolean call() throws Exception {
        Synchronizer l_synchronizer = new Synchronizer(
                getDevice().getCoreDevice(),
                getMessageListener());
        // The synchronizer is kept because a silent upload must commit its compared values into
        // the tool.
        boolean l_isSynchron = l_synchronizer.synchronize(
                getDevice().getCoreDevice().getCommunicator().getSclDevice());
        if (l_isSynchron == false)
        {
            String l_dlgTitle = FXUtil.callLaterAndWait(() -> getProgressSupport().getTitle());
            String l_deviceLabel = getDevice().getLabel();
            // Only SILENT_DOWNLOAD and SILENT_UPLOAD continue; every other strategy returns false
            // without changing the download mode.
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

            // The re-check reads the device's isSynchron flag instead of running the synchronizer
            // a second time.
            if (getDevice().isSynchron() == false) {
                final String l_title = ResourceDriver.getResourceDriver(DownloadVariablesTask.class)
                        .getString("DownloadVariablesTask.question.uploadToSync.title");
                final String l_text = ResourceDriver.getResourceDriver(DownloadVariablesTask.class)
                        .getString("DownloadVariablesTask.question.uploadToSync.message");
                MessageBoxContent l_synchAnswer = MessageBoxContent.QuestionBuilder.create()//
                        .defaultOption(MessageOption.YES)//
                        .hideCancel()
                        .silent("download.parameters.not.synchronized") //$NON-NLS-1$
                        .dialogTitle(RES.getString("GoOnlineTask.title")) //$NON-NLS-1$
                        .title(l_title)//
                        .message(l_text)//
                        .build();

                MessageOption l_dlgOption = getMsgBoxHandler().handleAndWait(l_synchAnswer);

                // On YES, the upload takes only the variables still flagged as not synchronized,
                // but all files of the device.
                if (l_dlgOption == MessageOption.YES) {
                    List<ICoreVariable> l_vars = new ArrayList<>();
                    List<ICoreFile> l_files = new ArrayList<>(getDevice().getCoreDevice().getFiles());
                    for (ICoreVariable l_variable : getDevice().getCoreDevice().getVariables()) {
                        if (l_variable.isSynchron() == false) {
                            l_vars.add(l_variable);
                        }
                    }

                    doUpload(l_vars, l_files);
                } else {
                    // Refusing switches the device to on-demand download and reports failure to
                    // the caller.
                    getDevice().getCoreDevice().setDownloadMode(DownloadMode.ON_DEMAND);
                    return false;
                }
            }
            // Also reached when no follow-up upload was needed because the strategy already
            // brought the device into sync.
            getDevice().getCoreDevice().setDownloadMode(DownloadMode.IMMEDIATE);
        }
        // Also returned when the device matched from the start; the download mode is then left as
        // it was.
        return true;
    }

    /**
     * The commit runs through invokeAndWait on the device model executor and must finish before
     * getNotSyncRelevantVars is read and the upload is started.
     */
    private void doUpload(Synchronizer synchronizer) throws Exception {
        // commit the device values into the tool on the device model executor
        getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
            synchronizer.commitIntoTool(synchronizer.getCoreDevice().getCommunicator().getSclDevice());
            return null;
        });
        List<ICoreVariable> l_vars = new ArrayList<>();
        List<ICoreFile> l_files = new ArrayList<>(synchronizer.getCoreDevice().getFiles());


        for (ICoreVariable l_variable : synchronizer.getNotSyncRelevantVars()) {
            l_vars.add(l_variable);
        }

        // Delegates to the overload so both upload paths build and run the task in the same way.
        doUpload(l_vars, l_files);
    }

    /**
     * Runs the SYNCHRONIZATION upload synchronously via doWork. Dialogs use a handler derived from
     * the progress title, which is fetched through FXUtil.callLaterAndWait, and cyclic jobs are
     * not suspended.
     */
    private void doUpload(List<ICoreVariable> variables, List<ICoreFile> files) throws Exception {
        IMessageBoxHandler l_messageBoxHandler =
                new DerivingMessageBoxHandler(getMsgBoxHandler(),
                                              FXUtil.callLaterAndWait(() -> getProgressSupport().getTitle()));

        UploadVariablesTask l_uploadVariablesTask = getDevice().getTaskFactory()
                .createUploadVariablesTask(UploadUseCase.SYNCHRONIZATION, l_messageBoxHandler, variables, files);
        l_uploadVariablesTask.setSuspendCyclicJobs(false);
        l_uploadVariablesTask.setProgressInterceptor(getProgressSupport());

        l_uploadVariablesTask.doWork();
    }

}
