/*
 * Mirrors an observable list of IDFXPanel into the panel list of a TabPanel, and keeps the
 * selection of the two in step. The constructor builds the TabPanel and a selection model that
 * reads m_panels. It adds two listeners that copy the selected index in each direction. It then
 * installs a list listener and fills m_panels, so the first panels reach the TabPanel by the same
 * path as later edits. Each list change becomes an index-based edit on the TabPanel list, using
 * the Panel that each IDFXPanel returns from getPanel().
 */
package de.galrivio.sopas.idefix.ui.internal;

import de.galrivio.sopas.idefix.ui.api.IDFXPanel;
import de.galrivio.sopas.idefix.ui.api.IDFXTabPanel;
import de.galrivio.sopas.one.toolkit.fx.control.panel.Panel;
import de.galrivio.sopas.one.toolkit.fx.control.panel.TabPanel;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.SelectionModel;
import javafx.scene.control.SingleSelectionModel;

/**
 * Implementation of {@link IDFXTabPanel} using a {@link TabPanel}.
 */
public class DFXTabPanel implements IDFXTabPanel
{

    private final TabPanel m_panel;
    private final ObservableList<IDFXPanel> m_panels = FXCollections.observableArrayList();
    private final SelectionModel<IDFXPanel> m_selectionModel;
    /**
     * Kept in fields because the properties hold these only through WeakChangeListener; a lambda
     * with no strong reference could be collected and the sync would stop.
     */
    private final ChangeListener<Number> m_selectedIndexChangedListener;
    private final ChangeListener<Number> m_selectedIndexOnModelChangedListener;

    /**
     * Constructor of {@link DFXTabPanel}.
     * 
     * @param panels the IDFXPanels which should be managed
     */
    public DFXTabPanel(IDFXPanel... panels)
    {
        super();

        // Create tab panel.
        m_panel = new TabPanel("");

        // Create internal selection model.
        m_selectionModel = new DFXTabPanelSelectionModel(m_panels);

        // Propagate selection changes of the internal selection model to the tab panel.
        m_selectedIndexChangedListener = (property, oldValue, newValue) ->
        {
            // A null index becomes -1, meaning no selection. When the TabPanel echoes the change
            // back, it carries the same index, so the property value does not change again and the
            // loop ends.
            m_panel.getSelectionModel().select(Optional.ofNullable(newValue).orElse(-1).intValue());
        };
        m_selectionModel.selectedIndexProperty().addListener(new WeakChangeListener<>(m_selectedIndexChangedListener));

        // Propagate selection changes of the tab panel to the internal selection model.
        m_selectedIndexOnModelChangedListener = (property, oldValue, newValue) ->
        {
            m_selectionModel.select(Optional.ofNullable(newValue).orElse(-1).intValue());
        };
        m_panel.getSelectionModel().selectedIndexProperty()
            .addListener(new WeakChangeListener<>(m_selectedIndexOnModelChangedListener));

        // React to panels changes.
        m_panels.addListener((ListChangeListener<IDFXPanel>) this::handlePanelsChanged);
        // Runs after the listener is added, so the initial panels pass through handlePanelsChanged
        // into the TabPanel.
        m_panels.setAll(panels);
    }

    @Override
    public Node getPanel() { return m_panel; }

    @Override
    public ObservableList<IDFXPanel> getPanels() { return m_panels; }

    private void handlePanelsChanged(ListChangeListener.Change<? extends IDFXPanel> change)
    {
        while (change.next())
        {
            // On a reorder, the affected range is cleared and refilled from the new order. For
            // example, [A,B,C] becoming [C,B,A] gives from 0 and to 3, so all three are removed
            // and re-added as C,B,A.
            if (change.wasPermutated())
            {
                // Handle permutation by replacing the affected range.
                m_panel.getPanels().subList(change.getFrom(), change.getTo()).clear();
                m_panel.getPanels().addAll(change.getFrom(), change.getList()
                    .subList(change.getFrom(), change.getTo()).stream().map((panel) -> toPanel(panel)).collect(Collectors.toList()));
            }
            else
            {
                // Handle remove by passing down to the underlying TabPanel.
                if (change.wasRemoved())
                {
                    // Removal runs before addition, so a replace lines up. For example, setAll on
                    // [A,B] with [C] gives from 0 and removed size 2, which clears both; then C is
                    // inserted at 0.
                    m_panel.getPanels().subList(change.getFrom(), change.getFrom() + change.getRemovedSize()).clear();
                }
                // Handle add by passing down to the underlying TabPanel.
                if (change.wasAdded())
                {
                    m_panel.getPanels().addAll(change.getFrom(),
                        change.getAddedSubList().stream().map((panel) -> toPanel(panel)).collect(Collectors.toList()));
                }
            }
        }
    }

    private Panel toPanel(IDFXPanel panel)
    {
        // The cast requires getPanel() to return a Panel, or a ClassCastException is thrown; a
        // null entry stays null in the TabPanel list.
        return panel != null ? (Panel) panel.getPanel() : null;
    }

    @Override
    public SelectionModel<IDFXPanel> getSelectionModel() { return m_selectionModel; }

    /**
     * Reads the live m_panels list, so its item count and items follow list changes without
     * copying.
     */
    private static class DFXTabPanelSelectionModel extends SingleSelectionModel<IDFXPanel>
    {

        private final List<IDFXPanel> m_selectionModelItems;

        public DFXTabPanelSelectionModel(List<IDFXPanel> items)
        {
            super();
            m_selectionModelItems = items;
        }

        @Override
        protected IDFXPanel getModelItem(int index)
        {
            // An index outside the list yields null instead of throwing.
            if (index >= 0 && index < m_selectionModelItems.size())
            {
                return m_selectionModelItems.get(index);
            }

            return null;
        }

        @Override
        protected int getItemCount() { return m_selectionModelItems.size(); }

        /**
         * A null item clears both the index and the item. Otherwise the first entry equal to the
         * item is selected by its index, and no match clears the selection.
         */
        @Override
        public void select(IDFXPanel panel)
        {
            if (panel == null)
            {
                setSelectedIndex(-1);
                setSelectedItem(null);
                return;
            }

            // Check if the selection model does contain the given panel.
            final int itemCount = getItemCount();
            for (int i = 0; i < itemCount; i++)
            {
                final IDFXPanel l_value = getModelItem(i);
                if (l_value != null && l_value.equals(panel))
                {
                    select(i);
                    return;
                }
            }

            // Nothing found.
            clearSelection();
        }
    }

}
