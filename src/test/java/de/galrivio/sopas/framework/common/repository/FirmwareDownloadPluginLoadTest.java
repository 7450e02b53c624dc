/*
 * Builds the main program's application context in test mode and asks its
 * firmwareDownloadRepository to create each listed plug-in by ident name. The test checks that the
 * created object has the expected main class and, for IFirmwareDownload plug-ins, that a wizard
 * class derived from FirmwareDownloadDialog is registered. An unknown name must fail with a fixed
 * message. A second test calls prepareData on the two plug-ins that depend on native libraries and
 * checks how each reports the load failure: one wraps the UnsatisfiedLinkError in a
 * FirmwareDownloadException, the other lets it escape.
 */
package de.galrivio.sopas.framework.common.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadBase;
import de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadException;
import de.galrivio.sopas.firmwaredownload.frontend.dialogs.FirmwareDownloadDialog;
import de.galrivio.sopas.firmwaredownload.services.FirmwareDownloadRepository;
import de.galrivio.sopas.framework.common.IFirmwareDownload;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.sopaset.RuntimeInfo;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ET-31/API-05: every firmware-download plug-in is found by the MainClass bean of the package the
 * build ships in ./jars/FirmwareDownload, created by the repository of the main program's Spring
 * context, and has the download wizard and texts that its package registers.
 */
public class FirmwareDownloadPluginLoadTest {

	/** ident name in the shipped Package.xml, main class */
	private static final String[][] PLUGINS = {
			{ "PackageLoader", "de.galrivio.sopas.firmwaredownload.div05.packageloader.core.PackageLoaderFirmwareDownload" },
			{ "Div01Stag", "de.galrivio.sopas.firmwaredownload.div01.stag.core.Div01StagFirmwareDownload" },
			{ "Div03Ftp", "de.galrivio.sopas.firmwaredownload.div03.et.FirmwareDownloadProxy" },
			{ "Div05StagLoad", "de.galrivio.sopas.firmwaredownload.div05.stagload.core.Div05StagLoaderFirmwareDownload" },
			{ "SerialLine", "de.galrivio.sopas.firmwaredownload.serialfirmwaredownload.core.SerialLineFirmwareDownload" },
			{ "Div06FirmwareUpdate", "de.galrivio.sopas.div06.firmwareupdate.et.Div06FirmwareUpdate" },
			{ "Div09Lpc", "de.galrivio.sopas.div09.lpc.firmwareupdate.et.FirmwareDownloadProxy" } };

	/**
	 * Filled once by mainProgramContext and shared by both tests.
	 */
	private static FirmwareDownloadRepository s_repository;

	@BeforeClass
	public static void mainProgramContext() {
		// as SopasET does before its context is built: resources come from its ResourceManager
		RuntimeInfo.setMode(RuntimeInfo.MODE_SWING);
		AppContext.setActiveProfiles(AppContext.Profiles.TEST);
		AppContext.setMode(AppContext.Mode.ET);
		s_repository = AppContext.getBean("firmwareDownloadRepository");
	}

	/**
	 * Each call asks for the named download at version 1.0 together with the fixed communication
	 * ident "CS Internet Protocol" 2.0, so the tests vary only the name.
	 */
	private static Object create(String name) throws FirmwareDownloadException {
		return s_repository.createFirmwareDownload(new Ident(name, "1.0"), new Ident("CS Internet Protocol", "2.0"));
	}

	@Test
	public void everyPluginIsCreatedFromItsShippedPackageWithItsWizard() throws Exception {
		for (String[] plugin : PLUGINS) {
			// twice, as for two downloads in one session
			for (int i = 0; i < 2; i++) {
				// Each plug-in is created twice, so the repository must hand out a working
				// instance again after the first one was terminated.
				Object download = create(plugin[0]);
				assertEquals(plugin[1], download.getClass().getName());
				// A plug-in may implement IFirmwareDownload or only extend FirmwareDownloadBase;
				// the ident name is the failure message, so a mismatch shows which entry failed.
				assertTrue(plugin[0], download instanceof IFirmwareDownload || download instanceof FirmwareDownloadBase);
				// Only IFirmwareDownload objects expose a resource handle, so the wizard check and
				// terminate are skipped for the others; terminate is called on each checked
				// instance before the loop creates the next one.
				if (download instanceof IFirmwareDownload) {
					// what Device > Firmware download opens for it
					Object wizard = Resources.getBean(((IFirmwareDownload) download).getResourceHandle(), "DOWNLOAD_WIZARD_CLASS");
					assertTrue(plugin[0] + ": " + wizard, wizard instanceof Class
							&& FirmwareDownloadDialog.class.isAssignableFrom((Class<?>) wizard));
					((IFirmwareDownload) download).terminate();
				}
			}
		}
		// An unknown name must throw rather than return null, and the message is compared exactly,
		// so changing that resource text breaks this test.
		try {
			create("NoSuchDownload");
			fail("unknown download created");
		} catch (FirmwareDownloadException e) {
			assertEquals("The firmware download of this device is not installed.", e.getMessage());
		}
	}

	/** The STAG plug-ins need Windows DLLs that are not part of this build; they say so in their texts. */
	@Test
	public void stagPluginsFailOnTheMissingDll() throws Exception {
		// The two plug-ins fail differently: Div01Stag wraps the UnsatisfiedLinkError in a
		// FirmwareDownloadException whose message names the library, while Div05StagLoad lets the
		// raw error escape, which is why the two blocks catch different types.
		IFirmwareDownload div01 = (IFirmwareDownload) create("Div01Stag");
		try {
			div01.prepareData(new byte[] { 1 }, null);
			fail("DIV01 DLL loaded");
		} catch (FirmwareDownloadException e) {
			assertTrue(e.getCause() instanceof UnsatisfiedLinkError);
			// Only the prefix and suffix are fixed, so the library name between them may change.
			assertTrue(e.getMessage(), e.getMessage().startsWith("The boot loader library ") && e.getMessage().endsWith(" could not be loaded."));
		}
		IFirmwareDownload div05 = (IFirmwareDownload) create("Div05StagLoad");
		try {
			div05.prepareData(new byte[] { 1 }, null);
			fail("DIV05 DLL loaded");
		} catch (UnsatisfiedLinkError e) {
			// System.mapLibraryName turns StagLoadPRG into the platform's file name, for example
			// StagLoadPRG.dll on Windows or libStagLoadPRG.so on Linux, so the check holds on
			// either system.
			assertTrue(e.getMessage().contains(System.mapLibraryName("StagLoadPRG")));
		}
	}
}
