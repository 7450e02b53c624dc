/*
 * Builds a stage frame around a device: a header holding the device image, type label, menu, tool
 * bar and optional navigation bar, a center area, and a status bar at the bottom. The static
 * factories construct the decorator and then call decorate(), which fills the content pane. The
 * center comes from the navigation bar when one is given, otherwise from the content node. The
 * header is only built inside decorate(), so focusMenu() depends on decorate() having run.
 */
package de.galrivio.sopas.one.toolkit.fx.stage;

import de.galrivio.sopas.one.toolkit.fx.control.navbar.BreadCrumbNavigationBar;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.NavigationBar;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.ViewStack;
import de.galrivio.sopas.one.toolkit.fx.control.statusbar.StatusBar;

import java.util.Arrays;
import java.util.Objects;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ToolBar;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

/**
 * Allows to decorate a stage with an {@link DeviceWindowHeader} and a content.
 * The header contains an image, a label, a menu <em>and</em> a navigation bar for the breadcrumb navigation.
 */
public class DeviceFrameDecorator extends StageDecorator {

  private final Image m_deviceImage;
  private final String m_typeLabel;
  private final ObservableList<? extends MenuItem> m_menu;
  private final ToolBar m_toolBar;
  private final Node m_content;
  private final NavigationBar m_navBar;
  private final StatusBar m_statusBar;
  /**
   * Not final because it is created in decorate() rather than in the constructor.
   */
  private DeviceWindowHeader m_header;

  protected DeviceFrameDecorator(Stage stage, String title, Image deviceImage, String typeLabel, ObservableList<? extends MenuItem> menu, ToolBar toolBar, NavigationBar navBar, Node content, StatusBar statusBar) {
    // The single device image doubles as the window icon list, and the FXML resource is resolved
    // relative to this class's package. A null stage fails here with a NullPointerException before
    // anything else is set.
    super(Objects.requireNonNull(stage), title, Arrays.asList(deviceImage), DeviceFrameDecorator.class.getResource("FrameDecorator.fxml"));
    m_deviceImage = deviceImage;
    m_typeLabel = typeLabel;
    m_menu     = menu;
    m_toolBar  = toolBar;
    m_navBar   = navBar;
    m_content  = content;
    m_statusBar = statusBar;
  }

  @Override
  protected void decorate() {
    super.decorate();
    // The navigation bar goes into the header, while the views it navigates are placed in the
    // center below.
    m_header = new DeviceWindowHeader(m_deviceImage, m_typeLabel, m_menu, m_toolBar, m_navBar);
    getContentPane().setTop(m_header);
    if (m_navBar != null) {
      if (m_navBar instanceof BreadCrumbNavigationBar) {
        // The wrapper's center follows the breadcrumb bar's content property, so navigating swaps
        // the center view without further calls here.
        BorderPane l_contentWrapper = new BorderPane();
        l_contentWrapper.centerProperty().bind(((BreadCrumbNavigationBar)m_navBar).contentProperty());
        getContentPane().setCenter(l_contentWrapper);
        ((BreadCrumbNavigationBar)m_navBar).setNavigationPaneParent(getRootPane());
        ((BreadCrumbNavigationBar)m_navBar).setNavigationPanelLocation(l_contentWrapper);
      } else {
        // Navigation bars other than the breadcrumb kind are shown through a ViewStack instead.
        getContentPane().setCenter(new ViewStack(m_navBar));
      }
    } else {
      // Reached by the content factory, which always passes a null navigation bar.
      getContentPane().setCenter(m_content);
    }
    // A null status bar leaves the bottom region empty.
    getContentPane().setBottom(m_statusBar);
  }

  @Override
  protected void focusMenu() {
    // Requires decorate() to have run first, since m_header is null until then.
    m_header.focusMenu();
  }

  /**
   * Passes a null navigation bar, so decorate() puts the content node in the center.
   */
  public static DeviceFrameDecorator decorate(Stage stage, String shortTitle, Image deviceImage, String deviceType, Node content, ObservableList<? extends MenuItem> menu, ToolBar toolBar, StatusBar statusBar) {
    DeviceFrameDecorator l_decorator = new DeviceFrameDecorator(stage, shortTitle, deviceImage, deviceType, menu, toolBar, null, content, statusBar);
    l_decorator.decorate();
    return l_decorator;
  }

  /**
   * Passes null content, so the center is driven entirely by the navigation bar.
   */
  public static DeviceFrameDecorator decorate(Stage stage, String shortTitle, Image deviceImage, String deviceType, NavigationBar navBar, ObservableList<? extends MenuItem> menu, ToolBar toolBar, StatusBar statusBar) {
    DeviceFrameDecorator l_decorator = new DeviceFrameDecorator(stage, shortTitle, deviceImage, deviceType, menu, toolBar, navBar, null, statusBar);
    l_decorator.decorate();
    return l_decorator;
  }
}
