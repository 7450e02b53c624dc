package de.galrivio.sopas.idefix.ui.internal.navigation;

import java.lang.ref.WeakReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.SelectionModel;

/**
 * This class synchronizes a {@link SelectionModel} with a {@link BooleanProperty}.
 * Once bound, setting the property to {@code true} selects the bound item in the
 * selection model, and selecting or deselecting that item in the model updates the
 * property.
 * 
 * @param <T>
 *            type of the item that is supposed to be made selected and the entry in the
 *            selection model
 */
public class SelectionAdapter<T> {

    private static final Logger LOG = Logger.getLogger(SelectionAdapter.class.getName());

    /** Property that is selected by this adapter */
    private final WeakReference<BooleanProperty> m_selectedProperty;

    /** Selection model that is synchronized with {@code m_selectedProperty} */
    private WeakReference<SelectionModel<T>> m_selectionModel;

    /** listens for changes in m_selectedProperty and updates selectionModel */
    private ChangeListener<Boolean> m_propertyListener;

    /**
     * listens for changes in selectionModels selected item and updates the
     * property, registers to the selection model given in the bind method
     */
    private ChangeListener<T> m_modelListener;

    /**
     * Set while the model listener updates the property, so the property listener does not write
     * the change back into the model.
     */
    private boolean m_selectionModelChanging = false;

    /**
     * Set while the property listener selects in the model, so the model listener does not echo
     * the change back into the property.
     */
    private boolean m_selectedPropertyChanging = false;

    /**
     * Constructs a new selection adapter for the given property
     * 
     * @param selectedProperty property to synchronize with the selection model
     */
    public SelectionAdapter(final BooleanProperty selectedProperty) {
        // Held weakly, so the adapter does not keep the property alive. Once the property is
        // collected, the next model change unbinds.
        m_selectedProperty = new WeakReference<>(selectedProperty);
    }

    /**
     * Binds the current property to {@code item} and synchronizes that with the
     * given {@link SelectionModel}
     * 
     * @param item item to bind to the current property
     * @param selectionModel selectionModel to synchronize with the property
     */
    public void bind(final T item, final SelectionModel<T> selectionModel) {
        // Also weak. If the selection model is collected, the next property change unbinds.
        m_selectionModel = new WeakReference<>(selectionModel);
        m_propertyListener = (observable, oldSelectedState, newSelectedState) -> {
            SelectionModel<T> l_selectionModel = m_selectionModel.get();

            if (l_selectionModel == null) {
                unbind();
                return;
            }

            if (!m_selectionModelChanging) {
                if (LOG.isLoggable(Level.FINE)) {
                    LOG.fine("prop listener called: " + item + " selected " + oldSelectedState + "->" + newSelectedState);
                }

                try {
                    m_selectedPropertyChanging = true;

                    // set only if selected is true, ignore deselection
                    if (newSelectedState) {
                        // Deselection reaches the property only from the model side, when another
                        // item becomes selected.
                        l_selectionModel.select(item);
                    }
                } finally {
                    m_selectedPropertyChanging = false;
                }
            }
        };

        m_modelListener = (selModel, oldSelectedItem, newSelectedItem) -> {
            BooleanProperty l_selectedProperty = m_selectedProperty.get();

            if (l_selectedProperty == null) {
                unbind();
                return;
            }

            if (!m_selectedPropertyChanging) {
                if (LOG.isLoggable(Level.FINE)) {
                    LOG.fine("model listener called for " + item + ": " + oldSelectedItem + "->" + newSelectedItem);
                }

                // Items are matched with ==, so an equal but distinct object does not count as the
                // bound item.
                try {
                    m_selectionModelChanging = true;

                    // set only when item given to bind() is the new
                    // selected item
                    if (newSelectedItem == item) {
                        l_selectedProperty.set(true);
                    } else {
                        // item gets deselected when something is selected
                        // in the model
                        if (oldSelectedItem == item) {
                            l_selectedProperty.set(false);
                        }
                    }
                } finally {
                    m_selectionModelChanging = false;
                }
            }
        };

        BooleanProperty l_booleanProperty = m_selectedProperty.get();

        if (l_booleanProperty != null) {
            // The initial state mirrors the model's current selection. No listener is registered
            // yet, so this set selects nothing in the model.
            l_booleanProperty.set(item == selectionModel.getSelectedItem());
            l_booleanProperty.addListener(m_propertyListener);
        }

        SelectionModel<T> l_selectionModel = m_selectionModel.get();

        if (l_selectionModel != null) {
            l_selectionModel.selectedItemProperty().addListener(m_modelListener);
        }
    }

    /**
     * Unbinds the property and the {@link SelectionModel}
     */
    public void unbind() {
        BooleanProperty l_booleanProperty = m_selectedProperty.get();
        if (l_booleanProperty != null) {
            l_booleanProperty.removeListener(m_propertyListener);
        }
        m_propertyListener = null;

        SelectionModel<T> l_selectionModel = m_selectionModel.get();
        if (l_selectionModel != null) {
            l_selectionModel.selectedItemProperty().removeListener(m_modelListener);
        }
        m_modelListener = null;

        // Clearing this reference is what isBound tests.
        m_selectionModel = null;
    }

    /**
     * Checks whether this {@link SelectionAdapter} is bound
     * 
     * @return {@code true} adapter is bound, in which case both
     *         synchronization listeners are active, {@code false} no element was bound by this adapter
     */
    public boolean isBound() {
        boolean l_bound = false;

        // Depends only on m_selectionModel, not on whether the referenced model or property is
        // still alive.
        if (m_selectionModel != null) {
            l_bound = true;
        }

        return l_bound;
    }
}
