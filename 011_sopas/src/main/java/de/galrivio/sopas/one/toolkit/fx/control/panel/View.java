/*
 * Holds one named piece of content together with its menu items, toolbar, icons, tooltip, scroll
 * bar policies and selected flag, all exposed as JavaFX properties. The view listens to its own
 * content property: on every change the old node's managed and visible state is released and the
 * new node's is bound to the selected flag, so content is shown and laid out only while the view
 * is selected. Instances come only from the nested Builder, which gathers settings and copies them
 * into a new view in build.
 */
package de.galrivio.sopas.one.toolkit.fx.control.panel;

import de.galrivio.sopas.one.fx.controls.glyphfont.IGlyph;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;

public class View implements IView, ChangeListener<Node> {

  private static final Logger LOG = Logger.getLogger(View.class.getName());
  private final ObservableList<MenuItem> m_menuItems;
  private final BooleanProperty m_selected;
  private final StringProperty m_name;
  private final StringProperty m_toolTipText;
  private final ObjectProperty<ScrollPane.ScrollBarPolicy> m_hbarPolicy;
  private final ObjectProperty<ScrollPane.ScrollBarPolicy> m_vbarPolicy;
  /**
   * Starts as null so that the set in the constructor is a real change and reaches the listener.
   */
  private final ObjectProperty<Node> m_content = new SimpleObjectProperty<>(null);
  private Parent m_toolbar;
  private IconSet m_icon;
  private IGlyph m_glyphIcon;

  private View(final Node content) {
    // Registered before content is set at the end of the constructor, so the initial node is bound
    // at once. A null content never fires, because null to null is no change.
    m_content.addListener(new WeakChangeListener<>(this));
    m_menuItems = FXCollections.observableArrayList();
    m_name = new SimpleStringProperty(""); //$NON-NLS-1$
    m_toolTipText = new SimpleStringProperty(""); //$NON-NLS-1$
    // Starts false, so content stays hidden until the builder or a caller sets the flag.
    m_selected = new SimpleBooleanProperty(false);
    m_hbarPolicy = new SimpleObjectProperty<>(ScrollPane.ScrollBarPolicy.AS_NEEDED);
    m_vbarPolicy = new SimpleObjectProperty<>(ScrollPane.ScrollBarPolicy.AS_NEEDED);
    m_content.set(content);
  }

  @Override
  public void changed(final ObservableValue<? extends Node> observable, final Node oldValue, final Node newValue) {
    if (oldValue != null) {
      FXUtil.unbindManagedAndVisible(oldValue);
    }
    if (newValue != null) {
      FXUtil.bindManagedAndVisible(m_selected, newValue);
    }
  }

  @Override
  public ObservableList<MenuItem> getContextMenu() {
    return m_menuItems;
  }

  @Override
  public IconSet getIconSet() {
    return m_icon;
  }

  @Override
  public IGlyph getGlyphIcon() {
    return m_glyphIcon;
  }

  @Override
  public Parent getToolbar() {
    return m_toolbar;
  }

  @Override
  public ObjectProperty<Node> contentProperty() {
    return m_content;
  }

  @Override
  public Node getContent() {
    return m_content.get();
  }

  @Override
  public BooleanProperty selectedProperty() {
    return m_selected;
  }

  @Override
  public boolean isSelected() {
    return m_selected.get();
  }

  @Override
  public void setSelected(final boolean value) {
    m_selected.set(value);
  }

  @Override
  public String getName() {
    return m_name.get();
  }

  @Override
  public StringProperty nameProperty() {
    return m_name;
  }

  @Override
  public StringProperty toolTipTextProperty() {
    return m_toolTipText;
  }

  @Override
  public ObjectProperty<ScrollPane.ScrollBarPolicy> hbarPolicyProperty() {
    return m_hbarPolicy;
  }

  @Override
  public ObjectProperty<ScrollPane.ScrollBarPolicy> vbarPolicyProperty() {
    return m_vbarPolicy;
  }

  public static class Builder {

    private final String m_viewName;
    private final Node m_content;
    private final List<URL> m_cssFiles = new ArrayList<>();
    private final List<MenuItem> m_menuItems = new ArrayList<>();
    private Parent m_toolbar;
    private String m_toolTipText;
    private IconSet m_icon;
    private IGlyph m_glyphIcon;
    private boolean m_selected = false;
    private ScrollPane.ScrollBarPolicy m_hsbp = ScrollPane.ScrollBarPolicy.AS_NEEDED;
    private ScrollPane.ScrollBarPolicy m_vsbp = ScrollPane.ScrollBarPolicy.AS_NEEDED;

    private Builder(final String viewName, final Node content) {
      m_viewName = viewName;
      // The tooltip defaults to the view name; toolTipText replaces it.
      m_toolTipText = viewName;
      m_content = content;
    }

    public static Builder create(final String viewName, final Node content) {
      // The content must not be null, since its id is read here. A missing id only logs at FINE
      // and does not stop the build.
      if (content.getId() == null || content.getId().length() == 0) {
        LOG.log(Level.FINE, "Bad style: The content doesn't have a valid fx:id. This is required for UI testing!"); //$NON-NLS-1$
      }
      return new Builder(viewName, content);
    }

    /**
     * URLs are only stored here; they reach the content in build.
     */
    public Builder stylesheet(final URL... cssFile) {
      m_cssFiles.addAll(Arrays.asList(cssFile));
      return this;
    }

    public Builder toolTipText(final String toolTipText) {
      m_toolTipText = toolTipText;
      return this;
    }

    public Builder menuItem(final MenuItem... menuItems) {
      m_menuItems.addAll(Arrays.asList(menuItems));
      return this;
    }

    public Builder toolbar(final Parent toolbar) {
      m_toolbar = toolbar;
      return this;
    }

    public Builder icon(final IconSet iconSet) {
      m_icon = iconSet;
      return this;
    }

    public Builder icon(final IGlyph icon) {
      m_glyphIcon = icon;
      return this;
    }

    public Builder hbarPolicy(final ScrollPane.ScrollBarPolicy hsbp) {
      m_hsbp = hsbp;
      return this;
    }

    public Builder vbarPolicy(final ScrollPane.ScrollBarPolicy vsbp) {
      m_vsbp = vsbp;
      return this;
    }

    public Builder selectView() {
      m_selected = true;
      return this;
    }

    /**
     * The constructor binds the content to the selected flag first, so the later set of that flag
     * hides or shows the node right away.
     */
    public View build() {
      final View l_view = new View(m_content);
      l_view.m_toolbar = m_toolbar;
      // The builder's items are copied into the view's own list. Items added to the builder
      // afterwards affect only later builds.
      l_view.m_menuItems.addAll(m_menuItems);
      l_view.m_name.set(m_viewName);
      l_view.m_toolTipText.set(m_toolTipText);
      l_view.m_icon = m_icon;
      l_view.m_glyphIcon = m_glyphIcon;
      l_view.m_hbarPolicy.set(m_hsbp);
      l_view.m_vbarPolicy.set(m_vsbp);
      l_view.m_selected.set(m_selected);

      // Each stylesheet is added as its external URL form, and only when the content is a Parent.
      // Other nodes receive none and no message is logged.
      for (final URL l_css : m_cssFiles) {
        final Node l_content = l_view.getContent();
        if (l_content instanceof Parent) {
          ((Parent) l_content).getStylesheets().add(l_css.toExternalForm());
        }
      }

      return l_view;
    }

  }

}
