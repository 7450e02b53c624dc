package de.galrivio.sopas.etlogic.project;

import javafx.beans.binding.BooleanBinding;
import javafx.collections.ObservableList;

/**
 * Boolean binding that is true when at least one element of the first list is also contained in
 * the second, recomputed after either list changes. It is false when either list is empty, and
 * each evaluation may take up to size1 times size2 comparisons.
 */
public class ListIntersectionBinding<T> extends BooleanBinding {
    
    private ObservableList<T> m_list1;
    private ObservableList<T> m_list2;
    
    ListIntersectionBinding(ObservableList<T> a_list1, ObservableList<T> a_list2) {
        super();
        
        m_list1 = a_list1;
        m_list2 = a_list2;
        
        bind(a_list1, a_list2);
    }

    @Override
    protected boolean computeValue() {
        
        for(T l_item : m_list1) {
            if(m_list2.contains(l_item)) {
                return true;   
            }
        }
        
        return false;
    }
}
