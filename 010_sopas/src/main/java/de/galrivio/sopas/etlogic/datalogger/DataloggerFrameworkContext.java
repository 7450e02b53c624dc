/*
 * Connects the datalogger to a project. It turns the project's devices into core devices and reads
 * and caches each device's identity. It samples logged variables into log records and writes
 * recorded values back into variables during replay. It also exports the project into a temporary
 * file for the logger. Sampling and replay do each device's reads and writes inside that device's
 * model executor through invokeAndWait, and they block until the work is done. The log record
 * factory is shared state: sampleData opens a record, adds values device by device, and then
 * either creates the record or clears it. obtainProjectFile and releaseProjectFile work as a pair:
 * the second deletes the file and temporary folder that the first created.
 */
package de.galrivio.sopas.etlogic.datalogger;

import com.google.common.io.Files;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.datalogger.api.IDataloggerContext;
import de.galrivio.sopas.datalogger.api.config.DeviceInfo;
import de.galrivio.sopas.datalogger.api.config.ILogItem;
import de.galrivio.sopas.datalogger.api.config.ILoggerConfiguration;
import de.galrivio.sopas.datalogger.api.config.ILoggerJob;
import de.galrivio.sopas.datalogger.api.config.IWorkItem;
import de.galrivio.sopas.datalogger.apiimpl.common.ILogRecord;
import de.galrivio.sopas.datalogger.apiimpl.db.common.LogRecordFactory;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUtils;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.SaveProjectAsTask;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTaskManager;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.stage.Stage;

class DataloggerFrameworkContext implements IDataloggerContext {

	private static final Logger LOG = Logger.getLogger(DataloggerFrameworkContext.class.getName());

	private final LogRecordFactory m_logRecordFactory;
	/**
	 * Holds device identities keyed by device UID. getDeviceInfo fills it on the first lookup of a
	 * device and reuses the entry after that.
	 */
	private final WeakHashMap<Long, DeviceInfo> m_deviceInfoByUid;
	private Project m_project;

	DataloggerFrameworkContext(Project project) {
		m_project = project;
		m_logRecordFactory = new LogRecordFactory();
		m_deviceInfoByUid = new WeakHashMap<Long, DeviceInfo>();
	}

	/**
	 * Searches the device's variables one by one and compares names exactly. The first match is
	 * returned, and null comes back when no variable has the name.
	 */
	private ICoreVariable getCoreVariable(ICoreDevice daDevice, String variableName) {
		ICoreVariable l_variable;
		for (ICoreVariable coreVariable : daDevice.getVariables()) {
			l_variable = coreVariable;
			if (l_variable.getName().equals(variableName)) {
				return l_variable;
			}
		}
		return null;
	}

	@Override
	public Collection<ICoreDevice> getDevices() {
		List<ICoreDevice> l_devices = new ArrayList<ICoreDevice>();
		for (IETDevice l_device : m_project.getDevices()) {
			l_devices.add(l_device.getCoreDevice());
		}
		return l_devices;
	}

	@Override
	public ITypeElement getTypeOf(ICoreDevice daDevice, IDAVariable variable) {
		ICoreVariable l_coreVariable = getCoreVariable(daDevice, variable.getName());
		return l_coreVariable.getType();
	}

	@Override
	public void setReplayMode(ILoggerConfiguration config, boolean replayActive) {
		for (ILoggerJob j : config.getLoggerJobs()) {
			ICoreDevice l_device = j.getDevice();
			if (l_device == null) {
				continue;
			}
			// Enabling switches on the device and then each variable named by the job's log items,
			// skipping names that match no variable. Disabling only clears the device flag and
			// leaves the variables' flags as they are.
			if (replayActive) {
				if (!l_device.isReplayActive()) {
					l_device.setReplayActive(true);
				}
				for (ILogItem i : j.getLogItems()) {
					String l_variableName = i.getVariableName();
					ICoreVariable l_variable = getCoreVariable(l_device, l_variableName);
					if (l_variable != null) {
						l_variable.setReplayActive(replayActive);
					}
				}
			} else {
				if (l_device.isReplayActive()) {
					l_device.setReplayActive(false);
				}
			}
		}
	}

	@Override
	public DeviceInfo identifyDevice(ICoreDevice daDevice) {
		return getDeviceInfo(daDevice);
	}

	private DeviceInfo getDeviceInfo(ICoreDevice deviceObject) {
		long l_uid = deviceObject.getUID();
		DeviceInfo l_deviceInfo = m_deviceInfoByUid.get(l_uid);
		// Only a missing entry triggers device reads. A failed read caches nothing, so the next
		// call tries again.
		if (l_deviceInfo == null) {
			try {
				IDAVariable l_identParam = deviceObject.getVariable("DeviceIdent");
				IDAVariable l_locationNameParam = deviceObject.getVariable("LocationName");
				IDAVariable l_serialParam = deviceObject.getVariable("SerialNumber");
				
				// DeviceIdent must exist and have Name and Version children. LocationName and
				// SerialNumber are optional: when absent, the location becomes an empty string and
				// the serial number becomes "No SerialNumber".
				String l_deviceName = l_identParam.read().getChild("Name").getString();
				String l_deviceVersion = l_identParam.read().getChild("Version").getString();
				String l_locationName = l_locationNameParam != null?l_locationNameParam.read().getString():"";
				String l_serialNumber = l_serialParam != null?l_serialParam.read().getString():"No SerialNumber";
				l_deviceInfo = new DeviceInfo(l_uid, l_deviceName, l_deviceVersion, l_locationName, l_serialNumber);
				m_deviceInfoByUid.put(l_uid, l_deviceInfo);
				
			} catch (DAException e) {
				// On failure the method returns null, and identifyDevice passes that null on to
				// its caller.
				LOG.log(Level.SEVERE, "Error creating DeviceInfo.", e);
			}
		}
		return l_deviceInfo;
	}


	@Override
	public ILogRecord sampleData(Map<ICoreDevice, Set<IWorkItem>> workItems) {
		// The timestamp is taken once, before any device is read, so every value in the record
		// shares it.
		m_logRecordFactory.beginLogRecord(System.currentTimeMillis());
		for (Map.Entry<ICoreDevice, Set<IWorkItem>> l_entry : workItems.entrySet()) {
			ICoreDevice l_device = l_entry.getKey();
			final Set<IWorkItem> l_workItemsForDevice = l_entry.getValue();
			try {
				// Blocks the calling thread until the device's executor has run the reads for this
				// device.
				l_device.getDeviceModelExecutor().invokeAndWait(new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						for (IWorkItem w : l_workItemsForDevice) {
							IDAVariable l_variable = w.getLogItem().getVariable();
							try {
								IDANode l_value = l_variable.read();
								m_logRecordFactory.addValue(w, l_value);
							} catch (DAException e) {
								String l_msg = MessageFormat.format("Error sampling variable {0}.", l_variable.getName());
								LOG.log(Level.WARNING, l_msg, e.getCause());
							}
						}
						return null;

					}
				});
			} catch (InterruptedException e1) {
				LOG.log(Level.SEVERE, "Data sampling was interrupted");
				// Drops the values already collected from earlier devices. No record is produced
				// for this sample, and the method returns null.
				m_logRecordFactory.clear();
				return null;
			} catch (ExecutionException e1) {
				LOG.log(Level.SEVERE, "Unexpected error while sampling data.", e1);
				m_logRecordFactory.clear();
				return null;
			}

		}
		return m_logRecordFactory.createLogRecord();
	}

	@Override
	public void replayData(Map<ICoreDevice, Set<IWorkItem>> workItems, final ILogRecord logRecord) {
		for (Map.Entry<ICoreDevice, Set<IWorkItem>> l_entry : workItems.entrySet()) {
			final ICoreDevice l_device = l_entry.getKey();
			final Set<IWorkItem> l_workItemsForDevice = l_entry.getValue();
			try {
				// Entries whose device is null are skipped, and replay continues with the next
				// device.
				if (l_device == null) {
					continue;
				}
				l_device.getDeviceModelExecutor().invokeAndWait(new Callable<Void>() {
					@Override
					public Void call() throws Exception {
						for (IWorkItem w : l_workItemsForDevice) {
							ILogItem l_logItem = w.getLogItem();
							ICoreVariable l_coreVariable = getCoreVariable(l_device, l_logItem.getVariableName());
							// The assertions run only when assertions are enabled; otherwise a
							// missing variable reaches the else branch below.
							assert l_coreVariable != null;
							if (l_coreVariable != null) {
								assert l_coreVariable.isReplayActive();
								IDANode l_recordedValue = logRecord.getValue(w);
								try {
									// The recorded node is deep-copied into a fresh value created
									// by the variable. That value is set with the record's
									// timestamp, not the current time.
									IDANode l_replayValue =  l_coreVariable.createValue();
									DAUtils.deepCopy(l_recordedValue, l_replayValue);
									l_coreVariable.setValue(l_replayValue, logRecord.getTimeStamp());
								} catch (DAException e) {
									String l_msg = MessageFormat.format("Error replaying the replay value into the target node for variable {0}.", l_logItem.getVariableName());
									LOG.log(Level.WARNING, l_msg, e);
								}
							} else {
								LOG.log(Level.WARNING, "Error looking up core variable {0}.", l_logItem.getVariableName());
								// Stops replaying the remaining items of this device only; the
								// other devices are still replayed.
								break;
							}
						}
						return null;

					}
				});
			} catch (InterruptedException e1) {
				LOG.log(Level.SEVERE, "Data replay was interrupted");
				// An interruption or a failure in one device stops replay for all devices not yet
				// handled.
				return;
			} catch (ExecutionException e1) {
				LOG.log(Level.SEVERE, "Unexpected error while replaying data.", e1);
				return;
			}

		}
	}

	@Override
	public File obtainProjectFile() {
		try {
			// create temporary project file and return result. The project keeps its own save
			// location and recent list: the temporary file is deleted after the export.
			File l_tempFile = File.createTempFile("SopasProject", ".sopas", Files.createTempDir());
			Project l_project = AppContext.getBean("Project", Project.class);
			Stage l_stage = AppContext.getBean("PrimaryStage", Stage.class);
			GlobalTaskManager l_globalTaskManger = AppContext.getBean("GlobalTaskManager", GlobalTaskManager.class);
			SaveProjectAsTask l_saveTask = new SaveProjectAsTask(l_tempFile, new FXMessageBoxHandler(l_stage.getOwner()), l_project.getDevices(), false);
			l_globalTaskManger.enqueue(l_saveTask);
			// The caller reads the file right away, so it is handed out only once the save has ended.
			// The callers export on threads of their own, never on the task executor's.
			l_saveTask.awaitCompleted();

			return l_tempFile;
		} catch (IOException | InterruptedException e) {
			// Errors are reported in a modal message box. The null result is accepted by
			// releaseProjectFile.
			MessageBox.ErrorBuilder.create().details(e).build().showModal();
			return null;
		}
	}

	@Override
	public void releaseProjectFile(File projectFile) {
		if (projectFile == null) {
			return;
		}
		if (!projectFile.delete()) {
			LOG.log(Level.WARNING, new StringBuilder().append("Error deleting temporary project file ").append(projectFile).toString());
		} else {
			// The folder is deleted only after the file is gone. File.delete removes a directory
			// only when it is empty.
			File l_tempFolder = projectFile.getParentFile();
			if (!l_tempFolder.delete()) {
				LOG.log(Level.WARNING, new StringBuilder().append("Error deleting temporary project file ").append(l_tempFolder).toString());
			}
		}
	}

}
