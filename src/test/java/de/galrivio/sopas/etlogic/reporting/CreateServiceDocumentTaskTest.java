/*
 * Sets up what the report task needs, then writes the report and checks the PDF. Setup runs in
 * order: JavaFX, a temporary user.home, version info from a resource, file-based preferences, and
 * an application context holding an empty Project. The snapshot service and the file chooser are
 * proxies that return one 40 by 30 PNG and the target file for any call. After doWork the test
 * reads every page's text for the version, Java version and OS name, and scans all PDF objects for
 * an image stream 40 wide.
 */
package de.galrivio.sopas.etlogic.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.common.IFileSelectionHandler;
import de.galrivio.sopas.framework.VersionInfo;
import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.utils.prefs.XmlFilePreferences;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;

import javafx.application.Platform;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.springframework.context.support.StaticApplicationContext;

/**
 * ET-39: the service report (Help menu, Ctrl+Alt+P) is written to the chosen PDF file with the program's and the
 * system's data and the window snapshots. Needs a display (xvfb-run).
 */
public class CreateServiceDocumentTaskTest {

	@Test
	public void theReportIsWrittenToTheChosenFile() throws Exception {
		// Throws IllegalStateException if the toolkit is already running in this JVM.
		Platform.startup(() -> { }); // tasks are JavaFX tasks
		// Set before ETFolders is used, so both the preferences and the report go into the
		// temporary folder.
		System.setProperty("user.home", Files.createTempDirectory("report").toString());
		try (InputStream l_in = getClass().getResourceAsStream("/ETPackage.xml")) {
			VersionInfo.initialize(l_in);
		}
		System.setProperty("java.util.prefs.PreferencesFactory", "de.galrivio.sopas.utils.prefs.XmlFilePreferencesFactory");
		XmlFilePreferences.setUserStorePath(ETFolders.getUserAppDataFolder());
		StaticApplicationContext l_context = new StaticApplicationContext();
		l_context.getBeanFactory().registerSingleton("Project", new Project());
		l_context.refresh();
		AppContext.injectAppContext(l_context);

		File l_file = new File(ETFolders.getUserAppDataFolder(), "service.pdf");
		ByteArrayOutputStream l_window = new ByteArrayOutputStream();
		// A blank 40 x 30 image encoded as PNG; its width of 40 is what the loop below looks for
		// among the PDF objects.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", l_window);
		ISnapshotService l_snapshots = (ISnapshotService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ISnapshotService.class },
				(p, m, a) -> Collections.singletonList(l_window.toByteArray()));
		IFileSelectionHandler l_chooser = (IFileSelectionHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IFileSelectionHandler.class }, (p, m, a) -> l_file);
		ValidationHandler l_validation = new ValidationHandler(l_chooser, null, l_snapshots);
		assertTrue(l_validation.isValid());
		// doWork returns the path it wrote, which must be the file the chooser returned.
		assertEquals(l_file.toPath(), new CreateServiceDocumentTask(l_validation, null, l_snapshots).doWork());

		PdfReader l_pdf = new PdfReader(l_file.getPath());
		String l_text = "";
		for (int l_page = 1; l_page <= l_pdf.getNumberOfPages(); l_page++) {
			// Pages are numbered from 1 in PdfReader, hence the loop bounds.
			l_text += new PdfTextExtractor(l_pdf).getTextFromPage(l_page);
		}
		for (String l_expected : new String[] { VersionInfo.getVersionIncludingUpdate(), System.getProperty("java.version"), System.getProperty("os.name") }) {
			assertTrue(l_expected + " in " + l_text, l_text.contains(l_expected));
		}
		boolean l_windowShown = false; // the 40 x 30 snapshot among the images
		for (int l_object = 0; l_object < l_pdf.getXrefSize(); l_object++) {
			PdfObject l_image = l_pdf.getPdfObject(l_object);
			// The width is compared as text so the number object's string form can be matched;
			// null entries and non-stream objects are skipped.
			l_windowShown |= l_image != null && l_image.isStream() && "40".equals(String.valueOf(((PdfDictionary) l_image).get(PdfName.WIDTH)));
		}
		assertTrue(l_windowShown);
	}
}
