/*
 * Writes the selected variables and files to the assigned slots of a system and reports one
 * combined outcome to the model. It first collects item names for each assigned slot and has the
 * model confirm them through startWriteToSystem. It then downloads one slot at a time, each on
 * that slot's own model executor, with config mode and optional cyclic-job suspension around the
 * download. Per-item errors are gathered under each slot's id, and endWriteToSystem receives the
 * status together with all conflicts keyed by slot id.
 */
package de.galrivio.sopas.etlogic.core.operations.download;

import de.galrivio.sopas.device.api.DADeviceMode;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.etlogic.modelcontext.ETSlotModelContext;
import de.galrivio.sopas.etlogic.modelcontext.IETSystemSlot;
import de.galrivio.sopas.etlogic.tasks.common.TaskUtils;
import de.galrivio.sopas.framework.device.model.ISclRefreshManager;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.DFXTaskResult;
import de.galrivio.sopas.idefix.model.api.DFXWriteUseCase;
import de.galrivio.sopas.idefix.model.api.IDFXWriteConflict;
import de.galrivio.sopas.scl.CancelCallback;
import de.galrivio.sopas.scl.internal.deviceapi.Cola2DeviceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Handles the writing for devices in a system that are configured via the central writing component
 *
 */
public class IdefixSystemDownloadOperation extends DownloadOperation {

    public IdefixSystemDownloadOperation(final IETDevice device, final Map<String, List<ICoreVariable>> variables,
                                         final Map<String, List<ICoreFile>> files, final boolean suspendCyclicJobs,
                                         final DAProgressListener progressListener, final CancelCallback cancelCallback,
                                         final DFXWriteUseCase useCase) {
        super(device, variables, files, suspendCyclicJobs, progressListener, cancelCallback, useCase);
    }


    /*
     * (non-Javadoc)
     *
     * @see java.util.concurrent.Callable#call()
     */
    @Override
    public Map<String, Map<IDACidItem, Exception>> call() throws Exception {
        // The result for all slots. Each entry is one slot with its conflicts. The conflicts are a map with one
        // entry per item which had an error
        Map<String, Map<IDACidItem, Exception>> l_result = new HashMap<>();

        // Maps slot id to requested item names; a slot is added only when it has items, so slots
        // with nothing to write are not sent to the model.
        Map<String, List<String>> l_itemNames = new HashMap<>();
        // first get all items for all modules
        for (IETSystemSlot l_slot : getDevice().toSystem().getSystemSlots(slot -> slot.isAssigned())) {
            // Looks the slot's items up by its id in the maps given at construction.
            List<String> l_items = TaskUtils.getItemNames(getDownloadRelevantVariables(l_slot),
                    getDownloadRelevantFiles(l_slot));
            if (!l_items.isEmpty()) {
                l_itemNames.put(l_slot.getId(), l_items);
            }
        }
        // The model returns the names it confirms for each slot id.
        Map<String, List<String>> l_confirmedItemNames =
                getDevice().toSystem().getCoreDevice().getDeviceModelExecutor()
                        .invokeAndWait(() -> getDevice().toSystem().getModelContext().getModel()
                                .startWriteToSystem(getUseCase(), l_itemNames));
        // Stays ERROR unless the slot loop finishes; startWriteToSystem runs before this try, so
        // an exception there reports no end of write.
        DFXTaskResult l_dfxTaskResult = DFXTaskResult.ERROR;
        try {
            // A null or empty answer means no slot is written; l_result then stays empty and the
            // end is reported as SUCCESS.
            if ((l_confirmedItemNames != null) && !l_confirmedItemNames.isEmpty()) {
                // then do one slot after the other
                for (IETSystemSlot l_slot : getDevice().toSystem().getSystemSlots(slot -> slot.isAssigned())) {
                    // Slots the model did not confirm, including slots that had no items, are
                    // skipped; each confirmed slot must be an ETSlotModelContext, because it is
                    // cast to one for the write.
                    if (l_confirmedItemNames.containsKey(l_slot.getId())) {
                        // Slots are written one after another. A DAException in one slot stops
                        // the remaining slots, and the end of the write is still reported with
                        // ERROR.
                        Map<IDACidItem, Exception> l_downloadResult = doSlotWork((ETSlotModelContext) l_slot,
                                l_confirmedItemNames.get(l_slot.getId()));
                        // A slot whose error map is empty gets no entry in l_result.
                        if (!l_downloadResult.isEmpty()) {
                            // slot has errors, so add it to result list
                            l_result.put(l_slot.getId(), l_downloadResult);
                        }
                    }
                }
            }
            // Example: three slots are written and one reports an error for one item, so l_result
            // has one entry and the status is COMPLETED_WITH_WARNINGS.
            if (!l_result.isEmpty()) {
                l_dfxTaskResult = DFXTaskResult.COMPLETED_WITH_WARNINGS;
            } else {
                l_dfxTaskResult = DFXTaskResult.SUCCESS;
            }
        } finally {
            // When a slot throws, l_result holds the conflicts of the slots written before it, and
            // these go to the model with ERROR.
            fireEndWriteForDevice(l_dfxTaskResult, l_result);
        }

        return l_result;
    }


    /**
     * Downloads one slot's confirmed names on that slot's own model executor and returns its
     * per-item errors. The fresh lists are passed to TaskUtils.setAllItems and then handed to the
     * download.
     */
    private Map<IDACidItem, Exception> doSlotWork(final ETSlotModelContext slotModelCtx, final List<String> items) throws Exception {
        return slotModelCtx.getCoreDevice().getDeviceModelExecutor()
                .invokeAndWait(new Callable<Map<IDACidItem, Exception>>() {

                    @Override
                    public Map<IDACidItem, Exception> call() throws Exception {
                        List<ICoreVariable> l_variables = new LinkedList<>();
                        List<ICoreFile> l_files = new LinkedList<>();
                        TaskUtils.setAllItems(slotModelCtx.getCoreDevice(), items, l_variables, l_files);
                        // Taken before the try so the finally resumes jobs on the same refresh
                        // manager that suspended them.
                        ISclRefreshManager l_refresh = slotModelCtx.getCoreDevice().getRefreshManager();
                        try {
                            // suspend cyclic monitoring
                            if (isSuspendCyclicJobs()) {
                                l_refresh.suspendCyclicJobs();
                            }

                            // set into config
                            if (slotModelCtx.getCoreDevice().getCommunicator()
                                    .getSclDevice() instanceof Cola2DeviceImpl) {
                                // Only Cola2 devices switch to CONFIG, and the finally switches
                                // the same kind of device back to OPERATE.
                                slotModelCtx.getCoreDevice().getCommunicator().getSclDevice()
                                        .setDeviceMode(DADeviceMode.CONFIG);
                            }

                            // do the download
                            return slotModelCtx.getCoreDevice().getCommunicator()
                                    .download(l_variables, l_files,
                                            getProgressListener(),
                                            getCancelCallback());
                        } catch (DAException e) {
                            // Go offline and rethrow
                            slotModelCtx.getCoreDevice().goOffline();
                            // Only this slot's core device goes offline; the rethrow ends the slot
                            // loop in call() and leaves the status at ERROR.
                            throw e;
                        } finally {
                            // resume cyclic monitoring
                            if (isSuspendCyclicJobs()) {
                                // The finally runs before the download result is returned, and
                                // also after any exception.
                                l_refresh.resumeCyclicJobs();
                            }
                            if (slotModelCtx.getCoreDevice().getCommunicator()
                                    .getSclDevice() instanceof Cola2DeviceImpl) {
                                // set into online
                                slotModelCtx.getCoreDevice().getCommunicator().getSclDevice()
                                        .setDeviceMode(DADeviceMode.OPERATE);
                            }
                        }
                    }
                });
    }

    /**
     * Runs endWriteToSystem on the system device's model executor, blocking until it is done, and
     * passes the whole per-slot conflict map instead of a single list.
     */
    private void fireEndWriteForDevice(final DFXTaskResult result, final Map<String, Map<IDACidItem, Exception>> conflicts) throws Exception {
        // build list of write conflicts, sent to idefix
        Map<String, List<IDFXWriteConflict>> l_writeConflicts = createWriteConflicts(conflicts);

        // inform model that write process has finished
        getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
            getDevice().toSystem().getModelContext().getModel().endWriteToSystem(result, l_writeConflicts);
            return null;
        });
    }


    /**
     * Makes one WriteConflict per failed item under its slot id and leaves out slots with no
     * errors. Example: {s1: {a: e}, s2: {}} becomes {s1: [conflict a]}.
     */
    private static Map<String, List<IDFXWriteConflict>> createWriteConflicts(
            final Map<String, Map<IDACidItem, Exception>> result) {

        Map<String, List<IDFXWriteConflict>> l_conflicts = new HashMap<>();
        for (Map.Entry<String, Map<IDACidItem, Exception>> l_resultEntry : result.entrySet()) {
            if (!l_resultEntry.getValue().isEmpty()) {
                List<IDFXWriteConflict> l_conflictList = new ArrayList<>(l_resultEntry.getValue().size());
                l_conflicts.put(l_resultEntry.getKey(), l_conflictList);

                for (Map.Entry<IDACidItem, Exception> l_error : l_resultEntry.getValue().entrySet()) {
                    // ErrorCode is always null so far
                    l_conflictList.add(new WriteConflict(l_error.getKey().getName(), null));
                }
            }
        }
        return l_conflicts;
    }
}
