/*
 * Supplies the package's UDD as a DOM Document, parsed lazily. initialize stores the package
 * entity and clears the cache; the first getXML call after that asks the entity's "UddXmlExtender"
 * for a stream, parses it and keeps the result until terminate clears both fields. A failed parse
 * leaves the cache null, so the next getXML call tries again.
 */
package de.galrivio.sopas.devices.extender;

import de.galrivio.sopas.framework.common.repository.IPackageEntity;
import de.galrivio.sopas.framework.common.repository.extender.IExtender;
import de.galrivio.sopas.utils.Safely;
import de.galrivio.sopas.utils.XmlUtil;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;

/**
 * Implementation of IXmlExtender that reads and provides an UDD.
 *
 */
public class XmlExtender implements IExtender, IXmlExtender {

    private static final Logger LOG = Logger.getLogger(XmlExtender.class.getName());

    /**
     * The parent package entity.
     */
    private IPackageEntity m_packageEntity;

    /**
     * Cached parse result; null before the first successful read and after initialize or
     * terminate.
     */
    private Document m_document;


    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.common.repository.extender.IExtender#initialize(de.galrivio.sopas.framework.common.repository.IPackageEntity)
     */
    @Override
    public void initialize(IPackageEntity packageEntity) {
        m_packageEntity = packageEntity;
        m_document = null;
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.common.repository.extender.IExtender#terminate()
     */
    @Override
    public void terminate() {
        m_document = null;
        m_packageEntity = null;
    }

    @Override
    public Document getXML(String prefix) {

        // Parsing happens only while a package entity is set, so after terminate this returns null
        // without touching the stream.
        if (m_packageEntity != null && m_document == null) {
            m_document = createDocument();
        }

        return m_document;
    }

    private final Document createDocument() {
        Document l_ret = null;

        final IUddXmlExtender l_extender = (IUddXmlExtender) m_packageEntity.getExtender("UddXmlExtender"); //$NON-NLS-1$
        // A null stream skips parsing and yields a null document.
        InputStream l_in = l_extender.getUDDAsStream();

        if (l_in != null) {
            try {
                l_ret = XmlUtil.readDocument(l_in);

            } catch (TransformerException e) {
                // A malformed UDD is only logged; the caller receives null.
                LOG.log(Level.WARNING, "Error creating DOM from sUDD InputStream!", e); //$NON-NLS-1$

            } finally {
                // Once a stream was obtained, it is closed on both success and parse failure.
                Safely.close(l_in);
            }
        }

        return l_ret;
    }
}
