/*
 * Stand-in for com.teamdev.jxbrowser.event.Observer of JxBrowser 7 (commercial, only in its vendor's
 * repository): what the code registers with Browser.on(..) to hear of browser events.
 */
package com.teamdev.jxbrowser.event;

/** Is told of an event. */
@FunctionalInterface
public interface Observer<E> {

    void on(E event);
}
