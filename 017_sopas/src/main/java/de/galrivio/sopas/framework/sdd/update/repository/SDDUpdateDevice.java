/*
 * Holds one repository device entry: its source, ident, EasyTouch build info, help and image
 * files, all set once in the constructor. Identity rests on the ident alone, so hash sets and list
 * lookups treat entries with equal idents as the same device.
 */
package de.galrivio.sopas.framework.sdd.update.repository;

import de.galrivio.sopas.framework.sdd.database.Ident;

import java.util.List;

public class SDDUpdateDevice implements ISDDUpdateDevice {

	private final String m_source;
	private final Ident m_ident;
	private final SDDUpdateETBuildInfo m_etBuildInfo;
	private final SDDHelp m_help;
	private final List<ImageFile> m_imageFiles;

	public SDDUpdateDevice(String source, Ident ident, SDDUpdateETBuildInfo etBuildInfo, SDDHelp help, List<ImageFile> imageFiles) {
		m_source = source;
		m_ident = ident;
		m_etBuildInfo = etBuildInfo;
		m_help = help;
		m_imageFiles = imageFiles;
	}

	public String getSource() {
		return m_source;
	}

	public Ident getIdent() {
		return m_ident;
	}

	public SDDUpdateETBuildInfo getETBuildInfo() {
		return m_etBuildInfo;
	}

	public SDDHelp getHelp() {
		return m_help;
	}

	public List<ImageFile> getImageFiles() {
		return m_imageFiles;
	}

	/**
	 * Hashes only the ident, matching equals; a null ident throws here.
	 */
	@Override
	public int hashCode() {
		return getIdent().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires an exact class match, so a subclass instance never equals a plain
		// SDDUpdateDevice even with the same ident.
		if (getClass() != obj.getClass()) {
			return false;
		}
		ISDDUpdateDevice l_other = (ISDDUpdateDevice) obj;
		return this.getIdent().equals(l_other.getIdent());
	}

	@Override
	public String toString() {
		// Image files are left out of the text.
		return new StringBuilder("SDDUpdateDevice [m_source=")
				.append(m_source)
				.append(", m_ident=")
				.append(m_ident)
				.append(", m_etBuildInfo=")
				.append(m_etBuildInfo)
				.append(", m_help=").append(m_help).append("]")
				.toString();
	}

}
