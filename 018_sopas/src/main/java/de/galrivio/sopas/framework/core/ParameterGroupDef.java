/*
 * Holds a named group of parameter names together with an identifier pattern for looking up its
 * labels in a resource bundle. All three values are fixed at construction and exposed through
 * getters only.
 */
package de.galrivio.sopas.framework.core;

import java.util.Collections;
import java.util.List;

/**
 * class to configure resource bundles providing group names and labels for "groups" of parameters.
 */
public class ParameterGroupDef {

	/**
	 * Group name, stored as given without checks, so it may be null.
	 */
	private final String m_name;

	private final String m_resourceId;

	/**
	 * Read-only view over the caller's list. Later changes the caller makes to that list still
	 * show through it.
	 */
	private final List<String> m_parameters;

	/**
	 * basic constructor
	 *
	 * @param name A group name
	 * @param resourceId An identifier pattern describing related usages in a resource bundle file.
	 * @param parameters list of parameters that belongs to this group.
	 */
	public ParameterGroupDef(final String name, final String resourceId, final List<String> parameters) {
		m_name = name;
		m_resourceId = resourceId;
		// Collections.unmodifiableList throws NullPointerException for a null list, so a group
		// must always be given a list, though it may be empty.
		m_parameters = Collections.unmodifiableList(parameters);
	}

	/**
	 * getter for the group name
	 *
	 * @return the nameof this group
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * getter for the parameter names
	 *
	 * @return the list of parmater names of this group
	 */
	public List<String> getParameters() {
		// Returns the same read-only view each time; add or remove on it throws
		// UnsupportedOperationException.
		return m_parameters;
	}

	/**
	 * getter for the resource identifier pattern
	 *
	 * @return the resource identifier pattern describing related usages in a resource bundle file.
	 */
	public String getResourceId() {
		return m_resourceId;
	}

}
