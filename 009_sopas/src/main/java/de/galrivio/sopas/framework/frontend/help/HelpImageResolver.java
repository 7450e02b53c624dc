/*
 * Loads images referenced from help HTML stored inside a jar, resolving each image path against
 * the directory of the HTML entry. The constructor splits a "jar:file:...!/entry" name once, and
 * getImage opens the jar for every request.
 */
package de.galrivio.sopas.framework.frontend.help;

import de.galrivio.sopas.framework.frontend.devicepage.html.IImageResolver;

import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * IImageResolver for extracted jar documentation files
 */
public class HelpImageResolver implements IImageResolver {

    private static final Logger LOG = java.util.logging.Logger.getLogger(HelpImageResolver.class.getName());

    private final String m_jarPath;
    private final String m_entryPath;

    /**
     * Example: "jar:file:/opt/help.jar!/html/page.html" gives jar path "/opt/help.jar" and entry
     * directory "html".
     */
    public HelpImageResolver(final String jarFileName) {
        final String[] l_jarPathAndFile = jarFileName.split("!/");
        m_jarPath = jarFilePath(l_jarPathAndFile[0]);
        m_entryPath = new File(l_jarPathAndFile[1]).getParent();
    }

    /**
     * The file path of a "jar:file:" URL part, e.g. "/opt/help.jar"; the slash before a Windows
     * drive letter is dropped, so "jar:file:/C:/help.jar" gives "C:/help.jar".
     */
    public static String jarFilePath(final String jarUrl) {
        return jarUrl.replace("jar:file:", "").replaceFirst("^/([A-Za-z]:)", "$1");
    }

    @Override
    public Image getImage(final String imgSrc) {

        try {
            // Normalizing resolves relative parts, e.g. entry directory "html" and source
            // "../img/a.png" become "img/a.png".
            final URI l_uri = new URI(m_entryPath + "/" + imgSrc);

            InputStream l_fis = null;
            try (JarFile l_jarFile = new JarFile(m_jarPath)) {
                // A missing entry makes getEntry return null, and the failure that follows is
                // caught below.
                l_fis = l_jarFile.getInputStream(l_jarFile.getEntry(l_uri.normalize().getPath()));
                return ImageIO.read(l_fis);
            }

        } catch (final Exception ex) {
            // Any failure (bad URI, unreadable jar or image) is only logged, and the caller gets a
            // null image.
            LOG.log(Level.SEVERE, "Trying to load image {0} from HTML help system failed.", imgSrc);
        }
        return null;
    }
}
