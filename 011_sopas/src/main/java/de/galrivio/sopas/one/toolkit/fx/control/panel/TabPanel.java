package de.galrivio.sopas.one.toolkit.fx.control.panel;

import de.galrivio.sopas.one.toolkit.fx.internal.skin.panel.TabPanelSkin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.AccessibleRole;
import javafx.scene.control.Control;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.Skin;

/**
 * Groups multiple panels and allows select at a time one of the panels to show their views.
 * <p>
 * Beside the properties the panel provides a builder for easy creation:
 * {@code TabPanel.Builder.create("id").tabs(new Panel(), new Panel()).build();}
 * </p>
 *
 */
public class TabPanel extends Control {

  private static final String DEFAULT_STYLE_CLASS = "tab-panel";

  /**
   * Implements the selectionmodel for the tabpanel.
   */
  private static class TabPanelSelectionModel extends SingleSelectionModel<Panel> {

    private final TabPanel m_tabPanel;

    /**
     * Listens for changes of visibility for each panel.
     */
    private class VisibilityChangeListener implements ChangeListener<Boolean> {

      private final Panel m_panel;

      public VisibilityChangeListener(Panel panel) {
        m_panel = panel;
        // Registered weakly, so the panel's visible property does not keep this listener alive.
        // The strong reference lives in m_visibilityListener, and removing it from there lets the
        // listener be collected.
        m_panel.visibleProperty().addListener(new WeakChangeListener<>(this));
      }

      public Panel getPanel() {
        return m_panel;
      }

      @Override
      public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        // A panel that becomes visible is selected. Hiding the selected panel moves the selection
        // to its nearest visible, enabled neighbour.
        if (newValue) {
          select(m_panel);
        } else if (m_panel.equals(getSelectedItem())) {
          selectNearestAvailablePanel(getSelectedIndex());
        }
      }
    }

    private final List<VisibilityChangeListener> m_visibilityListener = new LinkedList<VisibilityChangeListener>();

    public TabPanelSelectionModel(TabPanel tabPanel) {
      m_tabPanel = Objects.requireNonNull(tabPanel, "TabPanel for SelectionModel is null!");
      tabPanel.getPanels().addListener((ListChangeListener.Change<? extends Panel> c) -> handlePanelsChanged(c));
    }

    @Override
    protected Panel getModelItem(int index) {
      // Out-of-range indexes yield null rather than throwing.
      if (index >= 0 && index < m_tabPanel.getPanels().size()) {
        return m_tabPanel.getPanels().get(index);
      }
      return null;
    }

    @Override
    protected int getItemCount() {
      return m_tabPanel.getPanels().size();
    }

    @Override
    public void select(Panel panel) {

      // clear selection case...
      if (panel == null) {
        setSelectedIndex(-1);
        setSelectedItem(null);
        return;
      }

      int itemCount = getItemCount();
      for (int i = 0; i < itemCount; i++) {
        Panel l_panel = getModelItem(i);
        if (l_panel != null && l_panel.equals(panel)) {
          select(i);
          return;
        }
      }
    }

    /**
     * Searches outward from the given position, alternating left and right. For from=3 the order
     * is 2, 3, 1, 4, 0, 5, and so on. It picks the first panel that is visible and not disabled.
     * If none qualifies, it selects null, which clears the selection.
     */
    private void selectNearestAvailablePanel(int from) {
      assert from >= 0;

      Panel l_bestPanel = null;
      int l_panelCount = getItemCount();
      for (int l_distance = 1;; l_distance++) {
        Panel l_leftPanel;
        int l_leftPos = from - l_distance;
        if (l_leftPos >= 0 && (l_leftPanel = getModelItem(l_leftPos)).isVisible() && !l_leftPanel.isDisabled()) {
          l_bestPanel = l_leftPanel;
          break;
        }

        // The right side starts at "from" itself, because after a removal that index already holds
        // the panel that followed the removed one.
        int l_rightPos = from + l_distance - 1;
        if (l_rightPos < l_panelCount) {
          Panel l_rightPanel = getModelItem(l_rightPos);
          if (l_rightPanel.isVisible() && !l_rightPanel.isDisabled()) {
            l_bestPanel = l_rightPanel;
            break;
          }
        }

        // Stops only once both directions have run past the list ends; an empty list ends on the
        // first pass.
        if (l_leftPos < 0 && l_rightPos >= l_panelCount) {
          break;
        }
      }

      select(l_bestPanel);
    }

    @SuppressWarnings("unchecked")
    private void handlePanelsChanged(ListChangeListener.Change<? extends Panel> change) {
      while (change.next()) {

        // Check for removed panels
        for (Panel panel : change.getRemoved()) {

          // If current panel was removed, select next available panel or null
          if (panel.equals(getSelectedItem())) {
            // change.getFrom() is the index where the removed panel was. At this point the list no
            // longer contains it.
            selectNearestAvailablePanel(change.getFrom());
          }

          // Dropping the strong reference lets the weak registration on the removed panel be
          // collected.
          m_visibilityListener.stream().filter(l -> panel.equals(l.getPanel())).findFirst()
              .ifPresent(m_visibilityListener::remove);
        }

        // Check for added panels
        for (Panel l_panel : (List<? extends Panel>) change.getAddedSubList()) {
          m_visibilityListener.add(new VisibilityChangeListener(l_panel));
        }

        // Panel was added or removed in front of current selected panel so correct index
        if ((change.wasAdded() || change.wasRemoved())
            && getSelectedIndex() != m_tabPanel.getPanels().indexOf(getSelectedItem())) {
          clearAndSelect(m_tabPanel.getPanels().indexOf(getSelectedItem()));
        }
      }

      // If we have an invalid configuration (panels exists, but no selected index), try to select
      // the first available tab
      if (getSelectedIndex() == -1 && getSelectedItem() == null && m_tabPanel.getPanels().size() > 0) {
        selectNearestAvailablePanel(0);

        // No tabs available, so revert to clean state
      } else if (m_tabPanel.getPanels().isEmpty()) {
        clearSelection();
      }
    }
  }

  private final ObservableList<Panel> m_panels = FXCollections.observableArrayList();
  private final SingleSelectionModel<Panel> m_selectionModel;

  public TabPanel(String id) {
    // The single null entry is skipped by the loop below, so this creates an empty tab panel with
    // no selection.
    this(id, new Panel[] { null });
  }

  public TabPanel(String id, Panel... panels) {
    setId(Objects.requireNonNull(id, "ID for TabPanel is null!"));

    setAccessibleRole(AccessibleRole.TAB_PANE);
    getStyleClass().setAll(DEFAULT_STYLE_CLASS);

    // The selection model must exist before panels are added. Its list listener then attaches
    // visibility listeners and makes the first selection; panels added earlier would get neither.
    m_selectionModel = new TabPanelSelectionModel(this);

    if (panels != null) {
      for (int i = 0; i < panels.length; i++) {
        if (panels[i] != null) {
          m_panels.add(panels[i]);
        }
      }
    }
  }

  public SingleSelectionModel<Panel> getSelectionModel() {
    return m_selectionModel;
  }

  public ObservableList<Panel> getPanels() {
    return m_panels;
  }

  @Override
  protected Skin<?> createDefaultSkin() {
    return new TabPanelSkin(this);
  }

  /**
   * Builder to create a tab panel. Further the builder allows to add panels as tabs via
   * {@link Builder#tabs(Panel...)}.
   *
   */
  public static final class Builder {

    private final List<Panel> m_contentPanels;
    private final String m_id;

    /**
     * Creates a builder for the TabPanel
     *
     * @param id id for tab panel
     * @return builder instance
     */
    public static Builder create(String id) {
      return new Builder(id);
    }

    private Builder(String id) {
      m_id = id;
      m_contentPanels = new ArrayList<Panel>();
    }

    /***
     * Adds the given panels as tabs.
     *
     * @param panels panels to add
     * @return this builder
     */
    public Builder tabs(Panel... panels) {
      m_contentPanels.addAll(Arrays.asList(panels));
      return this;
    }

    public TabPanel build() {
      // An empty builder yields an empty tab panel. Null entries are skipped by the constructor.
      return new TabPanel(m_id, m_contentPanels.toArray(new Panel[m_contentPanels.size()]));
    }
  }
}
