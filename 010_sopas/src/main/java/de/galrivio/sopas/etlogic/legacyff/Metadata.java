/*
 * Plain holder for a file's format version, its Ident and its UID, filled through the constructors
 * or setters and read back by the getters. Nothing here validates or links the three values, and
 * every field stays null until it is set. The two UID setters convert a text or a number through
 * UID.valueOf, and a later call replaces an earlier UID.
 */
package de.galrivio.sopas.etlogic.legacyff;

import de.galrivio.sopas.framework.common.util.UID;
import de.galrivio.sopas.framework.sdd.database.Ident;

/*** Daten des File: */
public class Metadata {
	/*** Version der Datei */
	private String m_fileVersion = null;

	/*** Identifier. */
	private Ident m_ident = null;
	
	/*** UID. */
	private UID m_uid = null;

	// --------------------------------------------------------------------------

	/***
	 * Konstruktor
	 */
	public Metadata() {
	}

	// --------------------------------------------------------------------------

	/***
	 * Konstruktor
	 * 
	 * @param fileVersion
	 *            Version des Formats
	 */
	public Metadata(final String fileVersion) {
		m_fileVersion = fileVersion;
	}

	// --------------------------------------------------------------------------

	/** Setze die Dateiversion */
	public void setFileVersion(final String fileVersion) {
		m_fileVersion = fileVersion;
	}
	
	// --------------------------------------------------------------------------

	/** Setze UID */
	public void setUID(final String uid) {
		// The value is stored as a UID, so getUID returns the converted object, not the given
		// text.
		m_uid = UID.valueOf(uid);
	}
		
	// --------------------------------------------------------------------------

	/** Setze UID */
	public void setUID(final long uid) {
		// The long is boxed to Long before the conversion, and any earlier UID is replaced.
		m_uid = UID.valueOf(Long.valueOf(uid));
	}
	
	
	// --------------------------------------------------------------------------

	/***
	 * Konstruktor
	 * 
	 * @param fileVersion
	 * @param ident
	 */
	public Metadata(final String fileVersion, final Ident ident) {
		// The ident may be passed as null; toString then fails.
		m_fileVersion = fileVersion;
		m_ident = ident;
	}
	
	// --------------------------------------------------------------------------

	/***
	 * Setze die Identkennung
	 * 
	 * @param ident
	 */
	public void setIdent(final Ident ident) {
		m_ident = ident;
	}

	// --------------------------------------------------------------------------

	/***
	 * Liefere die Version der Datei.
	 * 
	 * @return die Version
	 */
	public String getFileVersion() {
		return m_fileVersion;
	}
	
	// ---------------------------------------------------------------------------

	/***
	 * Liefere die UID
	 * 
	 * @return die UID
	 */
	public UID getUID() {
		return m_uid;
	}
	

	// --------------------------------------------------------------------------

	/***
	 * Liefere den Ident 
	 * 
	 * @return der Ident
	 */
	public Ident getIdent() {
		return m_ident;
	}

	// --------------------------------------------------------------------------

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// Needs a non-null ident: after the no-argument or version-only constructor without
		// setIdent, m_ident.getName() throws NullPointerException, while a null version or UID
		// just prints as "null".
		return "fileVersion=" + m_fileVersion + ", ident.name="
				+ m_ident.getName() + ", ident.version="
				+ m_ident.getVersion() + ", uid=" + m_uid;
	}
}
// ---------------------------------------------------------------------------
