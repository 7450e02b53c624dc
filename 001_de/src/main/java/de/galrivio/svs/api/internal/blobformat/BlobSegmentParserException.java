package de.galrivio.svs.api.internal.blobformat;

/**
 * Thrown for all problems based on data/structure inside BLOB
 *
 */
public class BlobSegmentParserException extends Exception {

    /**
     * A fixed value keeps the serialized form compatible when the class is recompiled.
     */
    private static final long serialVersionUID = 4254530769878736895L;

    /**
     * Create a BlobSegmentParserException.
     * @param description
     */
    public BlobSegmentParserException(String description)
    {
        super(description);
    }

    /**
     * Create a BlobSegmentParserException caused by another Throwable.
     * @param description
     * @param cause
     */
    public BlobSegmentParserException(String description, Throwable cause)
    {
        // Keeps the original exception as the cause so its stack trace is still available.
        super(description, cause);
    }
}
