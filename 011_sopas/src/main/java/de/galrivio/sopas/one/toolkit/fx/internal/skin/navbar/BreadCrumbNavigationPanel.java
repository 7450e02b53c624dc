/*
 * A slide-in side panel that mirrors the navigation bar's item tree as nested buttons (items
 * without children) and collapsible titled panes (items with children), and that can be docked
 * into the left region of a BorderPane. The constructor builds the tree from the root's current
 * children, then keeps it in step with the model by handling children-modification events, using
 * an index path to find the affected node. A small state machine (CLOSED, OPENING, OPENED, PINNED,
 * CLOSING) drives open, close, pin and unpin, with two translate transitions doing the sliding.
 * Selecting a leaf marks it and, through the weak parent references, every ancestor pane with the
 * "selected" pseudo-class.
 */
package de.galrivio.sopas.one.toolkit.fx.internal.skin.navbar;

import de.galrivio.sopas.one.fx.controls.glyphfont.FontAwesomeGlyphs;
import de.galrivio.sopas.one.fx.controls.glyphfont.GlyphIcon;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.BreadCrumbNavigationBar;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.NavigationBarItem;
import de.galrivio.sopas.one.toolkit.fx.resources.ResourceDriver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.BooleanPropertyBase;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.ListChangeListener;
import javafx.css.PseudoClass;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.TitledPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import javafx.util.Duration;

/**
 * Simple implementation of a navigation panel
 */
public class BreadCrumbNavigationPanel extends VBox {

  private static final String DEFAULT_STYLECLASS = "breadcrumb-navigation-panel";

  /**
   * Preferred width of the panel and also the initial negative X offset that hides it, e.g.
   * translateX -180 places a 180 wide panel just off the left edge.
   */
  private static final double MIN_SIZE = 180d;
  public static final Duration OPENCLOSE_ANIMATION_DURATION = new Duration(250d);

  private static final PseudoClass PINNED = PseudoClass.getPseudoClass("pinned");
  /**
   * Package visible so the nested LeafNode and ParentNode classes share the same pseudo-class as
   * the panel.
   */
  static final PseudoClass SELECTED = PseudoClass.getPseudoClass("selected");

  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(BreadCrumbNavigationPanel.class);

  /**
   * Source of the root items, the selection model, item index paths and the optional BorderPane
   * used as the pin location.
   */
  private final BreadCrumbNavigationBar m_control;
  /**
   * Pane that hosts the panel while it is not pinned; unpin puts the panel back in here.
   */
  private final Pane m_parent;
  /**
   * Created lazily by selectedLeafProperty; null just means no leaf has been selected yet.
   */
  private ObjectProperty<LeafNode> m_selectedLeaf;
  /**
   * Created lazily by stateProperty; getState reports CLOSED while this is still null.
   */
  private ObjectProperty<State> m_state;

  /**
   * Both transitions move this panel; their target X and finish handler are set again before every
   * play, so one may be stopped and the other started mid-way.
   */
  private final TranslateTransition m_openNavigationPanelTransition;
  private final TranslateTransition m_closeNavigationPanelTransition;
  /**
   * Holds the top-level nodes in the same order as the root's children, which updateNavigation
   * relies on when it turns an index path into a node.
   */
  private final VBox m_navigationBar;

  public BreadCrumbNavigationPanel(BreadCrumbNavigationBar control, Pane parent) {
    super(0d);

    this.m_control = control;
    this.m_parent = parent;

    // When the pin location changes, the height binding and a pinned panel move to the new
    // location.
    control.navigationPanelLocationProperty().addListener((ChangeListener<BorderPane>)(observable, oldValue, newValue) -> updateNavigationPanelLocation(observable, oldValue, newValue));

    getStyleClass().setAll(DEFAULT_STYLECLASS);

    // Configuring transition for showing navigation panel
    m_openNavigationPanelTransition = new TranslateTransition(OPENCLOSE_ANIMATION_DURATION, this);

    // Configuring transition for closing navigation panel
    m_closeNavigationPanelTransition = new TranslateTransition(OPENCLOSE_ANIMATION_DURATION, this);

    // The height of 100 only lasts until the binding two lines below takes over the preferred
    // height.
    setPrefSize(MIN_SIZE, 100);
    setPrefWidth(MIN_SIZE);
    // Height follows the pin location BorderPane when one is set, otherwise the host pane.
    prefHeightProperty().bind(control.getNavigationPanelLocation() == null ? this.m_parent.heightProperty() : control.getNavigationPanelLocation().heightProperty());

    // Preset the panel invisible
    setTranslateX(-MIN_SIZE);

    // Registered as a handler on the panel, so Escape released while focus is inside it closes the
    // panel; close also unpins a pinned panel first.
    addEventHandler(KeyEvent.KEY_RELEASED, event -> {
      if (KeyCode.ESCAPE.equals(event.getCode()))
        close();
    });

    // Selection model
    control.getSelectionModel().selectedItemProperty().addListener((ChangeListener<NavigationBarItem>)(observable, oldValue, newValue) -> updateSelectedItem(observable, oldValue, newValue));

    // Create title bar
    HBox l_navigation = new HBox();
    {
      StackPane l_titleRegion = new StackPane(new Label(RES.getString("title")));
      l_titleRegion.getStyleClass().setAll("title");
      l_titleRegion.setMaxWidth(Double.MAX_VALUE);
      HBox.setHgrow(l_titleRegion, Priority.ALWAYS);

      // Pin button
      Button l_navigationPanelPin = new Button("", new GlyphIcon(FontAwesomeGlyphs.MAP_PIN));
      // Toggles docking: a pinned panel is moved back to the host pane and then slid out;
      // otherwise pin throws IllegalStateException unless the state is exactly OPENED, e.g. while
      // the open animation is still running.
      l_navigationPanelPin.setOnAction(event -> {
        if (isPinned()) {
          // Unpin and close panel
          unpin(m_control.getNavigationPanelLocation(), m_parent);
          close();
        } else {
          // Pin panel in
          pin(m_control.getNavigationPanelLocation());
        }
      });
      l_navigationPanelPin.getStyleClass().setAll("navigation-pin");
      // Bind the visibility of the pin button to the existence of a navigation panel location.
      FXUtil.bindManagedAndVisible(Bindings.isNotNull(m_control.navigationPanelLocationProperty()), l_navigationPanelPin);
      HBox.setMargin(l_navigationPanelPin, new Insets(6d));

      l_navigation.getChildren().addAll(l_titleRegion, l_navigationPanelPin);
    }
    getChildren().addAll(l_navigation, new Separator(Orientation.HORIZONTAL));

    // Create navigation area
    // Create vbox element to hold the navigation elements
    m_navigationBar = new VBox(0d);
    m_navigationBar.getStyleClass().setAll("navigation-tree");
    // Create navigation item from currently existing nodes
    control.getRoot().getChildren().forEach(child -> m_navigationBar.getChildren().add(createNode(child, null)));
    // Each modification event is resolved to its node through m_control.getPath and applied in
    // place rather than rebuilding the whole tree.
    control.getRoot().addEventHandler(NavigationBarItem.CHILDREN_MODIFICATION_EVENT, event -> updateNavigation(event));

    // The AnchorPane wrapper lets the navigation VBox be sized by its min width, which the
    // viewport listener below keeps equal to the visible width.
    ScrollPane l_navigationScrollPane = new ScrollPane(new AnchorPane(m_navigationBar));
    l_navigationScrollPane.setMaxHeight(Double.MAX_VALUE);
    l_navigationScrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
    l_navigationScrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);

    // Ensure that the navbar always uses the space of the scrollpane
    l_navigationScrollPane.viewportBoundsProperty().addListener((ChangeListener<Bounds>)(observable, oldValue, newValue) -> m_navigationBar.setMinWidth(newValue.getWidth()));
    // Lets the scroll area take all height left below the title row and separator.
    VBox.setVgrow(l_navigationScrollPane, Priority.ALWAYS);
    getChildren().add(l_navigationScrollPane);
  }

  //##################################################################################################################
  //      Navigation tree creation
  //##################################################################################################################
  private Node createNode(final NavigationBarItem item, final ParentNode parent) {
    // Top-level nodes get level 0 and each nesting step adds one; LeafNode computes its own level
    // the same way from its parent, so a leaf under a top-level pane is level 1.
    int l_level = parent == null ? 0 : parent.getLevel() + 1;

    // An item's children count at creation time decides the node type; if that later changes,
    // updateNavigation swaps the node for the other type.
    if (!item.hasChildren()) {
      // Create leaf elements. This item does not have any child elements.
      return new LeafNode(item, parent, node -> onLeafNodeAction(node));
    } else {
      // Create parent entry. This item has child elements.
      ParentNode l_parentNode = new ParentNode(item, parent, l_level);
      // Recursion passes the new pane as parent so nested nodes get the next level and a weak link
      // back for selection propagation.
      item.getChildren().forEach(child -> l_parentNode.getContent().getChildren().add(createNode(child, l_parentNode)));
      return l_parentNode;
    }
  }

  /**
   * Returns null only to satisfy the Callback type. The item is selected in the model first
   * because that change fires updateSelectedItem, which clears the selected leaf; setting the leaf
   * afterwards keeps this node marked. An unpinned panel then slides closed.
   */
  private Void onLeafNodeAction(LeafNode node) {
    if (node != null) {
      m_control.getSelectionModel().select(node.getItem());
      setSelectedLeaf(node);
      if (!isPinned())
        close();
    }

    return null;
  }

  @Override
  protected void layoutChildren() {
    // ParentNode panes are right-to-left, so their arrow buttons would inherit that; forcing
    // left-to-right on each arrow on every layout pass also covers panes added after construction.
    lookupAll(".titled-pane>.title>.arrow-button").stream()//
        .filter(n -> NodeOrientation.LEFT_TO_RIGHT != n.getNodeOrientation()).forEach(n -> n.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT));
    super.layoutChildren();
  }

  //##################################################################################################################
  //      UI Updates
  //##################################################################################################################
  private void updateNavigation(NavigationBarItem.NavigationModificationEvent event) {
    // Path example: a path of [3, 1] becomes [2, 1], meaning child 2 of m_navigationBar and then
    // child 1 of that pane's content. An empty path leaves the node null and the container as
    // m_navigationBar, i.e. the change is on the root's own children.
    if (event.getItem() != null && event.getChange() != null) {
      List<Integer> l_path = m_control.getPath(event.getItem()); // Getting the path for the item
      if (!l_path.isEmpty()) // The first index accounts for the root. Adjust it.
        l_path.set(0, l_path.get(0) - 1);

      VBox l_container = m_navigationBar;
      Node l_node = l_path.isEmpty() ? null : l_container.getChildren().get(l_path.get(0));
      // Every node on the path above the last index is cast to ParentNode, since only panes have
      // nested content.
      for (int i = 1; i < l_path.size(); i++) {
        l_container = ((ParentNode)l_node).getContent();
        l_node = l_container.getChildren().get(l_path.get(i));
      }

      // Three cases: a pane whose item lost its children becomes a leaf, a leaf whose item gained
      // children becomes a pane (last branch), and anything else applies the list change to the
      // node's content or to the top level.
      if (l_node == null || !event.getItem().hasChildren() || !(l_node instanceof LeafNode)) {
        // We are not replacing a leaf whose item now has children - update nodes as usual
        if (l_node != null && !event.getItem().hasChildren() && l_node instanceof ParentNode) {
          // Replace children node with item
          ((ParentNode)l_container.getChildren().set(l_path.get(l_path.size() - 1), createNode(event.getItem(), ((ParentNode)l_node).getParentNode()))).dispose();
        } else {
          // This is either the parent node for the changes or the root node
          VBox l_target = l_node != null ? ((ParentNode)l_node).getContent() : l_container;

          // A list Change must be advanced with next() before its ranges can be read; reset
          // afterwards rewinds it so other handlers of the same event can walk it again.
          while (event.getChange().next()) {
            // Check if the children have been permutated. In this case reorder the
            // children.
            if (event.getChange().wasPermutated()) {
              // Collects, in the new model order, the existing node for each item in the permuted
              // range by matching items with equals, then swaps that range of nodes for the
              // reordered ones.
              List<Node> l_nodes = new ArrayList<>();
              for (NavigationBarItem l_item : event.getChange().getList().subList(event.getChange().getFrom(), event.getChange().getTo())) {
                // Find item in the target list
                for (Node n : l_target.getChildren()) {
                  if (n instanceof ParentNode && ((ParentNode)n).getItem().equals(l_item)) {
                    l_nodes.add(n);
                    break;
                  } else if (n instanceof LeafNode && ((LeafNode)n).getItem().equals(l_item)) {
                    l_nodes.add(n);
                    break;
                  }
                }
              }

              l_target.getChildren().subList(event.getChange().getFrom(), event.getChange().getTo()).clear();
              l_target.getChildren().addAll(event.getChange().getFrom(), l_nodes);
            } else {
              // Remove all elements provided by the changelist
              if (event.getChange().wasRemoved()) {
                // Copied into a new list because subList is a live view of the children that are
                // about to be removed; the node range matches the model range because both lists
                // share indices.
                List<Node> l_removedNodes = new ArrayList<>(l_target.getChildren().subList(event.getChange().getFrom(), event.getChange().getFrom() + event.getChange().getRemovedSize()));
                // Removed panes are disposed so they stop listening to sibling visibility and
                // parent changes.
                l_removedNodes.stream().filter(n -> n instanceof ParentNode).forEach(n -> ((ParentNode)n).dispose());
                l_target.getChildren().removeAll(l_removedNodes);
              }

              // Add items if element has been added.
              if (event.getChange().wasAdded()) {
                // Null when the change is on the root's children, so newly added top-level nodes
                // get level 0.
                ParentNode l_parent = (ParentNode)l_node;
                List<Node> l_added = event.getChange().getAddedSubList().stream().map(item -> createNode(item, l_parent)).collect(Collectors.toList());
                // Inserted at the change's start index to keep node order equal to the model
                // order.
                l_target.getChildren().addAll(event.getChange().getFrom(), l_added);
              }
            }
          }

          event.getChange().reset();
        }
      } else {
        // Replace leaf
        l_container.getChildren().set(l_path.get(l_path.size() - 1), createNode(event.getItem(), ((LeafNode)l_node).getParentNode()));
      }
    }
  }

  private void updateNavigationPanelLocation(ObservableValue<? extends BorderPane> observable, BorderPane oldLocation, BorderPane newLocation) {
    // The old height binding is dropped before binding to the new location or, if none, the host
    // pane.
    prefHeightProperty().unbind();

    // Captured before unpinning, since unpin switches the state to OPENED; a pinned panel is then
    // pinned again into the new location.
    boolean l_isPinned = isPinned();
    if (l_isPinned)
      unpin(oldLocation, m_parent);

    // Without a location the panel spans the host pane and is aligned to its top.
    if (newLocation == null) {
      prefHeightProperty().bind(m_parent.heightProperty());
      relocate(0d, m_parent.getLayoutY());
      requestLayout();
    } else {
      prefHeightProperty().bind(newLocation.heightProperty());
      if (l_isPinned)
        pin(newLocation);
      else {
        // An unpinned panel is only aligned to the top of the new location; it stays in the host
        // pane.
        relocate(0d, newLocation.getLayoutY());
        requestLayout();
      }
    }
  }

  /**
   * Any selection change clears the highlighted leaf; a leaf click sets it again right after,
   * while selections made elsewhere leave no leaf marked.
   */
  private void updateSelectedItem(ObservableValue<? extends NavigationBarItem> observable, NavigationBarItem oldItem, NavigationBarItem newItem) {
    // Reset the selected leaf node when the selected item changes.
    setSelectedLeaf(null);
  }

  //##################################################################################################################
  //      Implementational methods
  //##################################################################################################################
  public void pin(BorderPane to) {
    // Placing the panel in the BorderPane's left region takes it out of the host pane, as a JavaFX
    // node has a single parent.
    if (!getState().equals(State.OPENED))
      throw new IllegalStateException("NavigationPanel can only pinned when open!");

    to.setLeft(this);
    setState(State.PINNED);
  }

  /**
   * Adds the panel back to the host pane with a zero X offset, so it appears in its open position,
   * and sets the state to OPENED so close can then animate it out.
   */
  public void unpin(BorderPane from, Pane parent) {
    if (!isPinned())
      throw new IllegalStateException("NavigationPanel not pinned!");

    parent.getChildren().add(this);
    setTranslateX(0d);
    from.setLeft(null);

    // Realigns the panel with the top of the pin location after it returns to the host pane.
    Optional.ofNullable(m_control.getNavigationPanelLocation()).ifPresent(loc -> relocate(0, loc.getLayoutY()));
    setState(State.OPENED);
  }

  /**
   * Acts only from CLOSED or CLOSING; calls in OPENING, OPENED or PINNED do nothing.
   */
  public void open() {
    if (State.CLOSED.equals(getState())) {
      setState(State.OPENING);

      // Request the focus for the panel
      Platform.runLater(this::requestFocus);

      // Aligns the top of the sliding panel with the pin location if one is set.
      Optional.ofNullable(m_control.getNavigationPanelLocation()).ifPresent(loc -> relocate(0, loc.getLayoutY()));

      // No start X is set, so the transition starts from the current offset; after a stopped close
      // it covers only the remaining distance to 0.
      m_openNavigationPanelTransition.setToX(0d);
      m_openNavigationPanelTransition.setOnFinished(event -> setState(State.OPENED));
      m_openNavigationPanelTransition.play();
    } else if (State.CLOSING.equals(getState())) {
      // Animation is currently closing the panel so stop the animation and instead
      // start the open animation to show the panel again.
      m_closeNavigationPanelTransition.stop();

      // Request the focus for the panel
      Platform.runLater(this::requestFocus);

      setState(State.OPENING);
      // The finish handler is reassigned here too, since close replaces it on the shared
      // transition pattern.
      m_openNavigationPanelTransition.setToX(0d);
      m_openNavigationPanelTransition.setOnFinished(event -> setState(State.OPENED));
      m_openNavigationPanelTransition.play();
    }
  }

  /**
   * Unpinning first turns PINNED into OPENED so the slide-out below runs; in CLOSED or CLOSING
   * nothing more happens.
   */
  public void close() {
    if (isPinned())
      unpin(m_control.getNavigationPanelLocation(), m_parent);

    if (State.OPENED.equals(getState()) || State.OPENING.equals(getState())) {

      if (State.OPENING.equals(getState())) {
        // Animation is currently tries to open the panel so stop the animation and close the panel
        m_openNavigationPanelTransition.stop();
      }

      setState(State.CLOSING);

      // Slides by the current width, e.g. a panel 220 wide ends at translateX -220, so wider
      // panels are still fully hidden.
      m_closeNavigationPanelTransition.setToX(-getWidth());
      // Runs only when the slide completes; if open stops this transition first, the state and the
      // selected leaf stay as they are.
      m_closeNavigationPanelTransition.setOnFinished(event -> {
        setState(State.CLOSED);
        setSelectedLeaf(null);
      });
      m_closeNavigationPanelTransition.play();
    }
  }

  //##################################################################################################################
  //      Properties
  //##################################################################################################################
  public State getState() {
    // Reading the state does not create the property; CLOSED is the default.
    return m_state == null ? State.CLOSED : m_state.get();
  }

  /**
   * The cast holds because stateProperty returns the writable ObjectPropertyBase created here;
   * only this class can change the state.
   */
  @SuppressWarnings("unchecked")
  private void setState(State state) {
    ((ObjectProperty<State>)stateProperty()).set(state);
  }

  /**
   * Every state change updates the "pinned" pseudo-class so CSS can style a docked panel.
   */
  public ReadOnlyObjectProperty<State> stateProperty() {
    if (m_state == null)
      m_state = new ObjectPropertyBase<State>(State.CLOSED) {

        @Override
        protected void invalidated() {
          pseudoClassStateChanged(PINNED, isPinned());
        }

        @Override
        public Object getBean() {
          return BreadCrumbNavigationPanel.this;
        }

        @Override
        public String getName() {
          return "state";
        }
      };

    return m_state;
  }

  public boolean isOpen() {
    // Counts OPENING and PINNED as open as well, unlike getState().equals(State.OPENED).
    return hasState(State.OPENING, State.OPENED, State.PINNED);
  }

  public boolean isPinned() {
    return hasState(State.PINNED);
  }

  public boolean hasState(State... states) {
    // With no arguments the result is false.
    return Stream.of(states).anyMatch(s -> getState().equals(s));
  }

  private void setSelectedLeaf(LeafNode node) {
    selectedLeafProperty().set(node);
  }

  private ObjectProperty<LeafNode> selectedLeafProperty() {
    // Keeps at most one leaf marked: on each change the previously set leaf is deselected and the
    // new one selected; setting the same leaf again is ignored.
    if (m_selectedLeaf == null)
      m_selectedLeaf = new ObjectPropertyBase<LeafNode>(null) {
        // Last leaf this property applied the selected flag to, used to clear it on the next
        // change.
        private LeafNode m_oldButton = null;

        @Override
        protected void invalidated() {
          // Set selected state
          LeafNode l_button = get();
          if (l_button != m_oldButton) {
            if (m_oldButton != null)
              m_oldButton.setSelected(false);

            if (l_button != null)
              l_button.setSelected(true);

            m_oldButton = l_button;
          }
        }

        @Override
        public Object getBean() {
          return BreadCrumbNavigationPanel.this;
        }

        @Override
        public String getName() {
          return "selectedElement";
        }
      };

    return m_selectedLeaf;
  }

  //##################################################################################################################
  //      Internal classes
  //##################################################################################################################
  static class LeafNode extends Button {
    /**
     * Weak link to the enclosing pane so the leaf does not keep its ancestors reachable; used to
     * propagate the selected flag upward.
     */
    final WeakReference<ParentNode> m_parent;
    private final NavigationBarItem m_item;
    private BooleanProperty m_selected;

    public LeafNode(NavigationBarItem item, ParentNode parent, Callback<LeafNode, Void> onActionCallback) {
      // Level is the parent's level plus one, or 0 at the top level.
      this(item, parent, onActionCallback, parent == null ? 0 : parent.getLevel() + 1);
    }

    public LeafNode(NavigationBarItem item, ParentNode parent, Callback<LeafNode, Void> onActionCallback, int level) {
      // The initial upper-cased label is replaced right away by the binding to the item's label,
      // with a null label shown as empty text.
      super(Optional.ofNullable(item.getLabel()).orElse("").toUpperCase());

      m_item = item;
      m_parent = new WeakReference<>(parent);

      getStyleClass().add("leaf-node");

      // Set action of button
      setOnAction(event -> onActionCallback.call(this));

      // Ensure that automatic layout for RTL does not take place and always align text to the left
      setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);

      // Binding of observables
      textProperty().bind(Bindings.createStringBinding(() -> Optional.ofNullable(item.getLabel()).orElse("").toUpperCase(), item.labelProperty()));
      idProperty().bind(item.idProperty());
      // Disable, id and visibility follow the model item; managed is bound to visible so hidden
      // leaves take no space in the VBox.
      disableProperty().bind(item.disabledProperty());
      visibleProperty().bind(item.visibleProperty());
      managedProperty().bind(item.visibleProperty());

      // Style class for the level
      getStyleClass().add("level-" + level);
      // Lets the button stretch to the full width of its VBox.
      setMaxWidth(Double.MAX_VALUE);
    }

    public boolean isSelected() {
      return m_selected == null ? false : m_selected.get();
    }

    /**
     * Each change sets the pseudo-class and copies the value to the parent pane, which copies it
     * to its own parent, so marking a leaf two levels deep marks both ancestors and deselecting
     * clears them again.
     */
    public BooleanProperty selectedProperty() {
      if (m_selected == null)
        m_selected = new BooleanPropertyBase(false) {

          @Override
          protected void invalidated() {
            pseudoClassStateChanged(SELECTED, isSelected());
            Optional.ofNullable(m_parent.get()).ifPresent(p -> p.setSelected(isSelected()));
          }

          @Override
          public Object getBean() {
            return LeafNode.this;
          }

          @Override
          public String getName() {
            return "selected";
          }
        };

      return m_selected;
    }

    public void setSelected(boolean selected) {
      selectedProperty().set(selected);
    }

    /**
     * Null for top-level leaves or once the referenced pane has been collected.
     */
    public ParentNode getParentNode() {
      return m_parent.get();
    }

    public NavigationBarItem getItem() {
      return m_item;
    }
  }

  static class ParentNode extends VBox {
    /**
     * Weak link to the enclosing pane, null at the top level; used to propagate the selected flag.
     */
    final WeakReference<ParentNode> m_parentNode;
    private final int m_level;
    private BooleanProperty m_selected;
    /**
     * The separators above and below the titled pane are shown or hidden by
     * updateSeparatorVisibility from the visibility of model siblings.
     */
    private final Separator m_topSeparator = new Separator(Orientation.HORIZONTAL);
    private final TitledPane m_pane;
    private final Separator m_bottomSeparator = new Separator(Orientation.HORIZONTAL);

    //############################################
    //   Visibility of separators
    //############################################
    private final ChangeListener<? super NavigationBarItem> m_parentChangeListener;
    private final NavigationBarItem m_item;
    /**
     * Visibility properties of the model siblings this node currently listens to, kept so they can
     * be detached when the parent changes.
     */
    private final Set<ObservableValue<?>> m_propertySet = new HashSet<>();
    /**
     * Held in a field so the weak wrapper below stays valid as long as this node exists, while
     * siblings' properties do not keep the node reachable.
     */
    private final ChangeListener<Object> m_visibilityChangedListener = (observable, oldValue, newValue) -> updateSeparatorVisibility();
    private final ChangeListener<Boolean> m_disabledChangedListener;
    private final WeakChangeListener<Object> m_weakVisibilityChangedListener = new WeakChangeListener<>(m_visibilityChangedListener);

    /**
     * Recomputes separators when the model parent's child list changes.
     */
    private final ListChangeListener<? super NavigationBarItem> m_childrenChangedListener = c -> updateSeparatorVisibility();

    //############################################
    //   end
    //############################################

    public ParentNode(NavigationBarItem item, ParentNode parent) {
      this(item, parent, parent == null ? 0 : parent.getLevel() + 1);
    }

    /**
     * m_item and m_level are assigned before updateParent because separator computation reads
     * both; the separator fields are already set by their initializers.
     */
    public ParentNode(NavigationBarItem item, ParentNode parent, int level) {
      super(0d);
      m_item = item;
      m_level = level;
      m_parentNode = new WeakReference<>(parent);
      getStyleClass().setAll("parent-node");

      // Register listener
      updateParent(item.parentProperty(), null, item.getParent());
      m_parentChangeListener = (observable, oldValue, newValue) -> updateParent(observable, oldValue, newValue);
      item.parentProperty().addListener(m_parentChangeListener);

      // Create pane
      m_pane = new TitledPane("", new VBox());
      m_pane.idProperty().bind(item.idProperty());
      m_pane.getStyleClass().add("level-" + level);
      // Panes start collapsed; the label is shown as the graphic only.
      m_pane.setExpanded(false);
      m_pane.setMaxWidth(Double.MAX_VALUE);
      m_pane.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
      // Right-to-left layout moves the expand arrow to the other side; the panel's layoutChildren
      // restores the arrow's own orientation.
      m_pane.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
      m_pane.disableProperty().bind(item.disabledProperty());
      // A pane whose item becomes disabled while expanded is collapsed on a later FX pulse rather
      // than inside the change notification.
      m_disabledChangedListener = (observable, oldValue, newValue) -> {
        if (newValue && m_pane.isExpanded()) {
          // Collapse panel if the item is disabled.
          Platform.runLater(() -> m_pane.setExpanded(false));
        }
      };
      item.disabledProperty().addListener(m_disabledChangedListener);

      FXUtil.bindManagedAndVisible(item.visibleProperty(), this);

      Label l_text = new Label();
      l_text.textProperty().bind(Bindings.createStringBinding(() -> Optional.ofNullable(item.getLabel()).orElse("").toUpperCase(), item.labelProperty()));
      m_pane.setGraphic(l_text);

      getChildren().addAll(m_topSeparator, m_pane, m_bottomSeparator);
    }

    /**
     * Valid as long as the pane's content is not replaced with another node type.
     */
    public VBox getContent() {
      return (VBox)m_pane.getContent();
    }

    public ParentNode getParentNode() {
      return m_parentNode.get();
    }

    public int getLevel() {
      return m_level;
    }

    public NavigationBarItem getItem() {
      return m_item;
    }

    /**
     * Must be called when a pane is discarded: it detaches listeners from the item and, via
     * updateParent with a null new parent, from the model parent's children and the siblings'
     * visibility.
     */
    public void dispose() {
      m_item.disabledProperty().removeListener(m_disabledChangedListener);
      m_item.parentProperty().removeListener(m_parentChangeListener);
      updateParent(m_item.parentProperty(), m_item.getParent(), null);
    }

    /**
     * Always drops previous sibling listeners and resets both separators to visible, then
     * recomputes and re-registers only when a new parent exists.
     */
    private void updateParent(final ObservableValue<? extends NavigationBarItem> observable, NavigationBarItem oldParent, NavigationBarItem newParent) {
      // Unregister previous nodes.
      m_propertySet.forEach(p -> p.removeListener(m_weakVisibilityChangedListener));
      m_propertySet.clear();

      if (oldParent != null)
        oldParent.getChildren().removeListener(m_childrenChangedListener);

      FXUtil.setManagedAndVisible(true, m_topSeparator, m_bottomSeparator); // Set default value
      if (newParent != null) {
        updateSeparatorVisibility();
        // Register listener to on new parent
        for (NavigationBarItem l_childNode : newParent.getChildren()) {
          l_childNode.visibleProperty().addListener(m_weakVisibilityChangedListener);
          m_propertySet.add(l_childNode.visibleProperty());
        }

        newParent.getChildren().addListener(m_childrenChangedListener);
      }
    }

    /**
     * The top separator can only be hidden for level 0 panes with no visible earlier sibling. The
     * bottom one is hidden when no visible sibling follows or the next visible sibling has
     * children, since that pane shows its own top separator. Example: siblings [hidden leaf, this,
     * visible pane] give no top and no bottom separator.
     */
    private void updateSeparatorVisibility() {
      NavigationBarItem l_parent = m_item.getParent(); // Retrieve parent from the model data
      boolean l_isTopVisible = true;
      boolean l_isBottomVisible = true;

      if (l_parent != null) {
        if (getLevel() == 0) {
          // We have a parent element that is within the first level. Header for the
          // first level may only be visible when at least one visible element is
          // available before.
          int l_index = l_parent.getChildren().indexOf(m_item);
          // Index -1 is the sentinel for reaching the start of the list without finding a visible
          // sibling.
          for (int i = l_index - 1; i >= -1; i--) {
            if (i < 0) // We got to the beginning of the list
            {
              l_isTopVisible = false;
              break;
            } else if (l_parent.getChildren().get(i).isVisible()) // We got the first listentry that is visible.
              break;// Don't hide the separator
          }
        }

        // Determine bottom showing of seperator
        int l_index = l_parent.getChildren().indexOf(m_item);
        // indexOf returns -1 while the item is not yet in its parent's list; both separators then
        // stay visible.
        if (l_index >= 0 && l_index < l_parent.getChildren().size()) {
          // The item is existing and at a valid position. All callbacks seem to be
          // executed correctly.
          for (int i = l_index + 1; i <= l_parent.getChildren().size(); i++) {
            if (i >= l_parent.getChildren().size()) // End of list has been reached
            {
              l_isBottomVisible = false;
              break;
            } else {
              NavigationBarItem l_item = l_parent.getChildren().get(i);
              if (l_item.isVisible()) {
                // When we have visible item. And it is a folder show separator. For a
                // list entry (leaf node) do not show the bottom separator.
                if (l_item.hasChildren())
                  l_isBottomVisible = false;

                // We got an entry. Show separator
                break;
              }
            }
          }
        }
      }

      FXUtil.setManagedAndVisible(m_topSeparator, l_isTopVisible);
      FXUtil.setManagedAndVisible(m_bottomSeparator, l_isBottomVisible);
    }

    public boolean isSelected() {
      return m_selected == null ? false : m_selected.get();
    }

    public BooleanProperty selectedProperty() {
      if (m_selected == null)
        m_selected = new BooleanPropertyBase(false) {

          @Override
          protected void invalidated() {
            pseudoClassStateChanged(SELECTED, isSelected());
            Optional.ofNullable(m_parentNode.get()).ifPresent(p -> p.setSelected(isSelected()));
          }

          @Override
          public Object getBean() {
            return ParentNode.this;
          }

          @Override
          public String getName() {
            return "selected";
          }
        };

      return m_selected;
    }

    public void setSelected(boolean selected) {
      selectedProperty().set(selected);
    }
  }

  //##################################################################################################################
  //      Enums
  //##################################################################################################################
  public enum State {
    /**
     * CLOSED is the start state and the default while no state property exists; OPENING and
     * CLOSING last while a transition runs, and PINNED while the panel is docked in the pin
     * location.
     */
    CLOSED,
    OPENING,
    OPENED,
    PINNED,
    CLOSING
  }
}
