package de.galrivio.sopas.div06.firmwareupdate.model;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.div06.firmwareupdate.Util;
import de.galrivio.sopas.div06.firmwareupdate.model.IDownloadListener.Step;
import de.galrivio.sopas.div06.firmwareupdate.ssp.AbstractVersion;
import de.galrivio.sopas.div06.firmwareupdate.ssp.IFirmware;
import de.galrivio.sopas.div06.firmwareupdate.ssp.IFirmwareHeader;
import de.galrivio.sopas.utils.ListenerSupport;
import de.galrivio.sopas.utils.Safely;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Firmware Download. Runs the download steps against the device adapter of the model and reports the progress to the
 * registered listeners.
 */
public final class DownloadProcedure implements IDownloadProcedure {

    /** The factor by which the transfer duration is increased to get the maximum waiting time for the reset. */
    private static final double STEP3_DURATION_FACTOR = 1.5;
    /** The Logger of this class. */
    private static final Logger LOG = Logger.getLogger(DownloadProcedure.class.getName());
    /** Duration between two checks for the end of the erasure of the flash in [ms]. */
    private static final long SLEEP_TICK = 200; // ms
    /** Number of bytes to transfer per progFwBlk command. */
    private static final int BLOCKSIZE = 512; // bytes
    /** Progress value which is reported at the start of the predicted reset time of the device in the internal step. */
    private static final int STEP3_PROG_RESET_PROGRESS = 50;
    /** After this period the DeviceAdapter is asked if the device is already online. */
    private static final long STEP3_SLEEPTIME = 5000; // ms

    private final DownloadListenerSupport m_listenerSupport = new DownloadListenerSupport();
    private final IBinaryImageBuilder m_binaryImageBuilder;
    /** Number of bytes which have already been transferred to the device. */
    private int m_transferredBytes;
    /** Number of bytes which have to be transferred to the device. */
    private int m_overallBytes;
    /** Opened in initializeLogger if a log file is set. */
    private OutputStream m_logStream = null;

    /** default Constructor which will use a standard IBinaryImageBuilder. */
    public DownloadProcedure() {
        // Uses DefaultImageBuilder to turn each firmware into the image that is sent.
        this(new DefaultImageBuilder());
    }

    /**
     * Package visible constructor to supply a special IBinaryImageBuilder.
     * 
     * @param builder
     *            the builder to use.
     */
    DownloadProcedure(IBinaryImageBuilder builder) {
        // Lets package code supply another image builder.
        m_binaryImageBuilder = builder;
    }

    /**
     * This is the main method of the Download Procedure having the progress listeners automatically notified. The
     * download takes the following steps:
     * <ol>
     * <li>Start the Firmware download in the device and wait till the erasure of the flash is finished.</li>
     * <li> Transfer the firmware blocks to the device. The Progress Events reported to the associated listeners will
     * span over the complete overall bytes to transfer.
     * <li> Reset the device so that it copies the firmware parts from external to internal flash and wait until it is
     * online again.</li>
     * <li> Read the results of the download from the device and report if a version-match on all modules is
     * achieved.</li>
     * </ol>
     * The method makes the following assumptions:
     * <ul>
     * <li> The model contains a deviceStatus and a ServicePack.</li>
     * <li> The device is in the state idle. Other states or communication problems are handled in the Procedure
     * itself.</li>
     * </ul>
     * 
     * @param model
     *            the model which is used for running the process.
     */
    public void run(IFwUpdateModel model) {
    	
        // Checked before the log file is opened, so this failure leaves no log entry.
        if (model.getDeviceStatus() == null) {
            throw new IllegalStateException("Download failed. Model doesn't have a value for Device Status.");
        }
        // Opened before the outer try so the finally always closes it, on every return path.
        initializeLogger(model);
        
        try {
	        try {
		        // The header is written only when a log file is open. A DAException while reading
		        // device data only logs a warning and the download still runs.
		        if (isLoggerEnabled()) {
		            // CHECKSTYLE IGNORE MagicNumber FOR NEXT 14 LINES
		            writeToLogger(new StringBuilder("Date:").append(new Date()).toString());
		            // Requires a selected file whenever a log file is set.
		            writeToLogger(new StringBuilder("SSP File:").append(model.getSelectedFile().getName()).toString());
		            writeToLogger(new StringBuilder("SSP Header:").append(model.getServicePack().getHeader())
		                    .toString());
		            writeToLogger(new StringBuilder("Device name:").append(model.getDevice().readDeviceIdent())
		                    .toString());
		            writeToLogger(new StringBuilder("Device serial number:")
		                    .append(model.getDevice().readSerialNumber()).toString());
		            writeToLogger(new StringBuilder("Device connection:").append(model.getDevice().getConnectInfo())
		                    .toString());
		            writeToLogger(new StringBuilder("Device status before download:")
		                    .append(model.getDevice().callReqDevStatus()).toString());
		        }
		    } catch (DAException e) {
		        LOG.log(Level.WARNING, "Can't read from device");
		    }
	
	        // -------------------------------------------------------------------------------------
	        // Step 1: Erase the external memory
	        // -------------------------------------------------------------------------------------
	        LOG.log(Level.FINE, "Starting Step 1 (Erase flash)");
	        try {
	            final long l_start = System.currentTimeMillis();
	
	            final String l_deviceType = model.getDeviceStatus().getDevType();
	            Status l_status = model.getDevice().callProgStart(model.getServicePack(), l_deviceType);
	            if (l_status != Status.FU_OK) {
	                m_listenerSupport.state(Step.ERASE, 0, l_status);
	                writeToLogger(new StringBuilder("startDownload() failed: ").append(l_status).toString());
	                return;
	            }
	            
	            IEraseProgress l_progress0 = null;
	            long l_duration;
	            // The loop ends only when the device reports FU_OK or an error status. Any other
	            // status is polled again every SLEEP_TICK ms.
	            while (true) {
	                try {
	                    Thread.sleep(SLEEP_TICK);
	                } catch (InterruptedException e) {
	                    // Restores the interrupt flag instead of dropping it; polling continues.
	                    Thread.currentThread().interrupt();
	                }
	                // Elapsed time is measured from before progStart, so it includes the start
	                // call itself.
	                l_duration = System.currentTimeMillis() - l_start;
	                l_progress0 = model.getDevice().callReqProgress(l_duration);
	                if (l_progress0.getStatus().isError()) {
	                    m_listenerSupport.state(Step.ERASE, l_progress0.getPercent(), l_progress0.getStatus());
	                    writeToLogger(new StringBuilder("erase/reqProgress failed: ").
	                    		append(l_progress0.getStatus()).toString());
	                    return;
	                }
	                if (l_progress0.getStatus() == Status.FU_OK) {
	                    m_listenerSupport.state(Step.ERASE, l_progress0.getPercent(), Status.FU_OK);
	                    break;
	                }
	                if (l_progress0.getStatus() == Status.FU_NOK_RUNNING) {
	                    m_listenerSupport.state(Step.ERASE, l_progress0.getPercent(), Status.FU_NOK_RUNNING);
	                }
	            }
	        } catch (DAException ex) {
	            m_listenerSupport.state(Step.ERASE, 100, Status.ERR_COMMUNICATION);
	            writeToLogger(new StringBuilder("erase failed: ").append(ex).toString());
	            return;
	        }
	
	        // -------------------------------------------------------------------------------------
	        // Step 2: Transfer the firmware parts
	        // -------------------------------------------------------------------------------------
	        final long l_downloadDuration;
	        LOG.log(Level.FINE, "Starting Step 2 (transfer the firmware parts)");
	        try {
	            final long l_start = System.currentTimeMillis();
	            // Reset on every run so percentages span only this download. The total is the sum
	            // of the header image lengths of all firmware parts.
	            m_transferredBytes = 0;
	            m_overallBytes = 0;
	            for (final IFirmware firmware : model.getServicePack().getFirmware()) {
	                m_overallBytes += firmware.getHeader().getImageLength();
	            }
	            try {
		            for (Iterator<IFirmware> l_it = model.getServicePack().getFirmware().iterator(); l_it.hasNext();) {
		                final IFirmware l_firmware = l_it.next();
		                final AbstractVersion l_version =
		                    Util.getComponent(model.getServicePack().getHeader(), 
		                    		l_firmware.getHeader().getBoardIndex(), 
		                    		l_firmware.getHeader().getComponentIndex()).getVersion();
		                final Status l_status = 
		                	transfer(model, m_binaryImageBuilder.build(l_firmware, l_version), l_firmware.getHeader());
		                if (l_status.isError()) {
		                    reportTransferProgress(l_status);
		                    writeToLogger(new StringBuilder("transfer failed: ").append(l_status).toString());
		                    return;
		                }
		                // No RUNNING report after the last image; the FU_OK report after
		                // progFinish marks 100 percent.
		                if (l_it.hasNext()) {
		                    reportTransferProgress(Status.FU_NOK_RUNNING);
		                }
		            }
	            } finally {
	            	// handle an interrupt of the transfer thread
		       		 if (Thread.interrupted()) {
		       			 writeToLogger("transfer interupted ");
		       			 // abort the download in the device
		       			 final Status l_status = model.getDevice().callProgAbort();
		           		 if (l_status != Status.FU_OK) {
		                     reportTransferProgress(l_status);
		           		 }
		           		 return;
		       		 }
	            }

	            LOG.log(Level.FINER, "Step 2: calling progFinish");
	            final Status l_status = model.getDevice().callProgFinish();
	            LOG.log(Level.FINER, "Step 2: back from progFinish");
	            if (l_status.isError()) {
	                writeToLogger(new StringBuilder("transfer/progFinish failed: ").append(l_status).toString());
	                reportTransferProgress(l_status);
	                return;
	            }
	            l_downloadDuration = System.currentTimeMillis() - l_start;
	            // report the transfer as complete
	            LOG.log(Level.FINER, "Step 2: reporting TransferProgress");
	            reportTransferProgress(Status.FU_OK);
	        } catch (DAException ex) {
	            m_listenerSupport.state(Step.TRANSFER, 100, Status.ERR_COMMUNICATION);
	            writeToLogger(new StringBuilder("transfer failed: ").append(ex).toString());
	            return;
	        }
	
	        // -------------------------------------------------------------------------------------
	        // Step 3: Copy from external to internal Flash
	        // -------------------------------------------------------------------------------------
	        LOG.log(Level.FINE, "Starting Step 3 (Copy from external to internal Flash)");
	        // Read before the reset, because the device session is dropped by the reset. The same
	        // level is logged in again once the device is online.
	        final DAUserLevel l_currentUserLevel = model.getDevice().getUserLevel();
	        
	        LOG.log(Level.FINER, "Step 3: calling progReset");
	        try {
	            model.getDevice().callProgReset();
	            // Fixed 50 percent marks the start of the predicted reset time; copyInternal
	            // continues from there.
	            m_listenerSupport.state(Step.STORE, STEP3_PROG_RESET_PROGRESS, Status.FU_NOK_RUNNING);
	        } catch (DAException ex) {
	            m_listenerSupport.state(Step.TRANSFER, 100, Status.ERR_COMMUNICATION);
	            writeToLogger(new StringBuilder("transfer failed: ").append(ex).toString());
	            return;
	        }
	        LOG.log(Level.FINER, "Step 3: back from progReset");
	        
	        try {
	            // Gets the measured transfer time, so the reset wait scales with the image size.
	            final Status l_status = copyInternal(model, l_downloadDuration);
	            if (l_status.isError()) {
	                m_listenerSupport.state(Step.STORE, 100, l_status);
	                writeToLogger(new StringBuilder("copy internal failed: ").append(l_status).toString());
	                return;
	            }
	
	            // the device is online again => restore the previous user level
	            model.getDevice().login(l_currentUserLevel);
	        } catch (DAException ex) {
	            m_listenerSupport.state(Step.TRANSFER, 100, Status.ERR_COMMUNICATION);
	            writeToLogger(new StringBuilder("transfer failed: ").append(ex).toString());
	            return;
	        }
	
	        // -------------------------------------------------------------------------------------
	        // Step 4: Check the device for consistency
	        // -------------------------------------------------------------------------------------
	        LOG.log(Level.FINE, "Starting Step 4 (validate download result)");
	        try {
	            final IDeviceStatus l_deviceStatus = model.getDevice().callReqDevStatus();
	            writeToLogger(new StringBuilder("Device status after download:").append(l_deviceStatus).toString());
	            // Any status other than FU_OK after the reset fails validation before consistency
	            // is looked at.
	            if (l_deviceStatus.getStatus() != Status.FU_OK) {
	                m_listenerSupport.state(Step.VALIDATE, 100, Status.ERR_VALIDATION);
	                writeToLogger(new StringBuilder("validate/reqDevStatus failed: ").
	                		append(l_deviceStatus.getStatus()).toString());
	                return;
	            }
	            // Both the external and the internal firmware section must be consistent.
	            if (!l_deviceStatus.getConsistentExt() || !l_deviceStatus.getConsistentInt()) {
	                m_listenerSupport.state(Step.VALIDATE, 100, Status.ERR_VALIDATION);
	                writeToLogger("validate failed (not consistent)");
	                return;
	            }
	            for (final IFwStored l_fwStored : l_deviceStatus.getFwStored()) {
	                // Every stored component needs both checksums OK and equal external and
	                // internal version strings. The first mismatch ends validation.
	                if (!l_fwStored.getChecksumOKExt() || !l_fwStored.getChecksumOKInt() || 
	                		!l_fwStored.getVersionExt().equals(l_fwStored.getVersionInt())) {
	                    m_listenerSupport.state(Step.VALIDATE, 100, Status.ERR_VALIDATION);
	                    writeToLogger(new StringBuilder("validate failed (checksum error: ").append(
	                    		l_fwStored.getIBoard()).append("/").append(l_fwStored.getIComponent()).append(")")
	                    		.toString());
	                    return;
	                }
	            }
	            m_listenerSupport.state(Step.VALIDATE, 100, Status.FU_OK);
	        } catch (DAException ex) {
	            writeToLogger(new StringBuilder("validate failed: ").append(ex).toString());
	            m_listenerSupport.state(Step.VALIDATE, 100, Status.ERR_COMMUNICATION);
	            return;
	        }
	
	        LOG.log(Level.FINE, "Finished download procedure");
	        writeToLogger("download finished successful");
	        m_listenerSupport.state(Step.DONE, 100, Status.FU_OK);
        } finally {
        	// Blank lines separate runs, since the log file is opened in append mode.
        	writeToLogger("\n\n\n");
        	terminateLogger();
        }
    }

    /**
     * waits until the device is back online after the reset.
     * 
     * @param model
     *            the FwUpdate IModel
     * @param downloadDuration
     *            duration of the firmware transfer in [ms], used to estimate the maximum waiting time.
     * @return The Status of this process.
     * @throws DAException
     *             fall through DAException.
     */
    private Status copyInternal(IFwUpdateModel model, long downloadDuration) throws DAException {
        // go offline while the device copies the firmware
        model.getDevice().goOffline();
        final long l_tStart = System.currentTimeMillis();
        // Upper bound for the wait after the reset: 1.5 times the transfer duration. The +1 keeps
        // it above zero, so the slope below stays finite even for a zero duration. Example: a
        // 20000 ms transfer gives (long) 30001.5 = 30001 ms.
        final long l_tMax = (long) (STEP3_DURATION_FACTOR * (downloadDuration + 1));
        // Progress points per millisecond, so STORE progress runs from 50 toward 100 over l_tMax.
        // Example: 50 / 30001 ≈ 0.00167.
        final double l_m = (double) (100 - STEP3_PROG_RESET_PROGRESS) / l_tMax;
        while (true) {
            try {
                // A successful goOnline means the device is back after copying. A DAException
                // means it is still offline and the loop retries.
                model.getDevice().goOnline();
                 
                m_listenerSupport.state(Step.STORE, 100, Status.FU_OK);
                return Status.FU_OK;
            } catch (DAException e) {
                long l_tCurrent = System.currentTimeMillis();
                // The deadline is checked only after a failed goOnline. The last attempt can
                // therefore come up to one STEP3_SLEEPTIME (5 s) after l_tMax.
                if (l_tCurrent > l_tStart + l_tMax) {
                    return Status.ERR_COMMUNICATION;
                }
                // Linear estimate from the time since going offline. Example: after 15000 ms of a
                // 30001 ms limit, 50 + (int) 24.99 = 74.
                int l_progress = STEP3_PROG_RESET_PROGRESS + (int) (l_m * (l_tCurrent - l_tStart));
                m_listenerSupport.state(Step.STORE, l_progress, Status.FU_NOK_RUNNING);
                try {
                    Thread.sleep(STEP3_SLEEPTIME);
                } catch (InterruptedException e1) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Download the abstracted binary Image using the device of the model to the given firmware header position.
     * The progress is reported to all listeners
     * registered by a progress message for every block in the binary. The Size of the Block is determined by
     * {@link #BLOCKSIZE}.
     * 
     * @param model
     *            the model holding the Adapter to the SSP device
     * @param image
     *            the binary Image to be transferred
     * @param header
     *            the position in the adapter storing this image.
     * @return the Status of the transfer.
     * @throws DAException
     *             Fall-through Exception in case of communication errors.
     */
    private Status transfer(
    		IFwUpdateModel model, final IBinaryImage image, final IFirmwareHeader header) 
    			throws DAException {
        // Splits the image into 512-byte blocks numbered from 0. Example: 1300 bytes go as 512,
        // 512 and 276 bytes, with block indices 0, 1 and 2. The last-block flag is true only for
        // the third (1024 + 276 >= 1300).
        for (int l_pos = 0; l_pos < image.getLength(); l_pos += BLOCKSIZE) {
            // Progress for a block is reported only when the next one starts. The final block of
            // each image is reported by the caller after transfer returns.
            if (l_pos > 0) {
                // report the previously transferred block
                reportTransferProgress(Status.FU_NOK_RUNNING);
            }
            byte l_data[] = new byte[Math.min(BLOCKSIZE, image.getLength() - l_pos)];
            image.getData(l_data, l_pos, 0, l_data.length);
            final Status l_status = 
            		model.getDevice().callProgFwBlk((short) header.getBoardIndex(), (short) header
                    .getComponentIndex(), l_pos / BLOCKSIZE, l_data, l_pos + l_data.length >= image.getLength());
            if (l_status != Status.FU_OK) {
                return l_status;
            }
            // Only blocks the device acknowledged with FU_OK are counted toward progress.
            m_transferredBytes += l_data.length;
        }
        return Status.FU_OK;
    }

    /**
     * Simply notifies the Progress using the <code>status</code> value giving a comment on the progress state. The
     * transferred Percent is calculated from the <code>m_transferredBytes</code> and
     * <code>m_overallBytes</code>.
     * 
     * @param status
     *            the current Adapter Status.
     */
    private void reportTransferProgress(Status status) {
        // Integer percent over all firmware images of the pack. Example: 1024 of 4096 bytes gives
        // 25.
        m_listenerSupport.state(Step.TRANSFER, //
                100 * m_transferredBytes / m_overallBytes, status);
    }

    /** Does Initialize the Logger Buffer if a log File is selected. */
    private void initializeLogger(IFwUpdateModel model) {
        // CHECKSTYLE IGNORE UnusedCatchParameter FOR NEXT 2 LINES
        // reason: logging must not be fatal to whole download.
        if (model.getLogFile() != null) {
            try {
                // The second argument true appends, so successive downloads accumulate in one
                // file.
                m_logStream = new BufferedOutputStream(new FileOutputStream(model.getLogFile(), true));
            } catch (IOException e) {
            	LOG.log(Level.WARNING, new StringBuilder("Can't open logging file: ").append(model.getLogFile())
            			.toString());
                m_logStream = null;
            }
        }
    }

    /** does close the logging stream. */
    private void terminateLogger() {
        Safely.close(m_logStream);
    }

    /**
     * writes a String to the internal FileStream if the logging is enabled.
     * 
     * @param message
     *            the String to log
     */
    private void writeToLogger(String message) {
        // CHECKSTYLE IGNORE EmptyBlock FOR NEXT 7 LINES
        // reason: logging must not be fatal to whole download.
        if (isLoggerEnabled()) {
            try {
                // Uses the platform default charset. Flushing after each message keeps the file
                // current if the run stops early. Write errors are ignored so logging cannot stop
                // the download.
                m_logStream.write(message.getBytes());
                m_logStream.write('\n');
                m_logStream.flush();
            } catch (IOException e) {
            }
        }
    }

    /** @return true if the logger is enabled. */
    private boolean isLoggerEnabled() {
        if (m_logStream != null) {
            return true;
        }
        return false;
    }
    
    //=====================================================================================================
    //= listener registration
    //=====================================================================================================

	public void addListener(IDownloadListener listener) {
		m_listenerSupport.addListener(listener);
	}

	public void removeListener(IDownloadListener listener) {
		m_listenerSupport.removeListener(listener);
	}

    //=====================================================================================================
    //= local classes
    //=====================================================================================================

    /** The Helper class for delegating the Progress Events. */
    private static final class DownloadListenerSupport extends ListenerSupport<IDownloadListener> {

        /** @see de.galrivio.sopas.div06.firmwareupdate.model.IDownloadListener#state(de.galrivio.sopas.div06.firmwareupdate.model.IDownloadListener.Step, int, de.galrivio.sopas.div06.firmwareupdate.model.Status) */
        void state(Step step, int percent, Status status) {
        	
            // Listeners are called synchronously on the thread running the download.
            for (IDownloadListener l_l : getListeners()) {
                l_l.state(step, percent, status);
            }
        }
    }
}
