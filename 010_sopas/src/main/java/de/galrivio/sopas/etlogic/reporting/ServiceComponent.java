/*
 * Base for the report sections. Each subclass prints into the shared document and reports
 * progress, using helpers for a scaled logo header, title rows and two-column key/value rows of a
 * PdfPTable.
 */
package de.galrivio.sopas.etlogic.reporting;

import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.html.WebColors;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;

import java.awt.Color;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * Individual component for a service PDF report.
 *
 */
abstract class ServiceComponent {

	protected static final Logger LOG = Logger.getLogger(ServiceComponent.class.getName());

	protected static final String N_A = "N/A";
	/**
	 * Section title sizes in points, 20 and 16, shared by all subclasses.
	 */
	protected static final Font FONT_HEADER1 = FontFactory.getFont(FontFactory.HELVETICA, 20, Color.BLACK);
	protected static final Font FONT_HEADER2 = FontFactory.getFont(FontFactory.HELVETICA, 16, Color.BLACK);

	public abstract void print(ServiceDocument document, ITaskProgressSupport progressSupport);

	protected void printHeader(ServiceDocument targetDocument) {
		try {
			Paragraph l_sickLogo = new Paragraph();
			// The image is resolved relative to the package of the DeviceServiceComponent class
			// and scaled to fit a 100 by 100 point box, keeping its aspect ratio; a load or add
			// failure leaves the report without a header instead of failing it.
			Image l_sickLogoImage = Image.getInstance(DeviceServiceComponent.class.getResource("SICK_Logo.jpg"));
			l_sickLogoImage.scaleToFit(100, 100);
			l_sickLogo.add(l_sickLogoImage);
			l_sickLogo.setSpacingAfter(1.0f);
			targetDocument.add(l_sickLogo);
			targetDocument.add(Chunk.NEWLINE);
		} catch (DocumentException | IOException ex) {
			/* Simply ignore. This is not critical */
		}
	}

	protected void addKeyValue(PdfPTable table, String key, String value) {
		PdfPCell l_labelCell = new PdfPCell(new Phrase(key));
		l_labelCell.setPaddingLeft(10.0f);

		// Null or empty values print as N/A, so addKeyValue(table, "Build-Time", "") gives the row
		// Build-Time | N/A.
		PdfPCell l_valueCell = new PdfPCell(new Phrase(value == null || value.isEmpty() ? N_A : value));

		table.addCell(l_labelCell);
		table.addCell(l_valueCell);
	}

	protected void addKeyValue(PdfPTable table, String key, int value) {
		addKeyValue(table, key, Integer.toString(value));
	}

	protected void addTitleCell(PdfPTable table, String title) {
		PdfPCell l_titleCell = new PdfPCell(
				new Phrase(title, FontFactory.getFont(FontFactory.HELVETICA_BOLD, 14, Color.BLACK)));
		// Spanning both columns fills a whole row of a two-column table, so the key/value pairs
		// that follow stay aligned.
		l_titleCell.setColspan(2);
		l_titleCell.setPaddingBottom(4.0f);
		l_titleCell.setPaddingTop(7.0f);
		l_titleCell.setBackgroundColor(WebColors.getRGBColor("#eff0f1"));

		table.addCell(l_titleCell);
	}
}
