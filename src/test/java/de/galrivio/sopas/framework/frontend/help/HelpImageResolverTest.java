/*
 * Writes a jar holding a help page and a PNG beside it under doc/, then checks that a resolver
 * built from the page's jar URL finds the image by the relative path used in the page.
 */
package de.galrivio.sopas.framework.frontend.help;

import static org.junit.Assert.assertNotNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HelpImageResolverTest {

  @Rule
  public TemporaryFolder m_folder = new TemporaryFolder();

  @Test
  public void resolvesImageFromHelpJarAtAbsolutePath() throws Exception {
    File l_jar = new File(m_folder.getRoot(), "help.jar");
    try (JarOutputStream l_out = new JarOutputStream(new FileOutputStream(l_jar))) {
      l_out.putNextEntry(new JarEntry("doc/page.html"));
      // The page lies in doc/, so img/a.png relative to it is the entry doc/img/a.png written
      // next.
      l_out.write("<img src=\"img/a.png\">".getBytes("UTF-8"));
      l_out.putNextEntry(new JarEntry("doc/img/a.png"));
      // ImageIO writes into the open entry; closing the stream at the end of the try finishes the
      // jar before it is read.
      ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", l_out);
    }

    HelpImageResolver l_resolver = new HelpImageResolver("jar:" + l_jar.toURI() + "!/doc/page.html");
    assertNotNull(l_resolver.getImage("img/a.png"));
  }
}
