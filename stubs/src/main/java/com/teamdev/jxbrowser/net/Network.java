/*
 * Stand-in for com.teamdev.jxbrowser.net.Network of JxBrowser 7 (commercial, only in its vendor's
 * repository): the network callbacks of an engine, asked by its browsers before they navigate.
 */
package com.teamdev.jxbrowser.net;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/** The network side of an engine. */
public final class Network {

    private final Map<Class<?>, Object> m_callbacks = new ConcurrentHashMap<>();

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
}
