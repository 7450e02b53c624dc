package de.galrivio.sopas.zero.descriptionprovider;

import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.DeviceDescriptionFilter;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.zero.api.IZASddAccess;
import de.galrivio.sopas.zero.api.ZAException;

import java.io.IOException;
import java.net.URL;

/**
 * Minimal implementation of a description provider, which tries to parse a CID file and returns the specified
 * device description, which will be used for all devices which are created by the IZASddAccess instance which is
 * used for the creation of this description provider.
 * 
 */
public class CIDSnippetDescriptionProvider extends DescriptionProvider {

    protected final URL m_cidSnippet;
    protected DeviceDescriptionFilter m_descriptionFilter;

    /**
     * @param ssdAccess The SDDAccess of the SSD
     * @param cidSnippetPath The path to the CID snippet (in the SDD)
     * @throws de.galrivio.sopas.zero.api.ZAException
     */
    public CIDSnippetDescriptionProvider(IZASddAccess ssdAccess, String cidSnippetPath) throws ZAException {
        // The path is resolved against the SDD once, at construction.
        m_cidSnippet = ssdAccess.getURL(cidSnippetPath);
        // Accepts every ident.
        m_descriptionFilter = new DeviceDescriptionFilter() {

            @Override
            public boolean accept(IDeviceIdent ident) {
                return true;
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) throws IOException {
        // Parses the CID on every call, with no caching, and passes true as the second argument.
        // The first returned element is used for every device.
        return createFromCID(m_cidSnippet, true).get(0);
    }

}
