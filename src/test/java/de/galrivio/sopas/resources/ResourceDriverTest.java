/*
 * Writes a/b/textResources.properties, imageResources.properties and icon.png into a temporary
 * folder and loads them through a class loader rooted at that folder. It then checks message
 * formatting, a char lookup, image loading, and the exception thrown for a missing fileResources
 * bundle.
 */
package de.galrivio.sopas.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.MissingResourceException;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The bundle convention every package relies on: bundles and image files are looked up in the
 * package's own folder, a missing bundle fails only when it is used, and an Object[] passed as the
 * single message argument fills all placeholders.
 */
public class ResourceDriverTest {

	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void resolvesPackageRelativeBundlesAndImages() throws Exception {
		// The folder a/b matches the package name a.b that the driver is asked for below.
		final File dir = m_tmp.newFolder("a", "b");
		Files.write(new File(dir, "textResources.properties").toPath(),
				"msg=Step {0} of {1}\nmnem=Back\n".getBytes("ISO-8859-1"));
		Files.write(new File(dir, "imageResources.properties").toPath(), "icon=icon.png\n".getBytes("ISO-8859-1"));
		ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_ARGB), "png", new File(dir, "icon.png"));

		// With a null parent, the loader finds the bundles only in the temporary folder.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { m_tmp.getRoot().toURI().toURL() }, null)) {
			final ResourceDriver driver = ResourceDriver.getResourceDriver("a.b", loader);
			// The cast to Object passes the array as one single argument; the driver must spread
			// it so that {0} and {1} become 2 and 5.
			assertEquals("Step 2 of 5", driver.getMessage("msg", (Object) new Object[] { 2, 5 }));
			// The value "Back" yields its first character, 'B'.
			assertEquals('B', driver.getChar("mnem"));
			final Image img = driver.getImage("icon");
			assertEquals(16, img.getWidth(null));
			assertEquals(12, img.getHeight(null));
			try {
				// No fileResources bundle exists, so getURL throws MissingResourceException with
				// the requested key.
				driver.getURL("any");
				fail("no fileResources bundle in a/b");
			} catch (final MissingResourceException e) {
				assertEquals("any", e.getKey());
			}
		}
	}
}
