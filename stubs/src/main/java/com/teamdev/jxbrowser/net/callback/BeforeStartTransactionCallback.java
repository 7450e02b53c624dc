/*
 * Stand-in for com.teamdev.jxbrowser.net.callback.BeforeStartTransactionCallback of JxBrowser 7
 * (commercial, only in its vendor's repository). JavaFX WebView lets only the User-Agent header be
 * chosen: the stand-in asks the callback before each navigation and applies the User-Agent it answers.
 */
package com.teamdev.jxbrowser.net.callback;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import com.teamdev.jxbrowser.net.HttpHeader;

/** Asked before a request goes out; may replace its headers. */
@FunctionalInterface
public interface BeforeStartTransactionCallback {

    Response on(Params params);

    /** The request about to go out. */
    final class Params {

        private final String m_url;

        private final List<HttpHeader> m_headers;

        public Params(String url, List<HttpHeader> headers) {
            m_url = url;
            m_headers = Collections.unmodifiableList(headers);
        }

        public String url() {
            return m_url;
        }

        public List<HttpHeader> httpHeaders() {
            return m_headers;
        }
    }

    /** The answer: keep the headers, or send these instead. */
    final class Response {

        private final List<HttpHeader> m_headers;

        private Response(List<HttpHeader> headers) {
            m_headers = headers;
        }

        public static Response proceed() {
            return new Response(null);
        }

        public static Response override(List<HttpHeader> headers) {
            return new Response(headers);
        }

        /** @return the headers to send instead, if any */
        public Optional<List<HttpHeader>> httpHeaders() {
            return Optional.ofNullable(m_headers);
        }
    }
}
