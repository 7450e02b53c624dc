/*
 * Holds one saved connection for the recent connections XML file: a label plus an ordered list of
 * connection settings. The convenience constructors all chain to the list constructor. Equality
 * and hashing use both label and settings, and the repository relies on them to detect duplicates.
 */
package de.galrivio.sopas.terminalfx.internal.connection.provider.recent;

import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.terminalfx.internal.connection.ConnectionSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;

@XmlSeeAlso(ConnectionSettings.class)
public class RecentConnection {

	/**
	 * The fields are transient, so JAXB maps the annotated getters instead and does not map each
	 * value twice.
	 */
	@XmlTransient
	private String m_label;

	@XmlTransient
	private List<ConnectionSettings> m_settings;

	/**
	 * Needed by JAXB unmarshalling; both fields stay null until the setters run.
	 */
	public RecentConnection() {
	}

	public RecentConnection(String label, Settings settings) {
		// An empty hub address list is passed.
		this(label, settings, Collections.<Integer> emptyList());
	}
	
	public RecentConnection(String label, Settings settings, List<Integer> hubAddress) {
		this(label, new ConnectionSettings(settings, hubAddress));
	}

	public RecentConnection(String label, ConnectionSettings settings) {
		// The singleton list is immutable, but the list constructor copies it into a mutable
		// ArrayList.
		this(label, Collections.singletonList(settings));
	}
	
	public RecentConnection(String label, List<ConnectionSettings> settings) {
		m_label = label;
		m_settings = new ArrayList<>(settings);
	}

	public void setLabel(String label) {
		m_label = label;
	}

	@XmlElement(name = "label", required = true)
	public String getLabel() {
		return m_label;
	}

	@XmlElementWrapper(name = "settings", required = true)
	@XmlElement(name = "setting")
	public List<ConnectionSettings> getSettings() {
		return m_settings;
	}

	/**
	 * Unlike the constructor, stores the given list without copying it.
	 */
	public void setSettings(List<ConnectionSettings> settings) {
		m_settings = settings;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Null fields count as 0, so equal objects always produce the same hash.
		result = prime * result
				+ ((m_label == null) ? 0 : m_label.hashCode());
		result = prime * result
				+ ((m_settings == null) ? 0 : m_settings.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof RecentConnection))
			return false;
		RecentConnection l_other = (RecentConnection) obj;
		if (m_label == null) {
			if (l_other.m_label != null)
				return false;
		} else if (!m_label.equals(l_other.m_label))
			return false;
		// Null settings are equal only to null settings.
		if (m_settings != null) {
			if (!m_settings.equals(l_other.m_settings))
				return false;
			if (m_settings.size() != l_other.m_settings.size())
				return false;
			for (int i = 0; i < m_settings.size(); i++) {
				if (!m_settings.get(i).equals(l_other.getSettings().get(i)))
					return false;
			}
			return true;
		} else if (l_other.m_settings != null)
			return false;
		return true;
	}

}
