package de.galrivio.sopas.framework.common.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadBase;
import de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadException;
import de.galrivio.sopas.firmwaredownload.services.FirmwareDownloadRepository;
import de.galrivio.sopas.framework.common.IFirmwareDownload;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * ET-31/API-05: every firmware-download plug-in is found by the MainClass bean of its installed
 * package and created by the repository the firmware download manager asks.
 */
public class FirmwareDownloadPluginLoadTest {

	private static final String[] MAIN_CLASSES = {
			"de.galrivio.sopas.firmwaredownload.div05.packageloader.core.PackageLoaderFirmwareDownload",
			"de.galrivio.sopas.firmwaredownload.div01.stag.core.Div01StagFirmwareDownload",
			"de.galrivio.sopas.firmwaredownload.div03.et.FirmwareDownloadProxy",
			"de.galrivio.sopas.firmwaredownload.div05.stagload.core.Div05StagLoaderFirmwareDownload",
			"de.galrivio.sopas.firmwaredownload.serialfirmwaredownload.core.SerialLineFirmwareDownload",
			"de.galrivio.sopas.div06.firmwareupdate.et.Div06FirmwareUpdate",
			"de.galrivio.sopas.div09.lpc.firmwareupdate.et.FirmwareDownloadProxy" };

	private static FirmwareDownloadRepository installed() throws Exception {
		StringBuilder xml = new StringBuilder("<JarDescription Version=\"0.01.0000\">");
		for (String main : MAIN_CLASSES) {
			int dot = main.lastIndexOf('.');
			xml.append("<FirmwareDownload Version=\"0.01.0000\"><Ident><AlgorithmInfo Name=\"").append(main)
					.append("\" Version=\"1.0\"/></Ident><Library PackageName=\"").append(main, 0, dot)
					.append("\"><Bean Ident=\"MainClass\" Class=\"").append(main.substring(dot + 1))
					.append("\"/></Library></FirmwareDownload>");
		}
		File jar = File.createTempFile("fwdl", ".jar");
		jar.deleteOnExit();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar))) {
			zip.putNextEntry(new ZipEntry("Package.xml"));
			zip.write(xml.append("</JarDescription>").toString().getBytes(StandardCharsets.UTF_8));
		}

		// what initialize() does for each file in ./jars/FirmwareDownload
		FirmwareDownloadRepository repo = new FirmwareDownloadRepository();
		RepositoryBase base = repo;
		base.addResourceHelpers(base.createPackageEntityHelpers(jar.toURI().toURL()));
		return repo;
	}

	@Test
	public void everyPluginIsCreatedFromItsInstalledPackage() throws Exception {
		FirmwareDownloadRepository repo = installed();
		for (String main : MAIN_CLASSES) {
			// twice, as for two downloads in one session
			for (int i = 0; i < 2; i++) {
				Object plugin = repo.createFirmwareDownload(new Ident(main, "1.0"), new Ident("CS", "1.0"));
				assertEquals(main, plugin.getClass().getName());
				assertTrue(main, plugin instanceof IFirmwareDownload || plugin instanceof FirmwareDownloadBase);
				if (plugin instanceof IFirmwareDownload) {
					assertEquals(main, ((IPackageEntity) plugin).getName());
					((IFirmwareDownload) plugin).terminate();
				}
			}
		}
	}

	/** The STAG plug-ins need Windows DLLs that are not part of this build. */
	@Test
	public void stagPluginsFailOnTheMissingDll() throws Exception {
		FirmwareDownloadRepository repo = installed();
		IFirmwareDownload div01 = (IFirmwareDownload) repo.createFirmwareDownload(new Ident(MAIN_CLASSES[1], "1.0"), null);
		try {
			div01.prepareData(new byte[] { 1 }, null);
			fail("DIV01 DLL loaded");
		} catch (FirmwareDownloadException e) {
			assertTrue(e.getCause() instanceof UnsatisfiedLinkError);
		}
		IFirmwareDownload div05 = (IFirmwareDownload) repo.createFirmwareDownload(new Ident(MAIN_CLASSES[3], "1.0"), null);
		try {
			div05.prepareData(new byte[] { 1 }, null);
			fail("DIV05 DLL loaded");
		} catch (UnsatisfiedLinkError e) {
			assertTrue(e.getMessage().contains(System.mapLibraryName("StagLoadPRG")));
		}
	}
}
