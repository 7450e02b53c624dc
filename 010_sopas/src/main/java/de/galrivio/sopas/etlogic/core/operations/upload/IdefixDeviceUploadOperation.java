/*
 * Uploads the selected variables and files of one device and frames the upload with a start-read
 * and an end-read call to the device's model. An offline device fails at once. Otherwise the work
 * runs on the device model executor. It looks up the items by device UID, lets the model confirm
 * which names to read, and uploads through the communicator with cyclic jobs optionally suspended.
 * Requested items the model left out are marked synchron. The end-read call always runs with a
 * status and the item errors as conflicts. A DAException runs the go-offline operation and is
 * rethrown.
 */
package de.galrivio.sopas.etlogic.core.operations.upload;

import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDAVariable;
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
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Callable;

public class IdefixDeviceUploadOperation extends UploadOperation
{

    public IdefixDeviceUploadOperation(IETDevice device, Map<String, List<ICoreVariable>> relevantVariables, Map<String, List<ICoreFile>> relevantFiles, boolean suspendCyclicJobs, DAProgressListener progressListener, CancelCallback cancelCallback, DFXReadUseCase useCase)
    {
        super(device, relevantVariables, relevantFiles, suspendCyclicJobs, progressListener, cancelCallback, useCase);
    }

    @Override
    public Map<String, Map<IDACidItem, Exception>> call() throws Exception
    {
        // The check happens before anything is queued on the executor, so an offline device throws
        // DAConnectionException without a start-read call ever reaching the model.
        if (!getDevice().getCoreDevice().isOnline())
        {
            throw new DAConnectionException("The device is offline.");
        }
        // invokeAndWait blocks the caller until the callable finishes, then hands back its error
        // map or rethrows its exception.
        return getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(new Callable<Map<String, Map<IDACidItem, Exception>>>()
        {
            @Override
            public Map<String, Map<IDACidItem, Exception>> call() throws Exception
            {
                // Both maps are keyed by the device UID as a decimal string, so UID 42 is looked
                // up as "42".
                List<ICoreVariable> l_variables = getRelevantVariables().get(Long.toString(getDevice().getUID()));
                List<ICoreFile> l_files = getRelevantFiles().get(Long.toString(getDevice().getUID()));
                List<String> l_itemNames = TaskUtils.getItemNames(l_variables, l_files);
                // The full requested list is copied here because the next line replaces
                // l_itemNames with the model's confirmed subset. The copy is needed afterwards to
                // find the excluded names.
                List<String> l_itemNamesAll = new ArrayList<>(l_itemNames);
                l_itemNames = getDevice().getModelContext().getModel().startReadFromDevice(getUseCase(), l_itemNames);

                // The confirmed names go in together with the same variable and file lists that
                // the communicator uploads below.
                TaskUtils.setAllItems(getDevice().getCoreDevice(), l_itemNames, l_variables, l_files);

                ISclRefreshManager l_refresh = getDevice().getCoreDevice().getRefreshManager();
                // The status starts as ERROR, so any exception thrown before it is reassigned
                // makes the end-read call report ERROR.
                DFXTaskResult l_dfxTaskResult = DFXTaskResult.ERROR;
                Map<IDACidItem, Exception> l_doDeviceWorkErrors = null;
                Map<String, Map<IDACidItem, Exception>> l_result = new HashMap<>();
                try
                {
                    try
                    {
                        if (isSuspendCyclicJobs())
                        {
                            // suspend the cyclic jobs during the upload
                            l_refresh.suspendCyclicJobs();
                        }

                        // The returned per-item error map is treated the same way whether it is
                        // null or empty: both mean no item errors.
                        l_doDeviceWorkErrors = getDevice().getCoreDevice().getCommunicator().upload(l_variables, l_files, getProgressListener(), getCancelCallback());
                        // items not confirmed by the model are marked as synchron
                        l_itemNamesAll.removeAll(l_itemNames);
                        for (String l_item : l_itemNamesAll)
                        {
                            IDAVariable l_excludedVariable = getDevice().getCoreDevice().getVariable(l_item);
                            if(l_excludedVariable != null && l_excludedVariable instanceof ICoreVariable)
                            {
                                ((ICoreVariable)l_excludedVariable).setSynchron(true);
                            }
                        }
                    }
                    catch (DAException ex)
                    {
                        // The go-offline operation runs with the device's message box handler
                        // before the exception is rethrown. The inner finally still resumes the
                        // cyclic jobs, and the outer finally still reports ERROR to the model.
                        getDevice().getOperationFactory().createGoOfflineOperation(getDevice().getMessageBoxHandler()).call();
                        throw ex;
                    }
                    finally
                    {
                        // Resume is tied to the same final flag as suspend, so jobs are resumed
                        // only if they were suspended above.
                        if (isSuspendCyclicJobs())
                        {
                            // resume the cyclic jobs suspended before
                            l_refresh.resumeCyclicJobs();
                        }
                    }
                    if (l_doDeviceWorkErrors != null && !l_doDeviceWorkErrors.isEmpty())
                    {
                        // A single device has no slot id, so its errors are stored under the
                        // shared EMPTY_KEY.
                        l_result.put(UploadOperation.EMPTY_KEY, l_doDeviceWorkErrors);
                    }
                    // Any item error gives COMPLETED_WITH_WARNINGS. An upload with no item errors
                    // gives SUCCESS.
                    if(!l_result.isEmpty())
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
                    // model context update
                    fireEndReadForModelContext(l_dfxTaskResult,l_result);
                }
                
                return l_result;
            }
        });
    }
    
    /**
     * The error map is converted to conflicts before the executor call. Only the EMPTY_KEY list is
     * passed to endReadFromDevice, and it falls back to an empty list when there were no errors or
     * the upload threw.
     */
    private void fireEndReadForModelContext(DFXTaskResult result, Map<String, Map<IDACidItem, Exception>> conflicts)
            throws Exception
    {
        final DFXTaskResult l_result = result;
        final Map<String, List<IDFXReadConflict>> l_readConflicts = createReadConflicts(conflicts);
        getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(() ->
        {
            getDevice().getModelContext().getModel().endReadFromDevice(l_result,
                    l_readConflicts.getOrDefault(UploadOperation.EMPTY_KEY, Collections.emptyList()));
            return null;
        });
    }
    
    /**
     * Example: {"" -> {a: e1, b: e2}, "x" -> {}} becomes {"" -> [ReadConflict(a, null),
     * ReadConflict(b, null)]}. The key with an empty map gets no entry, and the exceptions are not
     * carried over.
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
