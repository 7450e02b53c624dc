/*
 * Tracks which plates are selected for a JavaFX multiple-selection API by listening to each
 * plate's own selected property instead of storing selection flags itself. Every select or clear
 * method only flips flags on the plates. A per-plate listener mirrors each flag into
 * m_selectedItems, and a listener on that list rebuilds m_selectedIndices and the single selected
 * index and item. A listener on the plate list attaches and detaches the per-plate listeners as
 * plates come and go, and recomputes indices because positions shift.
 */
package de.galrivio.sopas.et.view.plate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.MultipleSelectionModel;

public class PlateSelectionModel extends MultipleSelectionModel<BasePlate>
{
    /**
     * One instance exists per wired plate, so m_selectedItems grows in the order plates become
     * selected, not in list order.
     */
    private final class PlateSelectionListener implements ChangeListener<Boolean>
    {
        private final BasePlate m_plate;

        private PlateSelectionListener(BasePlate plate)
        {
            m_plate = plate;
        }

        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
        {
            if (newValue)
            {
                m_selectedItems.add(m_plate);
            }
            else
            {
                m_selectedItems.remove(m_plate);
            }
        }
    }

    private final ObservableList<BasePlate> m_plates;

    /**
     * Kept parallel to m_selectedItems, entry for entry, and rebuilt from scratch on every change.
     */
    private final ObservableList<Integer> m_selectedIndices = FXCollections.observableArrayList();
    private final ObservableList<BasePlate> m_selectedItems = FXCollections.observableArrayList();
    /**
     * Keyed by plate so that unwire can detach exactly the listener instance that wire attached.
     */
    private final Map<BasePlate, PlateSelectionListener> m_listeners = new HashMap<BasePlate, PlateSelectionListener>();

    PlateSelectionModel(ObservableList<BasePlate> plates)
    {
        m_plates = plates;
        m_plates.addListener(new ListChangeListener<BasePlate>()
        {

            @Override
            public void onChanged(Change<? extends BasePlate> change)
            {
                while (change.next())
                {
                    // Removals are processed before additions, so a replacement step first
                    // detaches the old plates and then wires the new ones.
                    if (change.wasRemoved())
                    {
                        unwire(change.getRemoved());
                    }
                    if (change.wasAdded())
                    {
                        wire(change.getAddedSubList());
                        // This is needed even when no added plate is selected, because an
                        // insertion shifts the positions of plates that already are: inserting one
                        // plate at index 0 turns a selected index 2 into 3.
                        updateSelectedIndices();
                    }
                }
            }
        });

        m_selectedItems.addListener(new ListChangeListener<BasePlate>()
        {

            @Override
            public void onChanged(Change<? extends BasePlate> change)
            {
                while (change.next())
                {
                    updateSelectedIndices();
                }
            }
        });

        // Runs after both listeners exist, so plates that start out selected reach m_selectedItems
        // and their indices are computed at once.
        wire(m_plates);
    }

    private void wire(List<? extends BasePlate> plates)
    {
        for (BasePlate l_plate : plates)
        {
            if (l_plate.isSelected())
            {
                m_selectedItems.add(l_plate);
            }
            PlateSelectionListener l_plateSelectionListener = new PlateSelectionListener(l_plate);
            l_plate.selectedProperty().addListener(l_plateSelectionListener);
            m_listeners.put(l_plate, l_plateSelectionListener);
        }
    }

    private void unwire(List<? extends BasePlate> plates)
    {
        for (BasePlate l_plate : plates)
        {
            // Detaches the listener registered for this plate and drops it from the map in one
            // step.
            l_plate.selectedProperty().removeListener(m_listeners.remove(l_plate));
        }
        // Removed plates that were selected leave the selection. Unselected ones are simply not
        // found, and indices are recomputed afterwards because removal shifts positions.
        m_selectedItems.removeAll(plates);

        updateSelectedIndices();
    }

    /**
     * The first entry is the plate selected earliest, not the lowest index. Selecting index 3 and
     * then index 1 gives indices [3, 1], and the selected index is 3.
     */
    private void updateSelectedIndices()
    {
        m_selectedIndices.clear();
        for (BasePlate l_plate : m_selectedItems)
        {
            m_selectedIndices.add(m_plates.indexOf(l_plate));
        }

        if (m_selectedIndices.size() > 0)
        {
            setSelectedIndex(m_selectedIndices.get(0));
            setSelectedItem(m_selectedItems.get(0));
        }
        else
        {
            setSelectedIndex(-1);
            setSelectedItem(null);
        }
    }

    public ObservableList<Integer> getSelectedIndices()
    {
        return m_selectedIndices;
    }

    @Override
    public ObservableList<BasePlate> getSelectedItems()
    {
        return m_selectedItems;
    }

    @Override
    public void selectAll()
    {
        for (BasePlate l_plate : m_plates)
        {
            l_plate.setSelected(true);
        }
    }

    @Override
    public void selectFirst()
    {
        if (m_plates.size() > 0)
        {
            m_plates.get(0).setSelected(true);
        }
    }

    /**
     * Indices are applied in order, so an out-of-range later index throws from get after the
     * earlier plates are already selected.
     */
    public void selectIndices(int index, int... indices)
    {
        m_plates.get(index).setSelected(true);
        for (int nextIndex : indices)
        {
            m_plates.get(nextIndex).setSelected(true);
        }
    }

    public void selectLast()
    {
        if (m_plates.size() > 0)
        {
            m_plates.get(m_plates.size() - 1).setSelected(true);
        }
    }

    /**
     * Clearing every plate first leaves exactly one selected plate, provided index is valid.
     */
    public void clearAndSelect(int index)
    {
        clearSelection();
        selectIndices(index);
    }

    @Override
    public void clearSelection()
    {
        for (BasePlate l_plate : m_plates)
        {
            l_plate.setSelected(false);
        }
    }

    public void clearSelection(int index)
    {
        m_plates.get(index).setSelected(false);
    }

    @Override
    public boolean isEmpty()
    {
        // Counts the mirrored list, so it reflects every plate flag change seen by the listeners.
        if (getSelectedItems().size() == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Reads the plate's own flag rather than the model's lists.
     */
    public boolean isSelected(int index)
    {
        return m_plates.get(index).isSelected();
    }

    @Override
    public void select(int index)
    {
        m_plates.get(index).setSelected(true);
    }

    @Override
    public void select(BasePlate plate)
    {
        // Matches by identity, so a plate that is not in the list, or an equal but different
        // instance, selects nothing.
        for (BasePlate l_plate : m_plates)
        {
            if (l_plate == plate)
            {
                l_plate.setSelected(true);
            }
        }
    }

    public void deselect(BasePlate plate)
    {
        for (BasePlate l_plate : m_plates)
        {
            if (l_plate == plate)
            {
                l_plate.setSelected(false);
            }
        }
    }

    public void selectNext()
    {
        // With nothing selected the index is -1, so on a non-empty list this selects index 0. On
        // the last index it does nothing.
        if (getSelectedIndex() < m_plates.size() - 1)
        {
            clearAndSelect(getSelectedIndex() + 1);
        }
    }

    public void selectPrevious()
    {
        // Does nothing at index 0 or when nothing is selected (-1).
        if (getSelectedIndex() > 0)
        {
            clearAndSelect(getSelectedIndex() - 1);
        }
    }
}
