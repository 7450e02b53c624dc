/*
 * Checks the XML-to-PDF conversion three ways. First through main with every option. Then through
 * transform on the test's own stylesheet, to inspect the XSL-FO it yields. Last through transform
 * plus Printer.saveAsPDF on a content file from the test resources without -s, with the text read
 * back from the PDF. XSL is a small stylesheet that wraps the doc element's text in one
 * single-column table on one page. write puts each input into the temporary folder.
 */
package de.galrivio.sopas.et.foptopdf.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * PDF-01: {@code FopToPdfConverter -l -s -c -p} renders content XML through an XSL-FO stylesheet to a PDF; without -s
 * (as Export as PDF and the device window start it) through the bundled xml2pdf.xsl.
 */
public class FopToPdfConverterTest {

	/**
	 * JUnit creates a fresh folder before each test and deletes it afterwards, so files of the
	 * same name in different tests never clash.
	 */
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/**
	 * The stylesheet declares page.width with no default and sets no font-family or table-layout,
	 * so the 21cm, Arial and fixed found in ownStylesheetGetsDefaultFontAndFixedTables must all
	 * come from the converter.
	 */
	private static final String XSL = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'"
			+ " xmlns:fo='http://www.w3.org/1999/XSL/Format'><xsl:param name='page.width'/>"
			+ "<xsl:template match='/doc'><fo:root><fo:layout-master-set><fo:simple-page-master master-name='p'"
			+ " page-width='{$page.width}' page-height='10cm'><fo:region-body/></fo:simple-page-master></fo:layout-master-set>"
			+ "<fo:page-sequence master-reference='p'><fo:flow flow-name='xsl-region-body'><fo:table>"
			+ "<fo:table-column column-width='proportional-column-width(1)'/><fo:table-body><fo:table-row><fo:table-cell>"
			+ "<fo:block><xsl:value-of select='.'/></fo:block></fo:table-cell></fo:table-row></fo:table-body></fo:table>"
			+ "</fo:flow></fo:page-sequence></fo:root></xsl:template></xsl:stylesheet>";

	private File write(String name, String text) throws Exception {
		File l_file = m_folder.newFile(name);
		// Written as UTF-8 bytes rather than through a Writer, so the encoding does not depend on
		// the platform default.
		Files.write(l_file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return l_file;
	}

	@Test
	public void convertsContentToPdf() throws Exception {
		File l_xsl = write("style.xsl", XSL);
		File l_xml = write("content.xml", "<doc>Scan frequency 25 Hz</doc>");
		File l_pdf = new File(m_folder.getRoot(), "out.pdf");

		// -l picks the language, -s the stylesheet, -c the content and -p the output file; the
		// next line reads the file straight away, so main has finished writing it by the time it
		// returns.
		FopToPdfConverter.main(new String[] { "-l", "en", "-s", l_xsl.getPath(), "-c", l_xml.getPath(), "-p", l_pdf.getPath() });

		byte[] l_bytes = Files.readAllBytes(l_pdf.toPath());
		// Checks only that more than 500 bytes were written and that they start with the %PDF
		// signature, not what the pages say.
		assertTrue(l_bytes.length > 500);
		assertEquals("%PDF", new String(l_bytes, 0, 4, StandardCharsets.US_ASCII));
	}

	@Test
	public void ownStylesheetGetsDefaultFontAndFixedTables() throws Exception {
		// The FO document is checked before any PDF is made, so the attributes the converter adds
		// to the stylesheet's output can be read directly from the DOM.
		Document l_fo = new FopToPdfConverter(write("s.xsl", XSL), write("c.xml", "<doc>x</doc>")).transform();

		assertEquals("Arial", l_fo.getDocumentElement().getAttribute("font-family"));
		// item(0) is safe because the stylesheet emits exactly one table and one page master.
		assertEquals("fixed", ((Element) l_fo.getElementsByTagName("fo:table").item(0)).getAttribute("table-layout"));
		assertEquals("21cm", ((Element) l_fo.getElementsByTagName("fo:simple-page-master").item(0)).getAttribute("page-width"));
	}

	@Test
	public void contentWrittenByPrintTaskIsRenderedWithTheShippedStylesheet() throws Exception {
		// written by PrintTask for a PlainSensor device (the test driver) from the main program
		File l_content = new File(getClass().getResource("PlainSensorContent.xml").toURI());
		File l_pdf = new File(m_folder.getRoot(), "device.pdf");
		// Same options as main but without -s; the PDF is then written through Printer, so the
		// transformed FO is handed over directly instead of main doing both steps.
		FopToPdfConverter l_converter = new FopToPdfConverter(new String[] { "-l", "en", "-c", l_content.getPath(), "-p", l_pdf.getPath() });

		assertTrue(new Printer().saveAsPDF(l_converter.transform(), l_pdf.getPath()));
		// project and device caption, the group, and each parameter row with its value
		String l_text = new PdfTextExtractor(new PdfReader(l_pdf.getPath())).getTextFromPage(1).replaceAll("\\s", "");
		// Whitespace was stripped above because the extractor's spacing between cells varies, so
		// caption and value are matched as one run of characters, e.g. SerialNumber00000001.
		assertTrue(l_text, l_text.contains("NewprojectPlainSensorIdentification"));
		assertTrue(l_text, l_text.contains("SerialNumber00000001") && l_text.contains("FirmwareVersion1.0.0") && l_text.contains("LocationNameHall1"));
	}
}
