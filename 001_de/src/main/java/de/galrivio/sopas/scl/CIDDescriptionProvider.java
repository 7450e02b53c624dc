package de.galrivio.sopas.scl;

import java.io.IOException;
import java.net.URL;

/** 
 * Implementation of the {@link DescriptionProvider} that supports descriptions using 
 * a CID file.
 * 
 */
public final class CIDDescriptionProvider extends DescriptionProvider {

    /**
     * The reference to the cid file.
     */
    private final URL m_cid;

    /**
     * Whether the CID is encrypted.
     */
    private final boolean m_encrypted;

    /**
     * Constructs the implementation for a specific cid file.
     * 
     * @param cid
     *            The URL location of the CID. Must not be <code>null</code>.
     * @param encrypted
     *            The flag for encrypted CIDs. If <code>true</code> the CID must
     *            be encrypted, or decryption will fail. If <code>false</code>
     *            the CID must not be encrypted, or reading will fail.
     */
    public CIDDescriptionProvider(URL cid, boolean encrypted) {
        super();
        verifyDescriptionResourceNotNull(cid);
        m_cid = cid;
        // The flag is handed to createFromCID unchanged on every request.
        m_encrypted = encrypted;
    }

    /** {@inheritDoc} */
    public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) throws IOException {
        // deviceInfo and sddReader are ignored. createFromCID runs on every call, and only the
        // first element of its result is used.
        return createFromCID(m_cid, m_encrypted).get(0);
    }
    
    
}
