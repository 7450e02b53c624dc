/*
 * Immutable holder for one optional value, the project folder that TPFLoader reads from the
 * General element; TPFLoader passes null when the element or its attribute is absent.
 */
package de.galrivio.sopas.etlogic.tci;

/**
 * General part of the temporary parameter file of a TCI call.
 */
public class GeneralItem {

	private final String m_projectRelatedPath;

	/**
	 * @param projectRelatedPath
	 *            folder of the calling project, null if the file names none
	 */
	public GeneralItem(String projectRelatedPath) {
		m_projectRelatedPath = projectRelatedPath;
	}

	/**
	 * @return folder of the calling project, null if not given
	 */
	public String getProjectRelatedPath() {
		return m_projectRelatedPath;
	}
}
