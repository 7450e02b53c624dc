package de.galrivio.sopas.one.toolkit.fx.stage;

import de.galrivio.sopas.one.toolkit.fx.control.navbar.BreadCrumbNavigationBar;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.NavigationBar;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.ViewStack;
import de.galrivio.sopas.one.toolkit.fx.control.statusbar.StatusBar;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ToolBar;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

/**
 * Allows to decorate a stage with a header, footer and content.
 * The header contains a menu an a navigation bar for the breadcrumb navigation.
 * The navigation bar can also be exchanged with a simple view. Then the content node is not used.
 * The or the navigation bar or the content has to be <tt>null</tt>.
 * The menu consists out of the menu items and an additional {@link ToolBar}.
 */
public class FrameDecorator extends StageDecorator {

  private final FrameHeader m_header;
  private final Node m_content;
  private final StatusBar m_statusBar;

  /**
   * Navigation variant: the content stays null and the center is filled from the navigation bar.
   */
  protected FrameDecorator(Stage stage, String title, List<Image> favicons, NavigationBar navigationBar, ObservableList<? extends MenuItem> menu, ToolBar toolBar, StatusBar statusBar) {
    super(stage, title, favicons, FrameDecorator.class.getResource("FrameDecorator.fxml"));
    // The navigation bar is kept only in the header; initialize reads it back from there.
    m_header = new FrameHeader(navigationBar, menu, toolBar);
    m_content = null;
    m_statusBar = statusBar;
  }

  /**
   * Content variant: the header gets no navigation bar, so initialize places this content in the
   * center instead.
   */
  protected FrameDecorator(Stage stage, String title, List<Image> favicons, Node content, ObservableList<? extends MenuItem> menu, ToolBar toolBar, StatusBar statusBar) {
    super(stage, title, favicons, FrameDecorator.class.getResource("FrameDecorator.fxml"));
    m_header = new FrameHeader(menu, toolBar);
    m_content = content;
    m_statusBar = statusBar;
  }

  /**
   * The constructors set exactly one of navigation bar and content. The header's navigation bar
   * decides what fills the center.
   */
  @Override
  protected void initialize() {
    getContentPane().setTop(m_header);

    if (m_header.getNavigationBar() != null) {
      if (m_header.getNavigationBar() instanceof BreadCrumbNavigationBar) {
        BreadCrumbNavigationBar l_navBar = (BreadCrumbNavigationBar)m_header.getNavigationBar();
        // The breadcrumb bar gets the root pane as the parent of its navigation pane and the
        // wrapper as the place to show it.
        l_navBar.setNavigationPaneParent(getRootPane());
        BorderPane l_contentWrapper = new BorderPane();
        // The binding keeps the wrapper's center equal to the breadcrumb bar's current content.
        l_contentWrapper.centerProperty().bind(l_navBar.contentProperty());
        getContentPane().setCenter(l_contentWrapper);
        l_navBar.setNavigationPanelLocation(l_contentWrapper);
      } else {
        // Any other navigation bar is shown through a ViewStack.
        getContentPane().setCenter(new ViewStack(m_header.getNavigationBar()));
      }
    } else {
      getContentPane().setCenter(m_content);
    }

    // Without a status bar, the bottom region stays empty.
    Optional.ofNullable(m_statusBar).ifPresent(getContentPane()::setBottom);
  }

  /**
   * The layout and logo accessors forward to the header. The returned properties belong to the
   * header, so binding to them acts on it directly.
   */
  public void setHeaderLayout(FrameHeader.Layout layout) {
    m_header.setLayout(layout);
  }

  public ObjectProperty<FrameHeader.Layout> headerLayoutProperty() {
    return m_header.layoutProperty();
  }

  public FrameHeader.Layout getHeaderLayout() {
    return m_header.getLayout();
  }

  public void setLogoVisible(boolean visible) {
    m_header.setLogoVisible(visible);
  }

  public BooleanProperty logoVisibleProperty() {
    return m_header.logoVisibleProperty();
  }

  public boolean isLogoVisible() {
    return m_header.isLogoVisible();
  }

  @Override
  protected void focusMenu() {
    // Opens the header's menu rather than only moving focus to it.
    m_header.openMenu();
  }

  /**
   * Decorates stage with a breadcrumb navigation bar.
   */
  public static FrameDecorator decorate(Stage stage, String title, List<Image> favicons, NavigationBar navigationBar) {
    // Uses an empty, unmodifiable menu list and no toolbar or status bar.
    return decorate(stage, title, favicons, navigationBar, FXCollections.emptyObservableList(), null, null);
  }

  /**
   * Decorates stage with a breadcrumb navigation bar. <br/>
   * Note: If toolBar holds different toggled values other than first than use !MUST! FXCollections.observableArrayList() or compatible.
   * The use of Arrays.asList(...) results in constant list, but binding operations require a variable list!
   */
  public static FrameDecorator decorate(Stage stage, String title, List<Image> favicons, NavigationBar navigationBar, ObservableList<? extends MenuItem> menu, ToolBar toolBar, StatusBar statusBar) {
    // A null stage or navigation bar fails here with the given message. Menu, toolbar and status
    // bar may be null.
    FrameDecorator l_decorator = new FrameDecorator(Objects.requireNonNull(stage, "Stage is null!"), title, favicons, Objects.requireNonNull(navigationBar, "NavigationBar is null!"), menu, toolBar, statusBar);
    l_decorator.decorate();
    return l_decorator;
  }

  /**
   * Decorates the stage with the specified content.
   */
  public static FrameDecorator decorate(Stage stage, String title, List<Image> favicons, Node content) {
    // Passes a null menu, toolbar and status bar, so the header is built without a menu list.
    return decorate(stage, title, favicons, content, null, null, null);

  }

  /**
   * Decorates the stage with the specified content. <br/>
   * Note: If toolBar holds different toggled values other than first than use !MUST! FXCollections.observableArrayList() or compatible.
   * The use of Arrays.asList(...) results in constant list, but binding operations require a variable list!
   */
  public static FrameDecorator decorate(Stage stage, String title, List<Image> favicons, Node content, ObservableList<? extends MenuItem> menu, ToolBar toolBar, StatusBar statusBar) {
    // Null content fails here with the given message, before any superclass work.
    FrameDecorator l_decorator = new FrameDecorator(Objects.requireNonNull(stage, "Stage is null!"), title, favicons, Objects.requireNonNull(content, "Content is null!"), menu, toolBar, statusBar);
    l_decorator.decorate();
    return l_decorator;
  }

}
