/*
 * Builds one device description on demand from the configured URL, picking SDD or CID parsing by
 * the file suffix, and caches it. cleanUpDescription drops the cached description so that the next
 * call parses the URL again.
 */
package de.galrivio.sopas.scl;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.logging.Logger;

/**
 * The Generic Description Provider retrieves a given SDD file or CID file
 */
public final class GenericDescriptionProvider extends DescriptionProvider {

    private static final Logger LOG = Logger.getLogger(GenericDescriptionProvider.class.getName());

    private final URL m_url;

    private IDeviceDescription m_deviceDescription = null;

    /**
     * Creates a new instance of GenericDescriptionProvider
     */
    public GenericDescriptionProvider() {
        super();
        m_url = null;
    }

    public GenericDescriptionProvider(URL url) {
        super();
        m_url = url;
    }

    /**
     * Creates a Device Description using the given URL
     */
    @Override
    public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) throws IOException {
        // Parsing happens only on the first call or after cleanUpDescription; otherwise the cached
        // description is returned unchanged.
        if (m_deviceDescription == null) {
            // URL.getFile includes any query part, and endsWith is case-sensitive. So a path such
            // as "a.SDD" or "a.sdd?x" falls through to the info log.
            if (m_url.getFile().endsWith(".sdd") || m_url.getFile().endsWith(".jar")) {
                LOG.finest("Starting the create description from SDD: " + m_url);
                // Only the first description in the parsed list is kept.
                m_deviceDescription = createFromSDD(m_url).get(0);
            } else if (m_url.getFile().endsWith(".xml")) {
                LOG.finest("Starting the create description from CID: " + m_url);
                // The CID file is read as not encrypted.
                m_deviceDescription = createFromCID(m_url, false).get(0);
            } else {
                // The cache stays null here, so every later call checks the suffix again and
                // returns null.
                LOG.info("File doesn't end with sdd/jar/xml: " + m_url + ". Cannot create description");
            }
        }

        return m_deviceDescription;
    }

    public void cleanUpDescription() {
        m_deviceDescription = null;
    }

    /**
     * Not a part of DescriptionProvider interface
     */
    public List<IDeviceDescription> createDeviceDescriptionFromSDD(URI sddURI) throws IOException {
        // URI.toURL throws IllegalArgumentException for a URI that is not absolute. The result is
        // not cached.
        return createFromSDD(sddURI.toURL());
    }

    /**
     * Not a part of DescriptionProvider interface
     */
    public List<IDeviceDescription> createDeviceDescriptionFromCID(URI uri, boolean isEncrypted) throws IOException {
        return createFromCID(uri.toURL(), isEncrypted);
    }

}
