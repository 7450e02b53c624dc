/*
 * Resolves the URLs of the controls' normal and high-contrast stylesheets, which sit next to this
 * class on the classpath.
 */
package de.galrivio.sopas.fxgui.controls;

import java.net.URL;

/** Class for SickControls.
 */
public final class SickControls
{
    public final static URL CSS = SickControls.class.getResource("sick-controls.css");
    public final static URL CSS_HIGHCONTRAST = SickControls.class.getResource("sick-controls.highcontrast.css");
}
