/*
 * Wraps one IDADevice, which cannot be null, and forwards each method it implements to it
 * unchanged, including listener registration, lookups of variables, events, methods and
 * conditions, login with the given password, and exclusive access. Exceptions from the delegate
 * pass straight through. Subclasses override the calls they need to change and reach the wrapped
 * device through getDelegate.
 */
package de.galrivio.sopas.multidevicewizard.apiimpl.proxy.common;

import de.galrivio.sopas.device.api.DADeviceListener;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAChannelInfo;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDALegacyMethodRegister;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDAVariable;

import java.io.InputStream;
import java.util.List;

public abstract class AbstractDeviceProxy implements IDADevice {

	private final IDADevice m_delegate;

	public AbstractDeviceProxy(IDADevice delegate) {
		if (delegate == null) {
			throw new IllegalArgumentException("delegate must not be null.");
		}
		m_delegate = delegate;
	}
	
	/**
	 * Gives subclasses the wrapped device so their overrides can still call through to it.
	 */
	protected IDADevice getDelegate() {
		return m_delegate;
	}

	@Override
	public boolean isOnline() {
		return m_delegate.isOnline();
	}

	@Override
	public void addDeviceListener(DADeviceListener listener) {
		m_delegate.addDeviceListener(listener);
	}

	@Override
	public void removeDeviceListener(DADeviceListener listener) {
		m_delegate.removeDeviceListener(listener);
	}

	@Override
	public IDAChannelInfo getChannelInfo() {
		return m_delegate.getChannelInfo();
	}

	@Override
	public IDAVariable getVariable(String name) {
		return m_delegate.getVariable(name);
	}

	@Override
	public IDAEvent getEvent(String name) {
		return m_delegate.getEvent(name);
	}

	@Override
	public IDAMethod getMethod(String name) {
		return m_delegate.getMethod(name);
	}

	@Override
	public IDACondition getCondition(String name) {
		return m_delegate.getCondition(name);
	}

	@Override
	public IDALegacyMethodRegister getMethodRegister() {
		return m_delegate.getMethodRegister();
	}

	@Override
	public List<DAUserLevel> getUserLevels() {
		return m_delegate.getUserLevels();
	}

	@Override
	public DAUserLevel getUserLevel() {
		return m_delegate.getUserLevel();
	}

	@Override
	public boolean login(DAUserLevel userLevel, String password) throws DAException {
		return m_delegate.login(userLevel, password);
	}

	@Override
	public void logout() {
		m_delegate.logout();
	}

	@Override
	public Long getUID() {
		return m_delegate.getUID();
	}

	@Override
	public InputStream getCID() {
		return m_delegate.getCID();
	}

	@Override
	public void obtainExclusiveAccess() throws DAException {
		m_delegate.obtainExclusiveAccess();
	}

	@Override
	public boolean hasExclusiveAccess() {
		return m_delegate.hasExclusiveAccess();
	}

	@Override
	public void releaseExclusiveAccess() throws DAException {
		m_delegate.releaseExclusiveAccess();
	}

	@Override
	public boolean isSynchron() {
		return m_delegate.isSynchron();
	}	
}
