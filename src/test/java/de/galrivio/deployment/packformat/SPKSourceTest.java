/*
 * Builds an SPK with SPKBuilder and reads it back through SPKSource. It then checks that a
 * ZipContainer keeps its entries when an insert after close fails.
 */
package de.galrivio.deployment.packformat;

import de.galrivio.deployment.packformat.spk.Entries;
import de.galrivio.deployment.packformat.spk.SPKBuilder;
import de.galrivio.deployment.packformat.spk.SPKUnit;
import de.galrivio.deployment.packformat.spk.Setting;
import de.galrivio.deployment.packformat.spk.ZipContainer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

public class SPKSourceTest {

	@Test
	public void packedUnitsAreListedAndReadBack() throws Exception {
		File dir = Files.createTempDirectory("spk").toFile();
		File spk = new File(dir, "test.spk");
		// The general setting is built from empty strings, yet the package reports DEFAULT for key
		// when it is read back.
		SPKBuilder builder = new SPKBuilder(spk, new Setting("", Entries.buildFromString("")));
		for (String name : new String[] { "app.bin", "cfg.txt" }) {
			File file = new File(dir, name);
			Files.write(file.toPath(), ("data of " + name).getBytes(StandardCharsets.UTF_8));
			Entries config = Entries.buildFromString("DEVICE_TYPE:MANAGED;CRYPTMODE:NO_ENCRYPTION_BEST_COMPRESSION");
			builder.insert(file, new SPKUnit(name, config));
		}
		builder.build(false);

		SPKSource source = new SPKSource(spk);
		Assert.assertEquals("DEFAULT", source.getGeneralConfig("key"));
		// loadNextID walks the units in insert order and returns false once it is past the last
		// one.
		Assert.assertTrue(source.loadNextID());
		Assert.assertEquals("app.bin", source.getNameForID(source.getCurrentID()));
		Assert.assertTrue(source.loadNextID());
		Assert.assertEquals("cfg.txt", source.getNameForID(source.getCurrentID()));
		Assert.assertEquals("data of cfg.txt", new String(source.getDataStream(source.getCurrentID()).readAllBytes(), StandardCharsets.UTF_8));
		Assert.assertFalse(source.loadNextID());
	}

	@Test
	public void failedInsertIntoClosedContainerKeepsItsEntries() throws Exception {
		File dir = Files.createTempDirectory("zip").toFile();
		File data = new File(dir, "a.txt");
		Files.write(data.toPath(), "data of a".getBytes(StandardCharsets.UTF_8));
		ZipContainer container = new ZipContainer(new File(dir, "test.spk"));
		container.open();
		container.insert(data, "a.txt");
		container.close();

		boolean failed = false;
		try {
			// missing.bin does not exist, so this insert into the closed container must throw a
			// RuntimeException.
			container.insert(new File(dir, "missing.bin"), "b.bin");
		} catch (RuntimeException e) {
			failed = true;
		}
		Assert.assertTrue(failed);
		// The failed insert must leave the container listing only a.txt, with its content still
		// readable.
		Assert.assertEquals(Arrays.asList("a.txt"), container.list());
		Assert.assertEquals("data of a", new String(container.getStream("a.txt").readAllBytes(), StandardCharsets.UTF_8));
	}
}
