/*
 * Static helpers for JavaFX code: loading FXML with controller-derived names, an optional bundle
 * and an optional root; setting and binding the visible, managed and disable state of nodes and
 * menu items; running work on the FX thread and waiting for it; picking screens and positioning
 * stages; keeping a node in view inside a ScrollPane; blocking input under a glass pane; and
 * building check-box list cells for ISelectable items. All FXML loads share one lazily created
 * class loader held in a static field. Most helpers change scene-graph state and so belong on the
 * FX application thread, and callLaterAndWait and runLaterAndWait are the way in from other
 * threads.
 */
package de.galrivio.sopas.one.toolkit.fx;

import com.sun.javafx.geom.Rectangle;

import de.galrivio.sopas.one.toolkit.fx.fxml.OptimizedFXMLClassLoader;
import de.galrivio.sopas.one.toolkit.fx.stage.WindowArranger;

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
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Toggle;
import javafx.scene.control.cell.CheckBoxListCell;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.Callback;
import javafx.util.StringConverter;

/*** A class with some Util-methodes for JavaFX. */
public class FXUtil {
    /**
     * Default replacement for the one-argument replaceSpecialCSSCharacters. It contains none of
     * the five replaced characters, so the later replace steps never rewrite an inserted
     * replacement.
     */
    private static final String ESCAPE_REPLACEMENT = "_escape_";

    /**
     * Class loader handed to every FXMLLoader. It is built on the first load from the calling
     * thread's context class loader and then reused for all later loads, on whatever thread they
     * run.
     */
    private static ClassLoader ms_optClassLoader = null;

    /*** Loads a FXML-File.
     * The ResouceBundle is the class name of the given <code>controller</code> param.<br/>
     * The FXML-File Name must be equal to the class name of the controller.<br/>
     * Example: controller class "MyController" must use the FXML "MyController.fxml"
     * @param controller The controller (will be used for the class-name)
     * @return {@link FXMLLoader}
     * @throws IOException If something failes. */
    public static FXMLLoader loadFXML(Object controller) throws IOException {
        // Delegates with no root, so the FXML's own top element becomes the root.
        return loadFXML(controller, null);
    }

    /*** Loads a FXML-File.<br/>
     * The FXML-File Name must be equal to the class name of the controller.
     * Example: controller class "MyController" must use the FXML "MyController.fxml"<br/>
     * The ResouceBundle is the class name of the given <code>controller</code> param.
     * @param controller The controller (will be used for the class-name)
     * @param root root to use
     * @return {@link FXMLLoader}
     * @throws IOException If something failes. */
    public static FXMLLoader loadFXML(Object controller, Parent root) throws IOException {
        int l_iIdx;
        String l_strClassName;
        ResourceBundle l_resources;
        URL l_fxml;

        // Derives the simple name from the binary class name. For "de.x.MyController" the last dot
        // is at index 4, so substring(5) gives "MyController". With no dot, lastIndexOf yields -1
        // and the whole name is kept. A nested class keeps its "Outer$Inner" form.
        String l_strFullQualifiedName = controller.getClass().getName();
        l_iIdx = l_strFullQualifiedName.lastIndexOf('.');
        l_strClassName = l_strFullQualifiedName.substring(l_iIdx + 1);

        ClassLoader l_loader = controller.getClass().getClassLoader();
        l_resources = null;
        try {
            // The bundle base name is the fully qualified controller name, looked up for the
            // default locale through the controller's own class loader. So "de.x.MyController"
            // resolves to de/x/MyController properties next to the controller.
            l_resources = ResourceBundle.getBundle(l_strFullQualifiedName, Locale.getDefault(), l_loader);
        } catch (MissingResourceException e) {
            // no resource bundle for this controller
        }
        // A relative name given to getResource resolves inside the controller's package, so the
        // FXML must sit beside the controller class.
        l_fxml = controller.getClass().getResource(l_strClassName + ".fxml");
        // A non-null root selects the fx:root variant; otherwise the FXML defines its own root.
        if (root != null) {
            return loadFXML(l_fxml, l_resources, controller, root);
        } else {
            return loadFXML(l_fxml, l_resources, controller);
        }
    }

    /*** Loads a FXML-File.
     * @param url The URL of the FXML-File
     * @param controller the controller to use (if set; may be <code>null</code>,
     * if FXML-File already contains a fx:controller
     * @return {@link FXMLLoader}
     * @throws IOException If something failes. */
    public static FXMLLoader loadFXML(URL url, Object controller) throws IOException {
        return loadFXML(url, null, controller);
    }

    /*** Loads a FXML-File.
     * @param url The URL of the FXML-File
     * @param textResources the ResourceBundle to use
     * @param controller the controller to use (if set; may be <code>null</code>,
     * if FXML-File already contains a fx:controller
     * @return {@link FXMLLoader}
     * @throws IOException If something failes. */
    public static FXMLLoader loadFXML(URL url, ResourceBundle textResources, Object controller) throws IOException {
        FXMLLoader l_loader = new FXMLLoader();
        // The location is set even though the content is read from a stream, because relative
        // references inside the FXML resolve against it.
        l_loader.setLocation(url);
        // A null controller leaves the loader to create one from fx:controller in the FXML.
        if (controller != null) {
            l_loader.setController(controller);
        }
        // Resources are optional and only needed when the FXML uses %key texts.
        if (textResources != null) {
            l_loader.setResources(textResources);
        }
        // Creates the shared class loader on the first load only; see ms_optClassLoader.
        if (ms_optClassLoader == null) {
            ms_optClassLoader = new OptimizedFXMLClassLoader(Thread.currentThread().getContextClassLoader());
        }
        l_loader.setClassLoader(ms_optClassLoader);
        // Parses synchronously. On return the controller's @FXML fields are injected and
        // initialize has run, and the caller reaches the scene graph through getRoot on the
        // returned loader.
        l_loader.load(url.openStream());
        return l_loader;
    }

    /*** Loads a FXML-File.
     * @param url The URL of the FXML-File
     * @param controller the controller to use (if set; may be <code>null</code>,
     * if FXML-File already contains a fx:controller
     * @param root root to use
     * @return {@link FXMLLoader}
     * @throws IOException If something failes. */
    public static FXMLLoader loadFXML(URL url, Object controller, Parent root) throws IOException {
        return loadFXML(url, null, controller, root);
    }

    /*** Loads a FXML-File.
     * @param url The URL of the FXML-File
     * @param textResources the ResourceBundle to use
     * @param controller the controller to use (if set; may be <code>null</code>,
     * if FXML-File already contains a fx:controller
     * @param root root to use
     * @return {@link FXMLLoader}
     * @throws IOException If something failes. */
    public static FXMLLoader loadFXML(URL url, ResourceBundle textResources, Object controller, Parent root) throws IOException {
        FXMLLoader l_loader = new FXMLLoader();
        l_loader.setLocation(url);
        if (controller != null) {
            l_loader.setController(controller);
        }
        if (textResources != null) {
            l_loader.setResources(textResources);
        }
        // Unlike the three-argument variant, a root is mandatory here. A null root throws before
        // any class loader is created or any input is read.
        if (root == null) {
            throw new IllegalArgumentException("root must not be null!");
        }
        if (ms_optClassLoader == null) {
            ms_optClassLoader = new OptimizedFXMLClassLoader(Thread.currentThread().getContextClassLoader());
        }
        l_loader.setClassLoader(ms_optClassLoader);
        // setRoot must precede load, because an fx:root document adds its children to this node.
        l_loader.setRoot(root);
        l_loader.load(url.openStream());
        return l_loader;
    }

    /*** set managed property and visible property of given node.
     *
     * @param node Node to set
     * @param mav set or unset
     */
    public static void setManagedAndVisible(Node node, boolean mav) {
        // Managed false removes the node from layout so it leaves no gap, whereas visible false
        // alone would keep its space. If these properties are bound through bindManagedAndVisible,
        // setting them throws, so unbind them first.
        node.setManaged(mav);
        node.setVisible(mav);
    }

    /*** set managed property and visible property of given nodes.
     *
     * @param mav set or unset
     * @param nodes Nodes to set
     */
    public static void setManagedAndVisible(boolean mav, Node... nodes) {
        // A null or empty array is a no-op.
        if ((nodes == null) || (nodes.length <= 0)) {
            return;
        }
        for (Node l_node : nodes) {
            setManagedAndVisible(l_node, mav);
        }
    }

    /*** Execute the given {@link Runnable} in the JavaFX-Thread and wait for completion.
     *
     * @param r Runnable
     */
    public static void runLaterAndWait(final Runnable r) {
        try {
            // Adapts the Runnable to a Callable that returns null and reuses callLaterAndWait. A
            // failure in r arrives as an InvocationTargetException and is rethrown wrapped in a
            // RuntimeException.
            callLaterAndWait(() -> {
                r.run();
                return null;
            });
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /*** Execute the given {@link Callable} in the JavaFX-Thread and wait for completion.
     * If an Exception occures, this method throws an {@link InvocationTargetException}.
     * @param c Callable
     * @return <code>T</code>
     * @throws InvocationTargetException if an exception occures in the given {@link Callable}.
     */
    @SuppressWarnings ({"unchecked"})
    public static <T> T callLaterAndWait(final Callable<T> c) throws InvocationTargetException {
        // [0] = result, [1] = exception
        final Object[] l_rc = new Object[2];

        // On the FX thread the callable runs inline, since posting it with runLater and then
        // waiting would block the very thread that has to run it.
        if (Platform.isFxApplicationThread()) {
            try {
                l_rc[0] = c.call();
            } catch (Throwable t) {
                // Any Throwable, Errors included, is captured and wrapped rather than propagated,
                // so both paths report failure the same way.
                l_rc[1] = new InvocationTargetException(t);
            }
        } else {
            // Off the FX thread the call is queued and the caller blocks on a latch with a count
            // of one.
            final CountDownLatch l_latch = new CountDownLatch(1);
            Platform.runLater(() -> {
                try {
                    l_rc[0] = c.call();
                } catch (Throwable t) {
                    l_rc[1] = new InvocationTargetException(t);
                } finally {
                    // countDown sits in finally so the waiting thread is released even when the
                    // callable throws. The latch also makes the FX thread's writes to the array
                    // visible to the waiter once await returns.
                    l_latch.countDown();
                }
            });
            try {
                l_latch.await();
            } catch (InterruptedException e) {
                // On interrupt the flag is restored and waiting stops at once. The array is then
                // read as it stands, so the result may still be null and a later failure of the
                // callable goes unreported.
                Thread.currentThread().interrupt();
            }
        }
        // A captured failure takes precedence over any result.
        if (l_rc[1] != null) {
            throw (InvocationTargetException) l_rc[1];
        }

        // Unchecked cast of whatever the callable returned, null included.
        return (T) l_rc[0];
    }

    /*** Bind the managed property and the visible property of the
     * given nodes with the given {@link ObservableValue}.
     * @param mav Property to bind this nodes to.
     * @param nodes THe nodes to bind
     */
    public static void bindManagedAndVisible(final ObservableValue<? extends Boolean> mav, final Node... nodes) {
        // Both properties follow mav, so false hides each node and frees its layout space. While
        // bound they cannot be set directly; unbindManagedAndVisible releases them.
        for (final Node n : nodes) {
            n.managedProperty().bind(mav);
            n.visibleProperty().bind(mav);
        }
    }

    /*** Unbind the managed property and the visible property of the
     * given nodes.
     * @param nodes The nodes to unbind
     */
    public static void unbindManagedAndVisible(final Node... nodes) {
        for (final Node n : nodes) {
            // Unbinding keeps the current values and does not reset managed or visible to true.
            n.managedProperty().unbind();
            n.visibleProperty().unbind();
        }
    }

    /*** Bind the visible property of the
     * given nodes with the given {@link ObservableValue}.
     * @param mav Property to bind this nodes to.
     * @param nodes THe nodes to bind
     */
    public static void bindVisible(final ObservableValue<? extends Boolean> mav, final Node... nodes) {
        for (final Node n : nodes) {
            // Only visibility follows mav, so hidden nodes keep their layout space.
            n.visibleProperty().bind(mav);
        }
    }

    /*** Bind the visible property of the
     * given menu items with the given {@link ObservableValue}.
     * @param mav Property to bind this items to.
     * @param items THe items to bind
     */
    public static void bindVisible(final ObservableValue<? extends Boolean> mav, final MenuItem... items) {
        for (final MenuItem n : items) {
            // MenuItem has no managed property, so only visible is bound.
            n.visibleProperty().bind(mav);
        }
    }

    /*** Binds the enable property of the given nodes with the given
     * {@link BooleanExpression}.
     * @param enabledProperty property to bind the nodes to
     * @param nodes The nodes to bind
     */
    public static void bindEnabled(final BooleanExpression enabledProperty, final Node... nodes) {
        for (int i = 0; i < nodes.length; i++) {
            // Disable is bound to the negation of enabledProperty, so true means enabled. Each
            // node gets its own not() expression.
            nodes[i].disableProperty().bind(enabledProperty.not());
        }
    }

    /*** UnBinds the enable property of the given nodes.
     * @param enabledProperty not used
     * @param nodes The nodes to unbind
     */
    public static void unbindEnabled(final BooleanExpression enabledProperty, final Node... nodes) {
        for (int i = 0; i < nodes.length; i++) {
            // Unbinding leaves each node with the disable value it last had.
            nodes[i].disableProperty().unbind();
        }
    }

    /*** Binds the enable property of the given nodes with the given
     * {@link BooleanExpression}.
     * @param enabledProperty property to bind the nodes to
     * @param items The items to bind
     */
    public static void bindEnabled(final BooleanExpression enabledProperty, final MenuItem... items) {
        for (int i = 0; i < items.length; i++) {
            // MenuItem variant of the same inverted binding.
            items[i].disableProperty().bind(enabledProperty.not());
        }
    }

    /*** Finds the screen for that, which has the largest intersection with the
     * window rectangle.
     * @param bounds
     * @return {@link Screen}
     */
    public static Screen findScreenFor(Rectangle2D bounds) {
        Screen l_ret = null;
        double l_maxSurface = 0.0;
        Rectangle2D l_intersection;
        // Only screens reported as intersecting the bounds are scanned. The one with the largest
        // shared area wins, and ties keep the earlier screen. Example: a 1000x600 window with 700
        // px on the left screen and 300 px on the right gives areas 420000 and 180000, so the left
        // screen is returned.
        for (Screen l_screen : Screen.getScreensForRectangle(bounds)) {
            Rectangle2D l_screenBounds = l_screen.getBounds();
            l_intersection = intersect(bounds, l_screenBounds);
            double l_surface = l_intersection.getWidth() * l_intersection.getHeight();
            if (l_surface > l_maxSurface) {
                l_maxSurface = l_surface;
                l_ret = l_screen;
            }
        }
        // Falls back to the primary screen when nothing was picked. Because the comparison is
        // strict, this also covers overlaps of zero area.
        return l_ret == null ? Screen.getPrimary() : l_ret;
    }

    public static Screen findScreenFor(Point2D pt) {

        // Returns the first screen whose bounds contain the point, or null when the point lies
        // outside every screen. Unlike the rectangle variant, there is no fallback to the primary
        // screen.
        for (Screen l_screen : Screen.getScreens()) {

            if (l_screen.getBounds().contains(pt)) {
                return (l_screen);
            }
        }
        return (null);
    }

    /*** Gets the intersection between two {@link Rectangle2D}.
     * @param src1
     * @param src2
     * @return {@link Rectangle2D}
     */
    private static Rectangle2D intersect(Rectangle2D src1, Rectangle2D src2) {
        // Takes the larger minimums and the smaller maximums on each axis. Example: (0,0,100,100)
        // and (50,20,100,100) give x from 50 to 100 and y from 20 to 100, so the result is
        // (50,20,50,80).
        double x1 = Math.max(src1.getMinX(), src2.getMinX());
        double y1 = Math.max(src1.getMinY(), src2.getMinY());
        double x2 = Math.min(src1.getMaxX(), src2.getMaxX());
        double y2 = Math.min(src1.getMaxY(), src2.getMaxY());
        return new Rectangle2D(x1, y1, x2 - x1, y2 - y1);
    }

    /*** Trys to find the parent which is an instance of {@link ScrollPane} in the parenthood hierarchy.
     * @param node Node to start searching.
     * @return {@link ScrollPane} - or <code>null</code> if there is no {@link ScrollPane}-Instance up in the parent hierarchy.
     */
    public static ScrollPane findScrollPaneParent(Node node) {
        Parent l_parent;
        // Starts from the node's parent, so the node itself is never returned even if it is a
        // ScrollPane. The nearest enclosing ScrollPane wins, and the loop ends at the scene root.
        for (Node l_currentNode = node; l_currentNode.getParent() != null; l_currentNode = l_parent) {
            l_parent = l_currentNode.getParent();
            if (l_parent instanceof ScrollPane) {
                return ((ScrollPane) l_parent);
            }
        }

        return null;
    }

    /**
     * Nudges the hvalue and vvalue of the nearest enclosing ScrollPane toward the node, and does
     * nothing when there is none. The node's boundsInParent are compared with the viewport bounds,
     * treating a negative viewport minX or minY as the scroll offset. Each correction is a pixel
     * overlap divided by the content size, which maps it onto the scroll value.
     */
    public static void ensureVisibleInScrollPane(Node node) {
        ScrollPane l_scrollPane = findScrollPaneParent(node);
        if (l_scrollPane != null) {
            double l_width = l_scrollPane.getContent().getBoundsInLocal().getWidth();
            double l_height = l_scrollPane.getContent().getBoundsInLocal().getHeight();

            Bounds l_viewPort = l_scrollPane.getViewportBounds();
            Bounds l_nodeBounds = node.getBoundsInParent();

            // Left case: the viewport is scrolled and the node starts before the offset. The value
            // drops by nodeMinX over the content width, e.g. hvalue 0.3, minX 150 and width 1000
            // give 0.15. Results under 0.1 snap to 0.
            if ((l_viewPort.getMinX() < 0) && (l_nodeBounds.getMinX() < Math.abs(l_viewPort.getMinX()))) {
                double l_newValue = l_scrollPane.getHvalue() - Math.abs(l_nodeBounds.getMinX()) / l_width;
                if (l_newValue < 0.1) {
                    l_newValue = 0;
                }
                l_scrollPane.setHvalue(l_newValue);
            } else if (l_nodeBounds.getMaxX() > l_viewPort.getMaxX()) {
                double l_newValue = l_scrollPane.getHvalue() + (l_nodeBounds.getMaxX() - l_viewPort.getMaxX()) / l_width;
                l_scrollPane.setHvalue(l_newValue);
            }

            // The vertical axis repeats the same two cases with minY, maxY, vvalue and the content
            // height.
            if ((l_viewPort.getMinY() < 0) && (l_nodeBounds.getMinY() < Math.abs(l_viewPort.getMinY()))) {
                double l_newValue = l_scrollPane.getVvalue() - Math.abs(l_nodeBounds.getMinY()) / l_height;
                if (l_newValue < 0.1) {
                    l_newValue = 0;
                }
                l_scrollPane.setVvalue(l_newValue);
            } else if (l_nodeBounds.getMaxY() > l_viewPort.getMaxY()) {
                double l_newValue = l_scrollPane.getVvalue() + (l_nodeBounds.getMaxY() - l_viewPort.getMaxY()) / l_height;
                l_scrollPane.setVvalue(l_newValue);
            }
        }
    }

    /**
     * Puts the stage's centre on its owner's centre, using the stage's current width and height.
     * Example: an owner at x 100 with width 800 and a stage of width 400 give x = 100 + 400 - 200
     * = 300.
     */
    public static void centerInOwner(final Stage stage) {
        final Window l_owner = stage.getOwner();
        // A missing or hidden owner falls back to centring on the screen.
        if ((l_owner != null) && (l_owner.isShowing())) {
            stage.setX(l_owner.getX() + (l_owner.getWidth() / 2.0) - (stage.getWidth() / 2.0));
            stage.setY(l_owner.getY() + (l_owner.getHeight() / 2.0) - (stage.getHeight() / 2.0));

            // The position is then passed to WindowArranger.ensureFullyVisible, built around the
            // owner or, without one, around the stage itself.
            new WindowArranger(l_owner).ensureFullyVisible(stage);
        } else {
            stage.centerOnScreen();
            new WindowArranger(stage).ensureFullyVisible(stage);
        }
    }

    public static String replaceSpecialCSSCharacters(String string) {
        return replaceSpecialCSSCharacters(string, ESCAPE_REPLACEMENT);
    }

    public static String replaceSpecialCSSCharacters(String string, String replacement) {
        // Each dot, space, plus, slash and colon becomes the replacement; with the default, "a.b
        // c" becomes "a_escape_b_escape_c". The replacements run in sequence, so a replacement
        // containing a later character in the chain would itself be rewritten.
        return string.replace(".", replacement).replace(" ", replacement).replace("+", replacement).replace("/", replacement).replace(":", replacement);
    }

    public static void convertToGlassPane(Node glasspane, Node cancelNode) {
        // Consumes key and mouse events that reach glasspane so that its ancestors' handlers do
        // not see them, except where the isAllowed checks below let them pass.
        ignoreKeyboardEventsOfBackgroundPanes(glasspane, cancelNode);
    }

    private static void ignoreKeyboardEventsOfBackgroundPanes(Node node, Node cancelNode) {
        // The handlers are added with addEventHandler, so they run in the bubbling phase, and
        // consuming here stops the event from bubbling further up.
        node.addEventHandler(KeyEvent.ANY, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (isAllowed(event)){
                    return;
                }
                event.consume();
            }

            private boolean isAllowed(KeyEvent event) {
                // This reduces to "meta key down or source equals cancelNode". Such key events
                // pass untouched, and all others are consumed.
                return !(!event.isMetaDown() && (!event.getSource().equals(cancelNode)));
            }
        });

        node.addEventHandler(MouseEvent.ANY, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (isAllowed(event)){
                    return;
                }
                event.consume();
            }

            private boolean isAllowed(MouseEvent event) {
                // Mouse events pass only when their source equals cancelNode; the meta key makes
                // no difference here.
                return event.getSource().equals(cancelNode);
            }
        });
    }

    public static <T extends ISelectable> Callback<ListView<T>, ListCell<T>> createSelectableCellsFactory(ListView<T> theListView) {
        // The default converter shows each item's label.
        return createSelectableCellsFactory(theListView, new SelectableLabelConverter<T>());
    }

    public static <T extends ISelectable> Callback<ListView<T>, ListCell<T>> createSelectableCellsFactory(ListView<T> theListView, StringConverter<T> converter) {
        // Replaces any existing onKeyReleased handler on the list view. SPACE flips the flag of
        // every selected row, so under multiple selection each row inverts on its own rather than
        // all taking one value.
        theListView.setOnKeyReleased(event -> {
            if (event.getCode() == KeyCode.SPACE) {
                theListView.getSelectionModel().getSelectedItems()
                        .forEach(scanProfile -> scanProfile.setSelected(!scanProfile.isSelected()));
            }
        });
        return new Callback<ListView<T>, ListCell<T>>() {
                @Override
                public ListCell<T> call(ListView<T> listView) {
                    // Each cell's check box follows the item's selectedProperty through
                    // SelectedCallback and shows the converter's text.
                    return new CheckBoxListCell<T>(new SelectedCallback<>(), converter) {
                            @Override
                            public void updateItem(T selectable, boolean empty) {
                                // super.updateItem must run first, since it installs the check box
                                // graphic that the next lines touch.
                                super.updateItem(selectable, empty);
                                if (selectable != null && !empty) {
                                    setDisable(selectable.isDisabled());
                                    // The check box is taken out of focus traversal, leaving
                                    // keyboard focus on the list itself.
                                    getGraphic().setFocusTraversable(false);
                                } else {
                                    // Cells are reused, so an empty cell must re-enable itself
                                    // after showing a disabled item.
                                    setDisable(false);
                                }
                            }
                    };
                }
        };
    }

    public static <T extends ISelectable> StringConverter<T> createSelectableLabelConverter() {
        return new SelectableLabelConverter<>();
    }

    public static Point2D getPositionRelativeToParent(Node parent, Node child) {
        // The Rectangle collects the running sums, and only its x and y form the result.
        Rectangle l_bounds = new Rectangle();
        calculatePosition(parent, child, l_bounds);
        return new Point2D(l_bounds.x, l_bounds.y);
    }

    /**
     * Adds the child's boundsInParent offset at each level up to parent. Example: a child at
     * (10,5) inside a box at (100,20) whose parent is parent gives (110,25). If parent is not an
     * ancestor, the sum runs up to the scene root. If child has no parent, nothing is added.
     */
    private static void calculatePosition(Node parent, Node child, Rectangle bounds) {
        if (child.getParent() == null) {
            return;
        }
        Parent l_parent = child.getParent();
        Bounds l_bounds = child.getBoundsInParent();
        bounds.height += l_bounds.getHeight();
        bounds.width += l_bounds.getWidth();
        bounds.x += l_bounds.getMinX();
        bounds.y += l_bounds.getMinY();
        if (l_parent != parent) {
            calculatePosition(parent, l_parent, bounds);
        }
    }

    /**
     * Pins all four edges at the same distance, which stretches the node to its AnchorPane minus
     * that margin.
     */
    public static void setAnchor(Node node, double topRightBottomLeft) {
        AnchorPane.setTopAnchor(node, topRightBottomLeft);
        AnchorPane.setRightAnchor(node, topRightBottomLeft);
        AnchorPane.setBottomAnchor(node, topRightBottomLeft);
        AnchorPane.setLeftAnchor(node, topRightBottomLeft);
    }

    public static void setAnchor(Node node, double top, double right, double bottom, double left) {
        // A negative value skips that edge and keeps whatever anchor it had; for example (n, 10,
        // -1, -1, 0) sets only top and left.
        if (top >= 0) {
            AnchorPane.setTopAnchor(node, top);
        }
        if (right >= 0) {
            AnchorPane.setRightAnchor(node, right);
        }
        if (bottom >= 0) {
            AnchorPane.setBottomAnchor(node, bottom);
        }
        if (left >= 0) {
            AnchorPane.setLeftAnchor(node, left);
        }
    }

    public static <T extends Enum<?>> EnumProperty<T> createEnumProperty(Class<T> theEnum) {
        // These enum helpers delegate unchanged to EnumBindings.
        return EnumBindings.createEnumProperty(theEnum);
    }

    public static <T extends Enum<?>> void bindEnumProperty(EnumProperty<T> enumProperty, Toggle... toggles) {
        EnumBindings.bindEnumProperty(enumProperty, toggles);
    }

    public static <T extends Enum<?>> EnumProperty<T> createEnumBinding(Class<T> theEnum, Toggle... toggles) {
        return EnumBindings.createEnumBinding(theEnum, toggles);
    }

    /**
     * Converter for display only: toString reads the label, and fromString throws because the
     * check-box cells never edit text.
     */
    private static final class SelectableLabelConverter<T extends ISelectable> extends StringConverter<T> {
        @Override
        public T fromString(String selectable) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String toString(T selectable) {
            return selectable.labelProperty().get();
        }
    }

    /**
     * Hands the item's own selectedProperty to CheckBoxListCell. Being a writable BooleanProperty,
     * it means ticking the box writes back to the item and item changes redraw the box.
     */
    static final class SelectedCallback<T extends ISelectable> implements Callback<T, ObservableValue<Boolean>> {
        @Override
        public ObservableValue<Boolean> call(T selectable) {
            return selectable.selectedProperty();
        }
    }
}
