/*
 * Stand-in for com.teamdev.jxbrowser.view.javafx.BrowserView of JxBrowser 7 (commercial, only in its
 * vendor's repository): the JavaFX node showing a browser, here a pane holding the browser's WebView.
 * Drag-and-drop gestures reach the page only while enabled.
 */
package com.teamdev.jxbrowser.view.javafx;

import com.teamdev.jxbrowser.browser.Browser;

import javafx.scene.input.DragEvent;
import javafx.scene.layout.StackPane;

/** Shows a browser in a JavaFX scene. */
public final class BrowserView extends StackPane {

    private final DragAndDrop m_dragAndDrop = new DragAndDrop();

    private BrowserView(Browser browser) {
        super(browser.view());
        addEventFilter(DragEvent.ANY, event -> {
            if (!m_dragAndDrop.isEnabled()) {
                event.consume();
            }
        });
    }

    public static BrowserView newInstance(Browser browser) {
        return new BrowserView(browser);
    }

    public DragAndDrop dragAndDrop() {
        return m_dragAndDrop;
    }
}
