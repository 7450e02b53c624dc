/*
 * Turns a device XML description into a PDF. printPDF asks the user for a target file, proposing a
 * name built from device name, serial number, timestamp and XML file name, and then hands off to
 * print. processPresetXML reads the XML through a pull parser filtered by ToolConditionFilter,
 * lets XmlPreprocessor rewrite Parameter and ImageRef attributes with data from IParameterAccess
 * and DAPrintCallback, and writes the result to a temporary file. That file and a temporary copy
 * of the stylesheet go to an external FopToPdfConverter process, whose output must contain
 * "SUCCESS"; otherwise, and on I/O or parse errors, an error box is shown.
 */
package de.galrivio.sopas.framework.frontend.printing;

import de.galrivio.sopas.control.api.DAPrintCallback;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.common.xml.XmlPullCopier;
import de.galrivio.sopas.framework.common.xml.XmlPullParserPool;
import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.common.xml.XmlSerializerPool;
import de.galrivio.sopas.framework.common.xml.filter.AbstractXmlPullTagFilter;
import de.galrivio.sopas.framework.frontend.actions.SwingMessageBoxHandler;
import de.galrivio.sopas.framework.frontend.dialogs.ETFileChooser;
import de.galrivio.sopas.framework.frontend.util.ImageUtil;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.sopaset.RuntimeInfo;
import de.galrivio.sopas.zero.utils.GlobalExecutor;

import java.awt.Container;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class DevicePrinter
{
    private final static ResourceDriver RES = ResourceDriver.getResourceDriver(DevicePrinter.class);
    private final static Logger LOG = Logger.getLogger(DevicePrinter.class.getName());
    
    /**
     * Used both to read the source XML and to write the preprocessed XML.
     */
    private static final String INPUT_ENCODING = "UTF-8";
    
    /**
     * Supplies the Swing parent for the file chooser and the error boxes; it is asked each time
     * one is shown.
     */
    public interface IContainerProvider
    {
    	Container getContainer();
    }

    /**
     * Read on every dialog, so the parent can change between calls.
     */
    private final IContainerProvider m_cp;

    DevicePrinter()
	{
    	this(null);
	}

    public DevicePrinter(final IContainerProvider f_cp)
    {
        m_cp = f_cp;
    }

    /**
     * Converts the given XML-Content into a PDF file.
     * 
     * @param f_xmlURL    the xml to convert
     * @param f_xslURL    the XSL stylesheet for the conversion
     */
    public void printPDF(final URL f_xmlURL,
    					 final URL f_xslURL,
    					 IParameterAccess f_paramAccess,
    		    	     DAPrintCallback f_printCallback,
    					 IProgressListener m_progress)
    {
        // Last folder a PDF was saved to; it seeds the chooser and is overwritten after a
        // successful choice.
        final String l_projectPath = ETPrefs.getUserSetting("Path/PDF");
        ETFileChooser l_chooser = ETFileChooser.getFileFormatChooser(true, "pdf", Resources.getText("TOOL_PRINT_PDF_DESCRIPTION"));
        // Used here only for its name, to derive the document type; the variable is later reused
        // for the chosen file.
        File l_selectedFile = new File(f_xmlURL.getFile());
        String l_projectName = f_paramAccess.getDeviceName();
        l_projectName = l_projectName.concat("_" + f_paramAccess.getSerialNumber());
        final DateFormat l_dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        final Date l_date = new Date();
        l_projectName = l_projectName.concat("_" + l_dateFormat.format(l_date));
        String l_type = l_selectedFile.getName();
        // The XML file name must contain a dot; the type is the part before the first one, so
        // "params.v1.xml" gives "params".
        l_type = l_type.substring(0, l_type.indexOf("."));
        l_projectName = l_projectName.concat("_" + l_type);
        // Every character other than letters, digits, dot and hyphen becomes an underscore: device
        // "Dev A", serial "12" and type "params" give "Dev_A_12_<14-digit timestamp>_params".
        l_projectName = l_projectName.replaceAll("[^a-zA-Z0-9.-]", "_");
        l_selectedFile = l_chooser.showChooser(Resources.getText("TOOL_PRINT_PDF_TITLE"), new File(l_projectPath, l_projectName), m_cp.getContainer());
        // A null result means the user cancelled, so nothing is printed and only 100 percent is
        // reported.
        if (l_selectedFile != null)
        {
            final String l_fileName = l_selectedFile.getAbsolutePath();
            if (l_fileName != null)
            {
                // The parent folder is stored so the next chooser opens there.
                final String l_selectedPath =
                    new File(l_fileName).getParentFile().getAbsolutePath();
                ETPrefs.setUserSetting("Path/PDF", l_selectedPath);
                print(f_xmlURL, f_xslURL, f_paramAccess, f_printCallback, m_progress, l_selectedFile);
            }
        }
        // Reached after a cancel as well as after print, which has already reported 100 itself.
        processProgressPercentage(m_progress, 100);
    }

	private void print(final URL f_xmlURL, final URL f_xslURL, IParameterAccess f_paramAccess, DAPrintCallback f_printCallback,
    		IProgressListener f_progress, final File f_selectedFile)
	{
        // Status text and 0 percent come first; the later steps report 40, 45, 80 and 100.
        if (f_progress != null)
        {
            f_progress.progress(Resources.getText("TOOL_ACTION_PRINT_PROJECT_DOC_ACTION_PROCESSING"));
            f_progress.progress(0);
        }
		
        try
		{
			// prepare project content dependent on tool conditions
            final File l_deviceContent = processPresetXML(f_xmlURL, f_paramAccess, f_printCallback);
            processProgressPercentage(f_progress, 40);
            // prepare stylesheet (copy to filesystem to enable usage by external program)
            final File l_deviceXsl = File.createTempFile("tmp-device-stylesheet-", ".xsl");
            l_deviceXsl.deleteOnExit();
            FileUtils.copyURLToFile(f_xslURL, l_deviceXsl);
            processProgressPercentage(f_progress, 45);
            
            // The executable is resolved against the working directory: "FopToPdfConverter", plus
            // "64" on a 64-bit runtime, plus ".sh" when os.name equals "Linux" ignoring case and
            // ".exe" otherwise, so 64-bit Windows gives FopToPdfConverter64.exe.
            final StringBuilder l_exeFileName = new StringBuilder("FopToPdfConverter");
            if(RuntimeInfo.is64bit())
            {
            	l_exeFileName.append("64");
            }
            l_exeFileName.append("Linux".equalsIgnoreCase(System.getProperty("os.name")) ? ".sh" : ".exe");

            final File l_exe = new File(l_exeFileName.toString());
            
            // Arguments: -l the default locale's language, -c the preprocessed content XML, -p the
            // target PDF, -s the stylesheet copy.
            final Process l_process = new ProcessBuilder(l_exe.getAbsolutePath(), "-l", Locale.getDefault().getLanguage(), 
            									   		 "-c", l_deviceContent.getPath(), 
            									   		 "-p", f_selectedFile.getPath(), 
            									   		 "-s", l_deviceXsl.getPath()).start();
            // Standard error is drained on a daemon thread, each line logged as a warning, so the
            // child cannot stall on a full error pipe while standard output is read below.
            GlobalExecutor.executeAsDaemon(new Runnable() {
				@Override
				public void run() {
					final BufferedReader l_bre = new BufferedReader(new InputStreamReader(l_process.getErrorStream()));
					try
					{
						String s;
						while ((s = l_bre.readLine()) != null)
				    	{
							LOG.warning(s);
				    	}
					}
					catch(final IOException e)
					{
						LOG.severe(e.getMessage());
					}
				}
			});
            processProgressPercentage(f_progress, 80);
            
            // Reads standard output until the process closes it, so this call blocks until the
            // converter ends. Success is judged only by the substring "SUCCESS" in that text; the
            // exit code is not checked.
            final String l_output = IOUtils.toString(l_process.getInputStream());
            if (!l_output.contains("SUCCESS"))
            {
            	LOG.log(Level.WARNING, "Failed to create PDF: " + l_output);
            	String l_deviceName = f_paramAccess.getDeviceName();
            	final MessageBoxContent l_messageBoxContent = MessageBoxContent.ErrorBuilder.create().
						dialogTitle(RES.getString("DevicePrinter.dialogtitle")).
						title(RES.getString("DevicePrinter.error.title")).
						message(RES.getMessage("DevicePrinter.error.message", l_deviceName)).
						detailsTxt(l_output).
						build();
            	// The error box carries the converter's whole output as details.
            	new SwingMessageBoxHandler(m_cp.getContainer()).handleAndWait(l_messageBoxContent);
            }
		}
		catch (IOException | XmlPullParserException e)
		{
			// IOException covers the temp files, the stylesheet copy and the process start;
			// XmlPullParserException comes from preprocessing. Either way the exception itself
			// becomes the box details.
			LOG.log(Level.SEVERE, e.getClass().toString()+ ": " + e.getLocalizedMessage());
            String l_deviceName = f_paramAccess.getDeviceName();

			final MessageBoxContent l_messageBoxContent = MessageBoxContent.ErrorBuilder.create().
					dialogTitle(RES.getString("DevicePrinter.dialogtitle")).
					title(RES.getString("DevicePrinter.error.title")).
					message(RES.getMessage("DevicePrinter.error.message", l_deviceName)).
					details(e).
					build();
			new SwingMessageBoxHandler(m_cp.getContainer()).handleAndWait(l_messageBoxContent);
		}
        // Reported whether or not the PDF was produced.
        processProgressPercentage(f_progress, 100);
	}

 /**
  * Returns a temporary file with the filtered, rewritten XML. The whole output is held in memory
  * first, so the file is created only after the copy has finished without an exception.
  */
 File processPresetXML(URL f_xmlURL, IParameterAccess f_paramAccess, DAPrintCallback f_printCallback) 
		 throws IOException, XmlPullParserException
 {
	 	// The filter sees each tag before XmlPreprocessor does, so the preprocessor's
	 	// copyAttributes override is not applied to rejected tags.
	 	final XmlPullParser l_parser = XmlPullParserPool.getInstance().getFilteringPullParser(new ToolConditionFilter(f_paramAccess));
	 	final InputStream l_stream = f_xmlURL.openStream();
	 	l_parser.setInput(l_stream, INPUT_ENCODING);
		final XmlSerializer l_serializer = XmlSerializerPool.getInstance().getXmlSerializer();
		ByteArrayOutputStream l_byteOutput = new ByteArrayOutputStream();
		l_serializer.setOutput(l_byteOutput, INPUT_ENCODING);
		final XmlPreprocessor l_startReader = new XmlPreprocessor(l_parser, l_serializer, f_paramAccess, f_printCallback);
		// Runs the parse-to-serialize copy; XmlPreprocessor's copyAttributes override rewrites
		// attributes during it.
		l_startReader.copy();
		
		final File l_deviceContent = File.createTempFile("tmp-device-content-", ".xml");
		try (FileOutputStream l_fos = new FileOutputStream(l_deviceContent))
		{
			l_byteOutput.writeTo(l_fos);
		}
		return l_deviceContent;
	}


 /**
  * Accepts a tag unless it has a ToolConditionRef attribute whose condition IParameterAccess
  * reports as false; a tag without that attribute is always accepted. Example: Section with
  * ToolConditionRef="c1" and getConditionState("c1") false is rejected.
  */
 private static class ToolConditionFilter extends AbstractXmlPullTagFilter
 {
    private final static String ATTR_TOOL_CONDITION_REF = "ToolConditionRef";
 	private final IParameterAccess m_paramAccess;

	private ToolConditionFilter(IParameterAccess f_paramAccess)
 	{
 		m_paramAccess = f_paramAccess;
 	}

	@Override
	protected boolean acceptTag(final XmlPullParser f_parser) throws XmlPullParserException
	{
		// Returns on the first false condition.
		for (int i = 0; i < f_parser.getAttributeCount(); i++)
        {
            final String l_aName = f_parser.getAttributeName(i);
            if (ATTR_TOOL_CONDITION_REF.equals(l_aName))
            {
            	final String l_toolConditionRef = f_parser.getAttributeValue(i);
            	if (!m_paramAccess.getConditionState(l_toolConditionRef))
            	{
            		return false;
            	}
            }
        }
		return true;
	}
 }

 /**
  * Copier that rewrites attributes of two element kinds: an ImageRef's Name becomes the result of
  * saving the referenced image as a temporary file, and a Parameter gets computed Label, Value and
  * Unit attributes.
  */
 private static class XmlPreprocessor extends XmlPullCopier
    {
        private final static String ATTR_LOCATION = "Location";
        private final static String ATTR_BOOL_TEXT = "BoolText";
        private final static String ATTR_NUMBER_FORMAT = "NumberFormat";
        private final static String NODE_IMAGE_REF = "ImageRef";
        private final static String NODE_PARAMETER = "Parameter";
        private final static String ATTR_VALUE = "Value";
        private final static String ATTR_UNIT_SELECTOR_REF = "UnitSelectorRef";
        private final static String ATTR_UNIT_REF = "UnitRef";
        private final static String ATTR_UNIT = "Unit";
        private final static String ATTR_NAME = "Name";
        private final static String ATTR_LABEL = "Label";
        private final static String ATTR_RESOURCE_KEY = "ResourceKey";
        
        private final IParameterAccess m_paramAccess;
        private final DAPrintCallback m_printCallback;

        public XmlPreprocessor(final XmlPullParser f_src,
                               final XmlSerializer f_dst,
                               final IParameterAccess f_paramAccess,
                               final DAPrintCallback f_printCallback)
        {
            super(f_src, f_dst);
            this.m_paramAccess = f_paramAccess;
            this.m_printCallback = f_printCallback;
        }

        /**
         * For non-Parameter tags all attributes are copied, except that Label and ResourceKey
         * collapse into one Label from getLabelValue. For Parameter tags the Unit, Label and
         * ResourceKey source attributes are dropped, the rest copied, and the computed ones
         * appended afterwards.
         */
        @Override
        protected void copyAttributes(final XmlPullParser f_parser, final XmlSerializer f_serializer) throws IOException,
            XmlPullParserException
        {
            final String l_currentTag = f_parser.getName();
            final boolean l_isParameter = NODE_PARAMETER.equals(l_currentTag);
            final boolean l_isImageRef = NODE_IMAGE_REF.equals(l_currentTag);
            // Keeps the merged Label from being written twice when a tag has both Label and
            // ResourceKey.
            boolean l_labelProcessed = false;
            for (int i = 0; i < f_parser.getAttributeCount(); i++)
            {
                final String l_aNs = f_parser.getAttributeNamespace(i);
                final String l_aName = f_parser.getAttributeName(i);
                String l_aValue = f_parser.getAttributeValue(i);
                // The image is resolved before the write below, so the serializer receives the
                // replaced Name.
                if (l_isImageRef && ATTR_NAME.equals(l_aName))
                {
                    l_aValue = processImageRef(l_aValue);
                }
                // Parameter tags skip Unit, Label and ResourceKey here because they are recomputed
                // after the loop.
                if (!l_isParameter || 
                		(!ATTR_UNIT.equals(l_aName) && 
                		 !ATTR_LABEL.equals(l_aName) && 
                		 !ATTR_RESOURCE_KEY.equals(l_aName)))
                {
                	if (!ATTR_LABEL.equals(l_aName) && 
                		!ATTR_RESOURCE_KEY.equals(l_aName))
                		f_serializer.attribute(l_aNs, l_aName, l_aValue);
                	else if (!l_labelProcessed)
                	{
                        // Uses all of the tag's attributes, not just the current one, so
                        // ResourceKey text wins over Label whichever comes first.
                        final String l_label = getLabelValue(f_parser);
                        f_serializer.attribute(null, ATTR_LABEL, l_label);
                        l_labelProcessed = true;
                	}
                }
            }
            // createParameterLabel never returns null, so a Parameter always gets a Label; Value
            // and Unit are added only when non-null.
            if (l_isParameter)
            {
                // create label and value attributes
                final String l_label = createParameterLabel(f_parser);
                if (l_label != null)
                {
                	f_serializer.attribute(null, ATTR_LABEL, l_label);
                }
                final String l_value = createParameterValue(f_parser);
                if (l_value != null)
                {
                	f_serializer.attribute(null, ATTR_VALUE, l_value);
                }
                /* create unit attribute
                 */
                final String l_unit = createParameterUnit(f_parser); 
                if (l_unit != null)
                {
                	f_serializer.attribute(null, ATTR_UNIT, l_unit);
                }
            }
        }

		/**
		 * Precedence: a non-empty Unit attribute, else a non-empty UnitRef via getUnitLabel, else
		 * a non-empty UnitSelectorRef via getUnitLabelFromSelector, else null. Example: Unit=""
		 * and UnitRef="u1" give getUnitLabel("u1").
		 */
		private String createParameterUnit(final XmlPullParser l_parser)
		{
			String l_unit = XmlPullUtils.getOptionalAttribute(l_parser, ATTR_UNIT, null);
			if (l_unit == null || l_unit.length() == 0)
			{
				final String l_unitRef = XmlPullUtils.getOptionalAttribute(l_parser, ATTR_UNIT_REF, null);
				if (l_unitRef != null && l_unitRef.length() != 0)
				{
					l_unit = m_paramAccess.getUnitLabel(l_unitRef);
				}
				else
				{
					final String l_unitSelectorRef = XmlPullUtils.getOptionalAttribute(l_parser, ATTR_UNIT_SELECTOR_REF, null);
					if (l_unitSelectorRef == null || l_unitSelectorRef.equals(""))
					{
					    l_unit = null;
					}
					else
					{
						l_unit = m_paramAccess.getUnitLabelFromSelector(l_unitSelectorRef);
					}
				}
			}
			return l_unit;
		}

		/**
		 * Name is required; the other attributes are passed as null when absent and formatting is
		 * left to IParameterAccess.
		 */
		private String createParameterValue(final XmlPullParser l_parser) throws XmlPullParserException
		{
			final String l_name = XmlPullUtils.getRequiredAttribute(l_parser, ATTR_NAME);
			final String l_location = XmlPullUtils.getOptionalAttribute(l_parser, ATTR_LOCATION, null);
			final String l_numberFormatRef = XmlPullUtils.getOptionalAttribute(l_parser, ATTR_NUMBER_FORMAT, null);
			final String l_unitRef = XmlPullUtils.getOptionalAttribute(l_parser, ATTR_UNIT_REF, null);
			final String l_unitSelectorRef = XmlPullUtils.getOptionalAttribute(l_parser, ATTR_UNIT_SELECTOR_REF, null);
			final String l_boolText = XmlPullUtils.getOptionalAttribute(l_parser, ATTR_BOOL_TEXT, null);
			return m_paramAccess.getParameterValue(l_name, l_location, l_numberFormatRef, l_unitRef, l_unitSelectorRef, l_boolText);
		}

		/**
		 * A non-empty ResourceKey whose text resolves wins; otherwise the Label attribute is
		 * returned, even if empty; otherwise null.
		 */
		private String getLabelValue(final XmlPullParser l_parser) throws XmlPullParserException
		{
			final String l_resKey = XmlPullUtils.getOptionalAttribute(l_parser, ATTR_RESOURCE_KEY, null);
			if (l_resKey != null && !l_resKey.isEmpty())
			{
				final String l_label = m_paramAccess.getTextResource(l_resKey);
				if (l_label != null)
				{
					return l_label;
				}
			}
			// nothing from resource text available -> so try to get it from label attribute
			final String l_label = XmlPullUtils.getOptionalAttribute(l_parser, ATTR_LABEL, null);
			if (l_label != null)
			{
				return l_label;
			}
			return null;
		}

		/**
		 * Falls back to getParameterLabel with Name and Location, then to the Name itself.
		 * Example: no ResourceKey, Label="" and a null label from the access give the Name value.
		 */
		private String createParameterLabel(final XmlPullParser f_parser) throws XmlPullParserException
		{
			String l_label = getLabelValue(f_parser);
			if (l_label != null && !l_label.isEmpty())
			{
				return l_label;
			}
			else
			{
				// there is still no label...
				final String l_name = XmlPullUtils.getRequiredAttribute(f_parser, ATTR_NAME);
				final String l_location = XmlPullUtils.getOptionalAttribute(f_parser, ATTR_LOCATION, null);
				// so ask the parameter access for the label, falling back to the parameter name
				l_label = m_paramAccess.getParameterLabel(l_name, l_location);
				if (l_label == null || l_label.length() == 0)
				{
					l_label = l_name;
				}
				return l_label;
			}
		}

        /**
         * Asks the callback for the named image, writes it via ImageUtil.saveTempImage, and
         * returns that call's result as the new Name value.
         */
        private String processImageRef(final String f_imageName) throws IOException
        {
            final Image l_image = m_printCallback.getImage(f_imageName);
            return ImageUtil.saveTempImage(l_image);
        }

    }

    /**
     * Progress reporting is optional throughout.
     */
    private void processProgressPercentage(final IProgressListener f_progress, final int f_percentage)
	{
        if (f_progress != null)
        {
            f_progress.progress(f_percentage);
        }
	}

}
