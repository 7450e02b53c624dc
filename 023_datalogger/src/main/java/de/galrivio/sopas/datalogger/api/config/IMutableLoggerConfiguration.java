package de.galrivio.sopas.datalogger.api.config;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;

import java.beans.PropertyChangeListener;
import java.util.Collection;

public interface IMutableLoggerConfiguration extends ILoggerConfiguration {

    /**
     * These strings are event property names; listeners added by name stop getting events if a
     * value changes.
     */
    public final static String PROP_MODIFIED = "Modified";
    public final static String PROP_COMMENT = "Comment";
    public final static String PROP_SAMPLEPERIOD = "SamplePeriod";
    public final static String PROP_MAXRECORDINGTIME = "MaxRecordingTime";
    public final static String PROP_RECORDINGMODE = "RecordingMode";
    public final static String PROP_HASLOGGERJOBS = "HasLoggerJobs";

    void setComment(String comment);

    /**
     * getMaxRecordingTime is only allowed while the mode is CYCLIC, so switching mode changes
     * which getters may be called.
     */
    void setRecordingMode(RecordingMode recordingMode);

    void setSamplePeriod(int samplePeriod);

    /**
     * Only read back through getMaxRecordingTime, which requires RecordingMode CYCLIC.
     */
    void setMaxRecordingTime(long maxRecordingTime);

    /**
     * Add variable to recording. Adding a variable will update
     * PROP_HASLOGGERJOBS.
     * 
     * @param device
     *            Currently connected device to add this variable to.
     * @param variable
     *            Variable to add to configuration.
     * @return {@link ILoggerJob} for this device and variable.
     */
    ILoggerJob addVariable(ICoreDevice device, IDAVariable variable);

    /**
     * Add group to recording. Adding a group will update
     * PROP_HASLOGGERJOBS.
     * 
     * @param device
     *            Currently connected device to add this group to.
     * @param variables
     *            Variables to add to configuration.
     * @param groupAttributes
     *            GroupAttributes of group to add.
     * @return ILoggerJob for this group, will contain group attributes
     */
    ILoggerJob addGroup(ICoreDevice device, Collection<IDAVariable> variables, GroupAttributes groupAttributes);

    /**
     * Remove a variable / device variables / group from recording. Removing a
     * variable will update PROP_HASLOGGERJOBS.
     * 
     * @param loggerJob
     *            ILoggerJob of variable / group to be removed.
     */
    void remove(ILoggerJob loggerJob);

    /**
     * Remove all variables / group from recording which belong to given device.
     * This also includes groups. Removing all variables will update
     * PROP_HASLOGGERJOBS.
     * 
     * @param device
     *            Device for which all variables should be removed.
     */
    void removeAll(IDADevice device);

    /**
     * Remove all variables from recording. Removing all variables will update
     * PROP_HASLOGGERJOBS.
     */
    void removeAll();

    /**
     * Gets change events for every property, including PROP_MODIFIED.
     */
    void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * propertyName should be one of the PROP_ constants above; other names match no event.
     */
    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    /**
     * Removing a listener added by name should use the same name overload.
     */
    void removePropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);

}
