package de.galrivio.sopas.et.foptopdf.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Command-line converter that turns an XML content file into a PDF: an XSL transformation produces
 * an FO document, which Printer then renders.
 */
public class FopToPdfConverter
{
    private enum CmdlineOption
    {
        //@formatter:off
        NOOPTION, 
        LANGUAGE, 
        STYLE_XSL, 
        XML_CONTENT, 
        TARGET_PDF;
        //@formatter:on
    }

    /**
     * Logger.
     */
    private static final Logger LOG = Logger.getLogger(FopToPdfConverter.class.getName());

    /**
     * Stylesheet for transforming XML-document content to FO.
     */
    private static final String XMLTOFO_STYLESHEET = "xml2pdf.xsl";

    private Locale m_locale;

    private File m_xmlContent;

    private File m_targetPdf;

    private File m_styleXsl;

    private static final String HELP_INFO = "Usage: FopToPdfConverter -l <language> -s <stylesheet> -c <XML-document-content-file> -p <target-pdf>\n";

    /**
     * Constructs a new {@link FopToPdfConverter} object with the given parameters.
     * 
     * @see FopToPdfConverter#validateCmdOpts(String[])
     */
    FopToPdfConverter(File styleXsl, File xmlContent)
    {
        // This constructor parses no options. The locale is fixed to German and m_targetPdf stays
        // null. This m_locale does not change Locale.getDefault(), which is what the
        // transformation reads.
        m_locale = new Locale("de");
        m_styleXsl = styleXsl;
        m_xmlContent = xmlContent;
    }

    /**
     * Constructs a new {@link FopToPdfConverter} object with the given parameters from commandline.
     * 
     * @param args
     *            will be checked for valid string, if not help will be showed.
     * @see FopToPdfConverter#validateCmdOpts(String[])
     */
    public FopToPdfConverter(String[] args)
    {
        // Returns only when language, content file and target are all set. Any missing or invalid
        // option ends the JVM inside this call.
        validateCmdOpts(args);
    }


    /**
     * Main Method for starting the {@link FopToPdfConverter} from command line.
     * 
     * @param args
     *            arguments given by the command line. See help information for use.
     * @see FopToPdfConverter#FopToPdfConverter(String[] )
     * @see FopToPdfConverter#process()
     */
    public static void main(String[] args)
    {
        try
        {
            FopToPdfConverter l_pb = new FopToPdfConverter(args);
            l_pb.process();
            System.out.println("SUCCESS");
        }
        catch (Exception e)
        {
            // Any failure during conversion is reported as status -12. As with every sysExit call,
            // the process itself exits with -7.
            int i = -12;
            LOG.log(Level.SEVERE,
                    new StringBuilder("FopToPdfConverter-Backup could not be created due to: ").append(e.getMessage()).append(
                            ". Return with code '").append(i).append("'.").toString());
            sysExit(i);
        }
    }

    /**
     * Method checks given input and exits on missing or invalid input. The help information
     * ({@link FopToPdfConverter#HELP_INFO}) will be shown for -? or -help.
     * 
     * @param args
     *            valid input parameters.
     */
    private void validateCmdOpts(String[] args)
    {
        // Each flag only sets the mode, and its value is read from the next argument on the
        // following pass. Unknown arguments, and a trailing flag with no value, are ignored.
        CmdlineOption l_cmdMode = CmdlineOption.NOOPTION;
        for (String s : args)
        {
            if (l_cmdMode == CmdlineOption.LANGUAGE)
            {
                m_locale = new Locale(s);
                // The default locale is changed too, because XMLTransformator reads
                // Locale.getDefault() for the print date and the hyphenation language.
                Locale.setDefault(new Locale(s));
            }
            else if (l_cmdMode == CmdlineOption.STYLE_XSL)
            {
                // -s is optional. Without it, transform() uses the bundled XMLTOFO_STYLESHEET and
                // skips verifyInputData.
                m_styleXsl = new File(s);
                if (!m_styleXsl.exists())
                {
                    int i = -2;
                    LOG.log(Level.SEVERE,
                            new StringBuilder("Style XSL does not exist at specified location: ").append(s).append(
                                    ". Return with code '").append(i).append("'.").toString());
                    sysExit(i);
                }
            }
            else if (l_cmdMode == CmdlineOption.XML_CONTENT)
            {
                m_xmlContent = new File(s);
                if (!m_xmlContent.exists())
                {
                    int i = -3;
                    LOG.log(
                            Level.SEVERE,
                            new StringBuilder("XML-document-content file does not exist at specified location: ").append(s).append(
                                    ". Return with code '").append(i).append("'.").toString());
                    sysExit(i);
                }
            }
            else if (l_cmdMode == CmdlineOption.TARGET_PDF)
            {
                // The target is not checked here. It is created or overwritten only when the PDF
                // is written.
                m_targetPdf = new File(s);
            }
            // The reset comes after the value handling, so a flag consumes exactly one following
            // argument. That value is still compared with the flags below, so a value such as "-p"
            // would also start a new option.
            l_cmdMode = CmdlineOption.NOOPTION;
            if ("-?".equals(s) || "-help".equals(s))
            {
                System.out.println(HELP_INFO);
                System.exit(0);
            }
            else if ("-l".equals(s))
            {
                l_cmdMode = CmdlineOption.LANGUAGE;
            }
            else if ("-s".equals(s))
            {
                l_cmdMode = CmdlineOption.STYLE_XSL;
            }
            else if ("-c".equals(s))
            {
                l_cmdMode = CmdlineOption.XML_CONTENT;
            }
            else if ("-p".equals(s))
            {
                l_cmdMode = CmdlineOption.TARGET_PDF;
            }
        }

        // On this path m_locale is null unless -l was given, since no default is assigned. Only
        // the first missing option is reported.
        if (m_locale == null)
        {
            int i = -4;
            LOG.log(Level.SEVERE,
                    new StringBuilder("Language need to be specified always. Please use either -l. Return with code '").append(
                            i).append("'.").toString());
            sysExit(i);
        }
        else if (m_xmlContent == null)
        {
            int i = -5;
            LOG.log(Level.SEVERE,
                    new StringBuilder("XML-content-file not given. Please use -c option. Return with code '").append(i).append(
                            "'.").toString());
            sysExit(i);
        }
        else if (m_targetPdf == null)
        {
            int i = -6;
            LOG.log(Level.SEVERE,
                    new StringBuilder("pdf target not given. Please use -p option. Return with code '").append(i).append("'.").toString());
            sysExit(i);
        }

    }

    /**
     * Method which actually does all work. Uses the transform and save methode to create the PDF file.
     * 
     * @see FopToPdfConverter#transform()
     * @see Printer#saveAsPDF(Document, String)
     */
    private void process() throws Exception
    {
        Document l_foData = transform();

        Printer l_printer = new Printer();
        l_printer.saveAsPDF(l_foData, m_targetPdf.getPath());
    }

    /**
     * Method which actually does transformation of the xml to fo.
     * 
     * @exception IOException
     *                input stream does not work properly
     * @exception FileNotFoundException
     *                XML-document-content-file or stylesheet for transformation of the input file could not be found
     * @exception TransformerException
     *                transformation of the expected data structure in the stylesheet to FO
     * @exception TransformerConfigurationException
     *                no default constructor has been defined for the transformation implementation class.
     */
    Document transform() throws IOException, FileNotFoundException, TransformerException, TransformerConfigurationException
    {
        XMLTransformator l_xmlTransformator = null;

        if (m_locale != null && m_styleXsl == null) // unelegant, but still works.
        {
            // m_locale is never null after either constructor, so this branch depends on
            // m_styleXsl alone. The content is read whole as UTF-8, and the bundled stylesheet is
            // resolved by name.
            l_xmlTransformator = new XMLTransformator(FileUtils.readFileToString(m_xmlContent, "UTF-8"), XMLTOFO_STYLESHEET);
        }
        else
        {
            l_xmlTransformator = new XMLTransformator(new FileInputStream(m_xmlContent), new FileInputStream(m_styleXsl));
        }

        Document l_foData = l_xmlTransformator.transformReturnDOM();

        if (m_styleXsl != null)
        { // todo: why? why not always?
            // The output of the bundled stylesheet is returned unadjusted.
            verifyInputData(l_foData);
        }

        return l_foData;
    }

    private static void sysExit(int status)
    {
        // The requested status appears only in this message, and the process always exits with -7.
        // The help option bypasses this and exits with 0.
        System.err.println(new StringBuilder("FAILED: System.exit(").append(status).append(")").toString());
        System.exit(-7);
    }

    /**
     * Sets a default font on the root element and a fixed layout on tables whose columns all have proportional widths.
     */
    private void verifyInputData(Document fo)
    {
        Element l_root = fo.getDocumentElement();
        // An existing font-family is kept. Only a missing one defaults to Arial.
        if (!l_root.hasAttribute("font-family"))
        {
            l_root.setAttribute("font-family", "Arial");
        }
        // DOM matches the qualified tag name literally, so only elements written with the "fo"
        // prefix are found.
        NodeList l_tables = fo.getElementsByTagName("fo:table");
        for (int i = 0; i < l_tables.getLength(); i++)
        {
            Node l_node = l_tables.item(i);
            if (l_node.getNodeType() != Node.ELEMENT_NODE)
            {
                continue;
            }

            Element l_tableElem = (Element) l_node;
            if (!l_tableElem.hasAttribute("table-layout"))
            {
                boolean l_bSetFixed = true;
                // This returns all descendant columns, including those of nested tables, so a
                // nested table's columns also decide the outer table's layout.
                NodeList l_columns = l_tableElem.getElementsByTagName("fo:table-column");
                for (int j = 0; j < l_columns.getLength(); j++)
                {
                    Node l_column = l_columns.item(j);
                    if (l_node.getNodeType() != Node.ELEMENT_NODE)
                    {
                        continue;
                    }

                    Element l_columnElem = (Element) l_column;
                    // A table with no columns keeps the flag true and becomes fixed. A single
                    // column without a proportional width leaves table-layout unset.
                    l_bSetFixed &= (l_columnElem.hasAttribute("column-width") && l_columnElem.getAttribute("column-width").startsWith(
                            "proportional-column-width"));
                }
                if (l_bSetFixed)
                {
                    l_tableElem.setAttribute("table-layout", "fixed");
                }
            }
        }
    }

}
