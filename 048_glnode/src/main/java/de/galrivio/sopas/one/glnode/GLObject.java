package de.galrivio.sopas.one.glnode;

import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;

/**
 * Base for GL scene objects bound to a single GLNode. Every callback defaults to doing nothing and
 * consuming no event.
 */
abstract class GLObject {

    private final GLNode m_node;

    /**
     * The node is fixed at construction and never reassigned.
     */
    GLObject(GLNode node) {
        m_node = node;
    }

    protected final GLNode getNode() { return m_node; }

    /**
     * Use it as callback ('event') to create the GL object.
     */
    protected void createObject() {}

    /**
     * Use it as callback ('event') mainly to initiate the rendering.
     */
    protected void renderObject() {}

    /**
     * Use it as callback ('event') to destroy the GL object.
     */
    protected void destroyObject() {}

    /**
     * Use it as callback ('event') to process a mouse event.
     *
     * @param event The mouse event.
     * @param filteredRay The ray transformed through the element hierarchy.
     * @param consumed Whether the mouse event was already processed by someone else.
     * @return Whether the mouse event was processed and needs to be consumed.
     */
    protected boolean onMouseEvent(MouseEvent event, GLUtils.Ray filteredRay, boolean consumed) { return false; }

    /**
     * Use it as callback ('event') to process a scroll event.
     *
     * @param event The scroll event.
     * @return Whether the scroll event was processed and needs to be consumed.
     */
    protected boolean onScrollEvent(ScrollEvent event) { return false; }

    /**
     * Use it as callback ('event') to process a key event.
     *
     * @param event The key event.
     * @return Whether the key event was processed and needs to be consumed.
     */
    protected boolean onKeyEvent(KeyEvent event) { return false; }
}
