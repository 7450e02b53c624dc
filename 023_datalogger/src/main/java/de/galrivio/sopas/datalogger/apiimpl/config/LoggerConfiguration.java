package de.galrivio.sopas.datalogger.apiimpl.config;

import de.galrivio.sopas.datalogger.api.config.GroupAttributes;
import de.galrivio.sopas.datalogger.api.config.ILoggerJob;
import de.galrivio.sopas.datalogger.api.config.IMutableLoggerConfiguration;
import de.galrivio.sopas.datalogger.api.config.RecordingMode;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;

/**
 * Class to create and bind a logger configuration. Only the LoggerConfiguration class is able to add LoggerJobs to a
 * configuration.
 */
public class LoggerConfiguration implements IMutableLoggerConfiguration {

	/**
	 * Registry of every constructed configuration, used by the static bind and unbind methods.
	 * Keys are held weakly, so being registered does not keep a configuration alive. The values
	 * are unused.
	 */
	private static Map<LoggerConfiguration, Object> ms_allLoggerConfigs =
		Collections.synchronizedMap(new WeakHashMap<LoggerConfiguration, Object>());

	/**
	 * Binds the device in every registered configuration, including locked copies.
	 */
	public static void bindInAllConfigurations(ICoreDevice device, IBindingCallback callback) {
		for (LoggerConfiguration c : new ArrayList<LoggerConfiguration>(ms_allLoggerConfigs.keySet())) {
			c.bind(device, callback);
		}
	}

	/**
	 * Unbinds the device in every registered configuration. Locked copies are included because
	 * unbinding is allowed on them.
	 */
	public static void unbindInAllConfigurations(IDADevice device) {
		for (LoggerConfiguration c : new ArrayList<LoggerConfiguration>(ms_allLoggerConfigs.keySet())) {
			c.unbind(device);
		}
	}

	private final boolean m_configLocked;
	private String m_comment;
	private RecordingMode m_recordingMode;
	private int m_samplePeriod;
	private long m_maxRecordingTime;
	private Collection<LoggerJob> m_loggerJobs = new ArrayList<LoggerJob>();
	private TimeZone m_timeZone;

	private final transient IBindingCallback m_typeInfoCallback;
	private boolean m_bound;
	private boolean m_modified;
	private PropertyChangeSupport m_propertyChangeSupport = new PropertyChangeSupport(this);
	private boolean m_hasLoggerJobs;

	public LoggerConfiguration(IBindingCallback callback) {
		if (callback == null) {
			throw new IllegalArgumentException("Callback argument must not be null.");
		}

		m_typeInfoCallback = callback;
		m_configLocked = false; // log jobs can be added and configuration settings changed

		// init with default values
		m_recordingMode = RecordingMode.CYCLIC;
		m_samplePeriod = 100;
		m_timeZone = TimeZone.getDefault();
		m_bound = true; // empty configuration, so everything bound

		// m_modified is still false here, so this fires no event.
		clearModified();
		// Registration comes last, after every field has been set.
		ms_allLoggerConfigs.put(this, null);
	}

	/**
	 * Creates a new read only LoggerConfiguration which is an exact copy of provided LoggerConfiguration. It is LOCKED.<br>
	 * You can't add new LoggerJobs or change its configuration settings.<br>
	 * But you can unbind its devices.<br>
	 * 
	 * @param configuration LoggerConfiguration to be copied. Changes to copied configuration of this LoggerConfiguration
	 *          have no consequences. Vice versa.
	 */
	public LoggerConfiguration(LoggerConfiguration configuration) {
		// While locked, every method that calls failIfLocked() throws IllegalStateException.
		m_configLocked = true;
		m_typeInfoCallback = null; // config is locked, so no need for callback

		m_comment = configuration.m_comment;
		m_recordingMode = configuration.m_recordingMode;
		m_samplePeriod = configuration.m_samplePeriod;
		m_maxRecordingTime = configuration.m_maxRecordingTime;
		m_timeZone = configuration.m_timeZone;
		m_bound = configuration.m_bound; // because unbind is allowed

		for (LoggerJob l_job : configuration.m_loggerJobs) {
			// Jobs are cloned, so unbinding in either configuration leaves the other alone. Each
			// clone keeps its source's device binding.
			LoggerJob l_jobCopy = l_job.clone();
			m_loggerJobs.add(l_jobCopy);
		}
		m_hasLoggerJobs = !m_loggerJobs.isEmpty();

		clearModified();
		ms_allLoggerConfigs.put(this, null);
	}

	/** Creates a new LoggerConfiguration from given parameters and LOCKS it, because the new instance is read-only. */
	public LoggerConfiguration(Collection<LoggerJob> jobs, String comment, RecordingMode recordingMode, int samplePeriod,
			long maxRecordingTime, TimeZone timeZone) {

		// The given collection is used as is, not copied. Later changes to it show up in this
		// configuration, but m_hasLoggerJobs is computed only once, here.
		m_loggerJobs = jobs;
		m_hasLoggerJobs = !m_loggerJobs.isEmpty();
		m_typeInfoCallback = null; // config is locked, so no need for callback

		// read-only configuration
		m_configLocked = true;

		m_comment = comment;
		// A null recording mode falls back to CYCLIC.
		m_recordingMode = recordingMode != null ? recordingMode : RecordingMode.CYCLIC;
		m_samplePeriod = samplePeriod;
		m_maxRecordingTime = maxRecordingTime;
		m_timeZone = timeZone;

		clearModified();
		ms_allLoggerConfigs.put(this, null);
	}

	public boolean isModified() {
		return m_modified;
	}

	/**
	 * Fires "Modified" only on the false-to-true step. Further changes fire nothing until
	 * clearModified() resets the flag.
	 */
	private void setModified() {
		assert !m_configLocked;
		if (!m_modified) {
			m_modified = true;
			m_propertyChangeSupport.firePropertyChange("Modified", false, true);
		}
	}

	public void clearModified() {
		if (m_modified) {
			assert !m_configLocked;
			m_modified = false;
			m_propertyChangeSupport.firePropertyChange("Modified", true, false);
		}
	}

	private void failIfLocked() {
		if (m_configLocked) {
			throw new IllegalStateException("Modification denied, configuration is locked.");
		}
	}

	/**
	 * This comparison is null-safe, so setting an equal comment, or null twice, fires no event and
	 * leaves the modified flag unchanged.
	 */
	private <T> boolean bothNullOrEquals(T v1, T v2) {
		if (v1 == null) {
			if (v2 == null) {
				// both null
				return true;
			} else {
				// v1 null but not v2
				return false;
			}
		} else {
			return v1.equals(v2);
		}
	}

	public String getComment() {
		return m_comment;
	}

	public void setComment(String comment) {
		failIfLocked();
		if (!bothNullOrEquals(m_comment, comment)) {
			String l_oldComment = m_comment;
			m_comment = comment;
			m_propertyChangeSupport.firePropertyChange("Comment", l_oldComment, m_comment);
			setModified();
		}
	}

	public RecordingMode getRecordingMode() {
		return m_recordingMode;
	}

	public void setRecordingMode(RecordingMode recordingMode) {
		failIfLocked();
		if (m_recordingMode != recordingMode) {
			RecordingMode l_oldRecordingMode = m_recordingMode;
			m_recordingMode = recordingMode;
			m_propertyChangeSupport.firePropertyChange("RecordingMode", l_oldRecordingMode,
				m_recordingMode);
			setModified();
		}
	}

	public int getSamplePeriod() {
		return m_samplePeriod;
	}

	public void setSamplePeriod(int samplePeriod) {
		failIfLocked();
		if (m_samplePeriod != samplePeriod) {
			int l_oldPeriod = m_samplePeriod;
			m_samplePeriod = samplePeriod;
			m_propertyChangeSupport.firePropertyChange("SamplePeriod", l_oldPeriod,
				m_samplePeriod);
			setModified();
		}
	}

	@Override
	public ILoggerJob addVariable(ICoreDevice device, IDAVariable variable) {
		LoggerJob l_job = LoggerJobFactory.createVariableJob(device, variable, m_typeInfoCallback);

		// In case createVariableJob() returns null, abort the operation and do not add null to loggerJobs.
		if (l_job != null) {
			addLoggerJob(l_job);
		}

		return l_job;
	}

	@Override
	public ILoggerJob addGroup(ICoreDevice device, Collection<IDAVariable> variables, GroupAttributes groupAttributes) {
		LoggerJob l_job = LoggerJobFactory.createGroupJob(device, variables, groupAttributes, m_typeInfoCallback);

		// In case createGroupJob() returns null, abort the operation and do not add null to loggerJobs.
		if (l_job != null) {
			addLoggerJob(l_job);
		}

		return l_job;
	}

	/** This code is shared by addVariable() and addGroup(). */
	ILoggerJob addLoggerJob(LoggerJob job) {
		failIfLocked();

		m_loggerJobs.add(job);

		setModified();
		setHasLoggerJobs(true);

		return job;
	}

	public void remove(ILoggerJob loggerJob) {
		failIfLocked();

		// contains() and remove() use LoggerJob.equals, which compares only device info and group
		// attributes. A different job with those same values can therefore match. An absent job
		// changes nothing and fires no event.
		if (m_loggerJobs.contains(loggerJob)) {
			m_loggerJobs.remove(loggerJob);

			setModified();
			setHasLoggerJobs(!m_loggerJobs.isEmpty());
		}
	}

	public void removeAll(IDADevice device) {
		failIfLocked();
		Iterator<LoggerJob> i = m_loggerJobs.iterator();
		while (i.hasNext()) {
			ILoggerJob l_job = i.next();
			// Devices are compared by identity.
			if (l_job.getDevice() == device) {
				i.remove();
				// Only the first removal fires "Modified". Later calls find the flag already set.
				setModified();
			}
		}
		setHasLoggerJobs(!m_loggerJobs.isEmpty());
	}

	@Override
	public void removeAll() {
		failIfLocked();
		if (!m_loggerJobs.isEmpty()) {
			m_loggerJobs.clear();
			setModified();
			setHasLoggerJobs(false);
		}
	}

	public boolean hasLoggerJobs() {
		return m_hasLoggerJobs;
	}

	/**
	 * The event fires only on an actual change. The old value is the negation because the flag has
	 * just been flipped.
	 */
	private void setHasLoggerJobs(boolean hasLoggerJobs) {
		if (m_hasLoggerJobs != hasLoggerJobs) {
			m_hasLoggerJobs = hasLoggerJobs;
			m_propertyChangeSupport.firePropertyChange("HasLoggerJobs", !m_hasLoggerJobs, m_hasLoggerJobs);
		}
	}

	/** Returns a modifyable (defensive) copy of the loggerJobs collection! */
	public Collection<ILoggerJob> getLoggerJobs() {
		// Explicitly copy collection to prevent modification of member (e.g. when a user calls removeAll() on the
		// returned collection).
		return new ArrayList<ILoggerJob>(m_loggerJobs);
	}

	@Override
	public long getMaxRecordingTime() {
		return m_maxRecordingTime;
	}

	public void setMaxRecordingTime(long maxRecordingTime) {
		failIfLocked();
		if (m_maxRecordingTime != maxRecordingTime) {
			long l_oldValue = m_maxRecordingTime;
			m_maxRecordingTime = maxRecordingTime;
			m_propertyChangeSupport.firePropertyChange("MaxRecordingTime",
				Long.valueOf(l_oldValue), Long.valueOf(m_maxRecordingTime));
			setModified();
		}
	}

	@Override
	public TimeZone getTimeZone() {
		return m_timeZone;
	}

	/** Returns an unmodifiable view of the internal collection of loggerJobs. */
	public Collection<LoggerJob> getInternalLoggerJobs() {
		// The view is live: it reflects later additions and removals.
		return Collections.<LoggerJob> unmodifiableCollection(m_loggerJobs);
	}

	public void bind(ICoreDevice device, IBindingCallback callback) {
		// Only the jobs are bound. m_bound is not changed here.
		LoggerJobFactory.bind(device, m_loggerJobs, callback);
	}

	public void bindAll(IBindingCallback callback, IDeviceResolver resolver) {
		LoggerJobFactory.bindAll(m_loggerJobs, callback, resolver);
		m_bound = true; // after binding all devices, everything is considered bound
	}

	public void unbind(IDADevice device) {
		// The configuration stays bound while any job is still bound. For example, with jobs on
		// devices A and B, unbinding A leaves m_bound true.
		boolean l_bound = false;
		for (LoggerJob l_job : m_loggerJobs) {
			if (l_job.getDevice() == device) {
				l_job.unbind();
			}
			l_bound |= l_job.isBound();
		}
		m_bound = l_bound;
	}

	/**
	 * Removes all device bindings: all variables, all groups and all devices get unbound.
	 */
	public void unbindAll() {
		for (LoggerJob l_job : m_loggerJobs) {
			l_job.unbind();
		}
		m_bound = false;
	}

	public boolean isBound() {
		return m_bound;
	}

	/**
	 * Copies given LoggerConfiguration to this Configuration.
	 * @param configuration to copy to this Configuration.
	 */
	public void copyConfigurationFrom(LoggerConfiguration configuration) {
		// Checked first, so a locked configuration throws before any setting is copied.
		failIfLocked();

		// Copy general settings:
		setComment(configuration.getComment());
		setMaxRecordingTime(configuration.getMaxRecordingTime());
		setRecordingMode(configuration.getRecordingMode());
		setSamplePeriod(configuration.getSamplePeriod());

		// Copy jobs:
		// For references see removeAll() and addVariable().
		// Now remove all current jobs ...
		removeAll();
		// ... and copy all jobs from the other config:
		for (LoggerJob l_job : configuration.getInternalLoggerJobs()) {
			if (!l_job.isBound()) {
				// Skip unbound jobs, it's impossible to reliably copy them.
				continue;
			}

			if (l_job.isGroup()) {
				boolean l_skipGroupJob = false;

				Collection<IDAVariable> l_variables = new ArrayList<IDAVariable>();
				for (LogItem l_item : l_job.getInternalLogItems()) {
					IDAVariable l_variable = l_item.getVariable();
					assert (l_variable != null) : "There is an unbound LogItem in a bound LoggerJob.";

					if (l_variable == null) {
						// Abort adding current group job.
						l_skipGroupJob = true;
						break;
					}
					l_variables.add(l_variable);
				}

				if (l_skipGroupJob) {
					continue;
				}

				// Jobs are rebuilt through the factory with this configuration's callback rather
				// than cloned. Type information therefore comes from this callback.
				addGroup(l_job.getDevice(), l_variables, l_job.getGroupAttributes());
			} else {
				assert (l_job.getInternalLogItems().size() == 1) : "LoggerJob without LogItems.";

				// If a non-group job has no items and assertions are disabled, next() throws
				// NoSuchElementException.
				IDAVariable l_variable = l_job.getInternalLogItems().iterator().next().getVariable();
				if (l_variable != null) {
					addVariable(l_job.getDevice(), l_variable);
				}
			}
		}
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		m_propertyChangeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		m_propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		m_propertyChangeSupport.removePropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		m_propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}

	@Override
	public int hashCode() {
		final int PRIME = 31;
		int l_result = 1;
		l_result = PRIME * l_result + ((m_comment == null) ? 0 : m_comment.hashCode());
		// Jobs are compared through the collection's own equals. For the default ArrayList, that
		// means equal jobs in the same order.
		l_result = PRIME * l_result + ((m_loggerJobs == null) ? 0 : m_loggerJobs.hashCode());
		l_result = PRIME * l_result + (int) (m_maxRecordingTime ^ (m_maxRecordingTime >>> 32));
		l_result = PRIME * l_result + ((m_recordingMode == null) ? 0 : m_recordingMode.hashCode());
		l_result = PRIME * l_result + m_samplePeriod;
		// Time zones take part by ID only. Binding state, listeners and the modified flag never
		// affect equality.
		l_result = PRIME * l_result + ((m_timeZone == null) ? 0 : m_timeZone.getID().hashCode());
		return l_result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final LoggerConfiguration l_other = (LoggerConfiguration) obj;
		if (m_comment == null) {
			if (l_other.m_comment != null)
				return false;
		} else if (!m_comment.equals(l_other.m_comment))
			return false;
		if (m_loggerJobs == null) {
			if (l_other.m_loggerJobs != null)
				return false;
		} else if (!m_loggerJobs.equals(l_other.m_loggerJobs))
			return false;
		if (m_maxRecordingTime != l_other.m_maxRecordingTime)
			return false;
		if (m_recordingMode == null) {
			if (l_other.m_recordingMode != null)
				return false;
		} else if (!m_recordingMode.equals(l_other.m_recordingMode))
			return false;
		if (m_samplePeriod != l_other.m_samplePeriod)
			return false;
		if (m_timeZone == null) {
			if (l_other.m_timeZone != null)
				return false;
		} else if (l_other.m_timeZone == null || !m_timeZone.getID().equals(l_other.m_timeZone.getID()))
			return false;
		return true;
	}
}
