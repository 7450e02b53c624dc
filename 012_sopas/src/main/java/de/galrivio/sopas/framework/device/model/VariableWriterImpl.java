package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.framework.device.model.api.DownloadMode;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.model.api.IDeviceCommunicator;
import de.galrivio.sopas.framework.device.model.events.DownloadOnDemandEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Default writer. It checks the user level and does nothing when offline. In IMMEDIATE mode it
 * writes at once; in other modes it only marks the variable non-synchronous so the value waits for
 * a download.
 */
class VariableWriterImpl implements IVariableWriter {
	
	// Members
	// ---------------------------------------------------------------------
	/** The Logger. */
	private static final Logger LOG = Logger.getLogger(VariableWriterImpl.class.getName());
	
	/** The core ICoreDevice instance. */
	private ICoreDevice m_coreDevice = null;
	
	
	// Constructors
	// ---------------------------------------------------------------------
	VariableWriterImpl() {
	}

	
	// Methods
	// ---------------------------------------------------------------------
	void setCoreDevice(ICoreDevice device) {
		// Set after construction because writer and device reference each other. Every write path
		// dereferences it.
		m_coreDevice = device;
	}
	
	ICoreDevice getCoreDevice() {
		return m_coreDevice;
	}
	

	// IVariableWriter Implementation
	// ---------------------------------------------------------------------
	@Override
	public void write(ICoreVariable variable, IDANode newValue) throws DAException {

		// Checked before the online test, so an insufficient user level throws even when offline.
		checkUserLevel(variable);
		
		// if not online the writing is not possible
		if (m_coreDevice.isOnline()) {

			// the value will be simply writen to the device, if it is in the immediate-mode.
			// otherwise only the variable in the application model is marked as non-synchronous.
			if (m_coreDevice.getDownloadMode() == DownloadMode.IMMEDIATE) {
				doWrite(variable, newValue);
			} else {
				variable.setSynchron(false);
			}
		}
	}
	

	// Helpers
	// ---------------------------------------------------------------------
	protected void setDownloadModeToOnDemand() {
		m_coreDevice.setDownloadMode(DownloadMode.ON_DEMAND);
	}
	
	protected void doWrite(ICoreVariable variable, IDANode newValue) throws DAInvalidValueException, DAException {
		
		// if it is writen to the device the device model has to ensure the 
		// consitency to other variable that are linked to this variable (cond-file)
		boolean l_consistent = m_coreDevice.getConditionManager().validateVariableChanged(variable, newValue);
		
		// A value that breaks the conditions is not sent. The mode switches to ON_DEMAND, the
		// variable becomes non-synchronous and an event is posted. Subclasses redirect the mode
		// switch and the event.
		if(!l_consistent) {
			LOG.log(Level.FINEST, "Switch to download on ", variable.getName());
			setDownloadModeToOnDemand();
			variable.setSynchron(false);
			postDownloadOnDemandEvent();
		} else {
			// get the sclDevie and the sclVariable
			IDADevice l_sclDevice = m_coreDevice.getCommunicator().getSclDevice();
			IDAVariable l_sclVariable = l_sclDevice.getVariable(variable.getName());

			try {
				// throws if the variable can't be written on the device
				l_sclVariable.write(newValue);
				
				LOG.log(Level.FINEST, "Writing variable {0} to the device successful.", variable.getName());
				// mark the variable in the device model as synchronous
				variable.setSynchron(true);
			} catch (DAException e) {
				LOG.log(Level.FINER, "Writing variable {0} to the device failed because of " + e.toString(), variable.getName());
				// Rethrown after logging. The finally block still runs the refresh upload.
				throw e;
			} finally {
				// always upload all variables and files of the refresh list
				IDeviceCommunicator l_communicator = m_coreDevice.getCommunicator();
				// The refresh upload runs after both success and failure, and is skipped only
				// without a communicator.
				if (l_communicator != null) {

					List<ICoreVariable> l_variables = new ArrayList<ICoreVariable>();
					List<ICoreFile> l_files = new ArrayList<ICoreFile>();
					for (String l_varName : variable.getVariableType().getRefreshList()) {

						// Each refresh name is tried as a file first. Otherwise it is taken as a
						// variable and skipped when unknown or itself a file. For example,
						// ["A","B"] with A a file puts A into the files and B into the variables.
						IDAFile l_file = m_coreDevice.getFile(l_varName);
						if (l_file != null) {
							l_files.add((ICoreFile)l_file);
						} else {
							ICoreVariable l_variable = (ICoreVariable)m_coreDevice.getVariable(l_varName);
							if (l_variable != null && !l_variable.isFile()) {				
								l_variables.add(l_variable);
							}
						}

					}

					// Variables are uploaded before files. Progress is only logged.
					l_communicator.uploadVariables(l_variables, new DAProgressListener() {
						public void progress(int step, int max) {
							LOG.log(Level.FINE, "ProgressListener for Method-RefreshList not yet implemented: " + "step=" + step + ", max=" + max + ".");
						}
					});
					
					l_communicator.uploadFiles(l_files, new DAProgressListener() {
						public void progress(int step, int max) {
							LOG.log(Level.FINE, "ProgressListener for Method-RefreshList not yet implemented: " + "step=" + step + ", max=" + max + ".");

						}
					});
				}
			}
		}
	}
	
	
	protected void postDownloadOnDemandEvent() {
		EventBus.post(new DownloadOnDemandEvent(m_coreDevice));
	}
	
	
	/**
	 * Throws DAAccessException when the device level is lower than the variable's level in
	 * compareTo order. An equal level is allowed.
	 */
	protected void checkUserLevel(ICoreVariable variable) throws DAAccessException {
		
		// the user level has to be sufficent
		if (m_coreDevice.getUserLevel().compareTo(variable.getUserLevel()) < 0) {
			LOG.log(Level.FINEST, "Error writing the variable {0}. Insufficient UserLevel.", variable.getName());
			throw new DAAccessException("Error writing the variable. Insufficient UserLevel.");
		}
	}
	
	@Override
	public DAUserLevel getCurrentUserLevel() {
		return m_coreDevice.getUserLevel();
	}
}
