/*
 * Value holder for firmware downloader settings: the constructor sets three final fields once (an
 * Ident, a minimum DAUserLevel and a condition string), and the final getters, which subclasses
 * cannot override, return them unchanged and unchecked.
 */
package de.galrivio.sopas.framework.device.model.api;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.framework.sdd.database.Ident;

public class FirmwareDownloaderInfo {

	private final Ident m_ident;

	private final DAUserLevel m_minUserLevel;

	private final String m_condition;

	public FirmwareDownloaderInfo(
		final Ident ident,
		final DAUserLevel minUserLevel,
		final String condition
	) {
		m_ident = ident;
		m_minUserLevel = minUserLevel;
		m_condition = condition;
	}

	public final Ident getIdent() {
		return m_ident;
	}

	public final DAUserLevel getMinUserLevel() {
		return m_minUserLevel;
	}

	public final String getCondition() {
		return m_condition;
	}
}
