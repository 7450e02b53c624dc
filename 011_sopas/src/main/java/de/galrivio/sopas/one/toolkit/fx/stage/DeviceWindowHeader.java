/*
 * Header strip for the device frame, loaded from FXML with this object as both root and
 * controller. It shows a device image and a type label, adds a combined menu and tool bar to the
 * top line when a menu is given, and appends an optional navigation bar to the bottom line. The
 * shorter constructors chain into the full one.
 */
package de.galrivio.sopas.one.toolkit.fx.stage;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.NavigationBar;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ToolBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

/**
 * The header is the top element of a {@link DeviceFrameDecorator}.
 * It contains an image, a label, a menu <em>and</em> a navigation bar for the breadcrumb navigation.
 * The menu consists out of the menu items and an additional {@link ToolBar}.
 */
public class DeviceWindowHeader extends HBox {

  private static final String DEFAULT_STYLE_CLASS = "header";

  @FXML private ImageView deviceImage;
  @FXML private HBox topLine;
  @FXML private Label typeLabel;
  @FXML private HBox bottomLine;
  private MenuAndToolBar m_toolBar;

  public DeviceWindowHeader(Image image, String label) {
    // An empty menu list still produces a MenuAndToolBar, just with no items and no tool bar.
    this(image, label, FXCollections.<MenuItem>observableArrayList(), null);
  }

  public DeviceWindowHeader(Image image, String label, ObservableList<? extends MenuItem> menu, ToolBar toolBar) {
    this(image, label, menu, toolBar, null);
  }

  public DeviceWindowHeader(Image image, String label, ObservableList<? extends MenuItem> menu, ToolBar toolBar, NavigationBar navigationBar) {
    // Image and label are checked before the FXML load, so a null fails fast with a
    // NullPointerException.
    Objects.requireNonNull(image, "Image for " + DeviceWindowHeader.class.getSimpleName() + " is null!");
    Objects.requireNonNull(label, "TypeLabel for " + DeviceWindowHeader.class.getSimpleName() + " is null!");

    // A tool bar can only appear inside the MenuAndToolBar, so one given without a menu has
    // nowhere to go.
    if ((toolBar != null) && (menu == null)) {
      throw new IllegalArgumentException("ToolBar requires also a MenuBar!");
    }

    try {
      // Injects the @FXML fields, so it must come before deviceImage and typeLabel are used below;
      // the IOException is rethrown unchecked.
      FXUtil.loadFXML(this, this);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }

    // setAll discards any style classes set by the FXML, leaving only "header".
    this.getStyleClass().setAll(DEFAULT_STYLE_CLASS);
    this.setSpacing(0);

    deviceImage.setImage(image);
    typeLabel.setText(label);

    // With a null menu m_toolBar stays null, and focusMenu() then does nothing.
    if (menu != null) {
      m_toolBar = new MenuAndToolBar(menu, toolBar);
      topLine.getChildren().add(m_toolBar);
    }

    Optional.ofNullable(navigationBar).ifPresent(bottomLine.getChildren()::add);
  }

  public void focusMenu() {
    if (m_toolBar != null) {
      m_toolBar.focusMenu();
    }
  }

}
