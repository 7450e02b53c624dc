package de.galrivio.sopas.et.foptopdf.api;

import de.galrivio.sopas.et.foptopdf.apiimpl.LocalizedResource;

import java.io.InputStream;
import java.io.StringReader;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

/**
 * The class <code>XMLTransformator</code> realizes a XSL-transformation.
 */
public final class XMLTransformator
{

    // ---------------------------------------------------------------------- XMLTransformator attributes

    private static final String STYLESHEET_PACKAGE = "de/galrivio/sopas/et/foptopdf/api"; //$NON-NLS-1$

    private static final Logger LOG = Logger.getLogger(XMLTransformator.class.getName());

    // transformation
    private TransformerFactory m_tFactory;
    /**
     * The constructors set either the string or the stream for the XML input, never both. If both
     * are set later through setters, the string wins.
     */
    private String m_xmlData;
    private InputStream m_xmlStream;
    private String m_styleSheet;
    private InputStream m_styleSheetStream;

    // ---------------------------------------------------------------------- XMLTransformator methods

    /**
     * Creates a new instance of <code>XMLTransformator</code>.
     */
    public XMLTransformator()
    {
        m_tFactory = TransformerFactory.newInstance();
        setXMLData(null);
        setXMLStream(null);
        setStyleSheet(null);
        setStyleSheetStream(null);
    }

    /**
     * Creates a new instance of <code>XMLTransformator</code>.
     */
    public XMLTransformator(String xmlData, String styleSheet)
    {
        m_tFactory = TransformerFactory.newInstance();
        setXMLData(xmlData);
        setXMLStream(null);
        setStyleSheet(styleSheet);
        setStyleSheetStream(null);
    }

    /**
     * Creates a new instance of <code>XMLTransformator</code> with input streams as parameters.
     */
    public XMLTransformator(InputStream xmlStream, InputStream styleSheetStream)
    {
        m_tFactory = TransformerFactory.newInstance();
        setXMLData(null);
        setXMLStream(xmlStream);
        setStyleSheet(null);
        setStyleSheetStream(styleSheetStream);
    }

    /**
     * Sets one XML-Data-String to perform a transformation.
     * 
     * @param xmlData
     *            the XML-Data-String
     */
    public void setXMLData(String xmlData)
    {
        m_xmlData = xmlData;
    }

    /**
     * Sets one XML-Data-InputStream to perform a transformation.
     * 
     * @param xmlStream
     *            the XML-Data-InputStream
     */
    public void setXMLStream(InputStream xmlStream)
    {
        m_xmlStream = xmlStream;
    }

    /**
     * Sets Style-Sheet to perform a transformation.
     * 
     * @param styleSheet
     *            the file name of the style sheet
     */
    public void setStyleSheet(String styleSheet)
    {
        m_styleSheet = styleSheet;
    }

    /**
     * Sets one Style-Sheet-InputStream to perform a transformation.
     * 
     * @param styleSheet
     *            the Style-Sheet-InputStream
     */
    public void setStyleSheetStream(InputStream styleSheet)
    {
        m_styleSheetStream = styleSheet;
    }

    /**
     * Return an InputStream object for the name of the style sheet.
     */
    public InputStream getStyleSheetInputStream()
    {
        if (m_styleSheet != null)
        {
            // Only names ending in ".xsl", in any case, are resolved. A resolved name replaces any
            // stylesheet stream set before.
            if (m_styleSheet.toLowerCase().endsWith(".xsl"))
            {
                // Strips the four-character extension. For example, "xml2pdf.xsl" gives the base
                // "de/galrivio/sopas/et/foptopdf/api/xml2pdf", and ".xsl" is passed separately.
                String l_ssName = m_styleSheet.substring(0, m_styleSheet.length() - 4);
                m_styleSheetStream = LocalizedResource.getResourceAsStream(new StringBuilder(STYLESHEET_PACKAGE).append('/').append(
                        l_ssName).toString(), ".xsl");
            }
        }
        // A name without the extension leaves the previous stream in place, which is null after
        // the String constructor. The error is logged and null is returned, not thrown.
        if (m_styleSheetStream == null)
        {
            LOG.log(Level.SEVERE, new StringBuilder("Illegal print-transformation Stylesheet: ").append(m_styleSheet).append(
                    ". The file must have an .xsl extension!").toString());
        }
        return m_styleSheetStream;
    }

    /**
     * Performs a transformation and returns its result as DOM document.
     */
    public Document transformReturnDOM() throws TransformerException, TransformerConfigurationException
    {
        DOMResult l_transformedXml = new DOMResult();
        Document l_retDoc = null;

        // Must run before the checks below, because it may assign m_styleSheetStream.
        Transformer l_transformer = m_tFactory.newTransformer(new StreamSource(getStyleSheetInputStream()));
        setTransformerParameters(l_transformer);
        // String input takes precedence over stream input. With neither set, no transformation
        // runs and null is returned.
        if (m_styleSheetStream != null && m_xmlData != null)
        {
            l_transformer.transform(new StreamSource(new StringReader(m_xmlData)), l_transformedXml);
            // With no node supplied, DOMResult receives a new Document created by the transformer,
            // which is what makes this cast hold.
            l_retDoc = (Document) l_transformedXml.getNode();
        }
        else if (m_styleSheetStream != null && m_xmlStream != null)
        {
            l_transformer.transform(new StreamSource(m_xmlStream), l_transformedXml);
            l_retDoc = (Document) l_transformedXml.getNode();
        }

        return l_retDoc;
    }

    /**
     * Sets the parameters for Transformer.
     */
    private void setTransformerParameters(Transformer transformer)
    {
        // The default locale, not a field of this class, drives both the date format and the
        // hyphenation language, so it must be set before transforming.
        Locale l_locale = Locale.getDefault();
        String l_localeLanguage = l_locale.getLanguage();

        // Short date and time in the default locale, taken when the transformation runs.
        DateFormat l_dateTimeInstance = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        String l_formattedDate = l_dateTimeInstance.format(new Date());

        transformer.setParameter("print.date", l_formattedDate); //$NON-NLS-1$
        // Page size and margins are passed as stylesheet parameters. They take effect only where
        // the stylesheet declares them.
        transformer.setParameter("page.width", "21cm"); //$NON-NLS-1$ //$NON-NLS-2$
        transformer.setParameter("page.height", "27.9cm"); //$NON-NLS-1$ //$NON-NLS-2$
        transformer.setParameter("margin.left", "2cm"); //$NON-NLS-1$ //$NON-NLS-2$
        transformer.setParameter("margin.right", "1cm"); //$NON-NLS-1$ //$NON-NLS-2$
        transformer.setParameter("margin.top", "1cm"); //$NON-NLS-1$ //$NON-NLS-2$
        transformer.setParameter("margin.bottom", "1cm"); //$NON-NLS-1$ //$NON-NLS-2$
        if (l_localeLanguage.equals("de"))
        {
            l_localeLanguage = "de_DR";
        }
        // Locale language codes are lowercase without a country, so for example new Locale("de",
        // "CH") also yields "de" here.
        transformer.setParameter("hyphenate.language", l_localeLanguage);
    }

}
