/*
 * Presents one device parameter through a primary IParameter and, optionally, a secondary one of
 * compatible type, forwarding nearly every read and write to whichever of the two is current.
 * setSecondaryParameter first runs canSwitchTo, which compares types, and
 * getSwitchConflictMessage, which test-converts the current value. Only then does switchTo carry
 * the value, timestamp and state flags over, move the three adapters from the old parameter to the
 * new one, and fire availability and proxy-switched events. The inner adapters re-fire events from
 * the current parameter with the proxy as source, so listeners registered on the proxy outlive
 * switches. terminate nulls the listener supports, so it must be the last call made on the proxy.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.dynamic;

import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IParameterListener;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.RefreshMode;
import de.galrivio.sopas.framework.common.SOPASException;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.device.communication.CommunicationLoadClassification;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.ILoggableListener;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IParameter;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces.ICIDElement;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.parameterlistenersupport.LoggerListenerSupport;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.parameterlistenersupport.VariableListenerSupport;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;
import de.galrivio.sopas.framework.core.device.model.ICoreEvent;
import de.galrivio.sopas.framework.core.device.model.ICoreVariable;
import de.galrivio.sopas.framework.core.device.model.IValueLogListener;
import de.galrivio.sopas.framework.core.device.refresh.IRefreshableListener;
import de.galrivio.sopas.framework.core.device.refresh.RefreshableHelper;
import de.galrivio.sopas.framework.core.device.refresh.RefreshableListenerAdapter;
import de.galrivio.sopas.serializer.trafo.ILegacyTransformer;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to operate on a device parameter that is backed by a primary parameter definition and, optionally, a compatible secondary
 * definition. All calls are delegated to the currently used definition.
 */
public final class LegacyParameterProxy implements IDeviceParameter, IParameter {

   private static final Logger LOG = Logger.getLogger(LegacyParameterProxy.class.getName());
   /**
    * The same three adapter instances are detached from the old parameter and attached to the new
    * one on every switch, so removal by identity always finds them.
    */
   private ProxyVariableListenerAdapter m_variableListenerAdapter;
   private ProxyRefreshableListenerAdapter m_refreshableListenerAdapter;
   private ProxyLoggableListenerAdapter m_loggableListenerAdapter;

   /** This is the parameter where I may delegate all methods implemented here to. */
   private IParameter m_currentParameter;
   /** this is the primary parameter, used whenever no secondary parameter is set. */
   private IParameter m_primaryParameter;

   /**
    * These supports hold the listeners registered on the proxy itself and do not depend on the
    * current parameter, so registrations survive a switch.
    */
   private VariableListenerSupport m_parameterListeners;
   private LoggerListenerSupport m_loggerListeners;
   /**
    * Retargeted to the new parameter's core variable in switchTo, which is why cyclic, timer and
    * event settings are read from here rather than from the current parameter.
    */
   private RefreshableHelper m_refreshableHelper;
   private ProxySwitchListenerSupport m_listeners;

   /**
    * This is the primary constructor that should be used to create the proxy wrapper.
    * 
    * @param primaryParameter
    *         a non-null parameter to act as the primary variable (from which most values come in the beginning).
    */
   public LegacyParameterProxy(IParameter primaryParameter) {

      m_variableListenerAdapter = new ProxyVariableListenerAdapter();
      m_refreshableListenerAdapter = new ProxyRefreshableListenerAdapter();
      m_loggableListenerAdapter = new ProxyLoggableListenerAdapter();

      m_parameterListeners = new VariableListenerSupport();
      // Built before m_currentParameter is set, so it takes the primary's core variable directly;
      // passing the proxy makes the proxy the source of the events it fires.
      m_refreshableHelper = new RefreshableHelper(this, primaryParameter.getCoreVariable());
      m_loggerListeners = new LoggerListenerSupport();
      m_listeners = new ProxySwitchListenerSupport();

      m_primaryParameter = primaryParameter;
      // m_currentParameter is still null here, so switchTo carries no state over and only attaches
      // the adapters; it then fires proxy-switched with false, because current equals primary, to
      // a support that has no listeners yet.
      switchTo(m_primaryParameter);
   }

   /**
    * {@inheritDoc}
    */
   public void initialize(int subIndex) {

      // Nothing is set up here; the call only asserts that the requested sub index equals the
      // current parameter's.
      Assert.evalAssertion(m_currentParameter.getSubIndex() == subIndex);
   }

   /**
    * Ceck if local cleanup is required... (this is an internal method!)
    */
   public void terminate() {

      // remove listeners (except the refreshableHelper)

      m_currentParameter.getCoreVariable().removeVariableListener(m_variableListenerAdapter);
      // Adapters are removed from the current parameter only, because switchTo has already
      // detached them from any earlier one.
      m_currentParameter.removeRefreshableListener(m_refreshableListenerAdapter);
      m_currentParameter.getCoreVariable().removeValueLogListener(m_loggableListenerAdapter);

      // cleanup members (except m_primaryParameter and m_currentParameter)

      m_variableListenerAdapter = null;
      m_refreshableListenerAdapter = null;
      m_loggableListenerAdapter = null;

      m_parameterListeners = null;
      m_refreshableHelper = null;
      m_loggerListeners = null;
      m_listeners = null;
   }

   /**
    * This method registers a listener with the proxy variable. This listener receives notifications when the proxy currently used for the primary definition changes.
    */
   public void addProxySwitchedListener(IProxySwitchListener listener) {

      m_listeners.addProxySwitchListener(listener);
   }

   public void removeProxySwitchedListener(IProxySwitchListener listener) {

      m_listeners.removeProxySwitchListener(listener);
   }

   /**
    * This method tries to set a secondary parameter to this parameter proxy.
    * <p>
    * The method returns true if the secondary has successfully been set, otherwise false is returned.
    * 
    * @param param
    *         the secondary parameter to use (should be compatible to primary parameter) or null to reset proxy to primary parameter.
    * @return true if switch was successful, false otherwise
    */
   public boolean setSecondaryParameter(IParameter param) {

      // A null argument means returning to the primary parameter.
      IParameter l_newParam = param;

      if (param == null) {
         l_newParam = m_primaryParameter;
      }

      // Already current, including null when the primary is active: reports success without checks
      // or events.
      if (l_newParam == m_currentParameter) {
         return true;
      }

      // Both checks are made against the current parameter; a non-null conflict message blocks the
      // switch just as an incompatible type does, and false leaves the proxy unchanged.
      if (canSwitchTo(l_newParam) && getSwitchConflictMessage(l_newParam) == null) {
         switchTo(l_newParam);
         return true;
      }

      return false;
   }

   /**
    * This method checks if it is possible to switch to the stated parameter.
    */
   public boolean canSwitchTo(IParameter param) {

      // A null target always passes; types are compared between the current and the target
      // parameter, not the primary.
      if (param != null && !CompatibilityHelper.canSwitchTo(m_currentParameter.getType(), param.getType())) {
         LOG.log(Level.INFO, "secondary Parameter has different Type");
         return false;
      }

      return true;
   }

   /**
    * This method checks for a conflict and returns a message description of the conflict, if any.
    */
   public String getSwitchConflictMessage(IParameter param) {

      IParameter l_newParam = param;

      if (param == null) {
         l_newParam = m_primaryParameter;
      }

      // Switching to the parameter already in use cannot conflict, so null is returned without
      // converting anything.
      if (l_newParam != m_currentParameter) {

         try {

            Object l_currentValue = m_currentParameter.getToolValue();
            // The current tool value is converted into the target's type, with the target's
            // default value also passed to the conversion, and then checked. If the check fails,
            // the result is the target's full name, a space and the exception message.
            Object l_convertedValue = CompatibilityHelper.convertValue(l_newParam.getType(), l_currentValue, l_newParam.getDefaultValue());

            l_newParam.getType().checkValue(l_convertedValue);

         } catch (TypeCheckException e) {
            LOG.log(Level.WARNING, "found switch conflict for parameter {0}", l_newParam.getName());
            return l_newParam.getFullName() + " " + e.getMessage();
         }
      }

      return null;
   }

   /**
    * Switch to the given parameter, carrying over the state of the previously used one.
    */
   private void switchTo(IParameter param) {

      // Switching to the current parameter does nothing, not even the proxy-switched event.
      if (param != m_currentParameter) {

         // These defaults matter only when there was no previous parameter, and then
         // l_keepOldValues stays false and none of them is applied.
         boolean l_fireAvailableChanged = false;
         boolean l_keepOldValues = false;
         Object l_oldValue = null;
         long l_oldTimestamp = 0;
         boolean l_oldModified = false;
         boolean l_oldEnabled = true;
         boolean l_oldSynchronized = false;
         boolean l_oldConsistent = true;

         if (m_currentParameter != null) {
            l_keepOldValues = true;
            // The snapshot has to be taken before m_currentParameter is reassigned, because these
            // getters delegate to it; l_oldEnabled holds the replay-active state.
            l_oldValue = getToolValue();
            l_oldTimestamp = getTimeStamp();
            l_oldModified = isModified();
            l_oldEnabled = isReplayActive();
            l_oldSynchronized = isInSync();
            l_oldConsistent = isConsistent();
            // True only when availability differs, e.g. old available and new unavailable gives
            // true ^ false = true, and listeners later get false.
            l_fireAvailableChanged = isAvailable() ^ param.isAvailable();
            // The old parameter is detached before the reassignment, so it no longer drives the
            // proxy's listeners.
            m_currentParameter.getCoreVariable().removeVariableListener(m_variableListenerAdapter);
            m_currentParameter.removeRefreshableListener(m_refreshableListenerAdapter);
            m_currentParameter.getCoreVariable().removeValueLogListener(m_loggableListenerAdapter);
         }

         m_currentParameter = param;

         if (m_currentParameter != null) {

            if (l_keepOldValues) {

               // keep values
               try {

                  // getType and getDefaultValue now delegate to the new parameter, so the old
                  // value is converted and checked against the new definition.
                  Object l_convertedValue = CompatibilityHelper.convertValue(getType(), l_oldValue, getDefaultValue());

                  getType().checkValue(l_convertedValue);

                  // The old timestamp is kept, so the carried value does not look newer than it
                  // was.
                  setToolValue(l_convertedValue, l_oldTimestamp);

               } catch (TypeCheckException e) {

                  LOG.log(Level.WARNING, "Value of Parameter {0} became invalid and was reset to default.", getFullName());
                  // On a failed check, the fallback reads the "DefaultValue" property with a null
                  // location rather than calling getDefaultValue, and still uses the old
                  // timestamp.
                  Object l_defVal = getProperty(null, "DefaultValue");
                  setToolValue(l_defVal, l_oldTimestamp);
               }

               // The flags are restored after the value is written, so they end as they were on
               // the old parameter whatever the write did to them.
               setModified(l_oldModified);
               setReplayActive(l_oldEnabled);
               setInSync(l_oldSynchronized);
               setConsistent(l_oldConsistent);
            }

            // adapt listeners
            m_refreshableHelper.switchTo(m_currentParameter.getCoreVariable());
            m_currentParameter.getCoreVariable().addVariableListener(m_variableListenerAdapter);
            m_currentParameter.addRefreshableListener(m_refreshableListenerAdapter);
            m_currentParameter.getCoreVariable().addValueLogListener(m_loggableListenerAdapter);
         }

         // Fired only after the new adapters are attached, and it reports the new parameter's
         // availability.
         if (l_fireAvailableChanged) {
            m_parameterListeners.fireAvailableChanged(this, isAvailable());
         }

         // The flag is true whenever a secondary parameter is active and false after a return to
         // the primary.
         m_listeners.fireProxySwitched(m_currentParameter != m_primaryParameter);
      }
   }

   public void addParameterListener(IParameterListener listener) {

      // Registers for events only; no refresh mode is recorded, unlike the two-argument overload.
      m_parameterListeners.addParameterListener(listener);
   }

   /**
    * The listener is recorded both for event delivery and, through the helper, with its refresh
    * mode.
    */
   public void addParameterListener(IParameterListener listener, RefreshMode refreshMode) {

      m_parameterListeners.addParameterListener(listener);
      m_refreshableHelper.addRefreshMode(listener, refreshMode);
   }

   public void addRefreshableListener(IRefreshableListener listener) {

      m_refreshableHelper.addRefreshableListener(listener);
   }

   public void clearMarks() {

      // Like the rest of the plain delegates below, this acts on whichever parameter is current at
      // the moment of the call, so results can change after a switch.
      m_currentParameter.clearMarks();
   }

   public void commitData() {

      m_currentParameter.commitData();
   }

   public boolean compareForSynchronism() {

      return m_currentParameter.compareForSynchronism();
   }

   public boolean compareToolValueTo(Object value) {

      return m_currentParameter.compareToolValueTo(value);
   }

   public ICIDElement getClosestPublishedElement() {

      return m_currentParameter.getClosestPublishedElement();
   }

   /**
    * Taken from the refresh helper, which tracks the refresh modes registered through the proxy.
    */
   public long getCyclicInterval() {

      return m_refreshableHelper.getCyclicInterval();
   }

   public byte[] getDownloadData(ILegacyTransformer trafo) {

      return m_currentParameter.getDownloadData(trafo);
   }

   public int getEventIndex() {

      return m_currentParameter.getEventIndex();
   }

   public boolean isComplexType() {

      return m_currentParameter.isComplexType();
   }

   public String getFullName() {

      return m_currentParameter.getFullName();
   }

   /**
    * The list comes straight from the current parameter.
    */
   public ArrayList<ICIDElement> getMarked() {

      return m_currentParameter.getMarked();
   }

   public String getName() {

      return m_currentParameter.getName();
   }

   public String getCommunicationName() {

      return m_currentParameter.getCommunicationName();
   }

   public ICIDElement getParent() {

      return m_currentParameter.getParent();
   }

   /**
    * switchTo uses this with a null location and the key "DefaultValue" as its fallback.
    */
   public Object getProperty(String location, String key) {

      return m_currentParameter.getProperty(location, key);
   }

   public int getSubIndex() {

      return m_currentParameter.getSubIndex();
   }

   public long getTimerInterval() {

      return m_refreshableHelper.getTimerInterval();
   }

   public long getTimeStamp() {

      return m_currentParameter.getTimeStamp();
   }

   public Object getToolValue() {

      return m_currentParameter.getToolValue();
   }

   public UserLevel getUserLevel() {

      return m_currentParameter.getUserLevel();
   }

   public Object getValue() throws TypeCheckException {

      return m_currentParameter.getValue();
   }

   public Object getValue(String location) throws TypeCheckException {

      return m_currentParameter.getValue(location);
   }

   public Object getValue(Object container, String location) throws TypeCheckException {

      return m_currentParameter.getValue(container, location);
   }

   public int getVarIndex() {

      return m_currentParameter.getVarIndex();
   }

   public boolean isAvailable() {

      return m_currentParameter.isAvailable();
   }

   public boolean isConsistent() {

      return m_currentParameter.isConsistent();
   }

   public boolean isReplayActive() {

      return m_currentParameter.isReplayActive();
   }

   public boolean isEventEnabled() {

      return m_refreshableHelper.isEventEnabled();
   }

   public boolean isMarked() {

      return m_currentParameter.isMarked();
   }

   public boolean isModified() {

      return m_currentParameter.isModified();
   }

   public boolean isPublished() {

      return m_currentParameter.isPublished();
   }

   public boolean isReliableEvent() {

      return m_currentParameter.isReliableEvent();
   }

   public boolean isSameTypeAs(IParameter param) {

      // The comparison uses the current parameter's type, which after a switch is the secondary's.
      return m_currentParameter.isSameTypeAs(param);
   }

   public boolean isInSync() {

      return m_currentParameter.isInSync();
   }

   public boolean isSyncRelevant() {

      return m_currentParameter.isSyncRelevant();
   }

   /**
    * Undoes both registrations made by the two-argument addParameterListener, the listener itself
    * and its refresh mode.
    */
   public void removeParameterListener(IParameterListener listener) {

      m_parameterListeners.removeParameterListener(listener);
      m_refreshableHelper.removeRefreshMode(listener);
   }

   public void removeRefreshableListener(IRefreshableListener listener) {

      m_refreshableHelper.removeRefreshableListener(listener);
   }

   public void setAvailable(boolean available) {

      m_currentParameter.setAvailable(available);
   }

   public void setConsistent(boolean consistent) {

      m_currentParameter.setConsistent(consistent);
   }

   public void setReplayActive(boolean enabled) {

      m_currentParameter.setReplayActive(enabled);
   }

   public int setEventData(byte[] data, int startAt, ILegacyTransformer trafo) throws TypeCheckException {

      return m_currentParameter.setEventData(data, startAt, trafo);
   }

   public void setMark() {

      m_currentParameter.setMark();
   }

   public void setModified(boolean modified) {

      m_currentParameter.setModified(modified);
   }

   public void setParent(ICIDElement parent) {

      m_currentParameter.setParent(parent);
   }

   public void setInSync(boolean synchron) {

      m_currentParameter.setInSync(synchron);
   }

   public int setUploadData(byte[] data, int startAt, ILegacyTransformer trafo) throws TypeCheckException {

      return m_currentParameter.setUploadData(data, startAt, trafo);
   }

   public void setValue(Object newValue) throws TypeCheckException, NapiException {

      m_currentParameter.setValue(newValue);
   }

   public void setValue(String location, Object newValue) throws TypeCheckException, NapiException {

      m_currentParameter.setValue(location, newValue);
   }

   public void setValue(Object container, String location, Object newValue) throws TypeCheckException {

      m_currentParameter.setValue(container, location, newValue);
   }

   public void setValue(Object newValue, UserLevel userLevel, String password, boolean storePassword) throws TypeCheckException, NapiException {

      m_currentParameter.setValue(newValue, userLevel, password, storePassword);
   }

   /**
    * switchTo uses this to carry over the converted value together with the old timestamp.
    */
   public void setToolValue(Object newValue, long timestamp) {

      m_currentParameter.setToolValue(newValue, timestamp);
   }

   public BasicType getType() {

      return m_currentParameter.getType();
   }

   public String convertValueToString(Object value) {

      return m_currentParameter.convertValueToString(value);
   }

   public Object convertStringToValue(String string) throws TypeCheckException {

      return m_currentParameter.convertStringToValue(string);
   }

   /**
    * Loggable listeners are kept apart from parameter listeners but share the helper's
    * refresh-mode bookkeeping.
    */
   public void addLoggableListener(ILoggableListener listener, RefreshMode refreshMode) {

      m_loggerListeners.addLoggableListener(listener);
      m_refreshableHelper.addRefreshMode(listener, refreshMode);
   }

   /**
    * Undoes both registrations made by addLoggableListener.
    */
   public void removeLoggableListener(ILoggableListener listener) {

      m_loggerListeners.removeLoggableListener(listener);
      m_refreshableHelper.removeRefreshMode(listener);
   }

   /**
    * inner classes to listen for events from the currently used parameter.
    */

   private class ProxyVariableListenerAdapter extends DAVariableListener {

      /**
       * The event source is ignored and the proxy is reported instead, so listeners see one stable
       * source across switches.
       */
      public void consistentChanged(IDAVariable source, boolean isConsistent) {

         m_parameterListeners.fireConsistentChanged(LegacyParameterProxy.this, isConsistent);
      }

      public void modifiedChanged(IDAVariable source, boolean isModified) {

         m_parameterListeners.fireModifiedChanged(LegacyParameterProxy.this, isModified);
      }

      public void replayActiveChanged(IDAVariable source, boolean isReplayActive) {

         m_parameterListeners.fireReplayActiveChanged(LegacyParameterProxy.this, isReplayActive);
      }

      public void synchronChanged(IDAVariable source, boolean isSynchron) {

         m_parameterListeners.fireSynchronChanged(LegacyParameterProxy.this, isSynchron);
      }

      public void valueChanged(IDAVariable source, IDANode value) {

         // The value node is passed through as received from the current parameter's core
         // variable.
         m_parameterListeners.fireValueChanged(LegacyParameterProxy.this, value);
      }

      public void writableChanged(IDAVariable source, boolean isWritable) {

         m_parameterListeners.fireWritableChanged(LegacyParameterProxy.this, isWritable);
      }

      /**
       * Besides these forwarded events, switchTo fires availability itself when a switch changes
       * it.
       */
      public void availableChanged(IDACidItem source, boolean isAvailable) {

         m_parameterListeners.fireAvailableChanged(LegacyParameterProxy.this, isAvailable);
      }

   }

   /**
    * Only the before-update hook is overridden; the inherited adapter handles all other
    * refreshable callbacks.
    */
   private class ProxyRefreshableListenerAdapter extends RefreshableListenerAdapter {

      @Override
      public void beforeValueUpdate(Object src, Object newValue) throws SOPASException {

         // Any SOPASException thrown by the helper's listeners propagates back to the current
         // parameter that triggered the update.
         m_refreshableHelper.fireBeforeValueUpdate(LegacyParameterProxy.this, newValue);
      }

   }

   /**
    * Receives log values from the current parameter's core variable and re-fires them to the
    * proxy's loggable listeners.
    */
   private class ProxyLoggableListenerAdapter implements IValueLogListener {

      public void newLogValue(IDACidItem source, IDANode value, long timestamp) {

         // The value node and timestamp are passed through unchanged; only the source is replaced
         // by the proxy.
         m_loggerListeners.fireNewLogValue(LegacyParameterProxy.this, value, timestamp);
      }

   }

   public UserLevel getVisibilityUserLevel() {

      return m_currentParameter.getVisibilityUserLevel();
   }

   /**
    * Always the parameter given to the constructor, whichever one is current.
    */
   public IParameter getPrimaryParameter() {

      return m_primaryParameter;
   }

   /**
    * The active parameter, which differs from the primary while a secondary is set.
    */
   public IParameter getCurrentParameter() {

      return m_currentParameter;
   }

   public String[] getRefreshRelations() {

      return m_currentParameter.getRefreshRelations();
   }

   public boolean isWritable() {

      return m_currentParameter.isWritable();
   }

   public void setWritable(boolean canWrite) {

      m_currentParameter.setWritable(canWrite);
   }

   public ICIDElement getCIDRoot() {

      return m_currentParameter.getCIDRoot();
   }

   @Override
   public String toString() {

      // The prefix marks the output as the proxy, followed by the current parameter's own text.
      return new StringBuffer().append("[ParameterProxy] ").append(m_currentParameter.toString()).toString();
   }

   public Object getDefaultValue() {

      return m_currentParameter.getDefaultValue();
   }

   public CommunicationLoadClassification getLoadClass() {

      return m_currentParameter.getLoadClass();
   }

   public long getHashValue() {

      return m_currentParameter.getHashValue();
   }

   public boolean isHashValueSupported() {

      return m_currentParameter.isHashValueSupported();
   }

   public void setHashValue(long hashValue) {

      m_currentParameter.setHashValue(hashValue);
   }

   public void getDownloadDataInto(ByteBuffer byteBuffer, ILegacyTransformer trafo) {

      m_currentParameter.getDownloadDataInto(byteBuffer, trafo);
   }

   public void setUploadData(ByteBuffer byteBuffer, ILegacyTransformer trafo) {

      m_currentParameter.setUploadData(byteBuffer, trafo);
   }

   public String getFileName() {

      return m_currentParameter.getFileName();
   }

   public boolean isFile() {

      return m_currentParameter.isFile();
   }

   /**
    * Returns the current parameter's core variable, so a caller holding it will not follow a later
    * switch.
    */
   public ICoreVariable getCoreVariable() {

      return m_currentParameter.getCoreVariable();
   }

   public ICoreEvent getCoreEvent() {

      return m_currentParameter.getCoreEvent();
   }

}
