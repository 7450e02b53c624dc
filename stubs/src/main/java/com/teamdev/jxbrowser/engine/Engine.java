/*
 * Stand-in for com.teamdev.jxbrowser.engine.Engine of JxBrowser 7 (commercial, only in its vendor's
 * repository). Hands on to JavaFX: each browser of the engine is a WebView/WebEngine; closing the
 * engine closes them all.
 */
package com.teamdev.jxbrowser.engine;

import java.util.ArrayList;
import java.util.List;

import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.internal.FxThread;
import com.teamdev.jxbrowser.net.Network;

/** Makes and owns browsers. */
public final class Engine {

    private final EngineOptions m_options;

    private final Network m_network = new Network();

    private final List<Browser> m_browsers = new ArrayList<>();

    private boolean m_closed;

    private Engine(EngineOptions options) {
        m_options = options;
    }

    /** @return a new engine; starts JavaFX if nothing has yet */
    public static Engine newInstance(EngineOptions options) {
        FxThread.ensureStarted();
        return new Engine(options);
    }

    public EngineOptions options() {
        return m_options;
    }

    public Network network() {
        return m_network;
    }

    /** @return a new browser of this engine */
    public Browser newBrowser() {
        synchronized (this) {
            if (m_closed) {
                throw new IllegalStateException("Engine is closed");
            }
        }
        Browser l_browser = new Browser(this);
        synchronized (this) {
            m_browsers.add(l_browser);
        }
        return l_browser;
    }

    /** Closes every browser of this engine, then the engine. */
    public void close() {
        List<Browser> l_browsers;
        synchronized (this) {
            if (m_closed) {
                return;
            }
            m_closed = true;
            l_browsers = new ArrayList<>(m_browsers);
        }
        // Only the browsers are closed here and the JavaFX toolkit keeps running, whereas closing
        // a JxBrowser engine also ends its Chromium process.
        for (Browser l_browser : l_browsers) {
            l_browser.close();
        }
    }

    public synchronized boolean isClosed() {
        return m_closed;
    }

    /** Called by a browser when it is closed. */
    public synchronized void browserClosed(Browser browser) {
        m_browsers.remove(browser);
    }
}
