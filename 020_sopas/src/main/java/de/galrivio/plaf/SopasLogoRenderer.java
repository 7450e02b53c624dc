/*
 * Label that shows the application icon, loaded once from the classpath when the label is
 * constructed.
 */
package de.galrivio.plaf;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Renders the program logo (the application icon) in the title pane of a frame; set as the root
 * pane's "Synthetica.logoRenderer" client property. The JDK look and feel draws the title bar
 * itself and does not read the property.
 */
public class SopasLogoRenderer extends JLabel {

    private static final long serialVersionUID = 1L;
    private static final String LOGO = "/de/galrivio/sopas/et/sopas32.png";

    public SopasLogoRenderer() {
        URL l_logo = SopasLogoRenderer.class.getResource(LOGO);
        // getResource with a leading slash looks the path up from the classpath root; if the image
        // is not found, the label stays without an icon instead of failing.
        if (l_logo != null)
            setIcon(new ImageIcon(l_logo));
    }
}
