package de.galrivio.sopas.framework.core.device.devicedefinition.dynamic;

import de.galrivio.sopas.framework.common.IDeviceEvent;
import de.galrivio.sopas.framework.common.IDeviceEventListener;
import de.galrivio.sopas.framework.common.RefreshMode;
import de.galrivio.sopas.framework.common.SOPASException;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.EventListenerSupport;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.IEvent;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.ILoggableListener;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.LoggableListenerSupport;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.interfaces.ICIDElement;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;
import de.galrivio.sopas.framework.core.device.model.ICoreEvent;
import de.galrivio.sopas.framework.core.device.refresh.EventRefreshableHelper;
import de.galrivio.sopas.framework.core.device.refresh.IRefreshableListener;
import de.galrivio.sopas.framework.core.device.refresh.RefreshableListenerAdapter;
import de.galrivio.sopas.serializer.trafo.ILegacyTransformer;
import de.galrivio.sopas.utils.Assert;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Hosts a primary {@link IEvent} and can refer a compatible secondary {@link IEvent} instead.
 * {@link #switchTo(IEvent)} replaces the content. Listeners added to this proxy stay registered on the proxy;
 * to change only the {@link #m_currentEvent} and keep all registered listeners on this proxy we use adapters ({@link IEvent}-listener classes to
 * receive events from
 * the real instance)
 *
 *
 */
public class EventProxy implements IEvent, IDeviceEvent {

  private static final Logger                     LOG                         = Logger.getLogger(EventProxy.class.getName());

  /**
   * <p>
   * forwards the events from the current hosted {@link IEvent} to the registered {@link IDeviceEventListener}.
   */
  private ProxyEventListenerAdapter               m_eventListenerAdapter      = new ProxyEventListenerAdapter();
  /**
   * <p>
   * registered as {@link IRefreshableListener} on the current hosted {@link IEvent}.
   */
  private ProxyRefreshableListenerAdapter         m_refreshableListenerAdapter = new ProxyRefreshableListenerAdapter();
  /**
   * <p>
   * forwards the events from the current hosted {@link IEvent} to the registered {@link ILoggableListener}.
   */
  private ProxyLoggableListenerAdapter            m_loggableListenerAdapter   = new ProxyLoggableListenerAdapter();

  private IEvent                                  m_currentEvent;
  private IEvent                                  m_primaryEvent;

  private EventListenerSupport                    m_eventListeners            = new EventListenerSupport();
  private LoggableListenerSupport                 m_loggableListeners         = new LoggableListenerSupport();
  private EventRefreshableHelper                  m_refreshableHelper;
  private ProxySwitchListenerSupport              m_listeners;

  /**
   * <p>
   * Creates a proxy hosting the given primary {@link IEvent}.
   */
  public EventProxy(IEvent counterPart) {
    // The helper and the switch-listener support must exist before switchTo runs, because switchTo
    // retargets the helper and fires proxySwitched. With no current event yet, nothing is copied
    // and no availability change is fired.
    m_refreshableHelper = new EventRefreshableHelper(counterPart, counterPart.getCoreEvent());
    m_listeners = new ProxySwitchListenerSupport();
    m_primaryEvent = counterPart;
    switchTo(m_primaryEvent);
  }

  /**
   * {@inheritDoc}
   */
  public void initialize(int subIndex) {
		    // Only checks that the hosted event already uses the given sub index; nothing else is
		    // set up here.
		    if (m_currentEvent != null) {
		      Assert.evalAssertion(m_currentEvent.getSubIndex() == subIndex);
		    }
	}

  /**
   * {@inheritDoc}
   */
  public void terminate() {
   
    // Detaches the adapters so the hosted event stops forwarding into this proxy. The fields are
    // nulled afterwards, so the proxy must not be used after terminate.
    m_currentEvent.removeDeviceEventListener(m_eventListenerAdapter);
    m_currentEvent.removeRefreshableListener(m_refreshableListenerAdapter);
    m_currentEvent.removeLoggableListener(m_loggableListenerAdapter);

    // release references
    m_eventListenerAdapter = null;
    m_refreshableListenerAdapter = null;
    m_loggableListenerAdapter = null;
    m_eventListeners = null;
    m_refreshableHelper = null;
    m_loggableListeners = null;
    m_listeners = null;
  }

  /**
   * Add a {@link IProxySwitchListener}
   * 
   * @param listener
   */
  public void addProxySwitchedListener(IProxySwitchListener listener) {
    m_listeners.addProxySwitchListener(listener);
  }

  /**
   * Remove a {@link IProxySwitchListener}
   * 
   * @param listener
   */
  public void removeProxySwitchedListener(IProxySwitchListener listener) {
    m_listeners.removeProxySwitchListener(listener);
  }

  /**
   * Use the given secondary {@link IEvent} as Hosted one. Only in case {@link #canSwitchTo(IEvent)} tells the
   * {@link IEvent} can be replaced the switch is performed. A <code>null</code> event switches back to the primary {@link IEvent}.
   * 
   * @param anEvent
   * @return true if the given event is hosted afterwards
   */
  public boolean setSecondaryEvent(IEvent anEvent) {
    // A null request means switching back to the primary event.
    IEvent newEvent = anEvent;
    if (anEvent == null) {
      newEvent = m_primaryEvent;
    }
    // This is an identity check, so re-selecting the hosted event reports success without firing
    // any switch notifications.
    if (newEvent == m_currentEvent) {
      // already set to that one
      return true;
    }
    else if (canSwitchTo(newEvent)) {
      switchTo(newEvent);
      return true;
    }
    return false;
  }

  /**
   * Can use the given {@link IEvent} to be used inside the {@link EventProxy} as hosted objects
   * 
   * @param secondary
   * @return true if the given event may be hosted
   */
  public boolean canSwitchTo(IEvent secondary) {
    // Compatibility is judged against the type of the currently hosted event, not the primary one.
    if (secondary == null || CompatibilityHelper.canSwitchTo(m_currentEvent.getType(), secondary.getType()))
      return true;
    LOG.log(Level.INFO, "secondary Event has different Type");
    return false;
  }

  private void switchTo(IEvent secondary) {
    if (secondary != m_currentEvent) {
      // All old state is read through the proxy getters, which delegate to m_currentEvent. It must
      // therefore be captured before m_currentEvent is reassigned.
      boolean fireAvailableChanged = false;
      boolean keepOldValues = false;
      Object oldValue = null;
      long oldTimestamp = 0;
      boolean oldEnabled = true;
      if (m_currentEvent != null) {
        keepOldValues = true;
        oldValue = getToolValue();
        oldTimestamp = getTimeStamp();
        oldEnabled = isReplayActive();
        // XOR is true only when availability differs, for example true ^ false. An event that is
        // available on both sides fires nothing.
        fireAvailableChanged = m_currentEvent.isAvailable() ^ secondary.isAvailable();
 
        // Detach the adapters from the old event so it no longer feeds this proxy's listeners.
        m_currentEvent.removeDeviceEventListener(m_eventListenerAdapter);
        m_currentEvent.removeRefreshableListener(m_refreshableListenerAdapter);
        m_currentEvent.removeLoggableListener(m_loggableListenerAdapter);

      }

      m_currentEvent = secondary;
      if (m_currentEvent != null) {
        if (keepOldValues) {
          // Try to keep current value/enabled state as much a possible
          try {
            // Maps the old value onto the new type, using the new event's default as a fallback.
            // If conversion or checkValue throws TypeCheckException, the new event keeps its own
            // value.
            Object convertedValue = CompatibilityHelper.convertValue(getType(), oldValue, getDefaultValue());
            getType().checkValue(convertedValue);
            // This runs before the adapters are attached to the new event, so restoring the value
            // does not reach the proxy's listeners as a valueChanged.
            setToolValue(convertedValue, oldTimestamp);

          }
          catch (TypeCheckException te) {
            // can drop this value as we could not convert it
            LOG.log(Level.WARNING, "Value of Event {0} became invalid and was reset to default.");
          }
          // The replay state is carried over even when the value could not be converted.
          setReplayActive(oldEnabled);
        }
       
        // Refresh bookkeeping is retargeted to the new core event; the listeners themselves stay
        // in the helper.
        m_refreshableHelper.switchTo(m_currentEvent.getCoreEvent());
     
        // The adapters register with RefreshMode.none(); the refresh modes requested by proxy
        // listeners are kept in m_refreshableHelper.
        m_currentEvent.addDeviceEventListener(m_eventListenerAdapter, RefreshMode.none());
        m_currentEvent.addRefreshableListener(m_refreshableListenerAdapter);
        m_currentEvent.addLoggableListener(m_loggableListenerAdapter, RefreshMode.none());
      }
      // The available-state change is reported on the proxy's own listeners with the proxy as
      // source, because the old event is no longer watched.
      if (fireAvailableChanged) {
        m_eventListeners.fireAvailableStateChanged(this, isAvailable());
      }
      // Reports true for any hosted event other than the primary, and false when switching back to
      // it.
      m_listeners.fireProxySwitched(m_currentEvent != m_primaryEvent);
    }
  }

  // forward calls to the current set hosted IEvent

  /**
   * {@inheritDoc}
   */
  public void addDeviceEventListener(IDeviceEventListener listener) {
    // Listeners stay on the proxy rather than the hosted event, so they survive every switch.
    m_eventListeners.addDeviceEventListener(listener);
  }

  /**
   * {@inheritDoc}
   */
  public void addDeviceEventListener(IDeviceEventListener listener, RefreshMode mode) {
	  // Only event or no-refresh modes are accepted; any other mode is logged and rejected with
	  // IllegalArgumentException.
	  if(!mode.isEventMode() && !mode.isNoRefresh()){
		  LOG.log(Level.SEVERE, "The deviceEvent only supports 'event' as refreshmode !");
		  throw new IllegalArgumentException();
	  }
    m_eventListeners.addDeviceEventListener(listener);
    // The mode is recorded per listener so it can be removed again in removeDeviceEventListener.
    m_refreshableHelper.addRefreshMode(listener, mode);
  }

  /**
   * {@inheritDoc}
   */
  public void addLoggableListener(ILoggableListener listener, RefreshMode mode) {
    m_loggableListeners.addLoggableListener(listener);
  }

  /**
   * {@inheritDoc}
   */
  public void addRefreshableListener(IRefreshableListener listener) {
    m_refreshableHelper.addRefreshableListener(listener);

  }

  /**
   * {@inheritDoc}
   */
  public void commitData() {
    m_currentEvent.commitData();
  }

  /**
   * {@inheritDoc}
   */
  public boolean compareValueTo(Object otherValue) {
    return m_currentEvent.compareValueTo(otherValue);
  }

  /**
   * {@inheritDoc}
   */
  public Object convertStringToValue(String strValue) throws TypeCheckException {
    return m_currentEvent.convertStringToValue(strValue);
  }

  /**
   * {@inheritDoc}
   */
  public String convertValueToString(Object value) {
    return m_currentEvent.convertValueToString(value);
  }

  /**
   * {@inheritDoc}
   */
  public ICIDElement getClosestPublishedElement() {
    return m_currentEvent.getClosestPublishedElement();
  }

  /**
   * {@inheritDoc}
   */
  public long getCyclicInterval() {
    return m_currentEvent.getCyclicInterval();
  }

  /**
   * {@inheritDoc}
   */
  public int getEventIndex() {
    return m_currentEvent.getEventIndex();
  }

  /**
   * {@inheritDoc}
   */
  public String getFullName() {
    return m_currentEvent.getFullName();
  }

  /**
   * {@inheritDoc}
   */
  public String getName() {
    return m_currentEvent.getName();
  }

  /**
   * {@inheritDoc}
   */
  public String getCommunicationName() {
    return m_currentEvent.getCommunicationName();
  }

  /**
   * {@inheritDoc}
   */
  public ICIDElement getParent() {
    return m_currentEvent.getParent();
  }

  /**
   * {@inheritDoc}
   */
  public int getSubIndex() {
    return m_currentEvent.getSubIndex();
  }

  /**
   * {@inheritDoc}
   */
  public long getTimerInterval() {
    return m_currentEvent.getTimerInterval();
  }

  /**
   * {@inheritDoc}
   */
  public long getTimeStamp() {
    return m_currentEvent.getTimeStamp();
  }

  /**
   * {@inheritDoc}
   */
  public Object getToolValue() {
    return m_currentEvent.getToolValue();
  }

  /**
   * {@inheritDoc}
   */
  public BasicType getType() {
    return m_currentEvent.getType();
  }

  /**
   * {@inheritDoc}
   */
  public Object getValue() throws TypeCheckException {
    return m_currentEvent.getValue();
  }

  /**
   * {@inheritDoc}
   */
  public boolean isAvailable() {
    return m_currentEvent.isAvailable();
  }

  /**
   * {@inheritDoc}
   */
  public boolean isReplayActive() {
    return m_currentEvent.isReplayActive();
  }

  /**
   * {@inheritDoc}
   */
  public boolean isEventEnabled() {
    return m_currentEvent.isEventEnabled();
  }

  /**
   * {@inheritDoc}
   */
  public boolean isPublished() {
    return m_currentEvent.isPublished();
  }

  /**
   * {@inheritDoc}
   */
  public boolean isReliableEvent() {
    return m_currentEvent.isReliableEvent();
  }

  /**
   * {@inheritDoc}
   */
  public boolean isSameTypeAs(IEvent otherEvent) {
    return m_currentEvent.isSameTypeAs(otherEvent);
  }

  /**
   * {@inheritDoc}
   */
  public void removeDeviceEventListener(IDeviceEventListener listener) {
    m_eventListeners.removeDeviceEventListener(listener);
    m_refreshableHelper.removeRefreshMode(listener);
  }

  /**
   * {@inheritDoc}
   */
  public void removeLoggableListener(ILoggableListener listener) {
    m_loggableListeners.removeLoggableListener(listener);

  }

  /**
   * {@inheritDoc}
   */
  public void removeRefreshableListener(IRefreshableListener listener) {
    m_refreshableHelper.removeRefreshableListener(listener);
  }

  /**
   * {@inheritDoc}
   */
  public void setAvailable(boolean enabled) {
    m_currentEvent.setAvailable(enabled);
  }

  /**
   * {@inheritDoc}
   */
  public void setReplayActive(boolean enabled) {
    m_currentEvent.setReplayActive(enabled);
  }

  /**
   * {@inheritDoc}
   */
  public int setEventData(byte[] message, int index, ILegacyTransformer protocolTrafo) throws TypeCheckException {
    return m_currentEvent.setEventData(message, index, protocolTrafo);
  }

  /**
   * {@inheritDoc}
   */
  public void setParent(ICIDElement parent) {
    m_currentEvent.setParent(parent);
  }

  /**
   * {@inheritDoc}
   */
  public void setToolValue(Object newToolValue, long time) {
    m_currentEvent.setToolValue(newToolValue, time);
  }

  /**
   * {@inheritDoc}
   */
  public Object getDefaultValue() {
    return m_currentEvent.getDefaultValue();
  }

  /**
   * {@inheritDoc}
   */
  public ICIDElement getCIDRoot() {
    return m_currentEvent.getCIDRoot();
  }
 
  public ICoreEvent getCoreEvent() {
    return m_currentEvent.getCoreEvent();
  }

  /**
   * <p>
   * Forwards the events from the CurrentEvent of this {@link EventProxy}.
   * 
   */
  private class ProxyEventListenerAdapter implements IDeviceEventListener {

    /**
     * {@inheritDoc}
     */
    public void valueChanged(Object source, Object newValue) {
      // The source is replaced by the proxy, so listeners never see which hosted event actually
      // raised the change.
      m_eventListeners.fireValueChanged(EventProxy.this, newValue);
    }

    /**
     * {@inheritDoc}
     */
    public void availableStateChanged(Object source, boolean isNowAvailable) {
      m_eventListeners.fireAvailableStateChanged(EventProxy.this, isNowAvailable);
    }

    /**
     * {@inheritDoc}
     */
    public void replayActiveStateChanged(Object source, boolean isEnabled) {
      m_eventListeners.fireReplayActiveStateChanged(EventProxy.this, isEnabled);
    }

  }

  /**
   * <p>
   * refreshable listener registered on the current {@link IEvent}
   * 
   * 
   */
  private class ProxyRefreshableListenerAdapter extends RefreshableListenerAdapter {

    /**
     * {@inheritDoc}
     */
    public void beforeValueUpdate(Object source, Object newValue) throws SOPASException {
      // nothing to do
    }
  }

  /**
   * <p>
   * forwards events from the current {@link IEvent} to all {@link ILoggableListener}s
   * 
   */
  private class ProxyLoggableListenerAdapter implements ILoggableListener {

    /**
     * {@inheritDoc}
     */
    public void newLogValue(Object source, Object value, long timeStamp) {
      // The value is re-fired with the proxy as source, keeping loggable listeners independent of
      // the hosted event.
      m_loggableListeners.fireNewLogValue(EventProxy.this, value, timeStamp);
    }

  }

}
