/*
 * Stand-in for com.teamdev.jxbrowser.view.javafx.DragAndDrop of JxBrowser 7 (commercial, only in its
 * vendor's repository): whether a BrowserView passes drag-and-drop gestures on to the page.
 */
package com.teamdev.jxbrowser.view.javafx;

/** Drag and drop of a BrowserView: off until enabled. */
public final class DragAndDrop {

    private volatile boolean m_enabled;

    DragAndDrop() {
    }

    public void enable() {
        m_enabled = true;
    }

    boolean isEnabled() {
        return m_enabled;
    }
}
