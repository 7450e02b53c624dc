package de.galrivio.sopas.one.toolkit.fx.control.panel;

import de.galrivio.sopas.one.fx.controls.glyphfont.FontAwesomeGlyphs;
import de.galrivio.sopas.one.fx.controls.glyphfont.GlyphIcon;
import de.galrivio.sopas.one.toolkit.fx.EnumBindings;
import de.galrivio.sopas.one.toolkit.fx.EnumProperty;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

/**
 * A UI control that extends
 * {@link AnchorPane}, which includes a titled tab frame. The titled tab frame shows a button bar,
 * which is used a navigation between the {@link IView}s. If in collapsed mode,
 * the button bar is shown.
 * <p/>
 * There are two modes possible:
 * <ul>
 * <li>collapsed</li>
 * <li>expanded</li>
 * </ul>
 * The view (i.e. the tab frame) is hidden in collapsed mode. Additionally
 * there is a button to switch between the modes.
 * <p/>
 * It can be created by the {@link TitledPanel.Builder}, which needs the
 * {@link IView}s.
 * <p/>
 * There is an overview about the available CSS styles.
 * <p/>
 *
 * <table>
 * <tr>
 * <th>Style Class</th>
 * <th>Description</th>
 * <th>Object State</th>
 * </tr>
 * <tr>
 * <td>titled-panel</td>
 * <td>Base class</td>
 * <td>N/A</td>
 * </tr>
 * </table>
 */
public class TitledPanel extends AnchorPane {

  // STATIC 

  public static final String DEFAULT_STYLE_CLASS = "titled-panel"; //$NON-NLS-1$
  private static final String STYLE_CLASS_CONTENT_WRAPPER = "tab-content-wrapper"; //$NON-NLS-1$
  private static final String STYLE_CLASS_BUTTON_BAR = "button-bar"; //$NON-NLS-1$
  private static final double DEFAULT_EXPANDED_HEIGHT = 200.0;
  private static final double DEFAULT_COLLPASED_HEIGHT = 30.0;
  private static final Logger LOG = Logger.getLogger(TitledPanel.class.getName());

  // FXML

  @FXML
  private AnchorPane placeholder;

  @FXML
  private Button toggleButton;

  // ATTRIBUTES

  /**
   * The internal tab frame, completely managed by the {@link TitledPanel}
   */
  private final TabPane m_tabPane;

  /**
   * The internal button bar with one button per view
   */
  private final HBox m_buttonBar;

  /**
   * The current state of the TitledPanel
   */
  private final EnumProperty<TitledPanelState> m_state = EnumBindings.createEnumProperty(TitledPanelState.class);

  /**
   * The {@link SingleSelectionModel} of this TitledPanel
   */
  private final SingleSelectionModel<IView> m_selectionModel;

  /**
   * All views, which are set.
   */
  private final ReadOnlyListWrapper<IView> m_views = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());

  // FUNCTIONS

  public TitledPanel() {
    this(new ArrayList<IView>());
  }

  /**
   * Views are added, and a button and a tab are built for each, in list order, so index i in
   * m_views, in the button bar and in the tab list always names the same view. addView and
   * removeView keep that alignment.
   */
  private TitledPanel(final List<IView> views) {

    // initialize control and state
    super();
    super.getStyleClass().setAll(DEFAULT_STYLE_CLASS);
    // Must be set before the bindings below, which call m_state.get().equals(...) and would throw
    // on a null state.
    m_state.set(TitledPanelState.COLLAPSED);

    // initialize fxml elements
    try {
      // placeholder and toggleButton are @FXML fields dereferenced below, so the FXML must be
      // loaded before any binding.
      FXUtil.loadFXML(this, this);
    } catch (final IOException ex) {
      LOG.log(Level.SEVERE, "Can't load FXML description for TitledPanel: " + ex.getMessage()); //$NON-NLS-1$
      // Rethrown unchecked so a panel without its FXML parts is never constructed.
      throw new RuntimeException(ex);
    }

    // The icon is rebuilt on every state change: caret up while collapsed, caret down while
    // expanded.
    toggleButton.graphicProperty().bind(Bindings.createObjectBinding(new Callable<Node>() {

      @Override
      public Node call() throws Exception {

        if (m_state.get().equals(TitledPanelState.COLLAPSED)) {
          return new GlyphIcon(FontAwesomeGlyphs.CARET_UP);
        } else {
          return new GlyphIcon(FontAwesomeGlyphs.CARET_DOWN);
        }

      }
    }, m_state));

    // add intial views
    m_views.addAll(views);

    // initialize internal tab frame and button bar
    m_tabPane = new TabPane();
    m_tabPane.setId("titled-panel-tab-pane");
    m_tabPane.tabClosingPolicyProperty().set(TabPane.TabClosingPolicy.UNAVAILABLE);
    FXUtil.setAnchor(m_tabPane, 0D);
    m_tabPane.prefHeightProperty().set(DEFAULT_EXPANDED_HEIGHT);
    m_buttonBar = new HBox(0);
    m_buttonBar.getStyleClass().setAll(STYLE_CLASS_BUTTON_BAR);

    m_views.forEach((final IView view) -> {
      // Marking the view selected also makes its content visible and managed, through View's
      // content binding.
      view.selectedProperty().set(true);
      addButtonForView(view);
      addTabForView(view);
    });
    // Ids follow the position and are regenerated after every add and remove. For example, after
    // removing the middle of three views, "titled-panel-button-2" becomes "titled-panel-button-1".
    updateButtonIds();
    updateTabIds();

    // initialize the selection model
    m_selectionModel = new TitledPanelSelectionModel(this);

    // bind visible and manages
    FXUtil.bindManagedAndVisible(Bindings.isNotEmpty(m_views), this);
    // Exactly one of button bar and tab pane is shown: the bar when collapsed, the tabs when
    // expanded.
    FXUtil.bindManagedAndVisible(Bindings.createBooleanBinding(new Callable<Boolean>() {

      @Override
      public Boolean call() throws Exception {
        return m_state.get().equals(TitledPanelState.COLLAPSED);
      }
    }, m_state), m_buttonBar);
    FXUtil.bindManagedAndVisible(Bindings.createBooleanBinding(new Callable<Boolean>() {

      @Override
      public Boolean call() throws Exception {
        return m_state.get().equals(TitledPanelState.EXPANDED);
      }
    }, m_state), m_tabPane);

    // bind height of TitledPanel, so it only takes the height of the button bar when collapsed
    placeholder.prefHeightProperty().bind(Bindings.createDoubleBinding(new Callable<Double>() {

      @Override
      public Double call() throws Exception {
        if (m_state.get().equals(TitledPanelState.COLLAPSED)) {
          return DEFAULT_COLLPASED_HEIGHT;
        } else {
          return m_tabPane.getPrefHeight();
        }
      }
    }, m_state));
    placeholder.minHeightProperty().bind(Bindings.createDoubleBinding(new Callable<Double>() {

      @Override
      public Double call() throws Exception {
        if (m_state.get().equals(TitledPanelState.COLLAPSED)) {
          return DEFAULT_COLLPASED_HEIGHT;
        } else {
          return m_tabPane.getPrefHeight();
        }
      }
    }, m_state));

    // add TabPane and button bar
    placeholder.getChildren().setAll(m_buttonBar, m_tabPane);

  }

  private void addButtonForView(final IView view) {
    final Button l_button = new Button(view.getName());
    l_button.getStyleClass().add("flat"); //$NON-NLS-1$
    l_button.textProperty().bind(view.nameProperty());
    final Tooltip l_buttonTT = new Tooltip();
    l_buttonTT.textProperty().bind(view.toolTipTextProperty());
    l_button.tooltipProperty().set(l_buttonTT);

    m_buttonBar.getChildren().add(l_button);
    l_button.setOnAction((final ActionEvent event) -> {

          // The index is looked up at click time, so it stays correct after earlier views were
          // removed.
          int l_index = m_buttonBar.getChildren().indexOf(event.getSource());

          // After a successful selection the panel expands. On a bad index it falls back to the
          // first tab and the state is left unchanged.
          if (l_index != -1 && l_index < m_tabPane.getTabs().size()) {
            m_tabPane.getSelectionModel().select(l_index);
            m_state.set(TitledPanelState.EXPANDED);
          } else {
            LOG.log(Level.WARNING, "Unable to select " + l_index + " in TabPane of TitledPanel."); //$NON-NLS-1$
            m_tabPane.getSelectionModel().select(0);
          }
        }
    );
  }

  private void updateButtonIds() {
    for (int l_i = 0; l_i < m_buttonBar.getChildren().size(); l_i++) {
      m_buttonBar.getChildren().get(l_i).setId("titled-panel-button-" + l_i);
    }
  }

  private void updateTabIds() {
    for (int l_i = 0; l_i < m_tabPane.getTabs().size(); l_i++) {
      m_tabPane.getTabs().get(l_i).setId("titled-panel-tab-" + l_i);
    }
  }

  private void addTabForView(final IView view) {

    // fitToHeight and fitToWidth stretch the content to the viewport when it is smaller. Scroll
    // bars appear only when it is larger.
    final ScrollPane l_contentWrapper = new ScrollPane(view.getContent());
    l_contentWrapper.getStyleClass().setAll(STYLE_CLASS_CONTENT_WRAPPER);
    l_contentWrapper.hbarPolicyProperty().set(ScrollPane.ScrollBarPolicy.AS_NEEDED);
    l_contentWrapper.vbarPolicyProperty().set(ScrollPane.ScrollBarPolicy.AS_NEEDED);
    l_contentWrapper.setFitToHeight(true);
    l_contentWrapper.setFitToWidth(true);
    Tab l_tab = new Tab(view.getName(), l_contentWrapper);
    l_tab.textProperty().bind(view.nameProperty());

    m_tabPane.getTabs().add(l_tab);
  }

  public TitledPanelState getState() {
    return m_state.get();
  }

  public void setState(final TitledPanelState state) {
    m_state.set(state);
  }

  public ObjectProperty<TitledPanelState> stateProperty() {
    return m_state;
  }

  public void expand() {
    setState(TitledPanelState.EXPANDED);
  }

  public void collapse() {
    setState(TitledPanelState.COLLAPSED);
  }

  @FXML
  public void toggleTitledPanel() {
    // Flips between the two states; a null state would throw here.
    m_state.set(m_state.get().equals(TitledPanelState.COLLAPSED) ? TitledPanelState.EXPANDED : TitledPanelState.COLLAPSED);
  }

  public List<IView> getViewsUnmodifiable() {
    // A read-only view: it reflects later adds and removes but cannot be modified through it.
    return Collections.unmodifiableList(m_views);
  }

  private ObservableList<IView> getViews() {
    return m_views;
  }

  private TabPane getTabPane() {
    return m_tabPane;
  }

  public void addView(final IView view) {
    // Null is rejected before any list or node is changed.
    Objects.requireNonNull(view, "View to add to the TitledPanel is null!"); //$NON-NLS-1$
    // The view list, the button, the tab and the ids all change together on the FX thread.
    FXUtil.runLaterAndWait(() -> {
      m_views.add(view);
      view.selectedProperty().set(true);
      addButtonForView(view);
      addTabForView(view);
      updateButtonIds();
      updateTabIds();
    });
  }

  public void removeView(final IView view) {
    // Only the first matching view is removed. Its index is also the index of its button and tab,
    // by the alignment rule. An unknown view is a no-op.
    int l_index = m_views.indexOf(Objects.requireNonNull(view, "View to remove from TitledPanel is null!")); //$NON-NLS-1$
    if (l_index != -1) {
      FXUtil.runLaterAndWait(() -> {
            m_views.remove(l_index);
            m_buttonBar.getChildren().remove(l_index);
            m_tabPane.getTabs().remove(l_index);
            updateButtonIds();
            updateTabIds();
          }
      );
    }
  }

  public SingleSelectionModel<IView> getSelectionModel() {
    return m_selectionModel;
  }

  // INNER CLASSES

  /**
   * <p>
   * Builder for a {@link TitledPanel}. The {@link IView}s passed to
   * {@link Builder#create(IView... views)} or {@link Builder#create(List)} must not be null.
   * </p>
   */
  public static class Builder {

    private List<IView> m_views;
    private TitledPanelState m_state;

    private Builder(final List<IView> views) {
      this.m_views = views;
      this.m_state = TitledPanelState.COLLAPSED;
    }

    /**
     * @param views
     *          one or multiple {@link IView}s, which should be contained in this titled panel
     * @return the builder
     */
    public static Builder create(final IView... views) {
      // Rejects a null array or a null first element. An empty array passes and gives a panel with
      // no views, which stays hidden.
      if (views == null || (views.length > 0 && views[0] == null)) {
        throw new NullPointerException("TitledPanel requires ContentViews!"); //$NON-NLS-1$
      }
      return create(Arrays.asList(views));
    }

    /**
     * @param views
     *          one or multiple {@link IView}s, which should be contained in this titled panel
     * @return the builder
     */
    public static Builder create(final List<IView> views) {
      if (views == null) {
        throw new NullPointerException("TitledPanel requires ContentViews!"); //$NON-NLS-1$
      }
      // The list is kept by reference until build(), so changes made to it before then are
      // included.
      return new Builder(views);
    }

    /**
     * @return the builder, whereas the titled panel should be expanded from the beginning
     */
    public Builder expand() {
      this.m_state = TitledPanelState.EXPANDED;
      return this;
    }

    /**
     * @return the builder, whereas the titled panel should be collapsed from the beginning
     */
    public Builder collapse() {
      this.m_state = TitledPanelState.COLLAPSED;
      return this;
    }

    /**
     * @return the configures {@link TitledPanel}
     */
    public TitledPanel build() {
      final TitledPanel l_titledTabPane = new TitledPanel(this.m_views);
      // The constructor always starts collapsed; the requested state is applied only afterwards.
      l_titledTabPane.setState(this.m_state);
      return l_titledTabPane;
    }

  }

  /**
   * Mirrors the tab pane's selected index onto the views. Both use the same index because of the
   * alignment rule.
   */
  private static class TitledPanelSelectionModel extends
      SingleSelectionModel<IView> {
    private final TitledPanel m_control;

    public TitledPanelSelectionModel(final TitledPanel control) {
      this.m_control = control;

      select(this.m_control.getTabPane().getSelectionModel()
          .getSelectedIndex());

      // Keeps this model in sync when the tab pane selection changes through the buttons or the
      // tab headers.
      this.m_control.getTabPane().getSelectionModel()
          .selectedIndexProperty()
          .addListener((ObservableValue<? extends Number> observable, Number oldValue, Number newValue) -> select(newValue.intValue()));
    }

    @Override
    public void select(final int index) {
      // Negative indexes, including -1 when the tab pane clears its selection, are ignored, so the
      // last index is kept. Re-selecting the current index while its view is the selected item is
      // a no-op.
      if (index < 0
          || (this.getItemCount() > 0 && index >= this.getItemCount())
          || (index == getSelectedIndex() && getModelItem(index)
              == getSelectedItem())) {
        return;
      }

      setSelectedIndex(index);

      final IView l_view = getModelItem(index);
      if (l_view != null) {
        setSelectedItem(l_view);
      }

      // Forwarded only when different, so a call coming from the tab pane listener does not call
      // back into the tab pane.
      if (m_control.getTabPane().getSelectionModel().getSelectedIndex() != index) {
        m_control.getTabPane().getSelectionModel().select(index);
      }
    }

    @Override
    public void select(final IView view) {
      final int itemCount = getItemCount();

      // Matches by equals and takes the first hit; with no match the selection is unchanged.
      for (int i = 0; i < itemCount; i++) {
        final IView l_view = getModelItem(i);
        if (l_view != null && l_view.equals(view)) {
          select(i);
          return;
        }
      }
    }

    @Override
    protected IView getModelItem(final int index) {
      return m_control.getViews().get(index);
    }

    protected int getItemCount() {
      return m_control.getViews().size();
    }

  }

  // ENUM

  /**
   * This enum defines the states, where the collapsed variant is the switched off mode. The title tab
   * frame is not visible.
   */
  public enum TitledPanelState {
    COLLAPSED, EXPANDED;
  }

}
