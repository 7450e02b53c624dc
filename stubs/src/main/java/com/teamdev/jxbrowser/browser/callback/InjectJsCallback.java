/*
 * Stand-in for com.teamdev.jxbrowser.browser.callback.InjectJsCallback of JxBrowser 7 (commercial,
 * only in its vendor's repository). The stand-in (JavaFX WebView) calls it each time the main frame
 * has loaded a document, so the script it runs takes effect in every page.
 */
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.frame.Frame;

/** Lets code run JavaScript in each newly loaded frame. */
@FunctionalInterface
public interface InjectJsCallback {

    Response on(Params params);

    /** The frame that has loaded. */
    final class Params {

        private final Frame m_frame;

        public Params(Frame frame) {
            m_frame = frame;
        }

        public Frame frame() {
            return m_frame;
        }
    }

    /** The answer of the callback. */
    final class Response {

        private static final Response PROCEED = new Response();

        private Response() {
        }

        public static Response proceed() {
            return PROCEED;
        }
    }
}
