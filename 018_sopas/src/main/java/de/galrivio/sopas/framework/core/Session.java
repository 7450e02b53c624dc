/*
 * Keeps one process-wide session object, created lazily under the class lock by either static
 * accessor. The session holds a free-form property map, the user level most recently required, and
 * a UID fixed when the object is made. Clearing the properties does not create a new session, so
 * the UID and the last required level survive it.
 */
package de.galrivio.sopas.framework.core;

import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.util.UID;

import java.util.HashMap;

/**
 * Represents a SOPAS session. A SOPAS session is defined by the connection to a Sick SOPAS sensor if
 * one exists.
 */
public final class Session {

	/**
	 * Created on first access by getCurrentSession or initTestSession and never reset, so every
	 * caller sees the same instance.
	 */
	private static Session ms_singleton;

	/**
	 * Null until setLastRequiredUserLevel is first called; callers must handle a null result.
	 */
	private UserLevel m_lastRequiredUserLevel;

	/**
	 * table to store session properties
	 */
	private HashMap<Object, Object> m_sessionProperties;

	/**
	 * unique id of this session
	 */
	private UID m_uid = new UID();

	/**
	 * This is a private Singleton. We don't allow instantiation from outside.
	 */
	private Session() {
	}

	/**
	 * special initialization method for the unit test.
	 */
	public static synchronized void initTestSession() {
		// Same lazy creation as getCurrentSession, without returning the instance. It does nothing
		// if a session already exists.
		if (ms_singleton == null) {
			ms_singleton = new Session();
		}
	}

	/**
	 * gets the last user level required to perform some activity
	 *
	 * @return lastRequiredUserLevel
	 */
	public UserLevel getLastRequiredUserLevel() {
		return m_lastRequiredUserLevel;
	}

	/**
	 * indicates the user level required for the last operation.
	 *
	 * @param requiredUserLevel the user level required for the last operation
	 */
	public void setLastRequiredUserLevel(UserLevel requiredUserLevel) {
		m_lastRequiredUserLevel = requiredUserLevel;
	}

	/**
	 * gets the (runtime) instance of the current session
	 *
	 * @return (runtime)instance of the current session
	 */
	public static synchronized Session getCurrentSession() {
		// The check and the creation both run under the class lock, so concurrent first calls
		// still produce a single instance.
		if (ms_singleton == null) {
			ms_singleton = new Session();
		}
		return ms_singleton;
	}

	/**
	 * Retrieve the session property mapped by the specified key. If the session property is not mapped by the specified
	 * key this method returns <code>null</code>.
	 *
	 * @param key a <code>Object</code> from which the property needs to be retrieved.
	 * @return the session property mapped by the specified key.
	 */
	public Object getProperty(Object key) {
		// The map is created on first use, so a lookup before any set returns null rather than
		// failing. HashMap also allows null keys and values.
		if (null == m_sessionProperties) {
			m_sessionProperties = new HashMap<Object, Object>();
		}

		return m_sessionProperties.get(key);
	}

	/**
	 * Store a new property on the current session.
	 *
	 * @param key   the <code>Object</code> under which value should be stored.
	 * @param value the <code>Object</code> to store.
	 * @return value the value previously mapped by the specified key or <code>null</code> if there
	 * is no previous mapping.
	 */
	public Object setProperty(Object key, Object value) {
		if (null == m_sessionProperties) {
			m_sessionProperties = new HashMap<Object, Object>();
		}

		// A null return means either no earlier mapping or an earlier mapping to null; the two
		// cannot be told apart.
		return m_sessionProperties.put(key, value);

	}

	/**
	 * Clear all properties on the/this session
	 */
	public void clearProperties() {
		// Does nothing if no property was ever read or written.
		if (null != m_sessionProperties) {
			m_sessionProperties.clear();
		}
	}

	/**
	 * @return uid of the session.
	 */
	public UID getUID() {
		// Assigned once in the field initializer, so it stays constant for the whole life of the
		// session.
		return m_uid;
	}

}
