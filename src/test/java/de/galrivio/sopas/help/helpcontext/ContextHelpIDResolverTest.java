/*
 * Builds a jar in a temporary folder whose help.properties maps the help ID "page" to a.html. It
 * resolves that ID through ContextHelpIDResolver, given the jar's absolute path, and opens the
 * resolved URL to check that it yields the HTML entry's bytes.
 */
package de.galrivio.sopas.help.helpcontext;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContextHelpIDResolverTest {

  @Rule
  public TemporaryFolder m_folder = new TemporaryFolder();

  @Test
  public void resolvedPageLoadsFromHelpJarAtAbsolutePath() throws Exception {
    File l_jar = new File(m_folder.getRoot(), "book.jar");
    try (JarOutputStream l_out = new JarOutputStream(new FileOutputStream(l_jar))) {
      l_out.putNextEntry(new JarEntry("help.properties"));
      l_out.write("page=a.html".getBytes("UTF-8"));
      l_out.putNextEntry(new JarEntry("a.html"));
      l_out.write("<html/>".getBytes("UTF-8"));
    }

    // The first constructor argument is null. getFileName must give a URL string that opens the
    // a.html entry inside the jar.
    String l_url = new ContextHelpIDResolver(null, l_jar.getAbsolutePath()).resolveHelpID("page").getFileName();
    URLConnection l_connection = new URL(l_url).openConnection();
    // Turning caches off keeps the jar URL connection from holding on to the jar file after the
    // read.
    l_connection.setUseCaches(false);
    try (InputStream l_in = l_connection.getInputStream()) {
      assertEquals("<html/>", new String(l_in.readAllBytes(), "UTF-8"));
    }
  }
}
