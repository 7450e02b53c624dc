/*
 * Row sorter that makes a header click promote the clicked column to the primary sort key, and
 * that can temporarily report no sort keys. toggleSortOrder builds a new key list from getSortKeys
 * and passes it to setSortKeys, which also ends the hidden state that hideSortKeys sets. At most
 * five keys are kept, and each column may have its own starting order.
 */
package de.galrivio.sopas.datalogger.frontend.dialogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class ConfigurationTableRowSorter<M extends TableModel> extends TableRowSorter<M> {
    /**
     * Order a column gets when it becomes the primary key; columns without an entry start
     * ascending.
     */
    private Map<Integer, SortOrder> m_defaultSortOrderByColumn = new HashMap<Integer, SortOrder>();
    /**
     * While true, getSortKeys reports an empty list; the next setSortKeys clears it again.
     */
    private boolean m_hideSortKeys;
    
    public ConfigurationTableRowSorter() {
        super();
        setMaxSortKeys(5);
    }

    public ConfigurationTableRowSorter(M in_model) {
        super(in_model);
        setMaxSortKeys(5);
    }
    
    public void hideSortKeys() {
        m_hideSortKeys = true;
        fireSortOrderChanged();
    }

    @Override
    public List<? extends SortKey> getSortKeys() {
        if (m_hideSortKeys) {
            return Collections.<SortKey>emptyList();
        } else {
            return super.getSortKeys();
        }
    }
    
    @Override
    public void setSortKeys(List<? extends SortKey> in_keys) {
        m_hideSortKeys = false;
        super.setSortKeys(in_keys);
    }
    
    public void setDefaultSortOrder(int in_column, SortOrder in_sortOrder) {
        m_defaultSortOrderByColumn.put(in_column, in_sortOrder);
    }
    
    private SortOrder getDefaultSortOrder(int in_column) {
        SortOrder l_result = m_defaultSortOrderByColumn.get(in_column);
        if (l_result == null) {
            return SortOrder.ASCENDING;
        } else {
            return l_result;
        }
    }

    @Override
    public void toggleSortOrder(int in_column) {
        if (!isSortable(in_column)) {
            return;
        }

        // Copied because the list is modified below; while keys are hidden this copy starts empty,
        // so the next click yields a single key in the column's default order.
        List<SortKey> l_keys = new ArrayList<SortKey>(getSortKeys());
        int l_keyIndex = getSortKeyIndex(l_keys, in_column);

        // Example: keys [(2,ASC),(0,DESC)] and a click on column 0 give index 1, so that key is
        // removed and (0,ASC) is put first, giving [(0,ASC),(2,ASC)]; a second click finds index 0
        // and flips it to DESC.
        switch (l_keyIndex) {
            case 0:
                SortOrder l_so = l_keys.get(l_keyIndex).getSortOrder();
                l_keys.set(0, new SortKey(in_column, toggle(l_so)));
                break;
            case -1:
            default:
                if (l_keyIndex >= 0) { // So it must be more than 0 ..
                    l_keys.remove(l_keyIndex);
                }
                l_keys.add(0, new SortKey(in_column, getDefaultSortOrder(in_column)));
                break;
        }
        
        // Inserting a new primary key can push the list past the limit; the keys at the end are
        // dropped.
        if (l_keys.size() > getMaxSortKeys()) {
            l_keys = l_keys.subList(0, getMaxSortKeys());
        }

        setSortKeys(l_keys);
    }

    private int getSortKeyIndex(List<SortKey> in_keys, int in_column) {
        int l_index = 0;
        for (SortKey sk : in_keys) {
            if (sk.getColumn() == in_column) {
                return l_index;
            }
            l_index++;
        }

        return -1;
    }

    private SortOrder toggle(SortOrder in_sortOrder) {
        return in_sortOrder == SortOrder.ASCENDING ? SortOrder.DESCENDING : SortOrder.ASCENDING;
    }
}
