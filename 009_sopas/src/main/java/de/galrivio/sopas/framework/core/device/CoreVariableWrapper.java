package de.galrivio.sopas.framework.core.device;

import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.DAVariableListener;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IParameterListener;
import de.galrivio.sopas.framework.common.IParameterListener2;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.RefreshMode;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.AccessHelper;
import de.galrivio.sopas.framework.core.device.devicedefinition.dynamic.ParameterProxy;
import de.galrivio.sopas.framework.core.device.devicedefinition.typeinfo.BasicType;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.serializer.legacy.NodeConverter;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wrap a core variable to implement the {@link IDeviceParameter} interface of the framework.
 */
public class CoreVariableWrapper extends ParameterProxy implements IDeviceParameter {

	private static final Logger LOG = Logger.getLogger(CoreVariableWrapper.class.getName());

	// The core variable get the calls
	private final ICoreVariable m_coreVariable;

	// listeners of this wrapper. They need to be forwarded to the delegate.
	private final Map<IParameterListener, DAVariableListener> m_listeners = new HashMap<IParameterListener, DAVariableListener>();

	// Refresh mode processing
	private Map<DAVariableListener, RefreshMode> m_listener2Refreshmode = new HashMap<DAVariableListener, RefreshMode>();

	/**
	 * Wrap a variable from the core.
	 * 
	 * @param variable The payload of the wrapper.
	 */
	CoreVariableWrapper(ICoreVariable variable) {
		m_coreVariable = variable;
	}

	/**
	 * Returns the payload of the wrapper.
	 * 
	 * @return The payload of the wrapper.
	 */
	public ICoreVariable getDelegate() {
		return m_coreVariable;
	}

	/**
	 * Returns the user level.
	 * 
	 * @return An instance of {@link UserLevel} which represents the user level of this parameter.
	 */
	public UserLevel getUserLevel() {
		int l_intValue = m_coreVariable.getUserLevel().intValue();
		// Levels above 7 are reported as level 1, and 0 to 7 pass through unchanged. For example,
		// 9 yields level 1 and 5 yields level 5.
		if (l_intValue > 7) {
			return UserLevel.fromInt(1);
		}
		return UserLevel.fromInt(l_intValue);
	}

	/**
	 * Returns the name of the device parameter.
	 * 
	 * @return The name of the device parameter.
	 */
	public String getName() {
		return m_coreVariable.getName();
	}

	/**
	 * Returns the full name of the device parameter.
	 * 
	 * @return The full name of the device parameter.
	 */
	public String getFullName() {
		return m_coreVariable.getFullName();
	}

	/**
	 * Returns the value of the device parameter. Depending on the type of this parameter the following object types should
	 * be expected.
	 * <ul>
	 * <li> <code>String</code>
	 * <li> <code>Byte</code>, <code>Short</code>, <code>Integer</code> or <code>Long</code> for integer values or the
	 * corresponding unsigned representations
	 * <li> <code>Float</code> or <code>Double</code> for floating point numbers.
	 * </ul>
	 * 
	 * Depending on the actual implementation the implementation provides lazy data access or it actively reads the data from
	 * the device. This is specially important for data which are excluded in synchronisation. So it is wise to use this
	 * method only if you really want to access the data of the variable frequently and to use the property aspect if you
	 * just want to have the value at a defined time.
	 * 
	 * @return The value of the device parameter.
	 * @throws TypeCheckException Value representation is corrupted
	 */
	public Object getValue() throws TypeCheckException {
		try {
			IDANode l_node = m_coreVariable.read();
			// The node is read on every call and converted against the variable's own type, so the
			// result reflects the read at that moment.
			return new NodeConverter().node2object(l_node, m_coreVariable.getType());
		} catch (DAException e) {
			// Every device access failure on read, connection loss included, reaches the caller as
			// a TypeCheckException.
			throw new TypeCheckException(e);
		}
	}

	/**
	 * Returns the value of a field of the device parameter. Depending on the type of the field the following object types
	 * should be expected.
	 * <ul>
	 * <li> <code>String</code> or <code>char</code>
	 * <li> <code>Byte</code>, <code>Short</code>, <code>Integer</code> or <code>Long</code> for integer values or the
	 * corresponding unsigned representations
	 * <li> <code>Float</code> or <code>Double</code> for floating point numbers.
	 * </ul>
	 * Depending on the actual implementation the implementation provides lazy data access or it actively reads the data
	 * from the device. This is specially important for data which are excluded in synchronisation. So it is wise to use
	 * this method only if you really want to access the data of the variable frequently and to use the property aspect if
	 * you just want to have the value at a defined time.
	 * 
	 * @param location The location of the field in the document.
	 * @return The value specfied by the child location.
	 * @throws TypeCheckException Value representation is corrupted or navigation is wrong.
	 */
	public Object getValue(String location) throws TypeCheckException {
		return getValue(getValue(), location);
	}

	/**
	 * The container does not have to come from this variable. Navigation is left entirely to
	 * AccessHelper, with this wrapper passed as the parameter.
	 */
	@SuppressWarnings("static-method")
	/**
	 * Return the value in a location of a given object.
	 *
	 * @param container The object which specify a structured object.
	 * @param location The location of the field in the document.
	 * @return The value specfied by the child location.
	 * @throws TypeCheckException Value representation is corrupted or navigation is wrong.
	 */
	public Object getValue(Object container, String location) throws TypeCheckException {
		// TODO: Remove AccessHelper
		return AccessHelper.getValue(this, container, location);
	}

	/**
	 * Returns `true` if this variable is in a consistent state, `false` otherwise. Please note that the consistency of a
	 * variable specifies the fact that all values in the sent data are valid. If there is something wrong the user can
	 * call functions to correct the state.
	 * 
	 * @return `true` if this variable is in a consistent state, `false` otherwise.
	 */
	public boolean isConsistent() {
		return m_coreVariable.isConsistent();
	}

	/**
	 * Returns `true` if the the local state differs from the state of the device. The device itself maintains the dirty
	 * flag. This method returns always the actual state.
	 * 
	 * @return `true` if the the local state differs from the state of the device.
	 */
	public boolean isModified() {
		return m_coreVariable.isModified();
	}

	/**
	 *  Returns <code>true</code> if this parameter is synchronisation relevant.
	 *  
	 *  @return <code>true</code> if this parameter is synchronisation relevant.
	 */
	public boolean isSyncRelevant() {
		return m_coreVariable.getVariableType().isSyncRelevant();
	}
	
	/**
	 * Returns `true` if the the local state is equal to the state of the device. If you have modified the value without
	 * commit this method will return false.
	 * 
	 * @return `true` if the the local state is equal to the state of the device.
	 */
	public boolean isInSync() {
		return m_coreVariable.isSynchron();
	}

	/**
	 * Returns `true` if the update of this variable is stopped. This occures only on variables which have a replay. This
	 * is necessary in cases of e.g. variables of type `Time`
	 * 
	 * @return `true` if the the update is stopped.
	 */
	public boolean isReplayActive() {
		return m_coreVariable.isReplayActive();
	}

	/**
	 * Returns `true` if this variable is available, `false` otherwise. This does not imply that the name is valid.
	 * 
	 * @return `true` if this variable is available, `false` otherwise.
	 */
	public boolean isAvailable() {
		return m_coreVariable.isAvailable();
	}

	/**
	 * Returns a property of a field of the device parameter. Depending on the type of the field following properties can
	 * be accessed.
	 * <ul>
	 * <li> <code>MinValue</code>
	 * <li> <code>MaxValue</code>
	 * <li> <code>DefaultValue</code>
	 * </ul>
	 * It is save to call this method with locations which have no properties. In this case the method will return null.
	 * 
	 * @param location The location of the field in the document.
	 * @param key The name of the property as documented in the type system.
	 * @return The value from the properties or `null` if the property does not exist.
	 */
	public Object getProperty(String location, String key) {
		// Get the plain type
		ITypeElement l_type = m_coreVariable.getType();

		// Handle the special case of the default value
		if ("DefaultValue".equals(key)) {
			// The default comes from a freshly created value, not from a type property. If
			// conversion fails or yields null, the lookup falls through to the subtype properties
			// below.
			Object l_defaultValue = null;
			try {
				IDANode l_createValue = m_coreVariable.createValue();
				l_defaultValue = new NodeConverter().node2object(l_createValue, l_type);
			} catch (DAInvalidTypeException ex) {
				// no defaultvalue available
				l_defaultValue = null;
			}
			if (l_defaultValue != null) {
				try {
					// Once a default value exists, a navigation failure returns null and does not
					// fall back to the type properties.
					return getValue(l_defaultValue, location);
				} catch (TypeCheckException ex) {
					return null;
				}
			}
		}

		// Get the subtype and query the key
		BasicType l_subType = TypeConverter.getType(l_type).getSubType(location);
		// A location with no matching subtype returns null instead of throwing, which lets callers
		// probe arbitrary locations.
		if (l_subType == null)
			return null;
		return l_subType.getProperty(key);
	}

	/**
	 * Sets a value as payload of the device parameter. Depending on the type of this parameter the following object types
	 * should be expected.
	 * <ul>
	 * <li> <code>String</code>
	 * <li> <code>Byte</code>, <code>Short</code>, <code>Integer</code> or <code>Long</code> for integer values or the
	 * corresponding unsigned representations
	 * <li> <code>Float</code> or <code>Double</code> for floating point numbers.
	 * </ul>
	 * 
	 * @param newValue The new value of the device parameter.
	 * @throws TypeCheckException Wrong data type on update.
	 * @throws NapiException technical error of interface
	 */
	public void setValue(Object newValue) throws TypeCheckException, NapiException {
		try {
			// The variable type's default value is passed along for the conversion of newValue
			// into a node.
			IDANode l_value = new NodeConverter() //
					.object2node(newValue, m_coreVariable.getType(), m_coreVariable.getVariableType().getDefaultValue());
			m_coreVariable.write(l_value);
		} catch (DAInvalidValueException ex) {
			// Map known range violations to localized messages
			String l_reason = ex.getMessage();
			String l_message;

			// Only these exact message texts get localized, by string equality. Any other reason,
			// including a reworded one, keeps the original message.
			if ("Value too low".equals(l_reason))
				l_message = Resources.getText("TYPE_SCALAR_VALUE_TOO_LOW");
			else if ("Value too high".equals(l_reason))
				l_message = Resources.getText("TYPE_SCALAR_VALUE_TOO_HIGH");
			else
				l_message = ex.getMessage();
			// The original exception stays attached as the cause.
			throw new TypeCheckException(l_message, ex);
		} catch (DAException ex) {
			// This handler sees only DAExceptions that are not invalid-value errors, because those
			// are caught above. Connection failures become NapiException and everything else
			// becomes TypeCheckException.
			if ((Object) ex instanceof DAConnectionException)
				throw new NapiException(ex);
			throw new TypeCheckException(ex);
		}
	}

	/**
	 * Sets a value as payload of the device parameter. Depending on the type of this parameter the following object types
	 * should be expected.
	 * <ul>
	 * <li> <code>String</code>
	 * <li> <code>Byte</code>, <code>Short</code>, <code>Integer</code> or <code>Long</code> for integer values or the
	 * corresponding unsigned representations
	 * <li> <code>Float</code> or <code>Double</code> for floating point numbers.
	 * </ul>
	 * The user level, password and store flag are ignored.
	 * 
	 * @param newValue The new value of the device parameter.
	 * @param userLevel Ignored.
	 * @param password Ignored.
	 * @param storePassword Ignored.
	 * @throws TypeCheckException If value does not fit
	 * @throws NapiException Connection lost issue
	 */
	public void setValue(Object newValue, UserLevel userLevel, String password, boolean storePassword) throws TypeCheckException,
	NapiException {
		// The user level, password and store flag are dropped, so this behaves exactly like
		// setValue(Object).
		setValue(newValue);
	}

	/**
	 * Sets a value field of the device parameter. Depending on the type of the field the following object types should be
	 * expected.
	 * <ul>
	 * <li> <code>String</code> or <code>char</code>
	 * <li> <code>Byte</code>, <code>Short</code>, <code>Integer</code> or <code>Long</code> for integer values or the
	 * corresponding unsigned representations
	 * <li> <code>Float</code> or <code>Double</code> for floating point numbers.
	 * </ul>
	 * 
	 * @param location The location of the field in the document.
	 * @param newValue The new value of the device parameter.
	 * @throws TypeCheckException Wrong data type or navigation.
	 * @throws NapiException Technical error of framework
	 */
	public void setValue(String location, Object newValue) throws TypeCheckException, NapiException {
		// This is a read-modify-write of the whole value. An empty location on a basic value is
		// written directly. Otherwise the field is changed in the copy just read and the complete
		// value is written back, so all other fields are written as read here.
		Object l_temp = getValue();

		if (location.equals("") && AccessHelper.isBasicType(l_temp)) {
			setValue(newValue);
		} else {
			setValue(l_temp, location, newValue);
			setValue(l_temp);
		}
	}

	@SuppressWarnings("static-method")
	/**
	 * Set a value on a given location of an object.
	 *
	 * @param container The object which specify a structured object.
	 * @param location The location of the field in the document.
	 * @param newValue The value to set.
	 * @throws TypeCheckException Value representation is corrupted or navigation is wrong.
	 */
	public void setValue(Object container, String location, Object newValue) throws TypeCheckException {
		// TODO: Remove AccessHelper
		AccessHelper.setValue(this, container, location, newValue);
	}

	/**
	 * Register a listener for changes to the device parameter. The listener will be informed on all value changes
	 * comprising the initial value, the actual value and all subsequently changed values.
	 * 
	 * @param listener The listener of variable events.
	 */
	public void addParameterListener(final IParameterListener listener) {
		// Register on event
		addParameterListener(listener, RefreshMode.none());
	}

	/**
	 * Register a listener for changes to the device parameter. The listener will be informed on all value changes
	 * comprising the initial value, the actual value and all subsequently changed values.
	 * 
	 * @param listener The listener of variable events.
	 * @param refreshMode Set the refresh mode for this variable
	 */
	public void addParameterListener(final IParameterListener listener, RefreshMode refreshMode) {
		// Register on event
		DAVariableListener l_listenerDelegate = m_listeners.get(listener);
		// Each listener gets exactly one delegate. Adding the same listener again reuses it, but
		// the delegate is still registered again and the refresh mode is added again below.
		if (l_listenerDelegate == null) {
			l_listenerDelegate = new DAVariableListener() {
				@Override
				public void valueChanged(final IDAVariable source, final IDANode value) {
					// Every callback is handed to SwingUtil without waiting, so listeners run
					// asynchronously and not on the thread that reported the change.
					SwingUtil.invokeThreadSafeDontWait(new Runnable() {
						@Override
						public void run() {
							try {
								// The value is converted using the source's type, so the source
								// must be an ICoreVariable or the cast fails.
								listener.valueChanged(CoreVariableWrapper.this, //
										new NodeConverter().node2object(value, ((ICoreVariable) source).getType()));
							} catch (DAInvalidTypeException e) {
								// A value that cannot be converted is logged, and that single
								// change event is not delivered.
								LOG.log(Level.SEVERE, "Cannot forward variable change: " + e);
							}
						}
					});
				}

				@Override
				public void consistentChanged(final IDAVariable source, final boolean isConsistent) {
					SwingUtil.invokeThreadSafeDontWait(new Runnable() {

						@Override
						public void run() {
							listener.consistentStateChanged(CoreVariableWrapper.this, isConsistent);
						}
					});
				}

				@Override
				public void modifiedChanged(final IDAVariable source, final boolean isModified) {
					SwingUtil.invokeThreadSafeDontWait(new Runnable() {

						@Override
						public void run() {
							listener.modifiedStateChanged(CoreVariableWrapper.this, isModified);
						}
					});
				}

				@Override
				public void replayActiveChanged(final IDAVariable source, final boolean isReplayActive) {
					SwingUtil.invokeThreadSafeDontWait(new Runnable() {

						@Override
						public void run() {
							listener.replayActiveStateChanged(CoreVariableWrapper.this, isReplayActive);
						}
					});
				}

				@Override
				public void synchronChanged(final IDAVariable source, final boolean isSynchron) {
					SwingUtil.invokeThreadSafeDontWait(new Runnable() {

						@Override
						public void run() {
							listener.syncStateChanged(CoreVariableWrapper.this, isSynchron);
						}
					});
				}

				@Override
				public void availableChanged(final IDACidItem source, final boolean isAvailable) {
					SwingUtil.invokeThreadSafeDontWait(new Runnable() {

						@Override
						public void run() {
							listener.availableStateChanged(CoreVariableWrapper.this, isAvailable);
						}
					});
				}

				@Override
				public void writableChanged(final IDAVariable source, final boolean isWritable) {
					// We only need to forward to FW2 listeners
					if (listener instanceof IParameterListener2) {
						SwingUtil.invokeThreadSafeDontWait(new Runnable() {
							@Override
							public void run() {
								((IParameterListener2) listener).writableStateChanged(CoreVariableWrapper.this, isWritable);
							}
						});
					}
				}
			};
			m_listeners.put(listener, l_listenerDelegate);
		}

		// Registration happens on every call, even when the delegate already existed.
		m_coreVariable.addVariableListener(l_listenerDelegate);
		// The refresh mode is keyed by the delegate, so it is tied to this listener and removed
		// with it.
		addRefreshMode(l_listenerDelegate, refreshMode);
	}

	/**
	 * Adds the requested refreshmode to this variable
	 * 
	 * @param listener The listener the refresh mode belongs to
	 * @param refreshMode The request refreshmode
	 */
	private void addRefreshMode(DAVariableListener listener, RefreshMode refreshMode) {
		// Must not add anything
		if (refreshMode.isNoRefresh())
			return;

		// Wrong input
		if (refreshMode.isCyclicMode() && refreshMode.getInterval() == 0 || refreshMode.isTimerMode()
				&& refreshMode.getInterval() == 0 ) {
			// && binds tighter than ||, so this fires when a cyclic or timer mode has interval 0.
			// Nothing is stored, so a later removal finds no entry for this listener.
			LOG.log(Level.WARNING, "Invalid update rate 0.");
			return;
		}

		// The map holds one mode per delegate, so a later mode for the same listener replaces the
		// stored one. The entry is stored before the instruction is added and stays even if adding
		// fails.
		removeRefreshMode(listener);
		m_listener2Refreshmode.put(listener, refreshMode);
		try {
			m_coreVariable.addRefreshInstruction(convertToDA(refreshMode));
		} catch (DAInvalidTypeException e) {
			LOG.log(Level.SEVERE, e.getLocalizedMessage());
		}
	}

	/**
	 * Event mode maps to EVENT, and cyclic or timer mode maps to a cyclic instruction with the
	 * same interval. Any other mode yields null.
	 */
	private DARefreshInstruction convertToDA(RefreshMode mode) {
		DARefreshInstruction l_mode = null;

		if (mode.isEventMode())
			l_mode = DARefreshInstruction.EVENT;
		else if (mode.isCyclicMode() || mode.isTimerMode()) {
			// The interval is narrowed to int. For example, 500 passes unchanged, while values
			// beyond the int range do not.
			l_mode = DARefreshInstruction.getCyclicInstance((int) mode.getInterval());
		}

		return l_mode;
	}

	/**
	 * Un-registers the provided listener from beeing notified for changes of the device parameter.
	 * 
	 * @param listener A listener previously registered
	 */
	public void removeParameterListener(final IParameterListener listener) {
		// Remove the listener
		DAVariableListener l_listenerDelegate = m_listeners.get(listener);
		// Unknown listeners are ignored.
		if (l_listenerDelegate != null) {
			m_listeners.remove(listener);
			m_coreVariable.removeVariableListener(l_listenerDelegate);
			// The refresh instruction is withdrawn together with the listener.
			removeRefreshMode(l_listenerDelegate);
		}
	}

	/**
	 * Remove the refresh mode of a variable listener.
	 * 
	 * @param listener The listener
	 */
	synchronized public void removeRefreshMode(DAVariableListener listener) {
		RefreshMode l_mode = m_listener2Refreshmode.get(listener);

		if (l_mode != null) {

			try {
				m_coreVariable.removeRefreshInstruction(convertToDA(l_mode));
			} catch (DAInvalidTypeException e) {
				LOG.log(Level.SEVERE, e.getLocalizedMessage());
			} finally {
				// The entry is dropped even when removing the instruction fails.
				m_listener2Refreshmode.remove(listener);
			}
		}
	}

	/**
	 * Return the minimum user level which is required to access the parameter. If a user level other than 1 is specified
	 * the value may only be read after a change of the user level has been applied.
	 * 
	 * @return The minimum user level which is required to access the parameter. This is always the minimum level which is
	 * necessary to read OR write the parameter.
	 */
	public UserLevel getVisibilityUserLevel() {
		// Unlike getUserLevel, the level is passed through without mapping values above 7 to 1.
		return UserLevel.fromInt(m_coreVariable.getVisibilityUserLevel().intValue());
	}

	/**
	 * Return the value of the time stamp as long value as it is used by the system implementation
	 * 
	 * @return The time as UTC
	 */
	public long getTimeStamp() {
		return m_coreVariable.getTimeStamp();
	}

	/**
	 * Return if the parameter is writable at the current user level. The user level can be changed using the parent device
	 * via the method {@link IParameterContainer#setUserLevel(UserLevel)}.
	 *
	 * @return <code>true</code> if the variable is write-enabled at the device's current user level.
	 */
	public boolean isWritable() {
		return m_coreVariable.isWritable();
	}

	// FW 2 support
	public BasicType getType() {
		return TypeConverter.getType(m_coreVariable.getType());
	}

	public boolean isComplexType() {
		// A type counts as complex when it is an array or a struct.
		if (!m_coreVariable.getType().isArray() && !m_coreVariable.getType().isStruct()) {
			return false;
		} else
			return true;
	}
}
