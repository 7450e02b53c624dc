/*
 * Stand-in for com.teamdev.jxbrowser.dom.Element of JxBrowser 7 (commercial, only in its vendor's
 * repository): a DOM element of a JavaFX WebEngine page; all DOM work runs on the JavaFX thread.
 */
package com.teamdev.jxbrowser.dom;

import java.util.Arrays;
import java.util.Optional;

import com.teamdev.jxbrowser.internal.FxThread;

import netscape.javascript.JSObject;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** A DOM element. */
public final class Element {

    private final org.w3c.dom.Element m_element;

    public Element(org.w3c.dom.Element element) {
        m_element = element;
    }

    /** @return the first element below this one (in document order) whose class list holds <code>className</code> */
    public Optional<Element> findElementByClassName(String className) {
        return Optional.ofNullable(FxThread.call(() -> find(m_element, className))).map(Element::new);
    }

    private static org.w3c.dom.Element find(org.w3c.dom.Element parent, String className) {
        NodeList l_children = parent.getChildNodes();
        for (int i = 0; i < l_children.getLength(); i++) {
            Node l_node = l_children.item(i);
            if (l_node instanceof org.w3c.dom.Element) {
                org.w3c.dom.Element l_child = (org.w3c.dom.Element) l_node;
                String l_classes = l_child.getAttribute("class");
                if (l_classes != null && Arrays.asList(l_classes.trim().split("\\s+")).contains(className)) {
                    return l_child;
                }
                org.w3c.dom.Element l_found = find(l_child, className);
                if (l_found != null) {
                    return l_found;
                }
            }
        }
        return null;
    }

    /** Clicks the element as a user would (its click() in the page). */
    public void click() {
        FxThread.run(() -> ((JSObject) m_element).call("click"));
    }
}
