/*
 * Stand-in for com.teamdev.jxbrowser.devtools.DevTools of JxBrowser 7 (commercial, only in its
 * vendor's repository). JavaFX WebView has no remote debugging, so there is never a debugging URL.
 */
package com.teamdev.jxbrowser.devtools;

import java.util.Optional;

/** The developer tools of a browser. */
public final class DevTools {

    /** @return no URL: WebView offers no remote debugging */
    public Optional<String> remoteDebuggingUrl() {
        return Optional.empty();
    }
}
