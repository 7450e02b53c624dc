package de.galrivio.sopas.et.home;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.SopasMenuAndToolBar;
import de.galrivio.sopas.etlogic.RecentProjectList;
import de.galrivio.sopas.framework.VersionInfo;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.util.Callback;

/**
 * The class stands for the whole content of the project view
 */
public class Home {
  private static final Logger LOG = Logger.getLogger(Home.class.getName());
  /** The root of the project view */
  private final Node m_root;
  /** The SopasMenuAndToolBar contains the menu items for creating a new project or opening one */
  private final SopasMenuAndToolBar m_toolBar;
  // Runs after a project has been created or opened from the home view
  private Runnable m_openProjectItemRunnable;
  // the version info in the home view
  @FXML
  private Label etinformationVersion;
  @FXML
  private Label etinformationInternalversion;
  @FXML
  private Label etinformationBuildinfo;
  @FXML
  private Button btnOpenProject;
  @FXML
  private Button btnOpenWebsite;
  // contains a list of the recent project files
  @FXML
  private ListView<MenuItem> recentProjectList;

  /**
   * Constructor
   *
   * @param toolBar
   *          The toolbar is used for creating a new sopas project or to open one
   */
  public Home(final SopasMenuAndToolBar toolBar) {
    m_toolBar = toolBar;

    try {
      // The @FXML fields used below are only set once this load has run, so the load must come
      // before any use of them.
      final FXMLLoader l_fxmlLoader = FXUtil.loadFXML(this);
      m_root = l_fxmlLoader.getRoot();
      AppContext.getBean("RecentProjectList", RecentProjectList.class);
    } catch (final IOException e) {
      // Wrapping the IOException as unchecked means no Home can be built without its root node.
      throw new RuntimeException(e);
    }
    etinformationVersion.setText(VersionInfo.getMarketingVersion());
    etinformationInternalversion.setText(VersionInfo.getVersionIncludingUpdate());
    etinformationBuildinfo.setText(VersionInfo.getBuildNumber() + " " + VersionInfo.getVersionTypeLong());

    // Setting managed to false as well keeps the hidden button from taking up layout space.
    FXUtil.setManagedAndVisible(btnOpenWebsite, Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));

    // Shows the text of each menu item in the list
    recentProjectList.setCellFactory(new Callback<ListView<MenuItem>, ListCell<MenuItem>>() {
      @Override
      public ListCell<MenuItem> call(final ListView<MenuItem> param) {
        return new ListCell<MenuItem>() {
          @Override
          protected void updateItem(final MenuItem item, final boolean empty) {
            super.updateItem(item, empty);
            // setText is deferred with runLater
            if (item != null) {
              Platform.runLater(() -> {
                if (getItem() == item) {
                  setText(item.getText());
                }
              });
            } else {
              setText(null);
            }
          }
        };
      }
    });
    // The open button is only active if an item in the list is selected
    btnOpenProject.disableProperty().bind(recentProjectList.getSelectionModel().selectedItemProperty().isNull());

    // The list items mirror the toolbar's recent items one way. Editing
    // recentProjectList.getItems() directly would put it out of sync.
    Bindings.bindContent(recentProjectList.getItems(), m_toolBar.getRecentProjectItems());
  }

  /**
   * Sets the runnable that is run after a project has been created or opened.
   *
   * @param openProjectItemRunnable
   *          the runnable to run after a project has been created or opened
   */
  public void setOpenProjectRunnable(final Runnable openProjectItemRunnable) {
    m_openProjectItemRunnable = openProjectItemRunnable;
  }

  /**
   * Creates a new Project.
   *
   * @param event
   *          the action event
   */
  @FXML
  public void doOpenNewProject(final ActionEvent event) {
    m_toolBar.onProjectNewAction(event);
    // setOpenProjectRunnable must have been called before this handler fires.
    m_openProjectItemRunnable.run();
  }

  /**
   * Opens the selected item in the ListView
   *
   * @param event
   *          the action event
   */
  @FXML
  public void doOpenProject(final ActionEvent event) {
    // Firing the menu item runs the toolbar's own open action for that file; the runnable follows
    // afterwards.
    recentProjectList.getSelectionModel().getSelectedItem().fire();
    m_openProjectItemRunnable.run();
  }

  /**
   * Opens the Manual.
   *
   * @param event
   *          the action event
   */
  @FXML
  public void doOpenTutorial(final ActionEvent event) {
    m_toolBar.onHelpSopasManualAction(event);
  }

  /**
   * Opens a website.
   *
   * @param event
   *          the action event
   */
  @FXML
  public void doOpenWebsite(final ActionEvent event) {
    final Desktop l_desktop = Desktop.getDesktop();
    // The same BROWSE check hides the button in the constructor, so this is a second guard at
    // click time.
    if (Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
      try {
        l_desktop.browse(new URI("http://www.company.example")); //$NON-NLS-1$
      } catch (IOException | URISyntaxException e) {
        LOG.info("Could not start the browser");
        // After one failure the button stays disabled for the rest of this view's life, so
        // repeated clicks do not retry.
        btnOpenWebsite.setDisable(true);
      }
    }
  }

  /**
   * @return The root of the home view
   */
  public Node getContent() {
    return m_root;
  }
}
