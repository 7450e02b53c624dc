/*
 * Handles FirmwareDownload entity elements of version 0.01.0000. It adds two child handlers to the
 * base entity handlers: an Ident handler for AlgorithmInfo and a single-reference
 * CommunicationServer handler. The base class calls getIdent and getExtendedInfoMap when an
 * element ends, so both read what these child handlers collected for that element.
 */
package de.galrivio.sopas.framework.common.repository.xml;

import static de.galrivio.sopas.framework.common.repository.xml.PackageXml.NODE_ALGORITHMINFO;
import static de.galrivio.sopas.framework.common.repository.xml.PackageXml.NODE_COMMUNICATIONSERVER;
import static de.galrivio.sopas.framework.common.repository.xml.PackageXml.NODE_CSINFO;
import static de.galrivio.sopas.framework.common.repository.xml.PackageXml.NODE_FIRMWAREDOWNLOAD;

import de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FirmwareDownloadEntityHandler extends PackageEntityHandler {

    private final IdentReferenceHandler m_commServerRefHandler;

    private final IdentHandler m_fwIdentHandler = new IdentHandler(NODE_ALGORITHMINFO);

    public FirmwareDownloadEntityHandler() {
        super(NODE_FIRMWAREDOWNLOAD, "0.01.0000");
        // false allows only one CommunicationServer element. A second one, seen before that
        // handler is flushed, makes it throw.
        m_commServerRefHandler = new IdentReferenceHandler(NODE_COMMUNICATIONSERVER, NODE_CSINFO, false);
    }

    @Override
    protected List<IXmlPullEventHandler> setupHandlers() {
        List<IXmlPullEventHandler> l_result = super.setupHandlers();
        l_result.add(m_fwIdentHandler);
        l_result.add(m_commServerRefHandler);
        return l_result;
    }

    @Override
    protected Ident getIdent() {
        return m_fwIdentHandler.getIdent();
    }

    @Override
    protected Map<String, Object> getExtendedInfoMap() {
        // The value is the referenced ident, or null when none was given. singletonMap accepts a
        // null value and yields an immutable map.
        return Collections.<String, Object>singletonMap("CommunicationServer", m_commServerRefHandler.getIdent());
    }

}
