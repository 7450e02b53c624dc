package de.galrivio.sopas.zero.apiimpl.sdv;

import de.galrivio.sopas.fileformat.standard.core.CryptException;
import de.galrivio.sopas.fileformat.standard.core.DocumentFormatException;
import de.galrivio.sopas.fileformat.standard.core.VersionInfo;
import de.galrivio.sopas.etlogic.legacyff.CryptedDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.w3c.dom.Element;

/**
 * This class is a wrapper around a CryptedDocument and handles the handling
 * with the DeviceDocument.
 *
 */
public class DeviceDocument extends CryptedDocument {
    private static final Logger LOG = Logger.getLogger(DeviceDocument.class.getName());

    private String m_fileVersion;

    /**
     * Creates a new <code>DeviceDocument</code> instance with an empty
     * <code>DeviceDocument</code> root element.
     * 
     * @param schemaLocation The path to the XSD Schema.
     */
    public DeviceDocument(final String schemaLocation) {
        // Builds a fresh document in memory with its root element. checkVersion() reads the
        // VersionFile attribute of this root.
        super(schemaLocation);
        setRequiredVersion("0.01.0000");

        // "kk" is the hour as 1-24, so midnight prints as 24, not 00. No time zone is written, and
        // the default zone is used.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss");

        Element root = m_doc.createElement("DeviceDocument");

        root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        root.setAttribute("xsi:noNamespaceSchemaLocation", "DeviceDocument.xsd");
        root.setAttribute("VersionFile", "0.01.0000");
        root.setAttribute("VersionSOPASET", "0.01.0000");
        root.setAttribute("LicenseInfoSOPASET", "SOPAS Entwicklung");
        root.setAttribute("CheckSum", "xxxxxxxxxxxxxxxxxxx");
        root.setAttribute("LastUpdate", df.format(new Date()));
        m_doc.appendChild(root);
    }

    /**
     * Returns the version of the given File document.
     * 
     * @return The version of the file.
     */
    public String getFileVersion() {
        return m_fileVersion;
    }

    /**
     * Checks the version of the device file and sets the file version.
     * 
     * @throws DocumentFormatException Unexpected document format
     */
    public void checkVersion() throws DocumentFormatException {
        Element l_root = m_doc.getDocumentElement();
        // The version is stored before validation, so getFileVersion() returns it even when
        // checkVersion() throws.
        m_fileVersion=l_root.getAttribute("VersionFile");

        // The two alternatives are separated by "|" and passed to VersionInfo as a single pattern.
        String l_versionRegEx="0.01.0000|0.00.0001";
        if (!VersionInfo.isVersionValid(l_versionRegEx, m_fileVersion)) {
            throw new DocumentFormatException("DOCUMENT_WRONG_VERSION_2");
        }
    }

    /**
     * True only if the decrypted content starts with a DeviceDocument element whose next tag, past
     * any whitespace, is a Device start element. Read, decrypt and format failures give false.
     * Unchecked exceptions are not caught.
     */
    public boolean isValidDocument(final File file) {
        try {
            //Check if we can read xml content
            InputStream l_in = getDecryptedStream(new FileInputStream(file));
            XMLInputFactory l_factory = XMLInputFactory.newInstance();
            // DTDs and external entities are not processed while probing the file.
            l_factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            l_factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLStreamReader l_streamReader = l_factory.createXMLStreamReader(l_in);

          //Go to first start tag
            if (!l_streamReader.hasNext()) { return false;}
            // next() moves past the start-of-document state to the first real event.
            l_streamReader.next();
            if (!l_streamReader.isStartElement()) {return false;}

            //Check if DeviceDocument is first xml tag
            String l_name=l_streamReader.getName().getLocalPart();
            if (!"DeviceDocument".equals(l_name)) {return false;}

          //Go to next start tag
            if (!l_streamReader.hasNext()) { return false;}
            l_streamReader.nextTag();
            if (!l_streamReader.isStartElement()) {return false;}

            //Check if Device is the second xml tag
            l_name=l_streamReader.getName().getLocalPart();
            if (!"Device".equals(l_name)) {return false;}

        } catch (XMLStreamException e) {
            // Failures are logged at FINER only. The returned false is the only visible result.
            LOG.log(Level.FINER, e.getMessage(), e);
            return false;
        } catch (DocumentFormatException e) {
            LOG.log(Level.FINER, e.getMessage(), e);
            return false;
        } catch (IOException e) {
            LOG.log(Level.FINER, e.getMessage(), e);
            return false;
        } catch (CryptException e) {
            LOG.log(Level.FINER, e.getMessage(), e);
            return false;
        }
        return true;
    }
}
