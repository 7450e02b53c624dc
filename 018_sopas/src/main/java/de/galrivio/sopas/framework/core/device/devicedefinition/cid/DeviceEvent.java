package de.galrivio.sopas.framework.core.device.devicedefinition.cid;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.common.ApplicationException;
import de.galrivio.sopas.framework.common.IDeviceEventListener;
import de.galrivio.sopas.framework.common.RefreshMode;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.base.EventBase;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.defaultvalues.DefaultValueHelper;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.parameterlistenersupport.LoggerListenerSupport;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.serializer.TypeFactory;
import de.galrivio.sopas.framework.core.device.model.ICoreEvent;
import de.galrivio.sopas.framework.core.device.model.IValueLogListener;
import de.galrivio.sopas.framework.core.device.refresh.EventRefreshableHelper;
import de.galrivio.sopas.framework.core.device.refresh.IRefreshableListener;
import de.galrivio.sopas.serializer.legacy.NodeConverter;
import de.galrivio.sopas.serializer.trafo.ILegacyTransformer;
import de.galrivio.sopas.typesystem.definition.IEventOutType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An event of a device.
 */
public class DeviceEvent extends EventBase implements IEvent {

    /** Shared type factory */
    private static final TypeFactory TYPE_FACTORY = new TypeFactory();
    /** Own Logger */
    private final static Logger LOG = Logger.getLogger(DeviceEvent.class.getName());
    /** Loggable listeners */
    private LoggerListenerSupport m_loggerListeners;
    /** Helper for Refreshables */
    private EventRefreshableHelper m_refreshableHelper;
    /**
     * Never null once construction succeeds: a null type passed to the constructor is replaced by
     * the void type.
     */
    private final BasicType m_type;
    private final String m_stringDefaultValue;
    private final Object m_objectDefaultValue;
    /**
     * Holds the last value as a node. It is null when the event type carries no parameter.
     */
    private IDANode m_lastValue;
    /**
     * Set to the construction time first, then to whatever time-stamp setToolValue receives; it is
     * not re-read from the clock.
     */
    private long m_lastTimeStamp;
    /** Init Flag */
    private boolean m_init = false;
    /**
     * Registered on the core event only between initialize and terminate.
     */
    private ValueLogListenerAdapter m_valueLogListenerAdapter;
    /**
     * Built in the constructor from the same event type that was used to convert the default
     * value.
     */
    private final CoreEvent m_event;
    /**
     * Stays null for the factory methods that take no communication name.
     */
    private final String m_communicationName;

    /**
     * Creates an unreliable event with the specified index, name and type and a default value
     * specified by the user.
     * @param index the index for this event. This value is used to address the event on the napi
     * interface of the device. This value has to be unique in the device.
     * @param name the name of the event. This is also the location where the events data is
     * found on the device. This location specifies a path starting at the process data root.
     * If the name specifies a sub location, the higher parts have to exist as CIDElements.
     * This name has to be unique in the device.
     * @param type the type of the event.
     * @return The Event if the default value could successfully be deserialized.
     */
    public static final DeviceEvent createUnreliableEvent(int index, String name, BasicType type, String defaultValue) {
        // Every factory publishes the event. Only the reliable flag, the optional communication
        // name and the optional default differ between them.
        return new DeviceEvent(name, null, true, index, false, type, defaultValue);
    }

    /**
     * Creates an unreliable event with the specified index, name and type without a default value.
     * @param index the index for this event. This value is used to address the event on the napi
     * interface of the device. This value has to be unique in the device.
     * @return The Event if the default value could successfully be deserialized.
     * @param name the name of the event. This is also the location where the events data is
     * found on the device. This location specifies a path starting at the process data root.
     * If the name specifies a sub location, the higher parts have to exist as CIDElements.
     * This name has to be unique in the device.
     * @param type the type of the event.
     */
    public static final DeviceEvent createUnreliableEvent(int index, String name, BasicType type) {
        return new DeviceEvent(name, null, true, index, false, type, null);
    }

    /**
     * Creates an unreliable event with the specified index, communication name, name and type and a default value
     * specified by the user.
     * @param index the index for this event. This value is used to address the event on the napi
     * interface of the device. This value has to be unique in the device.
     * @param communicationName the name of the event that it has in the communication to the device.
     * @return The Event if the default value could successfully be deserialized.
     * @param name the name of the event. This is also the location where the events data is
     * found on the device. This location specifies a path starting at the process data root.
     * If the name specifies a sub location, the higher parts have to exist as CIDElements.
     * This name has to be unique in the device.
     * @param type the type of the event.
     */
    public static final DeviceEvent createUnreliableEvent(int index, String name, String communicationName, BasicType type, String defaultValue) {
        return new DeviceEvent(name, communicationName, true, index, false, type, defaultValue);
    }

    /**
     * Creates a reliable event with the specified index, name and type and a default value
     * specified by the user.
     * @param index the index for this event. This value is used to address the event on the napi
     * interface of the device. This value has to be unique in the device.
     * @param name the name of the event. This is also the location where the events data is
     * found on the device. This location specifies a path starting at the process data root.
     * If the name specifies a sub location, the higher parts have to exist as CIDElements.
     * This name has to be unique in the device.
     * @param type the type of the event.
     * @return The Event if the default value could successfully be deserialized.
     */
    public static final DeviceEvent createReliableEvent(int index, String name, BasicType type, String defaultValue) {
        return new DeviceEvent(name, null, true, index, true, type, defaultValue);
    }

    /**
     * Creates a reliable event with the specified index, name and type and without a default
     * value.
     * @param index the index for this event. This value is used to address the event on the napi
     * interface of the device. This value has to be unique in the device.
     * @param name the name of the event. This is also the location where the events data is
     * found on the device. This location specifies a path starting at the process data root.
     * If the name specifies a sub location, the higher parts have to exist as CIDElements.
     * This name has to be unique in the device.
     * @param type the type of the event.
     */
    public static final DeviceEvent createReliableEvent(int index, String name, BasicType type) {
        return new DeviceEvent(name, null, true, index, true, type, null);
    }

    /**
     * Creates a reliable event with the specified index, communication name, name and type and a default value
     * specified by the user.
     * @param index the index for this event. This value is used to address the event on the napi
     * interface of the device. This value has to be unique in the device.
     * @param communicationName the name of the event that it has in the communication to the device.
     * @param name the name of the event. This is also the location where the events data is
     * found on the device. This location specifies a path starting at the process data root.
     * If the name specifies a sub location, the higher parts have to exist as CIDElements.
     * This name has to be unique in the device.
     * @param type the type of the event.
     * @return The Event if the default value could successfully be deserialized.
     */
    public static final DeviceEvent createReliableEvent(int index, String name, String communicationName, BasicType type, String defaultValue) {
        return new DeviceEvent(name, communicationName, true, index, true, type, defaultValue);
    }

    /**
     * Normal constructor for IEvents.
     * @param name the name of the event. This is also the location where the events data is
     * found on the device. This location specifies a path starting at the process data root.
     * If the name specifies a sub location, the higher parts have to exist as CIDElements.
     * This name has to be unique in the device.
     * @param communicationName the name of the event that it has in the communication to the device.
     * @param published whether or not this object is published by default.
     * @param eventIndex the index for this event. This value is used to address the event on the napi
     * interface of the device. This value has to be unique in the device.
     * @param reliable whether or not the event is reliable.
     * @param type the type of the event.
     * @param defaultValue the default value as a String.
     */
    private DeviceEvent(String name, String communicationName, boolean published, int eventIndex, boolean reliable,
            BasicType type, String defaultValue) {
        super(name, published, eventIndex, reliable);
        m_communicationName = communicationName;

        // A null type falls back to the void type, so the null guard in getType does not fire for
        // events built through this constructor.
        m_type = type == null ? BasicType.createVoid() : type;

        // Try deserialize the default Value
        final IEventOutType l_eventType = TYPE_FACTORY.getType(this);
        try {
            // Store original default Value as string
            m_stringDefaultValue = defaultValue;

            // Deserialize
            Object l_objectDefaultValue;

            l_objectDefaultValue = DefaultValueHelper.getDefaultValue(type, defaultValue);

            m_objectDefaultValue = l_objectDefaultValue;

            // Set node (or null)
            if (l_eventType.hasParameter()) {
                // Converting the default up front lets getToolValue return the default before any
                // value is received. The raw default string is passed along to the converter as
                // well.
                m_lastValue = new NodeConverter().object2node(l_objectDefaultValue, l_eventType.getParameter().getStruct(), m_stringDefaultValue);
            } else {
                m_lastValue = null;
            }
            // Until the first setToolValue call, getTimeStamp reports the time this event was
            // constructed.
            m_lastTimeStamp = getCurrentTime();
        } catch (final Exception e) {
            final String l_msg = MessageFormat.format("The Event {0} has an illegal default value", name); //$NON-NLS-1$
            LOG.log(Level.SEVERE, l_msg, e);
            // Any failure while handling the default aborts construction with an unchecked
            // exception; the event name and cause appear only in the log entry above.
            throw new RuntimeException();
        }
        m_loggerListeners = new LoggerListenerSupport();
        final EventListenerSupport l_eventListeners = new EventListenerSupport();

        m_valueLogListenerAdapter = new ValueLogListenerAdapter();
        // The core event and the refreshable helper are created last, after the default value and
        // the listener support exist.
        m_event = new CoreEvent(this, l_eventType);
        m_refreshableHelper = new EventRefreshableHelper(this,m_event);
    }

    // Implementation

    /**
     * Initialize.
     */
    @Override
    public void initialize(int subIndex) {
        // The base class is initialized first. m_init is then set before listeners are attached to
        // the core event.
        super.initialize(subIndex);

        m_init = true;
        m_event.addValueLogListener(m_valueLogListenerAdapter);
        m_event.addRefreshableListener(m_refreshableHelper);

    }

    /**
     * Terminate.
     */
    @Override
    public void terminate() {
        // This runs initialize in reverse order: the listeners are detached, the flag is cleared,
        // and then the base class is terminated.
        m_event.removeRefreshableListener(m_refreshableHelper);
        m_event.removeValueLogListener(m_valueLogListenerAdapter);

        m_init = false;
        super.terminate();
    }

    // Utility

    /**
     * Checks if the DeviceEvent was initialized.
     * Logs and throws an ApplicationException if it was not.
     */
    private void checkInit() {
        // This guards getToolValue, getTimeStamp and everything built on them. Calling them before
        // initialize or after terminate throws ApplicationException.
        if (!m_init) {
            LOG.log(Level.SEVERE, "DeviceEvent ''{0}'' has not been Initialized.", getName()); //$NON-NLS-1$
            throw new ApplicationException();
        }
    }

    /**
     * Get the default value.
     * @return the default value of this value depending on the type.
     */
    @Override
    public Object getDefaultValue() {
        return m_objectDefaultValue;
    }

    /**
     * Return the type of the Event.
     * @return the type. Returns VOID if none is otherwise specified.
     */
    @Override
    public BasicType getType() {
        if (m_type == null) {
            LOG.log(Level.SEVERE, "Initialization error: {0} {1} has a Type of null.", //$NON-NLS-1$
                    new Object[]{this.getClass().getName(), this.getName()});
            throw new ApplicationException();
        }
        return m_type;
    }

    /**
     * Return the name that this event has for communications with the device.
     * @return the communication name, or null if none was specified.
     */
    @Override
    public String getCommunicationName() {
        return m_communicationName;
    }

    /**
     * Return a property for a position and a key.
     * @param location the location in the type to search for the property.
     * @param key the key to search for.
     * @return the property as an Object. Null, if the location doesn't exist.
     */
    public Object getProperty(String location, String key) {
        // The location is resolved against the event's type. An unknown location logs a warning
        // and returns null. A caller cannot tell that apart from a property whose value is null.
        final BasicType l_subType = getType().getSubType(location);
        if (l_subType == null) {
            LOG.log(Level.WARNING, "Illegal Property Location ''{0}'' for Event {1}", new Object[]{location, getName()}); //$NON-NLS-1$
            return null;
        }
        return l_subType.getProperty(key);
    }

    /**
     * Return the value converted to the frontend representation of the type.
     * @return the value.
     */
    @Override
    public synchronized Object getValue() throws TypeCheckException {
        // Give the Value
        return getType().toolToFrontend(getToolValue());
    }

    /**
     * Return the last received value as a tool object.
     * @return the value, or the default value if the last value couldn't be converted.
     */
    @Override
    public synchronized Object getToolValue() {
        // Throws ApplicationException before initialize, so getValue and compareValueTo do too.
        checkInit();

        try {
            // The stored node is converted against the core event's type on every call.
            return new NodeConverter().node2object(m_lastValue, m_event.getType());
        } catch (DAInvalidTypeException e) {
            LOG.log(Level.SEVERE, "Return default value because of error converting the node to object: " + e); //$NON-NLS-1$
            // Conversion errors are logged and never reach the caller. The converted default from
            // construction is returned instead of the stored value.
            return m_objectDefaultValue;
        }
    }

    /**
     * Returns the current time in milliseconds.
     * @return the current time in Milliseconds.
     */
    private long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Sets the value of the event and forwards it to the core event.
     * @param newValue the new value.
     * @param timeStamp the time-stamp of the new value.
     */
    @Override
    public synchronized void setToolValue(Object newValue, long timeStamp) {
        try {
            // Conversion happens before any state changes. If it throws, the stored value, the
            // time-stamp and the core event all stay as they were.
            IDANode l_nodeValue = new NodeConverter().object2node(newValue, m_event.getType(), m_stringDefaultValue);
            // The local value and time-stamp are stored before forwarding. If the core event
            // rejects the value, the local copy has still changed.
            m_lastValue = l_nodeValue;
            m_lastTimeStamp = timeStamp;
            m_event.setValue(l_nodeValue, timeStamp);
        } catch (DAException e) {
            // Failures are only logged, and the caller is not told that the value was not set.
            LOG.log(Level.SEVERE, "Could not set event value: " + e); //$NON-NLS-1$
        }
    }

    /**
     * Returns the time-stamp of the last value.
     * @return the time-stamp.
     */
    @Override
    public synchronized long getTimeStamp() {
        checkInit();
        return m_lastTimeStamp;
    }

    /**
     * Not used; always returns null.
     */
    protected Object getTempValue() {
        return null;
    }

    /**
     * Not used; does nothing.
     */
    protected void setTempValue(Object tempValue) {
    }

    /**
     * Not supported; the data is ignored.
     * @param data the byte data received from the device.
     * @param startAt the offset to start converting.
     * @param trafo the legacy transformer.
     * @return always 0.
     */
    @Override
    public synchronized int setEventData(byte[] data, int startAt, ILegacyTransformer trafo)
            throws TypeCheckException {
        // Reports 0 bytes consumed, whatever the data.
        return 0;
    }

    /**
     * Add a listener to eventnotify() events with the event refresh mode.
     * @param listener the listener to add.
     */
    @Override
    public synchronized void addDeviceEventListener(IDeviceEventListener listener) {
        // A listener added without a mode gets event mode.
        addDeviceEventListener(listener, RefreshMode.event());
    }

    /**
     * Add a listener to eventnotify() events.
     * @param listener the listener to add.
     * @param refreshMode - the refresh mode to validate
     * @throws java.lang.IllegalArgumentException if the refresh mode is neither event nor no refresh.
     */
    @Override
    public synchronized void addDeviceEventListener(IDeviceEventListener listener, RefreshMode refreshMode) {

        // Only event mode or no refresh is accepted. Any other mode is logged and rejected with
        // IllegalArgumentException before the helper sees it.
        if (!refreshMode.isEventMode() && !refreshMode.isNoRefresh()) {
            LOG.log(Level.SEVERE, "The deviceEvent only supports 'event' as refreshmode !"); //$NON-NLS-1$
            throw new IllegalArgumentException();
        }

        m_refreshableHelper.addRefreshMode(listener, refreshMode);
    }

    /**
     * Remove a listener to eventnotify() events. This method forwards to the refreshable helper.
     * @param listener the listener to remove.
     */
    @Override
    public synchronized void removeDeviceEventListener(IDeviceEventListener listener) {

        m_refreshableHelper.removeRefreshMode(listener);
    }

    /**
     * Commit the data of the core event.
     */
    @Override
    public void commitData() {
        // Not synchronized, unlike the value accessors; it goes straight to the core event.
        m_event.commit();
    }

    /**
     * Return if this event is enabled.
     * @return true if the refreshable helper reports the event as enabled.
     */
    @Override
    public boolean isEventEnabled() {
        return m_refreshableHelper.isEventEnabled();
    }

    /**
     * Returns 0
     * @return 0. Events are not refreshed in intervals.
     */
    @Override
    public long getTimerInterval() {
        return 0;

    }

    /**
     * Returns 0. Events are not refreshed cyclic.
     */
    @Override
    public long getCyclicInterval() {
        return 0;
    }

    /**
     * Add a listener that will be informed when the refreshable changes.
     * This method forwards to the refreshable helper.
     * @param listener the listener to notify.
     */
    @Override
    public void addRefreshableListener(IRefreshableListener listener) {
        m_refreshableHelper.addRefreshableListener(listener);
    }

    /**
     * Remove a listener that will be informed when the refreshable changes.
     * This method forwards to the refreshable helper.
     * @param listener the listener to remove.
     */
    @Override
    public void removeRefreshableListener(IRefreshableListener listener) {
        m_refreshableHelper.removeRefreshableListener(listener);
    }

    /**
     * Get a flag if replay is activated for this event.
     * @return true, if replay is activated, otherwise false.
     */
    @Override
    public boolean isReplayActive() {
        return m_event.isReplayActive();
    }

    /**
     * Activates replay for this event.
     * @param enabled the mode to set.
     */
    @Override
    public void setReplayActive(boolean enabled) {
        m_event.setReplayActive(enabled);
    }

    /**
     * Convert a single value to a string according to the type of the refreshable.
     * @param value the value to return as a string.
     * @return the value as a string.
     */
    @Override
    public String convertValueToString(Object value) {
        return getType().toString(value);
    }

    /**
     * Convert a single value given as a string to a value that can be set for this
     * refreshable (according to its type).
     * @return the value converted to the refreshable's type.
     */
    @Override
    public Object convertStringToValue(String string) throws TypeCheckException {
        return getType().fromString(string);
    }

    /**
     * Add a loggable Item listener. The refresh mode is ignored.
     * @param listener the loggable item to add.
     */
    @Override
    public void addLoggableListener(ILoggableListener listener, RefreshMode refreshMode) {
        // The refresh mode is ignored: every loggable listener receives every log value.
        m_loggerListeners.addLoggableListener(listener);
    }

    /**
     * Remove a loggable Item listener.
     * @param listener the loggable item to remove.
     */
    @Override
    public void removeLoggableListener(ILoggableListener listener) {
        m_loggerListeners.removeLoggableListener(listener);
    }

    /**
     * Compares the current tool value of this event with the object value.
     * @param value the object to compare.
     * @return true, if the values are equal, otherwise false.
     */
    @Override
    public boolean compareValueTo(Object value) {
        // Uses the tool value, so it throws before initialize and compares against the default if
        // conversion fails.
        return getType().compare(getToolValue(), value);
    }

    /**
     * Determine if two events have the same type.
     * @param event the event to compare with.
     * @return true if both events have the same type.
     */
    @Override
    public boolean isSameTypeAs(IEvent event) {
        // Type equality is decided by BasicType.equals on the two types.
        return getType().equals(event.getType());
    }

    @Override
    public boolean isAvailable() {
        return m_event.isAvailable();
    }

    @Override
    public void setAvailable(boolean available) {
        m_event.setAvailable(available);
    }

    @Override
    public ICoreEvent getCoreEvent() {
        return m_event;
    }

    // Nested Classes

    /**
     * Forwards property changes as valueChanged() notifications to a device event listener.
     */
    class DeviceEventListenerAdapter implements PropertyChangeListener {

        private IDeviceEventListener m_listener;

        /**
         * A null listener is rejected at construction, so propertyChange never dereferences null.
         */
        public DeviceEventListenerAdapter(IDeviceEventListener listener) {
            if (listener == null) {
                throw new NullPointerException();
            }
            this.m_listener = listener;
        }

        /**
         * Returns the DeviceEventListener that this Adapter will put the events to.
         * @return the wrapped device event listener.
         */
        public IDeviceEventListener getListener() {
            return m_listener;
        }

        /**
         * Puts a valueChanged() Event (created from the received propertyChange Event) to the
         * encapsulated listener.
         * @param evt the propertyChangeEvent that contains the new state.
         */
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            try {
                // The content of the change event is ignored. The current value is read afresh
                // through getValue, which locks the outer DeviceEvent.
                m_listener.valueChanged(DeviceEvent.this, getValue());
            } catch (TypeCheckException ex) {
                // A type-check failure skips this one notification and is logged; it is not
                // rethrown to the sender.
                LOG.log(Level.WARNING, "Event notification for {0} failed: {1}", new Object[]{getName(), ex.getLocalizedMessage()});
            }
        }
    }

    /**
     * Forwards log values from the core event to the loggable listeners, with this DeviceEvent
     * rather than the core item named as the source.
     */
    private class ValueLogListenerAdapter implements IValueLogListener {

        @Override
        public void newLogValue(IDACidItem source, IDANode value, long timestamp) {
            m_loggerListeners.fireNewLogValue(DeviceEvent.this, value, timestamp);
        }
    }
}
