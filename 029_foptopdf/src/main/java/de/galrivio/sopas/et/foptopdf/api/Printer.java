/*
 * Converts an XSL-FO DOM document into a PDF file with Apache FOP. saveAsPDF builds an
 * ExportPDFStrategy, whose process runs a transformer from a DOMSource of the document into the
 * SAX handler of a FOP instance that writes to a buffered file stream. The FOP and transformer
 * factories are static, so every job shares them, and they are set up once when FopStrategy is
 * initialized. After each run, cleanup closes the output stream and then resets a font-detection
 * flag by reflection. Failures reach saveAsPDF as FOPException, which turns them into a false
 * return value.
 */
package de.galrivio.sopas.et.foptopdf.api;

import de.galrivio.sopas.et.foptopdf.apiimpl.WindowsFontDirFinder;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;

import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.render.PrintRendererConfigurator;
import org.w3c.dom.Document;

public class Printer
{

    private static final Logger LOG = Logger.getLogger(Printer.class.getName());
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(Printer.class);

    /**
     * Template for one conversion job: subclasses supply the source and the result, and process
     * connects them through a transformer, then always calls cleanup.
     */
    private abstract static class FopStrategy
    {
        static final FopFactory FOP_FACTORY = FopFactory.newInstance();
        static final TransformerFactory TRANSFORMER_FACTORY;

        static
        {
            // A failure while loading the configuration or finding the font directory is only
            // logged, so the factory keeps whatever settings were applied before the failing step.
            try
            {
                // load our own fop config file and use the detected font directory
                URL confUrl = RES.getURL("FOP_CONF");
                FOP_FACTORY.setUserConfig(confUrl.toURI().toString());
                File fontdir = WindowsFontDirFinder.find();
                LOG.log(Level.INFO, new StringBuilder("Detected font directory: ").append(fontdir.getAbsolutePath()).toString());
                // Fonts named in the FOP configuration are resolved against the absolute path of
                // the detected directory.
                FOP_FACTORY.getFontManager().setFontBaseURL(fontdir.getAbsolutePath());
                FOP_FACTORY.getFontManager().setUseCache(true);
            }
            catch (Exception e)
            {
                LOG.log(Level.SEVERE, new StringBuilder("Could not load FOP configuration file: ").append(e).toString());
            }
            // Assigned after the try block, so the final field gets a value even when the
            // configuration could not be loaded.
            TRANSFORMER_FACTORY = TransformerFactory.newInstance();
        }

        /**
         * Created without a stylesheet, so the transformer passes the source to the result
         * unchanged.
         */
        Transformer createTransformer() throws TransformerConfigurationException
        {
            return TRANSFORMER_FACTORY.newTransformer();
        }

        protected abstract Source createSource() throws FOPException;

        protected abstract Result createResult() throws FOPException;

        protected void cleanup() throws FOPException
        {
            // resets the "autodetectedFonts" flag of the renderer configurator via reflection
            // so that fonts are initialized again on the next print job
            try
            {
                PrintRendererConfigurator c = new PrintRendererConfigurator(null);
                Field f = c.getClass().getDeclaredField("autodetectedFonts");
                f.setAccessible(true);
                f.setBoolean(c, false);
            }
            catch (SecurityException e)
            {
                LOG.log(Level.WARNING, new StringBuilder("Reflection error. Restart tool if print doesn't work: ").append(e).toString());
            }
            catch (NoSuchFieldException e)
            {
                LOG.log(Level.WARNING, new StringBuilder("Reflection error. Restart tool if print doesn't work: ").append(e).toString());
            }
            catch (IllegalArgumentException e)
            {
                LOG.log(Level.WARNING, new StringBuilder("Reflection error. Restart tool if print doesn't work: ").append(e).toString());
            }
            catch (IllegalAccessException e)
            {
                LOG.log(Level.WARNING, new StringBuilder("Reflection error. Restart tool if print doesn't work: ").append(e).toString());
            }
        }

        void process() throws FOPException
        {
            try
            {
                // Arguments are evaluated left to right, so the source exists before createResult
                // opens the target file.
                createTransformer().transform(createSource(), createResult());
            }
            catch (TransformerException e)
            {
                // Wraps the exception so callers only need to handle FOPException.
                throw new FOPException(e);
            }
            finally
            {
                // Runs on success and on failure, including a FOPException from createResult, so
                // an opened output stream is always passed to close.
                cleanup();
            }
        }

    }

    private static final class ExportPDFStrategy
        extends FopStrategy
    {
        private final Document m_document;
        private final String m_fileName;
        /**
         * Opened in createResult and set back to null in cleanup. A null value means there is
         * nothing to close.
         */
        private BufferedOutputStream m_out;

        private ExportPDFStrategy(Document document, String fileName)
        {
            m_document = document;
            m_fileName = fileName;
        }

        @Override
        protected Source createSource()
        {
            return new DOMSource(m_document);
        }

        @Override
        protected Result createResult() throws FOPException
        {
            try
            {
                // The file is created or truncated here. A missing directory or a path that cannot
                // be written gives FileNotFoundException, which is rethrown as FOPException.
                m_out = new BufferedOutputStream(new FileOutputStream(new File(m_fileName)));
                // FOP writes the PDF bytes to m_out as SAX events arrive through the default
                // handler.
                Fop fop = FOP_FACTORY.newFop("application/pdf", m_out);
                return new SAXResult(fop.getDefaultHandler());
            }
            catch (FileNotFoundException e)
            {
                throw new FOPException(e);
            }
        }

        @Override
        protected void cleanup() throws FOPException
        {
            // Still null when createResult was never reached or failed before the stream was
            // assigned.
            if (m_out != null)
            {
                try
                {
                    m_out.close();
                }
                catch (IOException e)
                {
                    throw new FOPException(e);
                }
                finally
                {
                    m_out = null;
                }
            }
            super.cleanup();
        }
    }

    /**
     * Returns true only when the whole transformation and the closing of the file finished without
     * FOPException. Such errors are logged as a warning instead of being thrown.
     */
    public boolean saveAsPDF(Document document, String fileName)
    {
        boolean result = false;
        try
        {
            new ExportPDFStrategy(document, fileName).process();
            result = true;
        }
        catch (FOPException e)
        {
            LOG.log(Level.WARNING, "Error converting FO-Document to PDF", e); //$NON-NLS-1$
        }
        return result;
    }

}
