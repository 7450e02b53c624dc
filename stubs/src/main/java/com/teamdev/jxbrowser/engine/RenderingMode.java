/*
 * Stand-in for com.teamdev.jxbrowser.engine.RenderingMode of JxBrowser 7 (commercial, only in its
 * vendor's repository). JavaFX WebView renders the same way in both modes.
 */
package com.teamdev.jxbrowser.engine;

/** How the browser renders. */
public enum RenderingMode {
    HARDWARE_ACCELERATED,
    OFF_SCREEN
}
