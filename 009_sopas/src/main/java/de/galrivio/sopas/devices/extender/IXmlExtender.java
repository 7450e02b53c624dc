package de.galrivio.sopas.devices.extender;

import org.w3c.dom.Document;

/**
 * This interface contains the XML provided by the device. The
 * XML document is usually the UDD file.
 *
 */
public interface IXmlExtender {

    /**
     * The extender id for XML Provider.
     */
    public static final String EXTENDER = "XMLProvider"; //$NON-NLS-1$

    /**
     * Gets the XML Document.
     * @param prefix The local prefix for the XML document.
     * @return The XML document.
     */
    public Document getXML(String prefix);
}
