package de.galrivio.sopas.scl.talrevia.transportlayer;

/**
 * Thin layer on top of dll/so naming and paths.
 */
public interface ILibInfo {
	/**
	 * Returns the name of the library, e.g. CORA.
	 */
	String getName();

	/**
	 * Path and file name (!) in the local file system.
	 */
	String getInstallationPath();
}
