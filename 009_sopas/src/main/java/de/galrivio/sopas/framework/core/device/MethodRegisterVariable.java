package de.galrivio.sopas.framework.core.device;

import de.galrivio.sopas.device.api.IDALegacyMethodRegister;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IParameterListener;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.RefreshMode;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.device.devicedefinition.cid.AccessHelper;
import de.galrivio.sopas.framework.device.model.api.ICoreMethod;

/**
 * Base class for parameters working on registers.
 */
public abstract class MethodRegisterVariable implements IDeviceParameter {

	/**
	 * Both fields are shared with subclasses, which read and write the register of this method.
	 */
	protected IDALegacyMethodRegister m_register;
	protected ICoreMethod m_method;

	/**
	 * Base class for all User/Command/Resultargument methodregister handling
	 * 
	 * @param register
	 * @param method
	 */
	public MethodRegisterVariable(IDALegacyMethodRegister register,
			ICoreMethod method) {
		m_register = register;
		m_method = method;
	}

	/**
	 * Defines the variable content and returns it.
	 * 
	 * @return Content of the variable
	 */
	public abstract Object getValue() throws TypeCheckException;

	/**
	 * Defines the variables suffix; used to create variables full name
	 * 
	 * @return the suffix
	 */
	protected abstract String getSuffix();

	/**
	 * Returns the value of a field of the parameter at the specified
	 * location.
	 * 
	 * @param location
	 *            the location
	 * @return the value
	 * @throws TypeCheckException
	 */
	public Object getValue(String location) throws TypeCheckException {
		return getValue(getValue(), location);
	}

	/**
	 * Returns the value at a location of the given container.
	 */
	public Object getValue(Object container, String location)
			throws TypeCheckException {
		return AccessHelper.getValue(this, container, location);
	}

	public String getName() {
		// The name combines the method name and the subclass suffix, for example "<method
		// name>.MethodArg" for argument registers.
		return m_method.getName() + "." + getSuffix();
	}

	public String getFullName() {
		// No prefix is added, so the full name equals the short name.
		return getName();
	}

	public UserLevel getUserLevel() {
		return UserLevel.fromInt(m_method.getUserLevel().intValue());
	}

	/**
	 * Always return true (this kind of parameters are always consistent)
	 */
	public boolean isConsistent() {
		return true;
	}

	public boolean isModified() {
		throw new UnsupportedOperationException();
	}

	public boolean isSyncRelevant() {
		// Register parameters never take part in synchronisation.
		return false;
	}

	public boolean isInSync() {
		throw new UnsupportedOperationException();
	}

	public boolean isReplayActive() {
		throw new UnsupportedOperationException();
	}

	public boolean isAvailable() {
		return m_method.isAvailable();
	}

	public abstract Object getProperty(String location, String key);

	/**
	 * Not supported for method argument and return value
	 */
	public void setValue(Object newValue) throws TypeCheckException,
			NapiException {
		// Writing is unsupported by default. A subclass that supports it overrides the setValue
		// variants it needs.
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported for method argument and return value
	 */
	public void setValue(Object newValue, UserLevel userLevel, String password,
			boolean storePassword) throws TypeCheckException, NapiException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported for method argument and return value
	 */
	public void setValue(String locationString, Object newValue)
			throws TypeCheckException, NapiException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported for method argument and return value
	 */
	public void setValue(Object container, String locationString,
			Object newValue) throws TypeCheckException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported for method argument and return value
	 */
	public void addParameterListener(IParameterListener listener) {
		// Listeners are unsupported by default, while removeParameterListener stays a no-op so
		// callers can remove without checking support.
		throw new UnsupportedOperationException();
	}

	/**
	 * Not supported for method argument and return value
	 */
	public void addParameterListener(IParameterListener listener,
			RefreshMode refreshMode) {
		throw new UnsupportedOperationException();
	}

	public void removeParameterListener(IParameterListener listener) {
		// Intentionally does nothing so callers may remove listeners safely.
	}

	public UserLevel getVisibilityUserLevel() {
		// The visibility level equals the method's user level, the same value getUserLevel
		// returns.
		return UserLevel.fromInt(m_method.getUserLevel().intValue());
	}

	public long getTimeStamp() {
		throw new UnsupportedOperationException();
	}

	public boolean isWritable() {
		// Always reported as writable, regardless of the current user level.
		return true;
	}

}
