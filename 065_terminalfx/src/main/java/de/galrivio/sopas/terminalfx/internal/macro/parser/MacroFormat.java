package de.galrivio.sopas.terminalfx.internal.macro.parser;

/**
 * Chosen by MacroParser from the file extension, compared case-insensitively.
 */
public enum MacroFormat
{
	/**
	 * Macro in XML-syntax (file-extension {@code .xml})
	 */
	XML,
	
	/**
	 * Macro in macro-syntax (file-extension {@code .mac})
	 */
	MACRO;
}
