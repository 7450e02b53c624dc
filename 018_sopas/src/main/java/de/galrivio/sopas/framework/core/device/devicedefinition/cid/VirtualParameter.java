package de.galrivio.sopas.framework.core.device.devicedefinition.cid;

import de.galrivio.sopas.framework.common.ApplicationException;
import de.galrivio.sopas.framework.common.IParameterListener;
import de.galrivio.sopas.framework.common.IParameterListener2;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.RefreshMode;
import de.galrivio.sopas.framework.common.SOPASException;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.device.communication.CommunicationLoadClassification;
import de.galrivio.sopas.framework.core.device.devicedefinition.IDeviceDefinition;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.base.CIDElementBase;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces.ICIDElement;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;
import de.galrivio.sopas.framework.core.device.model.ICoreEvent;
import de.galrivio.sopas.framework.core.device.model.ICoreVariable;
import de.galrivio.sopas.framework.core.device.refresh.IRefreshableListener;
import de.galrivio.sopas.framework.core.device.refresh.RefreshableHelper;
import de.galrivio.sopas.framework.core.device.refresh.RefreshableListenerAdapter;
import de.galrivio.sopas.serializer.trafo.ILegacyTransformer;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class represents a parameter that is synchronized with other 
 * parameters of the same type on the remote device. 
 * Typically there is one virtual parameter that is synchronized with 
 * two or more mathematically identical parameters.
 * The virtual parameter is labeled as inconsistent if not all synced parameters have
 * consistent values. The virtual parameter is labeled as not available if not all synced
 * parameters are available.
 */
public class VirtualParameter extends CIDElementBase implements IParameter {
    
    /**
     * The Logger
     */
    private static final Logger LOG = Logger.getLogger(VirtualParameter.class.getName());

    /**
     * This adapter is registered as refreshable listener at all parameters of this virtual parameter.
     */
    private ProxyRefreshableListenerAdapter m_refreshableListenerAdapter;
    
    /**
     * True, if the primary and all of the parameter to which the VP
     * was synchronized have the same value.
     */
    private boolean m_parameterHaveSameValue;
    
    /**
     * True, if the primary and all of the parameter to which the VP is
     * synchronized are synchronized.
     */
    private boolean m_paramsSynchronized;
    
    /**
     * True, if the VP is synchronized. This is the case if all parameters
     * are synchronized and have the same value.
     */
    private boolean m_vpSynchronized;
    
    /**
     * True, if the VP is consistent by itself.
     */
    private boolean m_consistent;
    
    /**
     * True, if the primary parameter is consistent and
     * all of the parameter to which the VP is synchronized are 
     * consistent.
     */
    private boolean m_paramsConsistent;

    /**
     * True, if the VP is consistent. This is the case if the VP 
     * itself is consistent and the primary parameter and all of 
     * the parameter to which the VP is synchronized are 
     * consistent.
     */
    private boolean m_vpConsistent;
    
    /**
     * True, if the VP is enabled for replay.
     */
    private boolean m_enabled;
    
    /**
     * True, if the primary parameter and all of the parameters to which
     * the VP is synchronized are enabled for replay to the device.
     */
    private boolean m_paramsEnabled;
    
    /**
     * True, if this VP is enabled for replay to the device.
     * This is the case if the VP itself, the primary parameter and all 
     * of its synced parameters are enabled for replay.
     */
    private boolean m_vpEnabled;
    
    /**
     * True, if the VP itself is available for GET and SET.
     */
    private boolean m_available;
    
    /**
     * True, if the primary and all of the parameter to which the VP is
     * synchronized are available for GET and SET.
     */
    private boolean m_paramsAvailable;
    
    /**
     * True, if the VP is available for GET and SET.
     */
    private boolean m_vpAvailable;
    
    /** 
     * True, if the primary or one of its synced parameters is modified.
     */
    private boolean m_modified;
    
    /**
     * A list of parameter name contained in this VP.
     * Contains also the primary parameter name.
     */
    String[] m_parameterNames;
    
    /**
     * The primary parameter of this VP.
     */
    IParameter m_refParam;
    
    /**
     * All parameters synchronized with this virtual parameter,
     * without the primary parameter.
     */
    List<Object> m_syncedParams;
    
    /**
     * Support for parameter listeners and events
     */
    ParameterListenerSupport m_parameterListeners;
    
    /**
     * Support for loggable listeners and events
     */
    LoggableListenerSupport m_loggableListeners;
    
    /**
     * The refreshable helper.
     */
    RefreshableHelper m_refreshableHelper;
    
    /**
     * This adapter passes all log-value-changed events to the log-listeners of this virtual parameter.
     */
    ProxyLoggableListenerAdapter m_loggableListenerAdapter;
    
    /**
     * This adapter passes all parameter-changed events to the listeners of this virtual parameter.
     */
    ProxyParameterListenerAdapter m_parameterListenerAdapter;

    /** 
     * True, if the primary parameter and all synced parameters are writable
     */
    private boolean m_writable;
    
    /**
     * This class implements a parameter listener that passes 
     * all parameter-changed events to the listeners of this virtual parameter.
     */
    private class ProxyParameterListenerAdapter implements IParameterListener2 {
        
        /**
         * @see de.galrivio.sopas.framework.common.IParameterListener2#valueChanged(java.lang.Object, java.lang.Object)
         */
        public void valueChanged(Object src, Object newValue) {
            
            // Only the primary parameter's value is forwarded to this VP's listeners. The same
            // adapter is registered at every synced parameter, so without this check each
            // synchronous change would be reported once per parameter.
            if (src == m_refParam) {
                m_parameterListeners.fireValueChanged(VirtualParameter.this, newValue);
            }
            
            // This runs for every source, not just the primary, so a change at any synced
            // parameter re-evaluates whether all values still match.
            compareParameters();
        }

        /**
         * @see de.galrivio.sopas.framework.common.IParameterListener2#modifiedStateChanged(java.lang.Object, boolean)
         */
        public void modifiedStateChanged(Object src, boolean isModified) {
            // Every state callback ignores its source and arguments. It recomputes the aggregate
            // over the primary and all synced parameters, because one parameter's flag alone
            // cannot decide the VP's state.
            updateModified();
        }

        /**
         * @see de.galrivio.sopas.framework.common.IParameterListener2#consistentStateChanged(java.lang.Object, boolean)
         */
        public void consistentStateChanged(Object src, boolean isConsistent) {
            updateParamsConsistent();
        }

        /**
         * @see de.galrivio.sopas.framework.common.IParameterListener2#syncStateChanged(java.lang.Object, boolean)
         */
        public void syncStateChanged(Object src, boolean isSynchronized) {
            updateParamsSynchronized();
        }

        /**
         * @see de.galrivio.sopas.framework.common.IParameterListener2#replayActiveStateChanged(java.lang.Object, boolean)
         */
        public void replayActiveStateChanged(Object src, boolean isEnabled) {
            updateParamsEnabled();
        }

        /**
         * @see de.galrivio.sopas.framework.common.IParameterListener2#availableStateChanged(java.lang.Object, boolean)
         */
        public void availableStateChanged(Object src, boolean isAvailable) {
            updateParamsAvailable();
        }
        
        /**
         * @see de.galrivio.sopas.framework.common.IParameterListener2#writableStateChanged(java.lang.Object, boolean)
         */
        public void writableStateChanged(Object src, boolean writable) {
            updateParamsWriteable();
        }
    }
    
    /**
     * Updates the modified flag of this virtual parameter depending on the 
     * modified flag of all its variables.
     */
    protected void updateModified() {
        boolean l_modified = m_refParam.isModified();
        
        // The loop condition stops at the first modified parameter, since one modified parameter
        // is enough to mark the VP modified.
        for (Iterator<?> l_iterator = m_syncedParams.iterator(); 
            (l_iterator.hasNext()) && !l_modified;) {
        
            IParameter l_param = (IParameter)l_iterator.next(); 
            l_modified |= l_param.isModified();
        }
            
        setModified(l_modified);
    }

    /**
     * This helper method compares all of the parameters 
     * to which this VP is synchronized to the reference parameter.
     */
    protected void compareParameters() {
        // With no synced parameters the loop never runs and the values count as matching.
        boolean l_sync = true;

        // Stops at the first parameter whose tool value differs from the primary's. The primary's
        // tool value is read again for each comparison.
        for (Iterator<?> l_iterator = m_syncedParams.iterator();
                (l_iterator.hasNext()) && l_sync;) {

            IParameter l_param = (IParameter)l_iterator.next();
            l_sync &= l_param.compareToolValueTo(m_refParam.getToolValue());
        }

        // This records only whether the values are equal. The VP counts as synchronized only once
        // updateSynchronized also sees all parameters in sync.
        setInSync(l_sync);
        
    }
    
    /**
     * Updates the virtual parameter's synchronized-flag.
     * 
     * Event is only fired if at least one parameter has changed.
     *
     */
    protected void updateParamsSynchronized() {
        // No early exit here, but the result is still the AND over the primary and all synced
        // parameters.
        boolean l_sync = m_refParam.isInSync();

        for (Iterator<?> l_iterator = m_syncedParams.iterator();
                (l_iterator.hasNext());) {

            IParameter l_param = (IParameter)l_iterator.next();
            l_sync &= l_param.isInSync();
        }
        
        setParamsSynchronized(l_sync);
    }

    /**
     * Checks if the synchronized states of the parameters has changed.
     * If so,the virtual parameter state is updated accordingly.
     * @param paramsSynchronized True if all parameters to which this 
     * VP is synchronized are in sync.
     */
    protected void setParamsSynchronized(boolean paramsSynchronized) {
        // The aggregate is recomputed and an event can fire only when the combined parameter flag
        // actually flips.
        if (m_paramsSynchronized != paramsSynchronized) {
            m_paramsSynchronized = paramsSynchronized;
            
            updateSynchronized();
        }
    }
    
    /**
     * Recomputes the synchronized state of the virtual parameter from the
     * synchronized state and the values of its parameters.
     * If it changed, the EVENT is fired to inform all listeners about the state change.
     */
    protected void updateSynchronized() {
        // The VP is synchronized only when every parameter reports in sync and all tool values
        // match the primary. Example: all in sync but one value differs gives false.
        boolean l_newVpSynchronized = false;
        if (m_paramsSynchronized)  {
            l_newVpSynchronized = m_parameterHaveSameValue;
        }
        // Listeners are notified only on a transition of the derived flag, not on every
        // recomputation.
        if (m_vpSynchronized != l_newVpSynchronized) {
            m_vpSynchronized = l_newVpSynchronized;
            m_parameterListeners.fireSynchronizedStateChanged(this, m_vpSynchronized);
        }
    }

    
    /**
     * Sets whether all synced parameters have the same value as the primary
     * parameter. If the passed value <code>isSync</code> differs from the current
     * one, the synchronized state of the VP is updated accordingly.
     * @see IParameter#setInSync(boolean)
     */
    public void setInSync(boolean isSync) {
	    // This is public, so a caller can override the value-equality result. The next
	    // compareParameters call replaces it.
	    if (m_parameterHaveSameValue != isSync) {
	        m_parameterHaveSameValue = isSync;
	        updateSynchronized();
	    }
    }
    
    /**
     * @see IParameter#isInSync()
     */
    public boolean isInSync() {
        return m_vpSynchronized;
    }
    

    /**
     * Sets the modified flag of a virtual parameter.
     * Note: This method only sets the flag, it does not
     * set the modified flag for all parameters in the 
     * known set of all synct paramerts.
     * @param isModified True, if the primary or any of the
     * synced parameters was modified.
     */
    public void setModified(boolean isModified) {
        // The event fires only on a change. The flag is not pushed down to the primary or synced
        // parameters.
        if (m_modified != isModified) {
            m_modified = isModified;
            m_parameterListeners.fireModifiedStateChanged(this, isModified);
        }
    }

    /**
     * @see IParameter#isModified()
     */
    public boolean isModified() {
        return m_modified;
    }
    
    /**
     * Updates the virtual parameter's consistent-flag.
     * <br><br>
     * Event is only fired if at least one parameter has changed.
     *
     */
    protected void updateParamsConsistent() {
        // AND over the primary and all synced parameters. A single inconsistent parameter makes
        // the aggregate false.
        boolean l_consistent = m_refParam.isConsistent();

        for (Iterator<?> l_iterator = m_syncedParams.iterator();
                (l_iterator.hasNext());) {

            IParameter l_param = (IParameter)l_iterator.next();
            l_consistent &= l_param.isConsistent();
        }
        
        setParamsConsistent(l_consistent);
    }
    
    /**
     * Checks if the primrary and all the parameter to which this vp is synchronized
     * consistent states has changed.
     * If so,the virtual parameter state is updated accordingly.
     * @param paramsConsistent True if all parameters to which this 
     * VP is synchronized are consistent.
     */
    protected void setParamsConsistent(boolean paramsConsistent) {
        if (m_paramsConsistent != paramsConsistent) {
            m_paramsConsistent = paramsConsistent;
            
            updateConsistent();
        }
    }

    /**
     * @see IParameter#setConsistent(boolean)
     */
    public void setConsistent(boolean isConsistent) {
        if (m_consistent != isConsistent) {
            m_consistent = isConsistent;
            
            updateConsistent();
        }

    }
    
    /**
     * Recomputes the consistent state of the VP from its own consistent state
     * and the consistent state of its parameters. If it changed, the EVENT is fired 
     * to inform all listeners about the state change.
     */
    private void updateConsistent() {
        // The VP's own flag and the parameters' aggregate must both be true. Example: VP
        // consistent but one synced parameter inconsistent gives false and, if it was true before,
        // one event.
        boolean l_newVpConsistent = m_consistent && m_paramsConsistent;
        if (m_vpConsistent != l_newVpConsistent) {
            m_vpConsistent = l_newVpConsistent;
            m_parameterListeners.fireConsistentStateChanged(this, m_vpConsistent);
        }
    }

    /**
     * @see IParameter#isConsistent()
     */
    public boolean isConsistent() {
        return m_vpConsistent;
    }
    
    /**
     * Updates the virtual parameter's enabled-flag.
     * Event is only fired if at least one parameter has changed.
     *
     */
    protected void updateParamsEnabled() {
        boolean l_enabled = m_refParam.isReplayActive();

        for (Iterator<?> l_iterator = m_syncedParams.iterator();
                (l_iterator.hasNext());) {

            IParameter l_param = (IParameter)l_iterator.next();
            l_enabled &= l_param.isReplayActive();
        }

        setParamsEnabled(l_enabled);
    }
    
    /**
     * Checks if the primrary and all the parameter to which this vp is synchronized
     * enabled states has changed.
     * If so,the virtual parameter state is updated accordingly.
     * @param paramsEnabled True if all parameters to which this 
     * VP is synchronized are enabled.
     */
    protected void setParamsEnabled(boolean paramsEnabled) {
        if (m_paramsEnabled != paramsEnabled) {
            m_paramsEnabled = paramsEnabled;
            
            updateEnabled();
        }
    }


    
    /**
     * @see IParameter#setReplayActive(boolean)
     */
    public void setReplayActive(boolean isEnabled) {
        if (m_enabled != isEnabled) {
            m_enabled = isEnabled;
            
            updateEnabled();
        }
    }
    
    /**
     * Update the enabled flag of this virtual parameters. Events
     * are only fired when the enabled state has changed.
     */
    protected void updateEnabled() {
        // The same rule applies to replay: both the VP's own flag and every parameter must be
        // enabled.
        boolean l_newVpEnabled = m_enabled && m_paramsEnabled;
        if (m_vpEnabled != l_newVpEnabled) {
            m_vpEnabled = l_newVpEnabled;
            m_parameterListeners.fireReplayActiveStateChanged(this, m_vpEnabled); 
        }
    }


    /**
     * @see IParameter#isReplayActive()
     */
    public boolean isReplayActive() {
        return m_vpEnabled;
    }
    
    /**
     * Updates the virtual parameter's availability-flag. 
     * <br><br>
     * Event is only fired if at least one parameter has changed.
     *
     */
    protected void updateParamsAvailable() {
        boolean l_available = m_refParam.isAvailable();

        for (Iterator<?> l_iterator = m_syncedParams.iterator();
                (l_iterator.hasNext());) {

            IParameter l_param = (IParameter)l_iterator.next();
            l_available &= l_param.isAvailable();
        }
        setParamsAvailable(l_available);
    }

    /**
     * Updates the write mode of the VP and notifies
     * listeners in case of updated write-state.
     */
    protected void updateParamsWriteable() {
        boolean l_writable = m_refParam.isWritable();

        for (Iterator<?> l_iterator = m_syncedParams.iterator();
                (l_iterator.hasNext());) {
            IParameter l_param = (IParameter)l_iterator.next();
            l_writable &= l_param.isWritable();
        }

        setParamsWritable(l_writable);
    }
    
    /**
     * Updates the write state of the VP according to the write state of all
     * underlying parameter and notifies all listeners in case of modified state.
     * @param paramsWritable new write state
     */
    protected void setParamsWritable(boolean paramsWritable) {
        // isWritable() reads m_writable, so this fires only when the aggregate writable state
        // flips, passing the new value.
        if (isWritable() != paramsWritable) {
            m_writable = paramsWritable;
            m_parameterListeners.fireWritableChanged(this, paramsWritable);
        }
    }

    /**
     * Updates the availability of the virtual parameter depending on the 
     * availability of all synchronized variables.
     * 
     * @param paramsAvailable true, if the primary and all it's sync'ed parameters are available for GET and SET, false, otherwise
     */
    protected void setParamsAvailable(boolean paramsAvailable) {
        if (m_paramsAvailable != paramsAvailable) {
            m_paramsAvailable = paramsAvailable;
            updateAvailability();
        }
        
    }
    
    /**
     * @see IParameter#setAvailable(boolean)
     */
    public void setAvailable(boolean isAvailable) {
        if (m_available != isAvailable) {
            m_available = isAvailable;
            updateAvailability();
        }
    }


    /**
     * Updates and fires the EVENT, if the available state changed.
     */
    protected void updateAvailability() {
        // Availability needs both the VP's own flag and every parameter available. Events fire
        // only on a transition.
        boolean l_newVpAvailable = m_available && m_paramsAvailable;
        if (m_vpAvailable != l_newVpAvailable) {
            m_vpAvailable = l_newVpAvailable;
            m_parameterListeners.fireAvailableStateChanged(this, m_vpAvailable);
        }
    }

    
    /**
     * @see IParameter#isAvailable()
     */
    public boolean isAvailable() {
        return m_vpAvailable;
    }

    /**
     * This class implements a loggable listener that passes 
     * all log-value-changed events of the primary parameter to the
     * loggable-listeners of this parameter.
     */
    private class ProxyLoggableListenerAdapter implements ILoggableListener {
        
        /**
         * @see ILoggableListener#newLogValue(java.lang.Object, java.lang.Object, long)
         */
        @Override
        public void newLogValue(Object src, Object value, long timeStamp) {
            // Log values are forwarded only from the primary, so each sample reaches this VP's
            // loggable listeners once even though the adapter is registered at every parameter.
            if (src == m_refParam) {
                m_loggableListeners.fireNewLogValue(VirtualParameter.this, value, timeStamp);
            }
        }
    }
    
    /**
     * This class implements a refreshable listener that ignores
     * all value updates of the parameters.
     */
    private class ProxyRefreshableListenerAdapter extends RefreshableListenerAdapter {
        
        /**
         * @see de.galrivio.sopas.framework.core.device.refresh.RefreshableListenerAdapter#beforeValueUpdate(java.lang.Object, java.lang.Object)
         */
        @Override
        public void beforeValueUpdate(Object src, Object newValue) throws SOPASException {
            // do nothing here
        }
    }

    /**
     * Create a new VirtualParameter
     * 
     * @param name the name of the VirtualParameter
     * @param parameterNames All of the names of the parameters that should 
     * be synchronized by this virtual parameter
     */
    public VirtualParameter(String name, String[] parameterNames) {
        super(name, false);
     
        m_parameterNames = parameterNames;
        
        m_syncedParams = new ArrayList<Object>();
        
        // A not-existing VP is initially not synchronous to its parameter
        m_paramsSynchronized = false;
        // All derived flags start false, so the first updates after resolving fire events only for
        // states that become true.
        m_vpSynchronized = false;
        
        m_parameterListenerAdapter = new ProxyParameterListenerAdapter();
        // This adapter ignores value updates, and this VP's own add/removeRefreshableListener do
        // nothing.
        m_refreshableListenerAdapter = new ProxyRefreshableListenerAdapter();
        m_loggableListenerAdapter = new ProxyLoggableListenerAdapter();
        m_parameterListeners = new ParameterListenerSupport();
        m_loggableListeners = new LoggableListenerSupport();
        
    }

    /**
     * @see de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces.ICIDElement#terminate()
     */
    public void terminate() {
        // remove this as listener from all parameter
        m_refParam.removeParameterListener(m_parameterListenerAdapter);
        // Requires a successful resolveParameters, since m_refParam is used without a null check.
        m_refParam.removeRefreshableListener(m_refreshableListenerAdapter);
        m_refParam.removeLoggableListener(m_loggableListenerAdapter);

        for (Iterator<?> l_iterator = m_syncedParams.iterator();
            (l_iterator.hasNext());) {
        
            IParameter l_param = (IParameter)l_iterator.next();
            l_param.removeParameterListener(m_parameterListenerAdapter);
            l_param.removeRefreshableListener(m_refreshableListenerAdapter);
            l_param.removeLoggableListener(m_loggableListenerAdapter);
        }
        
        // After this, every method that delegates to the primary or walks the synced list throws a
        // NullPointerException. getUserLevel returns READONLY instead.
        m_refParam = null;
        m_syncedParams = null;
    }

    /**
     * Resolves the reference to the synced parameter within the given device.
     * After calling this method successfully, the parameter of the VP
     * are registered at the parameter to which they are synced.
     * 
     * @param device the device definitions of the device to which the 
     * parameters to be synced with are attached
     */
    public void resolveParameters(IDeviceDefinition device) {

        // A null device is rejected before any listener is registered.
        if (device == null) {
            LOG.log(Level.SEVERE, "Cannot resolve virtual parameter references: The passed device is null !");
            throw new ApplicationException("Error resolving references of virtual parameter " + getName()); 
        }
        // Any name that does not resolve throws below, so the primary is always the parameter
        // named by the first entry. At least one name is needed, because the updates at the end
        // use the primary without a check.
        boolean l_primaryParameter = true;
        for (int i=0; i < m_parameterNames.length; i++) {

            IParameter l_param = (IParameter)device.getParameter(m_parameterNames[i]);
            if (l_param != null) {
                if (l_primaryParameter) {
                    m_refParam = l_param;
                    l_primaryParameter = false;
                } else {
                    // check if the parameters should be synced are compatible
                    if ( !l_param.isSameTypeAs(m_refParam) || !l_param.getUserLevel().equals(m_refParam.getUserLevel()) || (l_param.isSyncRelevant() != m_refParam.isSyncRelevant()) ) {
                        LOG.log(Level.SEVERE, "Parameter {0} is not compatible to parameter  {1}", 
                                new Object[] {l_param.getFullName(), m_refParam.getFullName()});
                        throw new ApplicationException(); 
                    }

                    // The order of m_syncedParams follows the order of the names, which is also
                    // the order in which values are written.
                    m_syncedParams.add(l_param);                    
                }

                // The primary and every synced parameter get the same adapters. The adapters tell
                // them apart by comparing the source with m_refParam.
                l_param.addParameterListener(m_parameterListenerAdapter);
                l_param.addRefreshableListener(m_refreshableListenerAdapter);
                l_param.addLoggableListener(m_loggableListenerAdapter, RefreshMode.none());
            } else {
                 LOG.log(Level.SEVERE, "Cannot resolve parameter {0}", m_parameterNames[i]);

                 throw new ApplicationException();
                                 
            }
        }
        
        // False is chosen so that a matching result from compareParameters counts as a change and
        // reaches updateSynchronized.
        m_parameterHaveSameValue = false;
        // The VP's own flags start true, so its derived enabled, available and consistent states
        // depend only on the parameters until a setter changes them.
        m_enabled = true;
        m_available = true;
        m_consistent = true;
        
        // Each update recomputes one aggregate from the now-resolved parameters. Events fire for
        // those that come out true. The writable aggregate is also updated by
        // writableStateChanged.
        compareParameters();
        updateParamsSynchronized();
        updateParamsEnabled();
        updateParamsAvailable();
        updateParamsConsistent();
        updateParamsWriteable();
    }
   
    /**
     * @see IParameter#compareToolValueTo(java.lang.Object)
     */
    public boolean compareToolValueTo(Object value) {
        // Delegates to the primary. Like the other delegating methods it needs resolveParameters
        // to have run first.
        return m_refParam.compareToolValueTo(value);
    }

    /**
     * @see IParameter#convertStringToValue(java.lang.String)
     */
    public Object convertStringToValue(String string) throws TypeCheckException {
        return m_refParam.convertStringToValue(string);
    }

    /**
     * @see IParameter#convertValueToString(java.lang.Object)
     */
    public String convertValueToString(Object value) {
        return m_refParam.convertValueToString(value);
    }

    /**
     * @see IParameter#getProperty(java.lang.String, java.lang.String)
     */
    public Object getProperty(String location, String key) {
        return m_refParam.getProperty(location, key);
    }

    /**
     * @see IParameter#getToolValue()
     */
    public Object getToolValue() {
        return m_refParam.getToolValue();
    }

    /**
     * @see IParameter#getType()
     */
    public BasicType getType() {
        return m_refParam.getType();
    }

    /**
     * @see IParameter#getUserLevel()
     */
    public UserLevel getUserLevel() {
        // Before resolving or after terminate there is no primary, so the most restrictive level
        // is reported.
        if ( m_refParam == null ) {
            return UserLevel.READONLY;
        }
        return m_refParam.getUserLevel();
    }

    /**
     * @see IParameter#getValue()
     */
    public Object getValue() throws TypeCheckException {
        return m_refParam.getValue();
    }

    /**
     * @see IParameter#getValue(java.lang.String)
     */
    public Object getValue(String location) throws TypeCheckException {
        return m_refParam.getValue(location);
    }

    /**
     * @see IParameter#getValue(java.lang.Object, java.lang.String)
     */
    public Object getValue(Object container, String location)
            throws TypeCheckException {
        return m_refParam.getValue(container, location);
    }

    /**
     * @see IParameter#isSameTypeAs(IParameter)
     */
    public boolean isSameTypeAs(IParameter parameter) {
        return m_refParam.isSameTypeAs(parameter);
    }

    /**
     * @see IParameter#isSyncRelevant()
     */
    public boolean isSyncRelevant() {
        /*
         * Virtual parameters can not be part of sync groups again
         */ 
        return false;
    }

    /**
     * @see IParameter#setToolValue(java.lang.Object, long)
     */
    public void setToolValue(Object newValue, long timestamp) {
        
        // also set the value for all parameters in our list
        m_refParam.setToolValue(newValue, timestamp);
        
        // The primary is set first, then the synced parameters in name order. If parameters report
        // value changes synchronously, the comparison can show a mismatch until the last one is
        // set.
        for (Iterator<?> l_iterator = m_syncedParams.iterator();
            (l_iterator.hasNext());) {
        
            IParameter l_param = (IParameter)l_iterator.next();
            l_param.setToolValue(newValue, timestamp);
        }
    }

    /**
     * @see IParameter#setValue(java.lang.String, java.lang.Object)
     */
    public void setValue(String locationString, Object newValue) throws TypeCheckException, NapiException {
        
        // also set the value for all parameters in our list
        m_refParam.setValue(locationString, newValue);
        
        // If one set throws, parameters already set keep the new value and the rest are left
        // unchanged.
        for (Iterator<?> l_iterator = m_syncedParams.iterator();
            (l_iterator.hasNext());) {
        
            IParameter l_param = (IParameter)l_iterator.next();
            l_param.setValue(locationString, newValue);
        }        
    }
    

    /**
     * @see IParameter#setValue(java.lang.Object)
     */
    public void setValue(Object newValue) throws TypeCheckException, NapiException {
        // Delegates to the location variant, so the value reaches the primary and all synced
        // parameters.
        setValue("", newValue);
    }
    
    /**
     * Sets the value only at the primary parameter.
     * @see IParameter#setValue(java.lang.Object, java.lang.String, java.lang.Object)
     */
    public void setValue(Object container, String locationString, Object newValue) throws TypeCheckException {
        // Only the primary receives the value. The synced parameters keep theirs, so the VP can
        // report not in sync until they match again.
        m_refParam.setValue(container, locationString, newValue);
    }

    /**
     * Sets the value of the primary and all synced parameters.
     * The user level and the password are not used.
     */
    public void setValue(Object newValue, UserLevel userLevel,
            String password, boolean storePassword) 
            throws TypeCheckException, NapiException {
        
        // also set the value for all parameters in our list
        m_refParam.setValue(newValue);
        
        // The user level, password and store flag are ignored. Each parameter gets the plain
        // setValue(Object). A failing parameter stops the loop, leaving earlier ones changed.
        for (Iterator<?> l_iterator = m_syncedParams.iterator();
            (l_iterator.hasNext());) {
        
            IParameter l_param = (IParameter)l_iterator.next();
            l_param.setValue(newValue);
        }
    }

    /**
     * This method checks if this virtual parameter has the same value as the
     * synced parameters. 
     *  
     * @return true, if equal; false, if not equal
     */
    public boolean compareForSynchronism() {
        // Returns the same derived state as isInSync(): parameters in sync and all values equal to
        // the primary's.
        return m_vpSynchronized;
    }

    /**
     * This method is currently not in use (does nothing) for VP.
     */
    public int getVarIndex() {
        return -1;
    }

    /**
     * This method is currently not in use (does nothing) for VP.
     */
    public boolean isMarked() {
        return false;
    }

    /**
     * This method is currently not in use (does nothing) for VP.
     */
    public void setMark() {
        //this method is currently not in use (does nothing) for VP
    }

    /**
     * This method is currently not in use (does nothing) for VP.
     */
    public void clearMarks() {
        //this method is currently not in use (does nothing) for VP
    }

    /**
     * This method is currently not in use (does nothing) for VP.
     */
    public ArrayList<ICIDElement> getMarked() {
        //this method is currently not in use (does nothing) for VP
        return null;
    }

    /**
     * This method is currently not in use (does nothing) for VP.
     */
    public byte[] getDownloadData(ILegacyTransformer trafo) {
        // virtual parameters cannot be downloaded to the device
        return null;
    }

    /**
     * This method is currently not in use (does nothing) for VP.
     */
    public int setUploadData(byte[] data, int startAt, ILegacyTransformer trafo)
        throws TypeCheckException {
        //this method has no functionality for virtual parameters
        return 0;
    }

    /**
     * This method is currently not in use (does nothing) for VP.
     * @return Currently -1.
     */
    public int getEventIndex() {
        //this method has no functionality for virtual parameters
        return -1;
        
    }

    /**
     * This method is currently not in use (does nothing) for VP.
     * @return Currently false.
     */
    public boolean isReliableEvent() {
        // do nothing currently
        return false;
    }
    
    /**
     * This method is currently not in use (does nothing) for VP.
     */
    public int setEventData(byte[] data, int startAt,
            ILegacyTransformer trafo) throws TypeCheckException {
        // this method has no functionality for virtual parameters
        return 0;
    }

    /**
     * This method is currently not in use (does nothing) for VP.
     */
    public void commitData() {
        // do nothing currently
    }

    /**
     * This method is currently not in use (does nothing) for VP.
     * @return Currently false.
     */
    public boolean isEventEnabled() {
        // do nothing currently
        return false;
    }   
    
    /**
     * If the parameter to which this virtual parameter 
     * maps is an interval-polled parameter this method returns
     * the polling interval in milliseconds.
     * Otherwise, 0 should be returned.
     * 
     * @return The polling interval in milliseconds or 0,
     * if the parameter is not a polled parameter.
     */
    public long getTimerInterval() {
        // VP does not support receiving parameter notifications from the device
        return 0;
    }


    /**
     * If the parameter this VP maps to, is an cyclic parameter this method returns
     * the cyclic interval time. Otherwise, 0 should be returned.
     *  
     * @return The cyclic interval time or 0, if the parameter is NOT a cyclic parameter.
     */
    public long getCyclicInterval() {
        // VP does not support receiving parameter notifications from the device
        return 0;
    }       

    /**
     * Add an IRefreshableListener to this refreshable. The listener is notified
     * of every update to the underlying refreshable. 
     * 
     * @param listener Listener to add
     */
    public void addRefreshableListener(IRefreshableListener listener) {
        // a virtual parameter does not refresh data from the device
    }

    /**
     * Removes an IRefreshableListener from this refreshables list of listeners.
     * 
     * @param listener Listener to remove
     */
    public void removeRefreshableListener(IRefreshableListener listener) {
        // a virtual parameter does not refresh data from the device
    }

    /**
     * Add an IParameterListener to receive parameter value change events.
     * 
     * @param listener Listener to add
     */
    public void addParameterListener(IParameterListener listener) {
        // These listeners belong to the VP only. They see VP-level events, not the raw events of
        // each underlying parameter.
        m_parameterListeners.addParameterListener(listener);        
    }

    /**
     * Add an IParameterListener to receive parameter value change events.
     * The refresh mode is not used.
     * 
     * @param listener Listener to add
     * @param refreshMode the refresh mode
     */
    public void addParameterListener(IParameterListener listener,
            RefreshMode refreshMode) {
        // The refresh mode is dropped, so this behaves like the single-argument variant.
        m_parameterListeners.addParameterListener(listener);
    }

    /**
     * Removes an IParameterListener from this parameters list of listeners.
     * 
     * @param listener Listener to remove
     */
    public void removeParameterListener(IParameterListener listener) {
        m_parameterListeners.removeParameterListener(listener);
    }


    /**
     * @see IParameter#getTimeStamp()
     */
    public long getTimeStamp() {
        return m_refParam.getTimeStamp();
    }

    /**
     * Add an ILoggableListener to the Loggable's list of listeners.
     * The refresh mode is not used.
     * 
     * @param listener Listener to add
     * @param refreshMode the refresh mode.
     */
    public void addLoggableListener(ILoggableListener listener, RefreshMode refreshMode) {
        m_loggableListeners.addLoggableListener(listener);
    }

    /**
     * Removes an ILoggableListener from this Loggable's list of listeners.
     * 
     * @param listener Listener to remove
     */
    public void removeLoggableListener(ILoggableListener listener) {
        m_loggableListeners.removeLoggableListener(listener);
    }
    
    /**
     * Returns the userlevel that is necessary to make this parameter visible
     * to the user. This is the highest visibility userlevel of the primary
     * and all synced parameters.
     * <br>
     * For write access the acceptable userlevels are returned with {@link IParameter#getUserLevel()}. 
     * @return The userlevel that is necessary to
     * make this parameter visible to the user.
     */
    public UserLevel getVisibilityUserLevel() {
        // Starts from the primary's level and keeps any level that is greater or equal. Example:
        // if one synced parameter needs a higher level than the primary, that higher level is
        // returned.
        UserLevel ul = m_refParam.getVisibilityUserLevel();
        Iterator<?> l_iter = m_syncedParams.iterator();
        while (l_iter.hasNext()) {
            IParameter l_para = (IParameter)l_iter.next();
            UserLevel l_paraUL = l_para.getVisibilityUserLevel();
            if (l_paraUL.gte(ul)) {
                ul = l_paraUL;
            }
        }
        return ul;
    }

    /**
     * A virtual parameter has no refresh relations.
     */
    public String[] getRefreshRelations() {
        // Returns null, not an empty array, so callers must handle null.
        return null;
    }
    
    /**
     * @see IParameter#setWritable(boolean)
     */
    public void setWritable(boolean writable) {
        // Always throws. Writability is only derived from the primary and the synced parameters.
        throw new UnsupportedOperationException("Virtual parameters cannot be set to writable");
    }

    /**
     * The virtual parameter is writable IFF the primary parameter and all the
     * referenced parameter are writable.
     * @see IParameter#isWritable()
     */
    public boolean isWritable() {
        return m_writable;
    }

    /**
     * Although a virtual parameter does not provide synced parameter groups
     * it is possible to use a defaultvalue.
     * @return the default value of the primary paramtere
     */
    public Object getDefaultValue() {
        return m_refParam.getDefaultValue();
    }

    /**
     * @see IParameter#getLoadClass()
     */
    public CommunicationLoadClassification getLoadClass() {
        // Always UNDEFINED, independent of the underlying parameters.
        return CommunicationLoadClassification.UNDEFINED;
    }

    /**
     * @see IParameter#getHashValue()
     */
    public long getHashValue() {
        // VP has no hash value itself
        return 0;
    }

    /**
     * @see IParameter#isHashValueSupported()
     */
    public boolean isHashValueSupported() {
        // the VP has no own hash value
        return false;
    }
    
    /**
     * @see IParameter#setHashValue(long)
     */
    public void setHashValue(long hashValue) {
        // hash value is not used for VP
    }
    
    /**
     * @see IParameter#isComplexType()
     */
    public boolean isComplexType() {
        return false;
    }
    
    /**
     * Always throws. Use getDownloadData, which returns null for a VP.
     */
    public void getDownloadDataInto(ByteBuffer byteBuffer, ILegacyTransformer transformer) {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Always throws. Use the byte-array variant, which reads nothing and returns 0.
     */
    public void setUploadData(ByteBuffer byteBuffer, ILegacyTransformer transformer) {
        throw new UnsupportedOperationException();
    }
    
    // file type definition - not used for Virtual Parameter
    public String getFileName() {
        return null;
    }
    
    public boolean isFile() {
        return false;
    }
    
    // compatible interface definition - not used for Virtual Parameter
    public ICoreEvent getCoreEvent() {
        return null;
    }
    
    public ICoreVariable getCoreVariable() {
        return null;        
    }
    
    /**
     * This is final and always null, so subclasses cannot supply a communication name.
     */
    public final String getCommunicationName() {
        return null;
    }
    
}
