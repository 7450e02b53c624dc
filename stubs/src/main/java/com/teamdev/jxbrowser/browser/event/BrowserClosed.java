/*
 * Stand-in for com.teamdev.jxbrowser.browser.event.BrowserClosed of JxBrowser 7 (commercial, only in
 * its vendor's repository): sent to the observers of a browser when it is closed.
 */
package com.teamdev.jxbrowser.browser.event;

import com.teamdev.jxbrowser.browser.Browser;

/** A browser was closed. */
public final class BrowserClosed {

    private final Browser m_browser;

    public BrowserClosed(Browser browser) {
        m_browser = browser;
    }

    public Browser browser() {
        return m_browser;
    }
}
