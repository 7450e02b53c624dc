/*
 * Uploads the selected variables and files of every assigned slot in a system, framed by
 * start-read and end-read calls to the system model. Item names are gathered per slot id and sent
 * to the model, which returns the confirmed names per slot. Each confirmed slot is then uploaded
 * in turn on its own executor, with cyclic jobs optionally suspended. Per-slot item errors are
 * collected under the slot id. The end-read call always receives the final status and those errors
 * as conflicts, keyed by slot.
 */
package de.galrivio.sopas.etlogic.core.operations.upload;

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
import de.galrivio.sopas.idefix.model.api.DFXReadUseCase;
import de.galrivio.sopas.idefix.model.api.DFXTaskResult;
import de.galrivio.sopas.idefix.model.api.IDFXReadConflict;
import de.galrivio.sopas.scl.CancelCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IdefixSystemUploadOperation extends UploadOperation
{
    private static final Logger LOG = Logger.getLogger(IdefixSystemUploadOperation.class.getName());

    public IdefixSystemUploadOperation(IETDevice device, Map<String, List<ICoreVariable>> relevantVariables, Map<String, List<ICoreFile>> relevantFiles, boolean suspendCyclicJobs, DAProgressListener progressListener, CancelCallback cancelCallback, DFXReadUseCase useCase)
    {
        super(device, relevantVariables, relevantFiles, suspendCyclicJobs, progressListener, cancelCallback, useCase);
    }

    @Override
    public Map<String, Map<IDACidItem, Exception>> call() throws Exception
    {
        // Only assigned slots with at least one relevant item get an entry. getOrDefault lets a
        // slot missing from either map count as having no variables or no files.
        Map<String, List<String>> l_itemNames = new HashMap<>();
        for (IETSystemSlot l_slot : getDevice().toSystem().getSystemSlots((slot) -> slot.isAssigned()))
        {
            List<String> l_slotItems = TaskUtils.getItemNames(
                    getRelevantVariables().getOrDefault(l_slot.getId(), Collections.emptyList()),
                    getRelevantFiles().getOrDefault(l_slot.getId(), Collections.emptyList()));
            if (!l_slotItems.isEmpty())
            {
                l_itemNames.put(l_slot.getId(), l_slotItems);
            }
        }
        // The model's answer is the only source of which slots and names get uploaded. It is
        // requested on the system core device's executor.
        Map<String, List<String>> l_confirmedItemNames = getDevice().toSystem().getCoreDevice().getDeviceModelExecutor()
                .invokeAndWait(() ->
                {
                    return getDevice().toSystem().getModelContext().getModel().startReadFromSystem(getUseCase(),
                            l_itemNames);
                });
        // The status starts as ERROR, so an exception from any slot makes the end-read call report
        // ERROR.
        DFXTaskResult l_dfxTaskResult = DFXTaskResult.ERROR;
        Map<String, Map<IDACidItem, Exception>> l_result = new HashMap<>();
        try
        {
            // A null or empty confirmation uploads nothing, leaves the result empty and reports
            // SUCCESS.
            if(l_confirmedItemNames != null && !l_confirmedItemNames.isEmpty())
            {
                // The assigned slots are queried a second time. Only slots whose id is a key of
                // the confirmed map are uploaded, and each of those must be castable to
                // ETSlotModelContext.
                for (IETSystemSlot l_slot : getDevice().toSystem().getSystemSlots((slot) -> slot.isAssigned()))
                {
                    if (l_confirmedItemNames.containsKey(l_slot.getId()))
                    {
                        // Slots run one after another. Example: s1 returns {x: e} and s2 throws.
                        // Then s3 is never uploaded, and the end-read call gets ERROR with {s1:
                        // [x]}.
                        Map<IDACidItem, Exception> l_uploadResult = doSlotWork((ETSlotModelContext) l_slot,
                                l_confirmedItemNames.get(l_slot.getId()), isSuspendCyclicJobs(), getProgressListener(),
                                getCancelCallback());
                        // Only slots with item errors are added, so the keys of the result are
                        // exactly the slots that had errors.
                        if (!l_uploadResult.isEmpty())
                        {
                            l_result.put(l_slot.getId(), l_uploadResult);
                        }
                    }
                }
            }
            if (!l_result.isEmpty())
            {
                l_dfxTaskResult = DFXTaskResult.COMPLETED_WITH_WARNINGS;
            }
            else
            {
                l_dfxTaskResult = DFXTaskResult.SUCCESS;
            }
        }
        finally
        {
            fireEndReadForModelContext(l_dfxTaskResult, l_result);
        }

        return l_result;
    }

    /**
     * Uploads one slot's confirmed items on that slot's executor and returns the item errors.
     */
    private Map<IDACidItem, Exception> doSlotWork(ETSlotModelContext slot, List<String> slotItems,
            boolean suspendCyclicJobs, DAProgressListener progressListener, CancelCallback cancelCallback)
            throws Exception
    {
        // These lists start empty and are passed to setAllItems with the slot's confirmed names.
        // The same lists are then uploaded. All of this runs on the calling thread before the
        // executor call.
        List<ICoreVariable> l_variables = new LinkedList<>();
        List<ICoreFile> l_files = new LinkedList<>();
        TaskUtils.setAllItems(slot.getCoreDevice(), slotItems, l_variables, l_files);
        // The upload runs on the slot's own core device executor, not on the system's executor.
        return slot.getCoreDevice().getDeviceModelExecutor().invokeAndWait(new Callable<Map<IDACidItem, Exception>>()
        {
            @Override
            public Map<IDACidItem, Exception> call() throws Exception
            {
                // The refresh manager belongs to the slot's core device, so only that slot's
                // cyclic jobs are suspended.
                ISclRefreshManager l_refresh = slot.getCoreDevice().getRefreshManager();
                try
                {
                    if (suspendCyclicJobs)
                    {
                        // suspend the cyclic jobs during the upload
                        l_refresh.suspendCyclicJobs();
                    }
                    return slot.getCoreDevice().getCommunicator().upload(l_variables, l_files, progressListener,
                            cancelCallback);
                }
                catch (DAException ex)
                {
                    LOG.log(Level.SEVERE,
                            String.format("Failed to upload variables for slot=%s with following message: %s.",
                                    slot.getId(), ex.getMessage()));
                    // Only this slot's core device goes offline, after the error is logged with
                    // the slot id. The exception is then rethrown and ends the loop in call.
                    slot.getCoreDevice().goOffline();
                    throw ex;
                }
                finally
                {
                    // This runs on success and on failure, and resumes only if the same flag
                    // caused the suspension.
                    if (suspendCyclicJobs)
                    {
                        // resume the cyclic jobs suspended before
                        l_refresh.resumeCyclicJobs();
                    }
                }
            }
        });
    }

    /**
     * The whole conflict map keyed by slot id goes to endReadFromSystem. The call runs on the
     * executor of getDevice().getCoreDevice().
     */
    private void fireEndReadForModelContext(DFXTaskResult result, Map<String, Map<IDACidItem, Exception>> conflicts)
            throws Exception
    {
        final DFXTaskResult l_result = result;
        final Map<String, List<IDFXReadConflict>> l_readConflicts = createReadConflicts(conflicts);
        getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(() ->
        {
            getDevice().toSystem().getModelContext().getModel().endReadFromSystem(l_result, l_readConflicts);
            return null;
        });
    }

    /**
     * Example: {"s1" -> {a: e}, "s2" -> {}} becomes {"s1" -> [ReadConflict(a, null)]}. Slots with
     * empty maps are dropped.
     */
    private static Map<String, List<IDFXReadConflict>> createReadConflicts(
            Map<String, Map<IDACidItem, Exception>> result)
    {
        Map<String, List<IDFXReadConflict>> l_conflicts = new HashMap<>();
        for (Entry<String, Map<IDACidItem, Exception>> l_resultEntry : result.entrySet())
        {
            if (!l_resultEntry.getValue().isEmpty())
            {
                List<IDFXReadConflict> l_conflictList = new ArrayList<>(l_resultEntry.getValue().size());
                l_conflicts.put(l_resultEntry.getKey(), l_conflictList);
                for (Entry<IDACidItem, Exception> l_error : l_resultEntry.getValue().entrySet())
                {
                    // TODO use errors to set conflict cause
                    l_conflictList.add(new ReadConflict(l_error.getKey().getName(), null));
                }
            }
        }
        return l_conflicts;
    }
}
