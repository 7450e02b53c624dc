/*
 * Stand-in for com.teamdev.jxbrowser.net.HttpHeader of JxBrowser 7 (commercial, only in its vendor's
 * repository): a name and value of an HTTP header.
 */
package com.teamdev.jxbrowser.net;

/** An HTTP header. */
public final class HttpHeader {

    private final String m_name;

    private final String m_value;

    private HttpHeader(String name, String value) {
        m_name = name;
        m_value = value;
    }

    public static HttpHeader of(String name, String value) {
        return new HttpHeader(name, value);
    }

    public String name() {
        return m_name;
    }

    public String value() {
        return m_value;
    }

    @Override
    public String toString() {
        return m_name + ": " + m_value;
    }
}
