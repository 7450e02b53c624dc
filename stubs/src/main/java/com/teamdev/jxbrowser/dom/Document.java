/*
 * Stand-in for com.teamdev.jxbrowser.dom.Document of JxBrowser 7 (commercial, only in its vendor's
 * repository): the DOM document of a JavaFX WebEngine page.
 */
package com.teamdev.jxbrowser.dom;

import java.util.Optional;

import com.teamdev.jxbrowser.internal.FxThread;

/** A DOM document. */
public final class Document {

    private final org.w3c.dom.Document m_document;

    public Document(org.w3c.dom.Document document) {
        m_document = document;
    }

    public Optional<Element> documentElement() {
        return Optional.ofNullable(FxThread.call(m_document::getDocumentElement)).map(Element::new);
    }
}
