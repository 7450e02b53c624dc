/*
 * Stand-in for the device driver that a device's maker ships (a device is not rebuilt here): writes
 * the driver package of the PlainSensor device that the CoLa device stand-in (standin.device.ColaDevice
 * with standin/PlainSensor.properties) answers as. It is a generated driver: Package.xml, TreeSpec.xml
 * and ToolSpec.xml at its root and the compiled description classes of this package, the only kind
 * whose description the program can read here. Its emulator (softsensor/ in the package) is a shell
 * launcher that starts the device stand-in from this build's classes with a copy of the table.
 */
package standin.device.plainsensor;

import standin.device.ColaDevice;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Writes the PlainSensor driver package: as a jar, or with "-dir" as a folder (a driver under development). */
public final class PlainSensorDriver {

	private static final String DIR = "standin/device/plainsensor/";
	private static final String[] ENTRIES = { "Package.xml", "TreeSpec.xml", "ToolSpec.xml", DIR + "PlainSensor.class",
			DIR + "PlainSensorDefinition.class", DIR + "PlainSensorDefinition$1.class",
			DIR + "pages/arguments/BeanArguments.class", DIR + "pages/resources/BeanResources.class",
			DIR + "pages/ParametersPage.class", DIR + "pages/ParametersPage$1.class", DIR + "pages/ParametersPage$2.class",
			DIR + "PlainSensorFtp.class", DIR + "PlainSensorFtp$1.class" };
	private static final String EMULATOR = "softsensor/";

	private PlainSensorDriver() {
	}

	/**
	 * @param firmwareDownload the firmware-download plug-in that Package.xml names (its ident in
	 *        jars/FirmwareDownload), e.g. Div09Lpc; null: the PackageLoader; with Div03Ftp the main class is
	 *        PlainSensorFtp, which has the members that plug-in calls on the device
	 * @return the files of the driver package by entry name
	 */
	private static Map<String, byte[]> files(String firmwareDownload) throws IOException {
		Map<String, byte[]> l_files = new LinkedHashMap<>();
		for (String l_entry : ENTRIES) {
			l_files.put(l_entry, resource(l_entry.contains("/") ? l_entry : DIR + l_entry));
		}
		if (firmwareDownload != null) {
			l_files.put("Package.xml", new String(l_files.get("Package.xml"), StandardCharsets.UTF_8)
					.replace("<AlgorithmInfo Name=\"PackageLoader\"", "<AlgorithmInfo Name=\"" + firmwareDownload + "\"")
					.replace("Class=\"PlainSensor\"", "Div03Ftp".equals(firmwareDownload) ? "Class=\"PlainSensorFtp\"" : "Class=\"PlainSensor\"")
					.getBytes(StandardCharsets.UTF_8));
		}
		l_files.put(EMULATOR + "PlainSensor.properties", resource("standin/PlainSensor.properties"));
		l_files.put(EMULATOR + "PlainSensorEmulator", launcher().getBytes(StandardCharsets.UTF_8));
		return l_files;
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream l_in = PlainSensorDriver.class.getClassLoader().getResourceAsStream(name)) {
			return l_in.readAllBytes();
		}
	}

	/** The emulator: starts the device stand-in with the table beside it and the options the program passes (-tcpport …). */
	private static String launcher() throws IOException {
		try {
			String l_classes = Paths.get(ColaDevice.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
			return "#!/bin/sh\n# Emulator of the PlainSensor stand-in driver: the CoLa device stand-in with the table beside this file\n"
					+ "exec '" + Paths.get(System.getProperty("java.home"), "bin", "java") + "' -cp '" + l_classes + "' " + ColaDevice.class.getName()
					+ " -values \"$(dirname \"$0\")/PlainSensor.properties\" \"$@\"\n";
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}

	/** @return the driver package as a jar */
	public static byte[] driver() throws IOException {
		return driver(null);
	}

	/** @return the driver package as a jar, naming the given firmware-download plug-in (null: the PackageLoader) */
	private static byte[] driver(String firmwareDownload) throws IOException {
		ByteArrayOutputStream l_bytes = new ByteArrayOutputStream();
		try (ZipOutputStream l_zip = new ZipOutputStream(l_bytes)) {
			for (Map.Entry<String, byte[]> l_file : files(firmwareDownload).entrySet()) {
				l_zip.putNextEntry(new ZipEntry(l_file.getKey()));
				l_zip.write(l_file.getValue());
				l_zip.closeEntry();
			}
		}
		return l_bytes.toByteArray();
	}

	/**
	 * Writes the driver package: "file.jar" for an install through the program's device catalog, or "-dir folder" for a
	 * driver under development (a folder in a driver search path); before either, "-firmware NAME" names another
	 * firmware-download plug-in than the PackageLoader (e.g. Div03Ftp for the transfer over FTP, with the device's FTP
	 * members, or Div09Lpc).
	 */
	public static void main(String[] args) throws IOException {
		String l_firmwareDownload = null;
		if (args.length > 2 && "-firmware".equals(args[0])) {
			l_firmwareDownload = args[1];
			args = Arrays.copyOfRange(args, 2, args.length);
		}
		if (args.length == 2 && "-dir".equals(args[0])) {
			for (Map.Entry<String, byte[]> l_file : files(l_firmwareDownload).entrySet()) {
				Path l_path = Paths.get(args[1], l_file.getKey());
				Files.createDirectories(l_path.getParent());
				Files.write(l_path, l_file.getValue());
			}
		} else {
			try (FileOutputStream l_out = new FileOutputStream(args[0])) {
				l_out.write(driver(l_firmwareDownload));
			}
		}
	}
}
