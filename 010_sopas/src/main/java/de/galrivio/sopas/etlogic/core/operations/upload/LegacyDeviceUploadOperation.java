/*
 * Uploads one device's variables and files straight through the communicator, with no model
 * start-read or end-read call and no filtering of items. An offline device fails at once.
 * Otherwise the upload runs on the device model executor with cyclic jobs optionally suspended. An
 * invalid session id leads to a reconnect and exactly one retry. Other failures run the go-offline
 * operation and rethrow, and item errors come back under EMPTY_KEY.
 */
package de.galrivio.sopas.etlogic.core.operations.upload;

import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.DASRTException;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.framework.device.model.ISclRefreshManager;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.DFXReadUseCase;
import de.galrivio.sopas.scl.CancelCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

public class LegacyDeviceUploadOperation extends UploadOperation
{
    private static final Logger LOG = Logger.getLogger(LegacyDeviceUploadOperation.class.getName());

    public LegacyDeviceUploadOperation(IETDevice device, Map<String, List<ICoreVariable>> relevantVariables, Map<String, List<ICoreFile>> relevantFiles, boolean suspendCyclicJobs, DAProgressListener progressListener, CancelCallback cancelCallback, DFXReadUseCase useCase)
    {
        super(device, relevantVariables, relevantFiles, suspendCyclicJobs, progressListener, cancelCallback, useCase);
    }

    @Override
    public Map<String, Map<IDACidItem, Exception>> call() throws Exception
    {
        // This fails fast with DAConnectionException before any work is queued on the executor.
        if (!getDevice().getCoreDevice().isOnline())
        {
            throw new DAConnectionException("The device is offline.");
        }
        return getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(new Callable<Map<String, Map<IDACidItem, Exception>>>()
        {
            @Override
            public Map<String, Map<IDACidItem, Exception>> call() throws Exception
            {                
                // Both maps are keyed by the device UID as a decimal string.
                List<ICoreVariable> l_variables = getRelevantVariables().get(Long.toString(getDevice().getUID()));
                List<ICoreFile> l_files = getRelevantFiles().get(Long.toString(getDevice().getUID()));
                Map<String, Map<IDACidItem, Exception>> l_result = new HashMap<>();
                Map<IDACidItem, Exception> l_doDeviceWorkErrors = null;
                ICoreDevice l_coreDevice = getDevice().getCoreDevice();

                ISclRefreshManager l_refresh = l_coreDevice.getRefreshManager();

                try
                {
                    if (isSuspendCyclicJobs())
                    {
                        // suspend the cyclic jobs during the upload
                        l_refresh.suspendCyclicJobs();
                    }

                    // This is the first attempt. Its per-item error map is handled after the
                    // finally block.
                    l_doDeviceWorkErrors = l_coreDevice.getCommunicator().upload(l_variables, l_files, getProgressListener(), getCancelCallback());
                }
                catch (DASRTException ex)
                {
                    // Only SESSION_UNKNOWNID triggers the reconnect (goOffline, then goOnline on
                    // the core device) and a single retry. Every other error code takes the
                    // go-offline path below.
                    if (ex.getErrorCode() == DASRTException.DASRTErrorCode.SESSION_UNKNOWNID)
                    {
                        LOG.severe("The session ID is invalid. Will try to reconnect...");
                        l_coreDevice.goOffline();
                        l_coreDevice.goOnline();
                        try
                        {
                            l_doDeviceWorkErrors = l_coreDevice.getCommunicator().upload(l_variables, l_files, getProgressListener(), getCancelCallback());
                            // The retry's map is stored and returned straight away, even when it
                            // is empty. The finally block still resumes cyclic jobs on this
                            // return.
                            l_result.put(UploadOperation.EMPTY_KEY, l_doDeviceWorkErrors);
                            return l_result;
                        }
                        catch (DASRTException ex2)
                        {
                            getDevice().getOperationFactory().createGoOfflineOperation(getDevice().getMessageBoxHandler()).call();
                            throw ex;
                        }
                        catch (DAException ex2)
                        {
                            // If the retry fails with a DAException, the device goes offline and
                            // the exception is rethrown.
                            getDevice().getOperationFactory().createGoOfflineOperation(getDevice().getMessageBoxHandler()).call();
                            throw ex2;
                        }
                    }
                    else
                    {
                        // For any other SRT error code, the device goes offline through the
                        // operation factory and the first exception is rethrown.
                        getDevice().getOperationFactory().createGoOfflineOperation(getDevice().getMessageBoxHandler()).call();
                        throw ex;
                    }

                }
                catch (DAException ex)
                {
                    // The device goes offline and the exception is rethrown.
                    getDevice().getOperationFactory().createGoOfflineOperation(getDevice().getMessageBoxHandler()).call();
                    // Because DASRTException is caught first, only other DAException types reach
                    // this handler.
                    throw ex;
                }
                finally
                {
                    // Cyclic jobs are resumed after the first attempt and after the retry,
                    // whichever path ends the try.
                    if (isSuspendCyclicJobs())
                    {
                        // resume the cyclic jobs suspended before
                        l_refresh.resumeCyclicJobs();
                    }
                }

                // On the normal path only a non-empty error map is stored, so a clean upload
                // returns an empty map.
                if (l_doDeviceWorkErrors != null && !l_doDeviceWorkErrors.isEmpty())
                {
                    l_result.put(UploadOperation.EMPTY_KEY, l_doDeviceWorkErrors);
                }
                return l_result;
            }
        });
    }
}
