/*
 * Writes the selected variables and files to one online device and reports the outcome to the
 * model. All of the work runs on the device's model executor. The model is told which items will
 * be written and returns the names it accepts. The device is put into config mode, with cyclic
 * jobs optionally suspended, then the download runs and the mode and jobs are restored. Per-item
 * errors are returned under EMPTY_KEY, and the end of the write goes to the model as ERROR,
 * COMPLETED_WITH_WARNINGS or SUCCESS.
 */
package de.galrivio.sopas.etlogic.core.operations.download;

import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DADeviceMode;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDAVariable;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Handles the writing for a single device that is configured via the central writing component
 *
 */
public class IdefixDeviceDownloadOperation extends DownloadOperation {

    public IdefixDeviceDownloadOperation(final IETDevice device, final Map<String, List<ICoreVariable>> variables,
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
        // Fails before any model call, so an offline device neither starts nor ends a write with
        // the model.
        if (!getDevice().getCoreDevice().isOnline()) {
            throw new DAConnectionException("The device is offline");
        }
        return getDevice().getCoreDevice().getDeviceModelExecutor()
                .invokeAndWait(new Callable<Map<String, Map<IDACidItem, Exception>>>() {

                    @Override
                    public Map<String, Map<IDACidItem, Exception>> call() throws Exception {
                        // Both lists come from the entries keyed by this device's UID string.
                        List<ICoreVariable> l_variables = getDownloadRelevantVariables();
                        List<ICoreFile> l_files = getDownloadRelevantFiles();

                        List<String> l_itemNames = TaskUtils.getItemNames(l_variables, l_files);
                        // Copy of every requested name, kept because the model may return fewer
                        // names; after the download it is cut down to the names the model left
                        // out.
                        List<String> l_itemNamesAll = new ArrayList<>(l_itemNames);
                        // The model's answer replaces the name list, and only these names go to
                        // TaskUtils.setAllItems together with the variable and file lists.
                        l_itemNames = getDevice().getModelContext().getModel().startWriteToDevice(getUseCase(), l_itemNames);
                        TaskUtils.setAllItems(getDevice().getCoreDevice(), l_itemNames, l_variables, l_files);

                        // Starts as ERROR, so an exception thrown before the status is set below
                        // is reported to the model as ERROR by the outer finally.
                        DFXTaskResult l_dfxTaskResult = DFXTaskResult.ERROR;
                        Map<String, Map<IDACidItem, Exception>> l_result = new HashMap<>();
                        Map<IDACidItem, Exception> l_doDeviceWorkErrors = null;
                        // Fetched before the try so the inner finally resumes jobs on the same
                        // refresh manager that suspended them.
                        ISclRefreshManager l_refresh = getDevice().getCoreDevice().getRefreshManager();
                        try {
                            // suspend cyclic monitoring
                            try {
                                // isSuspendCyclicJobs() is fixed at construction, so the same
                                // check in the finally pairs each suspend with a resume.
                                if (isSuspendCyclicJobs()) {
                                    l_refresh.suspendCyclicJobs();
                                }

                                // set into config
                                if (getDevice().getCoreDevice().getCommunicator()
                                        .getSclDevice() instanceof Cola2DeviceImpl) {
                                    // Only Cola2 devices are switched to CONFIG, and the finally
                                    // switches the same kind of device back to OPERATE.
                                    getDevice().getCoreDevice().getCommunicator().getSclDevice()
                                            .setDeviceMode(DADeviceMode.CONFIG);
                                }

                                // do the download
                                l_doDeviceWorkErrors = getDevice().getCoreDevice().getCommunicator().download(
                                        l_variables, l_files,
                                        getProgressListener(),
                                        getCancelCallback());
                                // Example: requested [a, b, c] and confirmed [a, c] leave b, which
                                // is marked synchronous below; this step runs only when the
                                // download returned without an exception.
                                l_itemNamesAll.removeAll(l_itemNames);
                                for (String l_item : l_itemNamesAll) {
                                    // Names that resolve to no variable, or to one that is not an
                                    // ICoreVariable, are skipped.
                                    IDAVariable l_excludedVariable = getDevice().getCoreDevice().getVariable(l_item);
                                    if (l_excludedVariable != null && l_excludedVariable instanceof ICoreVariable) {
                                        ((ICoreVariable) l_excludedVariable).setSynchron(true);
                                    }
                                }
                            } catch (DAException e) {
                                // Any DAException, a DASRTException included, goes offline and
                                // propagates; l_dfxTaskResult is still ERROR, so the outer finally
                                // reports it
                                getDevice().getOperationFactory()
                                        .createGoOfflineOperation(getDevice().getMessageBoxHandler()).call();
                                // The rethrow still passes through the inner finally, so cyclic
                                // jobs and device mode are restored before the exception leaves.
                                throw e;
                            } finally {
                                // resume cyclic monitoring
                                if (isSuspendCyclicJobs()) {
                                    // Runs on success and on any exception, including exceptions
                                    // that are not DAException and so skip the go-offline step.
                                    l_refresh.resumeCyclicJobs();
                                }
                                if (getDevice().getCoreDevice().getCommunicator()
                                        .getSclDevice() instanceof Cola2DeviceImpl) {
                                    // set into online
                                    getDevice().getCoreDevice().getCommunicator().getSclDevice()
                                            .setDeviceMode(DADeviceMode.OPERATE);
                                }
                            }
                            // Errors are stored only when there are some, so a download with no
                            // errors leaves l_result empty and gives SUCCESS.
                            if (l_doDeviceWorkErrors != null && !l_doDeviceWorkErrors.isEmpty()) {
                                l_result.put(EMPTY_KEY, l_doDeviceWorkErrors);
                            }
                            if (!l_result.isEmpty()) {
                                l_dfxTaskResult = DFXTaskResult.COMPLETED_WITH_WARNINGS;
                            } else {
                                l_dfxTaskResult = DFXTaskResult.SUCCESS;
                            }
                        } finally {
                            // Reports the status reached so far together with whatever l_result
                            // holds; if this call throws, its exception replaces any exception
                            // from the try.
                            fireEndWriteForDevice(l_dfxTaskResult, l_result);
                        }
                        return l_result;
                    }
                });
    }

    /**
     * Converts the errors into write conflicts and passes the list under EMPTY_KEY, or an empty
     * list, to endWriteToDevice on the device's model executor, blocking until it returns.
     */
    private void fireEndWriteForDevice(final DFXTaskResult result, final Map<String, Map<IDACidItem, Exception>> conflicts) throws Exception {
        // build list of write conflicts, sent to idefix
        Map<String, List<IDFXWriteConflict>> l_writeConflicts = createWriteConflicts(conflicts);

        // inform model that write process has finished
        getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
            getDevice().getModelContext().getModel().endWriteToDevice(result, l_writeConflicts.getOrDefault(EMPTY_KEY, Collections.emptyList()));
            return null;
        });
    }


    /**
     * Turns each non-empty error map into a list holding one WriteConflict per failed item, named
     * after that item; keys whose maps are empty get no entry. Example: {EMPTY_KEY: {a: e1, b:
     * e2}} becomes {EMPTY_KEY: [conflict a, conflict b]}, while {EMPTY_KEY: {}} becomes an empty
     * map.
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
