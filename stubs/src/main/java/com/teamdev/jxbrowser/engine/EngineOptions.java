/*
 * Stand-in for com.teamdev.jxbrowser.engine.EngineOptions of JxBrowser 7 (commercial, only in its
 * vendor's repository). The stand-in runs on JavaFX WebView, which has no Chromium: the Chromium
 * settings are accepted and have no effect; a licence key is accepted and neither kept nor checked.
 */
package com.teamdev.jxbrowser.engine;

import java.nio.file.Path;

/** Settings of an Engine. */
public final class EngineOptions {

    private EngineOptions() {
    }

    public static Builder newBuilder(RenderingMode renderingMode) {
        return new Builder(renderingMode);
    }

    /** @return <code>null</code>: WebView keeps its data in its default place */
    public Path userDataDir() {
        return null;
    }

    /** @return <code>null</code>: WebView has no Chromium binaries */
    public Path chromiumDir() {
        return null;
    }

    /** Collects the settings. */
    public static final class Builder {

        /** WebView renders the same way in every mode: the mode is not kept. */
        private Builder(RenderingMode renderingMode) {
        }

        /** WebView needs no licence key: the key is not kept. */
        public Builder licenseKey(String licenseKey) {
            return this;
        }

        /** Chromium setting; no effect on WebView. */
        public Builder disableWebSecurity() {
            return this;
        }

        /** Chromium setting; no effect on WebView. */
        public Builder disableChromiumTraffic() {
            return this;
        }

        /** Chromium setting; no effect on WebView. */
        public Builder allowFileAccessFromFiles() {
            return this;
        }

        /** WebView has no remote debugging: no effect. */
        public Builder remoteDebuggingPort(int port) {
            return this;
        }

        /** Chromium switch; no effect on WebView. */
        public Builder addSwitch(String chromiumSwitch) {
            return this;
        }

        public EngineOptions build() {
            // Every build gives the same empty options and keeps none of the settings above,
            // whereas JxBrowser's options carry what the builder was given.
            return new EngineOptions();
        }
    }
}
