package de.galrivio.sopas.standardcontrols.common;

import de.galrivio.sopas.utils.Safely;

import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.List;

/**
 * The PrintUtil acts as a delegate of the PassiveControl. It builds the print contributions from the
 * FO templates.
 *
 */
public class PrintUtil {
	private static final String FO_DEFAULT_TEMPLATE = "foDefaultTemplate.xml"; //NON-NLS
	private static final String FO_IMAGE_TEMPLATE = "foImageTemplate.xml"; //NON-NLS
	private static final String FO_PLAINTEXT_TEMPLATE = "foPlainTextTemplate.xml"; //NON-NLS

	private static final int BUFZSIZE = 1024;
	private static final MessageFormat DEFAULT_TEMPLATE_FORMAT;
	private final static MessageFormat PLAINTEXT_TEMPLATE_FORMAT;
	private static final String IMAGE_TEMPLATE;

	static {
		// Templates load once when the class is loaded. A failing load throws from loadTemplate
		// and stops class initialisation.
		final String l_defaultTemplate = loadTemplate(FO_DEFAULT_TEMPLATE);
		DEFAULT_TEMPLATE_FORMAT = new MessageFormat(l_defaultTemplate);
		final String l_plaintextTemplate = loadTemplate(FO_PLAINTEXT_TEMPLATE);
		PLAINTEXT_TEMPLATE_FORMAT = new MessageFormat(l_plaintextTemplate);
		IMAGE_TEMPLATE = loadTemplate(FO_IMAGE_TEMPLATE);
	}

	/**
	 * Appends a standard label-value contribution to the <code>buffer</code>.
	 * <p>
	 * For default pattern see: <code>DEFAULT_TEMPLATE_FORMAT</code>
	 */
	public static void buildStandardContrib(final StringBuffer buffer, final String label, final String value) {
		// Null becomes empty text rather than "null". Label and value fill arguments 0 and 1 as
		// given.
		String l_label = label == null ? "" : label; //NON-NLS
		final String l_value = value == null ? "" : value; //NON-NLS

		final Object[] l_arguments = {l_label,l_value};
		DEFAULT_TEMPLATE_FORMAT.format(l_arguments, buffer, null);
	}

	/**
	 * Appends a (plaintext) contribution.
	 * <p>
	 * For default pattern see: <code>PLAINTEXT_TEMPLATE_FORMAT</code>
	 */
	public static void buildPlaintextContrib(StringBuffer buffer, final String text) {
		final String l_text = text == null ? "" : text; //NON-NLS

		final Object[] l_arguments = {l_text};
		PLAINTEXT_TEMPLATE_FORMAT.format(l_arguments, buffer, null);
	}

	/**
	 * IMAGE_TEMPLATE is appended as is, with no argument. The image lives only in images, so both
	 * must grow together, one entry per call.
	 */
	public static void buildImageContrib(final StringBuffer buffer, final List<Image> images, final Image image) {
		images.add(image);
		buffer.append(IMAGE_TEMPLATE);
	}

	private PrintUtil() {
		super();
	}

	/**
	 * Returns the content of <code>is</code> as a <code>String</code>.
	 */
	private static String loadStringFromStream(final InputStream is) throws IOException {
		// Decodes with the platform default charset.
		final InputStreamReader l_streamReader = new InputStreamReader(new BufferedInputStream(is));

		final StringWriter l_stringWriter = new StringWriter();
		int i;
		// Reads BUFZSIZE chars per call until end of stream.
		final char[] l_buf = new char[BUFZSIZE];
		while ((i = l_streamReader.read(l_buf)) != -1) {
			l_stringWriter.write(l_buf,0,i);
		}

		return l_stringWriter.toString();

	}

	/**
	 * Returns the content of template <code>templateName</code> as a <code>String</code>.
	 */
	private static String loadTemplate(final String templateName) {
		// The name resolves relative to this class's package.
		final InputStream l_in = PrintUtil.class.getResourceAsStream(templateName);
		try {
			return loadStringFromStream(l_in);
		} catch (final IOException e) {
			throw new RuntimeException("Cannot load Template!", e); //NON-NLS
		} finally {
			Safely.close(l_in);
		}
	}
}
