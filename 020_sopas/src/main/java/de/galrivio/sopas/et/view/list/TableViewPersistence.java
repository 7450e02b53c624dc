package de.galrivio.sopas.et.view.list;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * Stores each column under TableViewPersistence/TableColumns/<column id> with the keys "index" and
 * "visible". Columns are matched only by getId(), so columns sharing an ID share one node.
 */
public class TableViewPersistence<T>
{
    private static final Logger LOG = Logger.getLogger(TableViewPersistence.class.getName());

    private static final String PERSISTENCE_ROOT = "TableViewPersistence";
    private static final String COLUMNS_ROOT = "TableColumns";

    private final TableView<T> m_tableView;
    private final Preferences m_preferencesNode;

    private final ListChangeListener<TableColumn<T, ?>> m_columnsChangedListener;
    private final Map<String, TableColumnObserver> m_columnObserver = new HashMap<String, TableColumnObserver>();

    /**
     * Persists and restores column order and visibility state in a TableView.
     * 
     * @param tableView
     *        the TableView instance
     * @param preferencesNode
     *        the preference node to be used for persisting
     */
    public TableViewPersistence(TableView<T> tableView, Preferences preferencesNode)
    {
        m_tableView = tableView;
        m_preferencesNode = preferencesNode.node(PERSISTENCE_ROOT);

        m_columnsChangedListener = this::handleColumnsChanged;
    }

    /**
     * Restores persisted column order and visibility state into TableView. Must be called before startTracker() in order to
     * prevent unnecessary persisting of changes made to the TableView.
     */
    public void restore()
    {
        try
        {
            // With no stored state, the table stays as built.
            if (m_preferencesNode.nodeExists(COLUMNS_ROOT))
            {
                // read persisted TableColumn settings
                List<TableColumnPersistence> l_columns = Stream.of(m_preferencesNode.node(COLUMNS_ROOT).childrenNames())
                                                               .map(name -> new TableColumnPersistence(m_preferencesNode.node(COLUMNS_ROOT + "/" + name)))
                                                               .collect(Collectors.toList());

                // restore column visibility and position
                for (TableColumnPersistence l_tableColumnPersistence : l_columns)
                {
                    // Positions are looked up again on every pass because earlier moves shift
                    // columns.
                    int l_index = m_tableView.getColumns().stream().map(col -> col.getId()).collect(Collectors.toList()).indexOf(l_tableColumnPersistence.m_columnId);
                    if (l_index != -1)
                    {
                        // column exists
                        TableColumn<T, ?> l_column = m_tableView.getColumns().get(l_index);
                        l_column.setVisible(l_tableColumnPersistence.m_visible);

                        // Index -1 means no position was stored, so only visibility is applied.
                        if (l_tableColumnPersistence.m_index != -1)
                        {
                            // index state
                            if (l_tableColumnPersistence.m_index != l_index && l_tableColumnPersistence.m_index < m_tableView.getColumns().size())
                            {
                                // index has changed - column must be moved
                                m_tableView.getColumns().remove(l_index);
                                // Removing first shifts later columns left by one before the
                                // insert at the stored index.
                                m_tableView.getColumns().add(l_tableColumnPersistence.m_index, l_column);
                            }
                        }
                    }
                }
            }
        }
        catch (final BackingStoreException e)
        {
            // $JL-EXC$ just log
            LOG.log(Level.SEVERE, "Failed to restore tableview preferences: " + e.getMessage());
            // The stack trace is logged only at FINEST; SEVERE gets the message alone.
            LOG.log(Level.FINEST, "Failed to restore tableview preferences!", e);
        }

    }

    /**
     * Starts tracking of column order and visibility changes in TableView.
     */
    public void startTracker()
    {
        // Any add, remove or reorder of columns rewrites every column. Visibility observers cover
        // only the columns present now.
        m_tableView.getColumns().addListener(m_columnsChangedListener);

        m_tableView.getColumns().forEach(column -> {
            TableColumnObserver l_observer = new TableColumnObserver(column);
            l_observer.attachListeners();

            m_columnObserver.put(column.getId(), l_observer);
        });
    }

    /**
     * Stops tracking of column order and visibility changes in TableView.
     */
    public void stopTracker()
    {
        m_tableView.getColumns().removeListener(m_columnsChangedListener);

        m_columnObserver.forEach((column, listener) -> listener.detachListeners());
        m_columnObserver.clear();
    }

    /**
     * Persists current column order and visibility state of TableView. Usually this is called automatically when the order of
     * the columns is changed. Call this manually after all changes to the TableView have been made in order to save the current
     * state to be used on the next restore.
     * 
     * @return true if persisted successfully
     */
    public boolean persist()
    {
        // Writes every current column with its position. Nodes for columns no longer in the table
        // remain.
        for (int i = 0; i < m_tableView.getColumns().size(); i++)
        {
            new TableColumnPersistence(m_tableView.getColumns().get(i), i).persist();
        }

        try
        {
            // Returns false if the backing store cannot be written, and the values may then exist
            // only in memory.
            m_preferencesNode.flush();
            return true;
        }
        catch (final BackingStoreException e)
        {
            LOG.log(Level.SEVERE, "Failed to persist TableView: " + e.getMessage());
        }

        return false;
    }

    private void handleColumnsChanged(ListChangeListener.Change<? extends TableColumn<T, ?>> change)
    {
        // A change with several segments persists the whole table once per segment.
        while (change.next())
        {
            persist();
        }
    }

    private class TableColumnPersistence
    {
        private String m_columnId;
        private int m_index;
        private boolean m_visible;

        public TableColumnPersistence(Preferences node)
        {
            m_columnId = node.name();
            // Missing keys default to index -1 and visible true.
            m_index = node.getInt("index", -1);
            m_visible = node.getBoolean("visible", true);
        }

        public TableColumnPersistence(TableColumn<T, ?> column, int index)
        {
            m_columnId = column.getId();
            m_index = index;
            m_visible = column.isVisible();
        }

        public void persist()
        {
            Preferences l_node = m_preferencesNode.node(COLUMNS_ROOT + "/" + m_columnId);

            l_node.putInt("index", m_index);
            l_node.putBoolean("visible", m_visible);
        }
    }

    private class TableColumnObserver
    {
        private final TableColumn<T, ?> m_column;
        private final ChangeListener<Boolean> m_visibleChangedListener;

        public TableColumnObserver(TableColumn<T, ?> column)
        {
            m_column = column;

            m_visibleChangedListener = this::handleVisibleChanged;
        }

        public void attachListeners()
        {
            m_column.visibleProperty().addListener(m_visibleChangedListener);
        }

        public void detachListeners()
        {
            m_column.visibleProperty().removeListener(m_visibleChangedListener);
        }

        private void handleVisibleChanged(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
        {
            // Reads the stored node first so that only visibility changes. If no index was stored,
            // -1 is written back.
            TableColumnPersistence l_tableColumnPersistence = new TableColumnPersistence(m_preferencesNode.node(COLUMNS_ROOT + "/" + m_column.getId()));
            l_tableColumnPersistence.m_visible = newValue;
            l_tableColumnPersistence.persist();

            try
            {
                // Flushes the whole persistence node, not only this column.
                m_preferencesNode.flush();
            }
            catch (final BackingStoreException e)
            {
                LOG.log(Level.SEVERE, "Failed to persist visibility of TableColumn: " + e.getMessage());
            }
        }
    }
}
