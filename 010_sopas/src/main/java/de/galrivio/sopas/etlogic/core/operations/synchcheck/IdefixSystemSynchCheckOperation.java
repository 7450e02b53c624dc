/*
 * Checks whether every assigned slot of a system matches its device and, when any slot differs,
 * lets the synch callback choose a silent download, a silent upload through per-slot
 * synchronizers, or abort. After a download or upload it re-checks each slot's core device. If a
 * slot is still out of sync, it asks whether to upload the remaining unsynchronized variables and
 * files, keyed by slot id. The system's download mode ends as IMMEDIATE on success or ON_DEMAND on
 * refusal. call returns false only when the strategy or the user aborts.
 */
package de.galrivio.sopas.etlogic.core.operations.synchcheck;

import de.galrivio.sopas.etlogic.modelcontext.ETSlotModelContext;
import de.galrivio.sopas.etlogic.modelcontext.IETSystemSlot;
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
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemSlot;
import de.galrivio.sopas.message.IMessageListener;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdefixSystemSynchCheckOperation extends SynchCheckOperation {

    public IdefixSystemSynchCheckOperation(
            IETSystem device,
            IMessageBoxHandler msgBoxHandler,
            IMessageListener messageListener,
            ITaskProgressSupport progressSupport,
            ISynchCheckCallback synchCheckCallback) {
        super(device, msgBoxHandler, messageListener, progressSupport, synchCheckCallback);
    }

    @Override
    public Boolean call() throws Exception {
        // Starts true and is AND-ed with each slot's result, so one mismatching slot makes it
        // false; with no assigned slots it stays true and call returns true without any dialog.
        boolean l_allSynchron = true;
        final ICoreDevice l_device = getDevice().getCoreDevice();

        // only assigned slots are checked for synchronization
        List<IETSystemSlot> l_synchRelevantSlots = getDevice().toSystem().getSystemSlots(slot -> slot.isAssigned());
        // This list and the slot list below are filled in the same loop step, so index i in both
        // refers to the same slot; doSynchronizerUpload pairs them by that index.
        List<Synchronizer> l_slotSynchronizer = new ArrayList<>(l_synchRelevantSlots.size());
        List<IETSystemSlot> l_systemSlots = new ArrayList<>(l_synchRelevantSlots.size());

        for (IETSystemSlot l_slot : l_synchRelevantSlots) {
            // The cast requires every system slot to be an ETSlotModelContext, otherwise a
            // ClassCastException ends the check.
            ETSlotModelContext l_etSlotModelContext = (ETSlotModelContext) l_slot;
            Synchronizer l_synchronizer = new Synchronizer(
                    l_etSlotModelContext.getCoreDevice(),
                    getMessageListener());
            l_slotSynchronizer.add(l_synchronizer);
            l_systemSlots.add(l_slot);
            // The non-short-circuit &= still calls synchronize for every slot after an earlier
            // mismatch, so every stored synchronizer has compared its slot before a possible
            // upload.
            l_allSynchron &= l_synchronizer.synchronize(
                    l_etSlotModelContext.getCoreDevice().getCommunicator().getSclDevice());
        }

        if (l_allSynchron == false)
        {
            // The title is fetched through FXUtil.callLaterAndWait, which blocks this worker until
            // the value is returned, and it is passed to the strategy dialog.
            String l_dlgTitle = FXUtil.callLaterAndWait(() -> getProgressSupport().getTitle());
            String l_deviceLabel = getDevice().getLabel();
            // Any result other than the two silent strategies returns false at once, leaving the
            // download mode untouched.
            switch (getSynchCheckCallback().getSynchStrategy(l_dlgTitle, l_deviceLabel, getMsgBoxHandler())) {
                case SILENT_DOWNLOAD:
                    doDownload();
                    break;

                case SILENT_UPLOAD:
                    this.doSynchronizerUpload(l_slotSynchronizer, l_systemSlots);
                    break;

                default:
                    return false;
            }

            // check sync again!
            l_allSynchron = true;
            // The second check only reads each slot core device's isSynchron flag after the
            // download or upload; it does not run the synchronizers again.
            for (IDFXSystemSlot l_slot : l_synchRelevantSlots) {
                ETSlotModelContext l_etSlotModelContext = (ETSlotModelContext) l_slot;
                l_allSynchron &= l_etSlotModelContext.getCoreDevice().isSynchron();
            }
            if (l_allSynchron == false) {
                final String l_title = ResourceDriver.getResourceDriver(DownloadVariablesTask.class)
                        .getString("DownloadVariablesTask.question.uploadToSync.title");
                final String l_text = ResourceDriver.getResourceDriver(DownloadVariablesTask.class)
                        .getString("DownloadVariablesTask.question.uploadToSync.message");
                // A YES/NO question with YES as default and no cancel button, so any answer other
                // than YES is treated as refusal below.
                MessageBoxContent l_synchAnswer = MessageBoxContent.QuestionBuilder.create()//
                        .defaultOption(MessageOption.YES)//
                        .hideCancel()
                        .silent("download.parameters.not.synchronized") //$NON-NLS-1$
                        .dialogTitle(RES.getString("GoOnlineTask.title")) //$NON-NLS-1$
                        .title(l_title)//
                        .message(l_text)//
                        .build();

                MessageOption l_dlgOption = getMsgBoxHandler().handleAndWait(l_synchAnswer);

                // On YES, each slot id is mapped to the variables its core device still flags as
                // not synchronized, together with a copy of all its files, and the whole system
                // gets one upload.
                if (l_dlgOption == MessageOption.YES) {
                    Map<String, List<ICoreVariable>> l_variables = new HashMap<>();
                    Map<String, List<ICoreFile>> l_files = new HashMap<>();
                    for (IETSystemSlot l_slot : l_synchRelevantSlots) {
                        ETSlotModelContext l_etSlotModelContext = (ETSlotModelContext) l_slot;

                        List<ICoreVariable> l_vars = new ArrayList<>();
                        for (ICoreVariable l_variable : l_etSlotModelContext.getCoreDevice().getVariables()) {
                            if (l_variable.isSynchron() == false) {
                                l_vars.add(l_variable);
                            }
                        }
                        l_files.put(l_etSlotModelContext.getId(),new ArrayList<>(l_etSlotModelContext.getCoreDevice().getFiles()));
                        l_variables.put(l_etSlotModelContext.getId(),  l_vars);
                    }
                    this.doUploadForSystem(getDevice().toSystem(), l_variables, l_files);
                } else {
                    // On refusal, the system device switches to on-demand download and the check
                    // reports failure.
                    getDevice().getCoreDevice().setDownloadMode(DownloadMode.ON_DEMAND);
                    return false;
                }
            }
            // Reached after a successful strategy, whether or not the follow-up upload was needed;
            // l_device is the system's core device captured at the start.
            l_device.setDownloadMode(DownloadMode.IMMEDIATE);
        }
        // Also returned when all slots were synchronized from the start, in which case the
        // download mode is not changed.
        return true;
    }

    /**
     * Expects both lists to have the same size and order, as built in call; a mismatch would pair
     * a synchronizer with the wrong slot id or run past the end of the slot list.
     */
    private void doSynchronizerUpload(List<Synchronizer> synchronizers, List<IETSystemSlot> slots) throws Exception {
        Map<String, List<ICoreVariable>> l_variables = new HashMap<>();
        Map<String, List<ICoreFile>> l_files = new HashMap<>();
        for (int l_index = 0; l_index < synchronizers.size(); l_index++) {
            Synchronizer l_synchronizer = synchronizers.get(l_index);
            IETSystemSlot l_slot = slots.get(l_index);
            // commit the device values into the tool on the slot's device model executor
            ((ETSlotModelContext) l_slot).getCoreDevice().getDeviceModelExecutor()
                    .invokeAndWait(() -> {
                        l_synchronizer.commitIntoTool(l_synchronizer.getCoreDevice().getCommunicator().getSclDevice());
                        return null;
                    });

            List<ICoreVariable> l_vars = new ArrayList<>();
            // The synchronizer's not-sync-relevant variables are copied into a new list for this
            // slot's entry.
            for (ICoreVariable l_variable : l_synchronizer.getNotSyncRelevantVars()) {
                l_vars.add(l_variable);
            }
            l_files.put(l_slot.getId(),new ArrayList<>(l_synchronizer.getCoreDevice().getFiles()));
            l_variables.put(l_slot.getId(),  l_vars);
        }
        // All slots are uploaded together in a single task, not one task per slot.
        this.doUploadForSystem(getDevice().toSystem(), l_variables, l_files);
    }

    /**
     * Builds the upload task from the device's task factory with the SYNCHRONIZATION use case.
     * Dialogs go through a handler derived from the current progress title. Cyclic jobs keep
     * running, progress is forwarded to the shared progress support, and doWork runs the task on
     * the calling thread.
     */
    private void doUploadForSystem(IETSystem system, Map<String, List<ICoreVariable>> variables, Map<String, List<ICoreFile>> files) throws Exception {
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
