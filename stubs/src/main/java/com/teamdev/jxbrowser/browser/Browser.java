/*
 * Stand-in for com.teamdev.jxbrowser.browser.Browser of JxBrowser 7 (commercial, only in its vendor's
 * repository). Hands on to a JavaFX WebView and its WebEngine: navigation, user agent, the main
 * frame's document, and the callbacks the code registers (JavaScript injection after each load,
 * downloads, the engine's request callback for the User-Agent header).
 */
package com.teamdev.jxbrowser.browser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.teamdev.jxbrowser.browser.callback.InjectJsCallback;
import com.teamdev.jxbrowser.browser.callback.StartDownloadCallback;
import com.teamdev.jxbrowser.browser.event.BrowserClosed;
import com.teamdev.jxbrowser.devtools.DevTools;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.event.Observer;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.internal.FxThread;
import com.teamdev.jxbrowser.logging.Logger;
import com.teamdev.jxbrowser.navigation.Navigation;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.callback.BeforeStartTransactionCallback;

import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

/** A browser: one page in a WebView. */
public final class Browser {

    private static final String USER_AGENT = "User-Agent";

    private static final Pattern FILENAME = Pattern.compile("filename=\"?([^\";]+)\"?");

    private final Engine m_engine;

    private final WebView m_view;

    private final WebEngine m_webEngine;

    private final Map<Class<?>, Object> m_callbacks = new ConcurrentHashMap<>();

    private final Map<Class<?>, List<Observer<?>>> m_observers = new ConcurrentHashMap<>();

    private final DevTools m_devTools = new DevTools();

    private volatile boolean m_closed;

    public Browser(Engine engine) {
        m_engine = engine;
        m_view = FxThread.call(WebView::new);
        m_webEngine = m_view.getEngine();
        FxThread.run(() -> m_webEngine.getLoadWorker().stateProperty().addListener((observable, oldState, newState) -> {
            // This stub calls InjectJsCallback only once a load has succeeded, after the page's
            // own scripts have run, whereas JxBrowser calls it before any script of a frame runs.
            if (newState == Worker.State.SUCCEEDED) {
                get(InjectJsCallback.class).ifPresent(callback -> callback.on(new InjectJsCallback.Params(new Frame(m_webEngine))));
            } else if (newState == Worker.State.FAILED || newState == Worker.State.CANCELLED) {
                offerDownload(m_webEngine.getLocation());
            }
        }));
    }

    public Engine engine() {
        return m_engine;
    }

    /** @return the WebView showing this browser's page */
    public WebView view() {
        return m_view;
    }

    public Navigation navigation() {
        return new Navigation(this);
    }

    public DevTools devTools() {
        return m_devTools;
    }

    /** @return the main frame, unless the browser is closed */
    public Optional<Frame> mainFrame() {
        return m_closed ? Optional.empty() : Optional.of(new Frame(m_webEngine));
    }

    public String userAgent() {
        return FxThread.call(m_webEngine::getUserAgent);
    }

    public void userAgent(String userAgent) {
        FxThread.run(() -> m_webEngine.setUserAgent(userAgent));
    }

    /** Sets (or with <code>null</code> removes) the callback of that type. */
    public <C> void set(Class<C> callbackClass, C callback) {
        if (callback == null) {
            m_callbacks.remove(callbackClass);
        } else {
            m_callbacks.put(callbackClass, callback);
        }
    }

    public <C> Optional<C> get(Class<C> callbackClass) {
        return Optional.ofNullable(callbackClass.cast(m_callbacks.get(callbackClass)));
    }

    /** The observer is told of each event of that type. */
    public <E> void on(Class<E> eventClass, Observer<E> observer) {
        m_observers.computeIfAbsent(eventClass, key -> new CopyOnWriteArrayList<>()).add(observer);
    }

    @SuppressWarnings("unchecked")
    private <E> void fire(Class<E> eventClass, E event) {
        for (Observer<?> l_observer : m_observers.getOrDefault(eventClass, new ArrayList<>())) {
            ((Observer<E>) l_observer).on(event);
        }
    }

    /**
     * Loads <code>url</code> (or reloads the page for <code>null</code>), after asking the engine's
     * request callback which User-Agent to send.
     */
    public void load(String url) {
        if (m_closed) {
            throw new IllegalStateException("Browser is closed");
        }
        FxThread.run(() -> {
            String l_url = url != null ? url : m_webEngine.getLocation();
            // Only the top-level load asks BeforeStartTransactionCallback here, and only a
            // User-Agent header it returns is used, whereas JxBrowser asks it for each network
            // request and sends the headers it returns.
            m_engine.network().get(BeforeStartTransactionCallback.class).ifPresent(callback -> {
                List<HttpHeader> l_headers = new ArrayList<>();
                l_headers.add(HttpHeader.of(USER_AGENT, m_webEngine.getUserAgent()));
                callback.on(new BeforeStartTransactionCallback.Params(l_url, l_headers)).httpHeaders()
                    .ifPresent(headers -> headers.stream().filter(header -> USER_AGENT.equals(header.name()))
                        .forEach(header -> m_webEngine.setUserAgent(header.value())));
            });
            if (url != null) {
                m_webEngine.load(url);
            } else {
                m_webEngine.reload();
            }
        });
    }

    /**
     * A navigation WebView does not show (it ends cancelled or failed) may be a file to save: the
     * download callback is asked off the JavaFX thread, and saving fetches the URL again.
     */
    private void offerDownload(String url) {
        // JxBrowser calls StartDownloadCallback when Chromium begins a download, while this stub
        // only guesses one from a navigation that failed or was cancelled on an http or https URL.
        Optional<StartDownloadCallback> l_callback = get(StartDownloadCallback.class);
        if (m_closed || url == null || !(url.startsWith("http:") || url.startsWith("https:")) || !l_callback.isPresent()) {
            return;
        }
        String l_userAgent = m_webEngine.getUserAgent();
        CompletableFuture.runAsync(() -> l_callback.get().on(new StartDownloadCallback.Params(url, fileName(url, l_userAgent)),
            new StartDownloadCallback.Action() {
                @Override
                public void download(Path target) {
                    try {
                        // The file is fetched again by a plain HttpClient without the page's
                        // cookies, whereas JxBrowser's Action.download lets the browser's own
                        // download go on to the target.
                        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).header(USER_AGENT, l_userAgent).build(),
                            HttpResponse.BodyHandlers.ofFile(target));
                        Logger.LOG.log(Level.INFO, "Downloaded {0} to {1}", new Object[] { url, target });
                    } catch (IOException e) {
                        Logger.LOG.log(Level.WARNING, "Download of " + url + " failed", e);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }

                @Override
                public void cancel() {
                    Logger.LOG.log(Level.FINE, "Download of {0} cancelled", url);
                }
            }));
    }

    /** @return the file name the server gives (Content-Disposition), else the last part of the URL path */
    private static String fileName(String url, String userAgent) {
        try {
            HttpResponse<Void> l_head = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url))
                .method("HEAD", HttpRequest.BodyPublishers.noBody()).header(USER_AGENT, userAgent).build(),
                HttpResponse.BodyHandlers.discarding());
            Matcher l_name = FILENAME.matcher(l_head.headers().firstValue("Content-Disposition").orElse(""));
            if (l_name.find()) {
                return l_name.group(1);
            }
        } catch (IOException e) {
            Logger.LOG.log(Level.FINE, "No file name from " + url, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String l_path = URI.create(url).getPath();
        return l_path == null || l_path.endsWith("/") ? "download" : l_path.substring(l_path.lastIndexOf('/') + 1);
    }

    /** Stops the page, tells the BrowserClosed observers and leaves the engine. */
    public void close() {
        if (m_closed) {
            return;
        }
        m_closed = true;
        FxThread.run(() -> m_webEngine.load(null));
        fire(BrowserClosed.class, new BrowserClosed(this));
        m_engine.browserClosed(this);
    }

    public boolean isClosed() {
        return m_closed;
    }
}
