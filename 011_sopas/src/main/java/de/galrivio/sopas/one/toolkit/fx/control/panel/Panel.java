package de.galrivio.sopas.one.toolkit.fx.control.panel;

import de.galrivio.sopas.one.toolkit.fx.internal.skin.panel.PanelSkin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

/**
 * Control for holding multiple views and the current chosen view. In addition the panel allows multiple details views,
 * which are bottom aligned.
 * <p>
 * Beside the properties the panel provides a builder for easy creation:
 * {@code Panel.Builder.create("id", "title").views(new View1(), new View2()).build();}
 * </p>
 *
 */
public class Panel extends Control {

  private static final String DEFAULT_STYLE_CLASS = "panel";

  private final ObservableList<IView> m_views = FXCollections.<IView>observableArrayList();
  private final StringProperty m_titleProperty = new SimpleStringProperty(this, "title");
  private final BooleanProperty m_showTitleProperty = new SimpleBooleanProperty(this, "showPanelTitle", true);
  private final ReadOnlyObjectWrapper<IView> m_currentViewProperty = new ReadOnlyObjectWrapper<IView>(this,
      "currentView", null);
  private final ReadOnlyObjectWrapper<IView> m_detailsViewProperty = new ReadOnlyObjectWrapper<IView>(this,
      "detailsView", null);
  private final ListProperty<IView> m_details = new SimpleListProperty<IView>(
      FXCollections.<IView>observableArrayList());
  private final ReadOnlyBooleanWrapper m_detailsVisibleProperty = new ReadOnlyBooleanWrapper(false);
  private final BooleanProperty m_detailsExpandedProperty = new SimpleBooleanProperty(false);
  private ObjectProperty<Node> m_graphicProperty;
  /**
   * Default margin is 10 on every side.
   */
  private final ObjectProperty<Insets> m_viewMarginProperty = new SimpleObjectProperty<>(new Insets(10));

  public Panel(String title, IView view) {
    // The title also serves as the control id.
    this(title, title, Arrays.asList(Objects.requireNonNull(view)));
  }

  public Panel(String title, IView... views) {
    this(title, title, Arrays.asList(views));
  }

  public Panel(String id, String title, IView view) {
    this(id, title, Arrays.asList(Objects.requireNonNull(view)));
  }

  public Panel(String id, String title, IView... views) {
    this(id, title, Arrays.asList(views));
  }

  public Panel(String id, String title, List<IView> views) {
    this(id, title, views, Collections.emptyList());
  }

  public Panel(String id, String title, List<IView> views, List<IView> details) {
    // A panel needs at least one view. A null or empty list fails before any state is changed.
    if (Objects.requireNonNull(views, "List of views for the Panel is null!").isEmpty()) {
      throw new IllegalArgumentException("Each panel requires at least one view!");
    }

    // The title is required here, although setTitle accepts null later.
    m_titleProperty.set(Objects.requireNonNull(title, "Panel title is null!"));
    m_views.addAll(views);
    setId(id);

    getStyleClass().setAll(DEFAULT_STYLE_CLASS);

    // The first view that is already selected becomes the current view. If none is selected, the
    // first view is used and is forced to the selected state. As a result, getCurrentView() is
    // non-null after construction.
    IView l_currentView = m_views.stream().filter(v -> v.isSelected()).findFirst()
        .orElse(m_views.get(0));
    l_currentView.setSelected(true);
    m_currentViewProperty.set(l_currentView);
    // Listeners are attached only to views present at construction, and only when there is more
    // than one. Selecting any of them makes it current, and that deselects the previous one.
    // Deselection is ignored, so the panel always keeps one current view.
    if (m_views.size() > 1) {
      m_views.forEach(view -> {
        view.selectedProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
          if (newValue) {
            setCurrentView(view);
          }
        });
      });
    }

    // Bound before details are added, so adding them flips visibility to true. Because it is
    // bound, it can only follow the details list and cannot be set directly.
    m_detailsVisibleProperty.bind(m_details.emptyProperty().not());
    if (details != null && !details.isEmpty()) {
      m_details.addAll(details);
    }
  }

  /**
   * Returns true if the title of the panel should be shown or false if not
   *
   * @return true for visible
   */
  public boolean isTitleVisible() {
    return m_showTitleProperty.get();
  }

  /**
   * Defines if the title of the panel should be shown
   *
   * @param value true for visible
   */
  public void setTitleVisible(boolean value) {
    m_showTitleProperty.set(value);
  }

  /**
   * @return defines, whence the title of the panel should be shown
   */
  public ReadOnlyBooleanProperty titleVisibleProperty() {
    return m_showTitleProperty;
  }

  /**
   * Returns current title of this panel.
   *
   * @return string
   */
  public String getTitle() {
    return m_titleProperty.get();
  }

  /**
   * Defines the title of this panel.
   *
   * @param title can be null
   */
  public void setTitle(String title) {
    m_titleProperty.set(title);
  }

  /**
   * Property to get and set the title of this panel.
   *
   * @return property wrapping the title string
   */
  public StringProperty titleProperty() {
    return m_titleProperty;
  }

  /**
   * @return property wrapping the graphic node of this panel
   */
  public final ObjectProperty<Node> graphicProperty() {
    // Created lazily on first access. getGraphic() returns null without creating it.
    if (m_graphicProperty == null) {
      m_graphicProperty = new ObjectPropertyBase<Node>() {

        @Override
        public Object getBean() {
          return Panel.this;
        }

        @Override
        public String getName() {
          return "graphic";
        }
      };
    }
    return m_graphicProperty;
  }

  /**
   * Sets the graphic node
   *
   * @param value
   */
  public void setGraphic(Node value) {
    graphicProperty().setValue(value);
  }

  /**
   * @return The graphic node
   */
  public Node getGraphic() {
    return m_graphicProperty == null ? null : m_graphicProperty.getValue();
  }

  /**
   * Returns the list of views for this panel
   *
   * @return list of the views
   */
  public ObservableList<IView> getViews() {
    return m_views;
  }

  /**
   * Returns the current details views (can be empty).
   *
   * @return JavaFx list as property
   */
  public ObservableList<IView> getDetails() {
    return m_details;
  }

  /**
   * Returns the current visible view or null (no view visible)
   *
   * @return view or null
   */
  public IView getCurrentView() {
    return m_currentViewProperty.get();
  }

  /**
   * Change the current view to the passed view, if it is one of the views of this panel.
   *
   * @param view
   */
  public void setCurrentView(IView view) {
    // Null or foreign views are ignored, so the current view never becomes null or external.
    if (view != null && m_views.contains(view)) {
      // The old view is deselected first. Selecting the new view fires its listener, which calls
      // back into this method. That inner call finds the state already consistent and only sets
      // the property again.
      if (!getCurrentView().equals(view)) {
        getCurrentView().setSelected(false);
      }
      view.setSelected(true);
      m_currentViewProperty.set(view);
    }
  }

  /**
   * Changes the current view, if the passed id is the ID of the content of an unselected view.
   *
   * @param id ID of view to be set as current view
   */
  public void setCurrentView(String id) {
    // Only unselected views match, so passing the id of the current view changes nothing. The id
    // is compared case-insensitively with the content node's id. Null or empty ids are ignored.
    if (id != null && !id.isEmpty()) {
      m_views.stream()
          .filter(view -> !view.isSelected() && view.getContent() != null
          && id.equalsIgnoreCase(view.getContent().getId())).findFirst().ifPresent(this::setCurrentView);
    }
  }

  /**
   * Property of the current visible view
   *
   * @return property wrapping the current visble view
   */
  public ReadOnlyObjectProperty<IView> currentViewProperty() {
    return m_currentViewProperty.getReadOnlyProperty();
  }

  /**
   * Defines if the details view should be expanded or not.
   *
   * @return true for expanded
   */
  public boolean isDetailsExpanded() {
    return m_detailsExpandedProperty.get();
  }

  /**
   * Defines the expand and collapse state of the details view.
   *
   * @param detailsExpanded true for expanded
   */
  public void setDetailsExpanded(boolean detailsExpanded) {
    m_detailsExpandedProperty.set(detailsExpanded);
  }

  /**
   * Property of the expand or collapse state of the details view.
   *
   * @return property wrapping detail expansion state, true if expanded and false if collapsed
   */
  public ReadOnlyBooleanProperty detailsExpandedProperty() {
    return m_detailsExpandedProperty;
  }

  /**
   * Defines a detail view, which is shown in addition to the selected view.
   *
   * @param view detail view or null
   */
  public void setDetailsView(IView view) {
    m_detailsViewProperty.set(view);
  }

  /**
   * Returns the defined detail view or null (no details view)
   *
   * @return info view or null
   */
  public IView getDetailsView() {
    return m_detailsViewProperty.get();
  }

  /**
   * Property of the details view
   *
   * @return property wrapping the details view
   */
  public ReadOnlyObjectProperty<IView> detailsViewProperty() {
    return m_detailsViewProperty.getReadOnlyProperty();
  }

  /**
   * Returns if the details are visible. Is true if the list of details views is not empty otherwise false
   *
   * @return true, if details is visible or false if not
   */
  public boolean isDetailsVisible() {
    return m_detailsVisibleProperty.get();
  }

  /**
   * Property of the read-only detail visibility.
   *
   * @return property of the detail visible
   */
  public ReadOnlyBooleanProperty detailsVisibleProperty() {
    return m_detailsVisibleProperty.getReadOnlyProperty();
  }

  public void setViewMargin(Insets viewMargin) {
    m_viewMarginProperty.set(viewMargin);
  }

  public Insets getViewMargin() {
    return m_viewMarginProperty.get();
  }

  public ObjectProperty<Insets> viewMarginProperty() {
    return m_viewMarginProperty;
  }

  @Override
  protected Skin<?> createDefaultSkin() {
    // The skin receives the id current at skin creation; later id changes are not passed on.
    return new PanelSkin(this, getId());
  }

  /**
   * Builder to create a panel. Further the builder allows to add more views via {@link Builder#views(IView...)} and
   * details views.
   *
   */
  public static final class Builder {

    private final List<IView> m_contentViews;
    private List<IView> m_details = null;
    private final String m_title;
    private final String m_id;

    /**
     * Creates a builder for the Panel
     *
     * @param id id for panel
     * @param title title for panel
     * @return builder instance
     */
    public static Builder create(String id, String title) {
      return new Builder(id, title);
    }

    private Builder(String id, String title) {
      m_id = id;
      m_title = title;
      m_contentViews = new ArrayList<IView>();
    }

    /***
     * Adds the given views to the panel.
     *
     * @param views views to add
     * @return this builder
     */
    public Builder views(IView... views) {
      m_contentViews.addAll(Arrays.asList(views));
      return this;
    }

    /***
     * Adds the given views to the panel.
     *
     * @param views views to add
     * @return this builder
     */
    public Builder views(List<IView> views) {
      m_contentViews.addAll(views);
      return this;
    }

    public Panel build() {
      // Checked here as IllegalStateException, before the constructor would reject an empty list
      // with IllegalArgumentException.
      if (m_contentViews.size() < 1) {
        throw new IllegalStateException("Cannot create panel, because no Views are attached to it.");
      }

      // With no details() call, the details list stays null and the panel is built without
      // details.
      if (m_details == null) {
        return new Panel(m_id, m_title, m_contentViews);

      } else {
        return new Panel(m_id, m_title, m_contentViews, m_details);
      }
    }

    public Builder details(IView... details) {
      // The list is created on first use, so calling details() with no arguments still yields an
      // empty list instead of null.
      if (m_details == null) {
        m_details = new LinkedList<>();
      }

      m_details.addAll(Arrays.asList(details));

      return this;
    }

    public Builder details(List<IView> details) {
      if (m_details == null) {
        m_details = new LinkedList<>();
      }

      m_details.addAll(details);

      return this;
    }
  }
}
