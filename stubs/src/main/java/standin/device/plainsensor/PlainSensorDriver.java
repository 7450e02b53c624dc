/*
 * Stand-in for the device driver that a device's maker ships (a device is not rebuilt here): writes
 * the driver package of the PlainSensor device that the CoLa device stand-in (standin.device.ColaDevice
 * with standin/PlainSensor.properties) answers as. It is a generated driver: Package.xml, TreeSpec.xml
 * and ToolSpec.xml at its root and the compiled description classes of this package, the only kind
 * whose description the program can read here.
 */
package standin.device.plainsensor;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Writes the PlainSensor driver package. */
public final class PlainSensorDriver {

	private static final String DIR = "standin/device/plainsensor/";
	private static final String[] ENTRIES = { "Package.xml", "TreeSpec.xml", "ToolSpec.xml", DIR + "PlainSensor.class",
			DIR + "PlainSensorDefinition.class", DIR + "PlainSensorDefinition$1.class",
			DIR + "pages/arguments/BeanArguments.class", DIR + "pages/resources/BeanResources.class" };

	private PlainSensorDriver() {
	}

	/** @return the driver package: the files of the plainsensor resource folder at its root and the device's classes */
	public static byte[] driver() throws IOException {
		ByteArrayOutputStream l_bytes = new ByteArrayOutputStream();
		try (ZipOutputStream l_zip = new ZipOutputStream(l_bytes)) {
			for (String l_entry : ENTRIES) {
				l_zip.putNextEntry(new ZipEntry(l_entry));
				try (InputStream l_in = PlainSensorDriver.class.getClassLoader().getResourceAsStream(l_entry.contains("/") ? l_entry : DIR + l_entry)) {
					l_in.transferTo(l_zip);
				}
				l_zip.closeEntry();
			}
		}
		return l_bytes.toByteArray();
	}

	/** Writes the driver package for an install through the program's device catalog: args[0] is the jar file. */
	public static void main(String[] args) throws IOException {
		try (FileOutputStream l_out = new FileOutputStream(args[0])) {
			l_out.write(driver());
		}
	}
}
