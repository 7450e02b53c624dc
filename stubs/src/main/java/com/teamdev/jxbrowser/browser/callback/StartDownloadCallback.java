/*
 * Stand-in for com.teamdev.jxbrowser.browser.callback.StartDownloadCallback of JxBrowser 7
 * (commercial, only in its vendor's repository). The stand-in (JavaFX WebView, which cannot show or
 * save a download) calls it when a navigation brings a file to save; the action saves it or drops it.
 */
package com.teamdev.jxbrowser.browser.callback;

import java.nio.file.Path;

/** Decides where a download goes, or cancels it. */
@FunctionalInterface
public interface StartDownloadCallback {

    void on(Params params, Action action);

    /** The download. */
    final class Params {

        private final String m_url;

        private final String m_suggestedFileName;

        public Params(String url, String suggestedFileName) {
            m_url = url;
            m_suggestedFileName = suggestedFileName;
        }

        public String url() {
            return m_url;
        }

        public String suggestedFileName() {
            return m_suggestedFileName;
        }
    }

    /** What to do with the download. */
    interface Action {

        /** Saves the download to <code>target</code>. */
        void download(Path target);

        /** Drops the download. */
        void cancel();
    }
}
