/*
 * Static helpers for a JavaFX GUI. They load FXML views paired with a controller, show, hide,
 * enable and disable nodes or menu items, run code on the FX application thread and wait for it,
 * and pick a screen for a rectangle or point. They also scroll a ScrollPane so a node is in view
 * and make a node swallow input events. The controller-based loadFXML derives resource names and
 * hands off to the URL overloads, which differ only in whether a root is set; the enum-property
 * helpers forward to EnumBindings.
 */
package de.galrivio.sopas.fxgui;

import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.min;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Toggle;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.stage.Screen;

public class FXUtil {

    /**
     * Passes a null root, so the no-root URL overload is used.
     */
    public static FXMLLoader loadFXML(Object controller) throws IOException {
        return loadFXML(controller, null);
    }

    /**
     * Names come from the controller's class. For a controller of class a.b.MainView, the bundle
     * base name is a.b.MainView and the FXML is MainView.fxml next to that class. A nested class
     * keeps its $ part, e.g. Outer$Inner.fxml.
     */
    public static FXMLLoader loadFXML(Object controller, Parent root) throws IOException {
        
        final String l_strFullQualifiedName = controller.getClass().getName();
        final int l_iIdx = l_strFullQualifiedName.lastIndexOf('.');
        final String l_strClassName = l_strFullQualifiedName.substring(l_iIdx + 1);

        final ClassLoader l_loader = controller.getClass().getClassLoader();
        ResourceBundle l_resources = null;
        // A missing bundle is swallowed, leaving resources null, so the loader gets no resources
        // and the FXML must not need %keys.
        try {
            l_resources = ResourceBundle.getBundle(l_strFullQualifiedName, Locale.getDefault(), l_loader);
        } catch (final MissingResourceException e) {

        }
        final URL l_fxml = controller.getClass().getResource(l_strClassName + ".fxml");
        // The root overload is chosen only for a non-null root because that overload rejects null.
        if (root != null) {
        return loadFXML(l_fxml, l_resources, controller, root);
        } else {
        return loadFXML(l_fxml, l_resources, controller);
        }
    }

    public static FXMLLoader loadFXML(final URL url, final Object controller) throws IOException {

        return loadFXML(url, null, controller);
    }

    /**
     * Sets the location as well as loading from a stream, so relative references in the FXML
     * resolve against the URL. The controller's class loader is used to resolve the classes named
     * in the FXML.
     */
    public static FXMLLoader loadFXML(final URL url, ResourceBundle textResources, final Object controller) throws IOException {

        final FXMLLoader l_loader = new FXMLLoader();
        l_loader.setLocation(url);
        if (controller != null) {
            l_loader.setController(controller);
        }
        if (textResources != null) {
           l_loader.setResources(textResources);
        }
        final ClassLoader l_classLoader = controller.getClass().getClassLoader();
        l_loader.setClassLoader(l_classLoader);
        l_loader.load(url.openStream());
        return l_loader;
    }

	public static FXMLLoader loadFXML(URL url, Object controller, Parent root) throws IOException {

		return loadFXML(url, null, controller, root);
	}

	/**
	 * Intended for FXML using fx:root: the given root becomes the root element. A null root throws
	 * IllegalArgumentException before anything is loaded.
	 */
	public static FXMLLoader loadFXML(URL url, ResourceBundle textResources, Object controller, Parent root)
			throws IOException {

		FXMLLoader l_loader = new FXMLLoader();
		l_loader.setLocation(url);
		if (controller != null) {
			l_loader.setController(controller);
		}
		if (textResources != null) {
			l_loader.setResources(textResources);
		}
		if (root == null) {
			throw new IllegalArgumentException("root must not be null!");
		}
		l_loader.setRoot(root);
		l_loader.load(url.openStream());
		return l_loader;
	}

    /**
     * Sets both flags together so a hidden node also gives up its layout space.
     */
    public static void setManagedAndVisible(final Node node, final boolean mav) {

        node.setManaged(mav);
        node.setVisible(mav);
    }

    public static void setManagedAndVisible(final boolean mav, final Node... nodes) {

        // A null or empty array does nothing.
        if ((nodes != null) && (nodes.length > 0)) {
            for (final Node l_node : nodes) {
                FXUtil.setManagedAndVisible(l_node, mav);
            }
        }
    }

    /**
     * Any failure of the task arrives as a checked InvocationTargetException and is rethrown
     * wrapped in a RuntimeException.
     */
    public static void runLaterAndWait(final Runnable r) {

        try {
            callLaterAndWait(() -> {
                r.run();
                return null;
            });
        } catch (final InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * On the FX thread the callable runs directly, since waiting on a latch only that same thread
     * could release would block forever. Elsewhere it is posted with Platform.runLater and the
     * caller blocks until it finishes. The two-slot array carries result and wrapped exception out
     * of the lambda.
     */
    public static <T> T callLaterAndWait(final Callable<T> c) throws InvocationTargetException {

        final Object[] l_rc = new Object[2];
        if (Platform.isFxApplicationThread()) {
            try {
                l_rc[0] = c.call();
            } catch (final Throwable t) {
                l_rc[1] = new InvocationTargetException(t);
            }
        } else {
            final CountDownLatch l_latch = new CountDownLatch(1);
            Platform.runLater(() -> {
                try {
                    l_rc[0] = c.call();
                } catch (final Throwable t) {
                    l_rc[1] = new InvocationTargetException(t);
                } finally {
                    // Counting down in finally releases the waiting thread even when the callable
                    // throws.
                    l_latch.countDown();
                }
            });

            try {
                // If the caller is interrupted while waiting, the interrupt flag is restored and
                // the method goes on without waiting. The slots may then still be empty, so null
                // is returned.
                l_latch.await();
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (l_rc[1] != null) {
            throw (InvocationTargetException) l_rc[1];
        }
        return (T) l_rc[0];
    }

    /**
     * Both properties are bound to the same value. While bound they cannot be set directly;
     * unbindManagedAndVisible releases them.
     */
    public static void bindManagedAndVisible(final ObservableValue<? extends Boolean> mav, final Node... nodes) {

        for (final Node n : nodes) {
            n.managedProperty().bind(mav);
            n.visibleProperty().bind(mav);
        }
    }

    public static void unbindManagedAndVisible(final Node... nodes) {

        for (final Node n : nodes) {
            n.managedProperty().unbind();
            n.visibleProperty().unbind();
        }
    }

    public static void bindVisible(final ObservableValue<? extends Boolean> mav, final Node... nodes) {

        for (final Node n : nodes) {
            n.visibleProperty().bind(mav);
        }
    }

    public static void bindVisible(ObservableValue<? extends Boolean> mav, MenuItem... items) {

        for (final MenuItem n : items) {
            n.visibleProperty().bind(mav);
        }
    }

    /** Binds the disabled property to the given enabled property,<br>
     * so whenever the property is set to <code>false</code> the disabled property of the corresponding nodes is set to <code>true</code> */
    public static void bindEnabled(final BooleanExpression enabledProperty, final Node... nodes) {

        // Each node gets its own inverted binding, so disable is always the opposite of the
        // enabled expression.
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].disableProperty().bind(enabledProperty.not());
        }
    }

    /** Unbinds the disabled property from the given enabled property,<br>
     * so the disabled property of the corresponding nodes has to be set from outside. */
    public static void unbindEnabled(final BooleanExpression enabledProperty, final Node... nodes) {

        // Only the nodes' disable properties are unbound; they keep their last value until set
        // again.
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].disableProperty().unbind();
        }
    }

    /** Binds the disabled property to the given enabled property,<br>
     * so whenever the property is set to <code>false</code> the disabled property of the corresponding nodes is set to <code>true</code> */
    public static void bindEnabled(final BooleanExpression enabledProperty, final MenuItem... items) {

        for (int i = 0; i < items.length; i++) {
            items[i].disableProperty().bind(enabledProperty.not());
        }
    }

    /**
     * Picks the screen covering the largest area of the rectangle. For a 100-wide rectangle with
     * 60 px on screen A and 40 px on screen B at the same height, A wins. If no screen yields a
     * positive area, the primary screen is returned.
     */
    public static Screen findScreenFor(final Rectangle2D bounds) {

        Screen l_ret = null;
        double l_maxSurface = 0;
        for (final Screen l_screen : Screen.getScreensForRectangle(bounds)) {
            final Rectangle2D l_screenBounds = l_screen.getBounds();
            final Rectangle2D l_intersection = intersect(bounds, l_screenBounds);
            final double l_surface = l_intersection.getWidth() * l_intersection.getHeight();
            if (l_surface > l_maxSurface) {
                l_maxSurface = l_surface;
                l_ret = l_screen;
            }
        }
        return (l_ret == null ? Screen.getPrimary() : l_ret);
    }

    /**
     * Returns the first screen whose bounds contain the point, or null if none does.
     */
    public static Screen findScreenFor(final Point2D pt) {

        for (final Screen l_screen : Screen.getScreens()) {
            if (l_screen.getBounds().contains(pt)) {
                return l_screen;
            }
        }
        return null;
    }

    /**
     * The overlap is the larger of the two minimums and the smaller of the two maximums on each
     * axis.
     */
    private static Rectangle2D intersect(final Rectangle2D src1, final Rectangle2D src2) {

        final double x1 = max(src1.getMinX(), src2.getMinX());
        final double y1 = max(src1.getMinY(), src2.getMinY());
        final double x2 = min(src1.getMaxX(), src2.getMaxX());
        final double y2 = min(src1.getMaxY(), src2.getMaxY());
        return new Rectangle2D(x1, y1, x2 - x1, y2 - y1);
    }

    /**
     * Walks up the parent chain starting at the node's parent, so the node itself is never
     * returned. Returns the nearest ScrollPane ancestor, or null at the scene root.
     */
    public static ScrollPane findScrollPaneParent(final Node node) {

        Node l_currentNode = node;

        while (l_currentNode.getParent() != null) {
            final Parent l_parent = l_currentNode.getParent();
            if (l_parent instanceof ScrollPane) {
                return (ScrollPane) l_parent;
            }
            l_currentNode = l_parent;
        }

        return null;
    }

    /**
     * Adjusts Hvalue and Vvalue by the overshoot as a fraction of the content size. A negative
     * viewport minimum is the scroll offset. Example: content width 1000, node right edge 650,
     * viewport right edge 600 moves Hvalue up by 50 / 1000 = 0.05.
     */
    public static void ensureVisibleInScrollPane(final Node node) {

        final ScrollPane l_scrollPane = findScrollPaneParent(node);
        if (l_scrollPane != null) {
            final double l_width = l_scrollPane.getContent().getBoundsInLocal().getWidth();
            final double l_height = l_scrollPane.getContent().getBoundsInLocal().getHeight();
            final Bounds l_viewPort = l_scrollPane.getViewportBounds();
            final Bounds l_nodeBounds = node.getBoundsInParent();

            // Taken when the node's left edge lies before the scrolled offset. Hvalue drops by the
            // node's left position divided by the content width.
            if ((l_viewPort.getMinX() < 0) && (l_nodeBounds.getMinX() < abs(l_viewPort.getMinX()))) {
                double l_newValue = l_scrollPane.getHvalue() - abs(l_nodeBounds.getMinX()) / l_width;
                // Values under 0.1 snap to 0 so the view goes fully to the start.
                if (l_newValue < 0.1) {
                    l_newValue = 0;
                }
                l_scrollPane.setHvalue(l_newValue);
            } else if (l_nodeBounds.getMaxX() > l_viewPort.getMaxX()) {
                // viewport is moved to the right
                final double l_newValue = l_scrollPane.getHvalue() + (l_nodeBounds.getMaxX() - l_viewPort.getMaxX()) / l_width;
                l_scrollPane.setHvalue(l_newValue);
            }

            // Same rule as the horizontal case, using the content height and Vvalue.
            if ((l_viewPort.getMinY() < 0) && (l_nodeBounds.getMinY() < abs(l_viewPort.getMinY()))) {
                double l_newValue = l_scrollPane.getVvalue() - abs(l_nodeBounds.getMinY()) / l_height;
                if (l_newValue < 0.1) {
                    l_newValue = 0;
                }
                l_scrollPane.setVvalue(l_newValue);
            } else if (l_nodeBounds.getMaxY() > l_viewPort.getMaxY()) {
                // viewport is moved to the bottom
                final double l_newValue = l_scrollPane.getVvalue() + (l_nodeBounds.getMaxY() - l_viewPort.getMaxY()) / l_height;
                l_scrollPane.setVvalue(l_newValue);
            }
        }
    }

    private final static String ESCAPE_REPLACEMENT = "_escape_";

    /**
     * Replaces each dot, space, plus, slash and colon with the marker, e.g. "a.b c" becomes
     * "a_escape_b_escape_c". Different inputs such as "a.b" and "a b" give the same result.
     */
    public static String replaceSpecialCSSCharacters(String string) {

        return string.replace(".", ESCAPE_REPLACEMENT).replace(" ", ESCAPE_REPLACEMENT).replace("+", ESCAPE_REPLACEMENT)
                .replace("/", ESCAPE_REPLACEMENT).replace(":", ESCAPE_REPLACEMENT);
    }

    /**
     * Handlers are added, not replaced, so each call registers another pair on the glass pane.
     */
    public static void convertToGlassPane(Node glasspane, Node cancelNode) {

        // key and mouse events are consumed unless they target the cancel node
        ignoreKeyboardEventsOfBackgroundPanes(glasspane, cancelNode);
    }

    /**
     * Creation and toggle binding are done by EnumBindings; these methods only forward.
     */
    public static <T extends Enum<?>> EnumProperty<T> createEnumProperty(final Class<T> theEnum) {
        return EnumBindings.createEnumProperty(theEnum);
    }

    public static <T extends Enum<?>> void bindEnumProperty(final EnumProperty<T> enumProperty, final Toggle... toggles) {
        EnumBindings.bindEnumProperty(enumProperty, toggles);
    }

    public static <T extends Enum<?>> EnumProperty<T> createEnumBinding(final Class<T> theEnum, final Toggle... toggles) {
        return EnumBindings.createEnumBinding(theEnum, toggles);
    }

    /**
     * Both handlers run when an event reaches the node. Consuming it there stops it from
     * travelling further to the node's ancestors.
     */
    private static void ignoreKeyboardEventsOfBackgroundPanes(final Node node, Node cancelNode) {

        node.addEventHandler(KeyEvent.ANY, new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent event) {

                if (isAllowed(event)) {
                    return;
                }

                event.consume();
            }

            private boolean isAllowed(KeyEvent event) {

                // Key events with the meta modifier pressed always pass through; the mouse handler
                // below has no such exception.
                if (event.isMetaDown() || event.getSource().equals(cancelNode)) {
                    return true;
                }
                return false;
            }
        });

        node.addEventHandler(MouseEvent.ANY, new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {

                if (isAllowed(event)) {
                    return;
                }

                event.consume();
            }

            private boolean isAllowed(MouseEvent event) {

                return event.getSource().equals(cancelNode);
            }
        });
    }
}
