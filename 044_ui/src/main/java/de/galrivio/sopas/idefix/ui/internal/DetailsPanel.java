package de.galrivio.sopas.idefix.ui.internal;

import de.galrivio.sopas.idefix.ui.api.IDFXDetailsPanel;
import de.galrivio.sopas.idefix.ui.api.IDFXDetailsView;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.panel.Panel;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/**
 * A details panel containing views.
 *
 */
public class DetailsPanel implements IDFXDetailsPanel
{
    /**
     * Null while unbound; state changes are then only stored in the property.
     */
    private Panel                                          m_panel                    = null;
    private final ObjectProperty<DFXDetailsState>          m_stateProperty            = new SimpleObjectProperty<>(
        null);
    private final ObservableList<IDFXDetailsView>          m_views                    = FXCollections.observableArrayList();
    private final ListChangeListener<IDFXDetailsView>      m_viewsChangeListener      = new ViewsChangeListener();
    /**
     * Kept as a field so unbind can remove the same instance it added. Null values are ignored.
     */
    private final ChangeListener<Boolean>                   m_titledPanelStateListener =
        (observable, oldValue, newValue) -> {
        if (newValue != null) {
            FXUtil.runLaterAndWait(() ->
                m_stateProperty.set(newValue ? DFXDetailsState.EXPANDED : DFXDetailsState.COLLPASED));
        }
    };

    /**
     * Constructor of {@link DetailsPanel}.
     * 
     * @param initialState
     *            the inital state of the panel aka expand / collaps info state
     * @param views
     *            all static views managed by the panel.
     */
    public DetailsPanel(final DFXDetailsState initialState, final List<IDFXDetailsView> views)
    {
        // Filled before the listener is attached, so the initial views do not go through it while
        // no panel is bound.
        m_views.setAll(views);
        m_views.addListener(m_viewsChangeListener);

        m_stateProperty.addListener((property, oldValue, newValue) -> {
            // Only pushed when a panel is bound; otherwise the value is applied at the next bind.
            if (newValue != null && m_panel != null) {
                // Propagate the new state to the used panel.
                FXUtil.runLaterAndWait(() -> m_panel.setDetailsExpanded(newValue.equals(DFXDetailsState.EXPANDED)));
            }
        });

        // Use the initial state setting.
        m_stateProperty.set(initialState);
    }

    /**
     * Binds this details panel to the given {@link Panel}.
     * 
     * @param panel
     *            the {@link Panel} to bind to.
     */
    public void bind(final Panel panel)
    {
        // Releases the previous panel's listener and views before switching.
        unbind();

        // On bind the panel's own expanded state overwrites the stored state. The property
        // listener then writes that same value back to the panel.
        m_panel = panel;
        // Propagate the current state of the new panel.
        m_stateProperty.set(m_panel.isDetailsExpanded() ? DFXDetailsState.EXPANDED : DFXDetailsState.COLLPASED);
        // Listen to state chnages of the given panel.
        m_panel.detailsExpandedProperty().addListener(m_titledPanelStateListener);
    }

    /**
     * Removes the internal panel/properties and listeners;
     */
    public void unbind()
    {
        if (m_panel != null) {
            // Remove old listeners and views.
            m_panel.detailsExpandedProperty().removeListener(m_titledPanelStateListener);
            // Every view must be a ViewImpl, or the cast throws ClassCastException.
            m_views.forEach(view -> m_panel.getDetails().remove(((ViewImpl) view).getView()));

            m_panel = null;
        }
    }

    @Override
    public DFXDetailsState getState()
    {
        return m_stateProperty.get();
    }

    @Override
    public IDFXDetailsPanel setState(final DFXDetailsState state)
    {
        m_stateProperty.set(state);

        return this;
    }

    @Override
    public ObjectProperty<DFXDetailsState> stateProperty()
    {
        return m_stateProperty;
    }

    @Override
    public ObservableList<IDFXDetailsView> getViews()
    {
        return m_views;
    }

    private class ViewsChangeListener implements ListChangeListener<IDFXDetailsView>
    {
        @Override
        public void onChanged(final Change<? extends IDFXDetailsView> change)
        {
            if (m_panel == null) {
                return;
            }
            while (change.next()) {
                // Handle removal of views.
                if (change.wasRemoved()) {
                    // Removed views are cast the same way, so only ViewImpl instances may be
                    // placed in the list.
                    change.getRemoved().forEach(view -> m_panel.getDetails().remove(((ViewImpl) view).getView()));
                }
                // Handle add of views.
                if (change.wasAdded()) {
                    change.getAddedSubList().forEach(view -> m_panel.getDetails().add(((ViewImpl) view).getView()));
                }
            }

        }
    }
}
