package de.galrivio.sopas.zero.apiimpl.spc.serialisation;

/**
 * The Enum SpcErrorReason is used to express reasons for errors in the SPC
 * parts of this API.
 */
public enum SpcErrorReason {

    /**
     * file header is not a known RAW01 format version
     */
    IMPORT_ERROR_UNKNOWN_FILEHEADER_1,
    /**
     * entry longer than 2 GB
     */
    IMPORT_ERROR_RECORD_TOO_BIG_1,
    /**
     * end of data reached unexpectedly
     */
    IMPORT_ERROR_UNEXPECTED_EOF;
}
