/*
 * Holds the file-name extensions the program works with, most of them in three forms: the bare
 * extension, a dotted form, and a file-chooser wildcard pattern built from the dotted form. The
 * dotted and pattern forms are string concatenations of the bare form, so changing a bare
 * extension updates all of its forms together. The helper methods test a File against a bare
 * extension. They take the extension from the file name with Commons IO FilenameUtils and compare
 * it ignoring case. The isSpcFile, isSprFile and isSdvFile checks each delegate to isExtensionType
 * with one fixed extension.
 */
package de.galrivio.sopas.etlogic;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

/** Constant file format definitions & tools. */
public final class FileFormatConstants {
	// Private constructor prevents instantiation (Java idiom)
	private FileFormatConstants() {
	}

	// --------------------------------------------------------------------
	// --  Public Constants  ----------------------------------------------
	// --------------------------------------------------------------------
	public static final String SPC_EXTENSION = "sopas"; //$NON-NLS-1$
	/**
	 * Built by prefixing a dot, so "sopas" becomes ".sopas"; each *_EXTENSION_DOTTED constant
	 * below is derived the same way from its bare extension.
	 */
	public static final String SPC_EXTENSION_DOTTED =
			"." + SPC_EXTENSION; //$NON-NLS-1$
	/**
	 * Wildcard pattern for file choosers, made by prefixing "*" to the dotted form: ".sopas"
	 * becomes "*.sopas". Every *_FILECHOOSER_EXTENSION_FILTER follows this rule.
	 */
	public static final String SPC_FILECHOOSER_EXTENSION_FILTER =
			"*" + SPC_EXTENSION_DOTTED; //$NON-NLS-1$

	public static final String SDD_EXTENSION = "sdd"; //$NON-NLS-1$
	public static final String SDD_EXTENSION_DOTTED =
			"." + SDD_EXTENSION; //$NON-NLS-1$
	public static final String SDD_FILECHOOSER_EXTENSION_FILTER =
			"*" + SDD_EXTENSION_DOTTED; //$NON-NLS-1$

	public static final String SSD_EXTENSION = "ssd"; //$NON-NLS-1$
	public static final String SSD_EXTENSION_DOTTED =
			"." + SSD_EXTENSION; //$NON-NLS-1$
	public static final String SSD_FILECHOOSER_EXTENSION_FILTER =
			"*" + SSD_EXTENSION_DOTTED; //$NON-NLS-1$

	public static final String JAR_EXTENSION = "jar"; //$NON-NLS-1$
	public static final String JAR_EXTENSION_DOTTED =
			"." + JAR_EXTENSION; //$NON-NLS-1$
	public static final String JAR_FILECHOOSER_EXTENSION_FILTER =
			"*" + JAR_EXTENSION_DOTTED; //$NON-NLS-1$

	public static final String SCANJOB_EXTENSION = "scanjob"; //$NON-NLS-1$
	public static final String SCANJOB_EXTENSION_DOTTED =
			"." + SCANJOB_EXTENSION; //$NON-NLS-1$
	public static final String SCANJOB_FILECHOOSER_EXTENSION_FILTER =
			"*" + SCANJOB_EXTENSION_DOTTED; //$NON-NLS-1$

	// legacy types: should only be used in a conversion process !
	public static final String LEGACY_SPR_EXTENSION = "spr"; //$NON-NLS-1$
	public static final String LEGACY_SPR_EXTENSION_DOTTED =
			"." + LEGACY_SPR_EXTENSION; //$NON-NLS-1$
	public static final String LEGACY_SPR_FILECHOOSER_EXTENSION_FILTER =
			"*" + LEGACY_SPR_EXTENSION_DOTTED; //$NON-NLS-1$

	public static final String LEGACY_SDV_EXTENSION = "sdv"; //$NON-NLS-1$
	public static final String LEGACY_SDV_EXTENSION_DOTTED =
			"." + LEGACY_SDV_EXTENSION; //$NON-NLS-1$
	public static final String LEGACY_SDV_FILECHOOSER_EXTENSION_FILTER =
			"*" + LEGACY_SDV_EXTENSION_DOTTED; //$NON-NLS-1$

	public static final String PDF_EXTENSION = "pdf"; //$NON-NLS-1$
	public static final String PDF_EXTENSION_DOTTED =
			"." + PDF_EXTENSION; //$NON-NLS-1$
	public static final String PDF_FILECHOOSER_EXTENSION_FILTER =
			"*" + PDF_EXTENSION_DOTTED; //$NON-NLS-1$

	/**
	 * These constants already hold a pattern rather than a bare extension, so they fit file
	 * choosers but not isExtensionType. The extension that method compares is the text after the
	 * last dot, so it can never equal a value such as "*.data" that contains a dot.
	 */
	public static final String DATALOGGER_EXTENSION = "*.data"; //$NON-NLS-1$
	public static final String ALL = "*.*"; //$NON-NLS-1$
	public static final String CSV_EXTENSION = "*.csv"; //$NON-NLS-1$
	public static final String XLS_EXTENSION = "*.xls"; //$NON-NLS-1$

	/**
	 * XLSX, unlike XLS above, also has a bare form, so it can be passed to isExtensionType.
	 */
	public static final String XLSX_EXTENSION = "xlsx"; //$NON-NLS-1$
	public static final String XLSX_EXTENSION_DOTTED =
			"." + XLSX_EXTENSION; //$NON-NLS-1$
	public static final String XLSX_FILECHOOSER_EXTENSION_FILTER =
			"*" + XLSX_EXTENSION_DOTTED; //$NON-NLS-1$

	public static final String ZIP_EXTENSION = "*.zip"; //$NON-NLS-1$
	public static final String XML_EXTENSION = "xml"; //$NON-NLS-1$
	public static final String XML_EXTENSION_DOTTED =
			"." + XML_EXTENSION; //$NON-NLS-1$

	/**
	 * The well-known certificate and key file extensions follow, each with the same three forms.
	 */
	public static final String PEM_EXTENSION = "pem"; //$NON-NLS-1$
	public static final String PEM_EXTENSION_DOTTED =
			"." + PEM_EXTENSION; //$NON-NLS-1$
	public static final String PEM_FILECHOOSER_EXTENSION_FILTER =
			"*" + PEM_EXTENSION_DOTTED; //$NON-NLS-1$

	public static final String CRT_EXTENSION = "crt"; //$NON-NLS-1$
	public static final String CRT_EXTENSION_DOTTED =
			"." + CRT_EXTENSION; //$NON-NLS-1$
	public static final String CRT_FILECHOOSER_EXTENSION_FILTER =
			"*" + CRT_EXTENSION_DOTTED; //$NON-NLS-1$

	/**
	 * A hyphenated extension still works with isExtensionType, because FilenameUtils returns
	 * everything after the last dot: "root.ca-bundle" yields "ca-bundle".
	 */
	public static final String CABUNDLE_EXTENSION = "ca-bundle"; //$NON-NLS-1$
	public static final String CABUNDLE_EXTENSION_DOTTED =
			"." + CABUNDLE_EXTENSION; //$NON-NLS-1$
	public static final String CABUNDLE_FILECHOOSER_EXTENSION_FILTER =
			"*" + CABUNDLE_EXTENSION_DOTTED; //$NON-NLS-1$

	public static final String P7B_EXTENSION = "p7b"; //$NON-NLS-1$
	public static final String P7B_EXTENSION_DOTTED =
			"." + P7B_EXTENSION; //$NON-NLS-1$
	public static final String P7B_FILECHOOSER_EXTENSION_FILTER =
			"*" + P7B_EXTENSION_DOTTED; //$NON-NLS-1$

	public static final String P7S_EXTENSION = "p7s"; //$NON-NLS-1$
	public static final String P7S_EXTENSION_DOTTED =
			"." + P7S_EXTENSION; //$NON-NLS-1$
	public static final String P7S_FILECHOOSER_EXTENSION_FILTER =
			"*" + P7S_EXTENSION_DOTTED; //$NON-NLS-1$

	public static final String DER_EXTENSION = "der"; //$NON-NLS-1$
	public static final String DER_EXTENSION_DOTTED =
			"." + DER_EXTENSION; //$NON-NLS-1$
	public static final String DER_FILECHOOSER_EXTENSION_FILTER =
			"*" + DER_EXTENSION_DOTTED; //$NON-NLS-1$

	public static final String CER_EXTENSION = "cer"; //$NON-NLS-1$
	public static final String CER_EXTENSION_DOTTED =
			"." + CER_EXTENSION; //$NON-NLS-1$
	public static final String CER_FILECHOOSER_EXTENSION_FILTER =
			"*" + CER_EXTENSION_DOTTED; //$NON-NLS-1$

	public static final String PFX_EXTENSION = "pfx"; //$NON-NLS-1$
	public static final String PFX_EXTENSION_DOTTED =
			"." + PFX_EXTENSION; //$NON-NLS-1$
	public static final String PFX_FILECHOOSER_EXTENSION_FILTER =
			"*" + PFX_EXTENSION_DOTTED; //$NON-NLS-1$

	public static final String P12_EXTENSION = "p12"; //$NON-NLS-1$
	public static final String P12_EXTENSION_DOTTED =
			"." + P12_EXTENSION; //$NON-NLS-1$
	public static final String P12_FILECHOOSER_EXTENSION_FILTER =
			"*" + P12_EXTENSION_DOTTED; //$NON-NLS-1$

	// --------------------------------------------------------------------
	// --  Public methods  ------------------------------------------------
	// --------------------------------------------------------------------

	public static boolean isExtensionType(final String pType,
			final File pFile) {
		// A null type or a null file gives false instead of an exception.
		if (pType != null && pFile != null) {
			// Only the name's last path component is examined, so a dotted directory such as
			// "a.b/project" does not count. The text after the name's last dot is compared
			// ignoring case: "Plant.v2.SOPAS" yields "SOPAS", which matches "sopas".
			return pType.equalsIgnoreCase(
					FilenameUtils.getExtension(pFile.getName()));
		}
		return false;
	}

	public static boolean isSpcFile(final File pFile) {
		// Passes the bare "sopas" form, because SPC_EXTENSION_DOTTED would never equal the
		// extension text, which has no dot.
		if (pFile != null && isExtensionType(SPC_EXTENSION, pFile)) {
			return true;
		}
		return false;
	}

	public static boolean isSprFile(final File pFile) {
		// Checks for the legacy "spr" extension, which ArgumentsParser also accepts as a project
		// file on the command line.
		if (pFile != null && isExtensionType(LEGACY_SPR_EXTENSION, pFile)) {
			return true;
		}
		return false;
	}

	public static boolean isSdvFile(final File pFile) {
		// Same check for the legacy "sdv" extension; a null file returns false here before
		// isExtensionType is reached.
		if (pFile != null && isExtensionType(LEGACY_SDV_EXTENSION, pFile)) {
			return true;
		}
		return false;
	}
}
