/*
 * Stand-in for com.teamdev.jxbrowser.frame.Frame of JxBrowser 7 (commercial, only in its vendor's
 * repository): the main frame of a browser, i.e. the page of its JavaFX WebEngine.
 */
package com.teamdev.jxbrowser.frame;

import java.util.Optional;

import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.internal.FxThread;

import javafx.scene.web.WebEngine;

/** A frame of a page. */
public final class Frame {

    private final WebEngine m_engine;

    public Frame(WebEngine engine) {
        m_engine = engine;
    }

    /** @return the frame's document, if one is loaded */
    public Optional<Document> document() {
        return Optional.ofNullable(FxThread.call(m_engine::getDocument)).map(Document::new);
    }

    /** @return the result of the script, as WebEngine.executeScript gives it */
    @SuppressWarnings("unchecked")
    public <T> T executeJavaScript(String javaScript) {
        // WebEngine's types come back (whole numbers as Integer), not JxBrowser's Double or
        // JsObject.
        return (T) FxThread.call(() -> m_engine.executeScript(javaScript));
    }
}
