/*
 * Prints the first report section: a new page with the logo header, a centered title, a subtitle
 * and the print timestamp. After that comes one two-column table with application version and
 * folder rows, screenshots of the main window, and Java and operating system properties. The table
 * is added to the document only once it is complete.
 */
package de.galrivio.sopas.etlogic.reporting;

import com.lowagie.text.BadElementException;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import de.galrivio.sopas.framework.VersionInfo;
import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.logging.Level;

class SopasEtServiceComponent extends ServiceComponent {

	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SopasEtServiceComponent.class);
	/**
	 * Encoded image bytes, one per view; index 0 is drawn large and the rest as smaller images.
	 */
	private final List<byte[]> m_mainWindowScreenshots;

	public SopasEtServiceComponent(List<byte[]> mainWindowScreenshots) {
		m_mainWindowScreenshots = mainWindowScreenshots;
	}

	@Override
	public void print(de.galrivio.sopas.etlogic.reporting.ServiceDocument document, ITaskProgressSupport progressSupport) {
		progressSupport.updateMessage(RES.getString("SopasEtServiceComponent.messages.start"));

		try {
			document.newPage();
			printHeader(document);
			Paragraph l_title = new Paragraph("SERVICE REPORT", FONT_HEADER1);
			l_title.setSpacingAfter(5.0f);
			l_title.setAlignment(Element.ALIGN_CENTER);
			document.add(l_title);

			Paragraph l_subTitle1 = new Paragraph("SOPAS Engineering Tool", FONT_HEADER2);
			l_subTitle1.setAlignment(Element.ALIGN_CENTER);
			document.add(l_subTitle1);

			// Local time at printing, formatted as year-month-day with 24-hour time to the second.
			LocalDateTime l_now = LocalDateTime.now();
			Paragraph l_subTitle2 = new Paragraph(l_now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
					FONT_HEADER2);
			l_subTitle2.setSpacingAfter(5.0f);
			l_subTitle2.setAlignment(Element.ALIGN_CENTER);
			document.add(l_subTitle2);

			PdfPTable l_metaInfTable = new PdfPTable(2);
			l_metaInfTable.setTotalWidth(100.0f);
			// The table spans the full text width; relative widths of 30:70 on A4 with 10 mm side
			// margins give about 162 pt for keys and 377 pt for values (595 minus 56.7 is about
			// 539).
			l_metaInfTable.setWidthPercentage(100.0f);
			l_metaInfTable.setWidths(new float[] { 30.0f, 70.0f });
			l_metaInfTable.setSpacingBefore(25.0f);

			// SOPAS info
			addTitleCell(l_metaInfTable, "SOPAS Engineering Tool");
			addKeyValue(l_metaInfTable, "Version", VersionInfo.getVersionIncludingUpdate());
			addKeyValue(l_metaInfTable, "Build-Number", VersionInfo.getBuildNumber() + " " + VersionInfo.getVersionTypeLong());
			addKeyValue(l_metaInfTable, "Build-Time", VersionInfo.getBuildTime());
			addKeyValue(l_metaInfTable, "Programfolder", ETFolders.getProgramFolder().getAbsolutePath());
			addKeyValue(l_metaInfTable, "User app data", ETFolders.getUserAppDataFolder().getAbsolutePath());
			addKeyValue(l_metaInfTable, "All users app data", ETFolders.getAllUsersAppDataFolder().getAbsolutePath());
			addKeyValue(l_metaInfTable, "Devices folder", ETFolders.getAllUsersDevicesFolder().getAbsolutePath());

			// Add screenshots
			printScreenshot(l_metaInfTable, m_mainWindowScreenshots.get(0), 500.0f, 350.0f);
			// Starts at 1 because index 0 was printed just above in a 500 by 350 box, which needs
			// at least one screenshot: an empty list makes get(0) throw IndexOutOfBoundsException,
			// which the DocumentException handler below does not catch, so it leaves print.
			for (int i = 1; i < m_mainWindowScreenshots.size(); i++) {
				printScreenshot(l_metaInfTable, m_mainWindowScreenshots.get(i), 200.0f, 100.0f);
			}

			// Java info
			addTitleCell(l_metaInfTable, "Java");
			// Each property falls back to N/A when the JVM does not define it.
			addKeyValue(l_metaInfTable, "Home", System.getProperty("java.home", N_A));
			addKeyValue(l_metaInfTable, "Version", System.getProperty("java.version", N_A));
			addKeyValue(l_metaInfTable, "Vendor", System.getProperty("java.vendor", N_A));

			// OS info
			addTitleCell(l_metaInfTable, "Operating System");
			addKeyValue(l_metaInfTable, "Name", System.getProperty("os.name", N_A));
			addKeyValue(l_metaInfTable, "Version", System.getProperty("os.version", N_A));
			addKeyValue(l_metaInfTable, "Architecture", System.getProperty("os.arch", N_A));

			document.add(l_metaInfTable);
		} catch (DocumentException ex) {
			// A document error drops the whole table with only its message logged; print then
			// returns normally, so the task goes on with the next component.
			LOG.log(Level.SEVERE, "Failed to print SopasET meta information to service report: " + ex.getMessage());
		}
	}

	private void printScreenshot(PdfPTable table, byte[] screenshot, float width, float height) {
		try {
			// The format is taken from the bytes; scaleToFit keeps the aspect ratio, so a 1000 by
			// 500 image in a 500 by 350 box is scaled by 0.5 to 500 by 250.
			Image l_screenshot = Image.getInstance(screenshot);
			l_screenshot.scaleToFit(width, height);

			PdfPCell l_screenshotCell = new PdfPCell(l_screenshot);
			l_screenshotCell.setColspan(2);
			l_screenshotCell.setPaddingTop(10.0f);
			l_screenshotCell.setPaddingBottom(10.0f);
			l_screenshotCell.setPaddingLeft(5.0f);
			l_screenshotCell.setPaddingRight(5.0f);
			l_screenshotCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			l_screenshotCell.setBorder(PdfPCell.NO_BORDER);

			table.addCell(l_screenshotCell);
		} catch (IOException | BadElementException ex) {
			// An unreadable image is logged and skipped, and the table keeps its other rows.
			LOG.log(Level.SEVERE, "Failed to print screenshot: " + ex.getMessage());
			LOG.log(Level.FINE, "Failed to print screenshot", ex);
		}
	}
}
