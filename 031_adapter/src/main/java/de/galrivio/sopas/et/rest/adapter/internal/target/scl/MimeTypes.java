/*
 * Wraps Jetty's default extension table, building a file name from the suffix so that Jetty's
 * lookup can be used, and applies a fixed fallback type.
 */
package de.galrivio.sopas.et.rest.adapter.internal.target.scl;

/**
 * Guesses the content type of a served resource from its file suffix.
 */
public final class MimeTypes {
    /**
     * Content type for suffixes that are not known.
     */
    public static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    private MimeTypes() {
    }

    /**
     * Returns the mime type for the given file suffix, e.g. "text/css" for "css".
     * 
     * @param extension
     *            the file suffix without the dot, case is ignored
     * @return the mime type, {@link #DEFAULT_MIME_TYPE} if the suffix is unknown
     */
    public static String getMimeType(final String extension) {
        // The "file." prefix gives Jetty a name to split at its last dot; for example "css"
        // becomes "file.css".
        String l_mimeType = org.eclipse.jetty.http.MimeTypes.getDefaultMimeByExtension("file." + extension);
        return l_mimeType == null ? DEFAULT_MIME_TYPE : l_mimeType;
    }
}
