/*
 * Stand-in for com.teamdev.jxbrowser.navigation.Navigation of JxBrowser 7 (commercial, only in its
 * vendor's repository): loads and reloads pages in the browser's JavaFX WebEngine.
 */
package com.teamdev.jxbrowser.navigation;

import com.teamdev.jxbrowser.browser.Browser;

/** Navigation of a browser. */
public final class Navigation {

    private final Browser m_browser;

    public Navigation(Browser browser) {
        m_browser = browser;
    }

    public void loadUrl(String url) {
        m_browser.load(url);
    }

    public void reload() {
        m_browser.load(null);
    }
}
