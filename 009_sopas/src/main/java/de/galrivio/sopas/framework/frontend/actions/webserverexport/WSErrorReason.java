/*
 * Reasons an import fails with WSException, and names ending in _1 carry one message argument.
 */
package de.galrivio.sopas.framework.frontend.actions.webserverexport;

public enum WSErrorReason
{
	/**
	 * error during import
	 */
    IMPORT_ERROR_UNKNOWN_FILEHEADER_1,
    
    /**
     * error during import
     */
    IMPORT_ERROR_RECORD_TOO_BIG_1,

    /**
     * error during import
     */
    IMPORT_ERROR_UNEXPECTED_EOF,

}
