package de.galrivio.sopas.idefix.ui.internal.navigation.basic;

import de.galrivio.sopas.idefix.binding.api.DFXUserLevel;
import de.galrivio.sopas.idefix.binding.api.functionalinterfaces.IDFXCallback;
import de.galrivio.sopas.idefix.ui.api.IDFXPanel;
import de.galrivio.sopas.one.toolkit.fx.control.panel.Panel;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

import javafx.beans.value.ObservableValue;
import javafx.scene.Node;

/**
 * A {@link BasicNavigationItem} that is restricted to user level
 * ({@link #getRestrictedToLevel()}).
 */
public class RestrictedBasicNavigationItem extends BasicNavigationItem {

    /**
     * Set only after center and east views are both applied, so if a supplier throws or an east
     * panel is rejected, the next visible selection tries again.
     */
    private boolean m_isContentLoaded = false;

    // level needed in order to show node
    private final DFXUserLevel m_restrictedToLevel;

    private final Supplier<Node> m_centerPanelSupplier;
    private final Supplier<Collection<IDFXPanel>> m_eastPanelSupplier;

    /**
     * Creates a new restricted IDFX Basic Navigation Item.
     *
     * @param restrictedToLevel The level needed in order to show node
     * @param label             The title of {@link de.galrivio.sopas.idefix.ui.api.IDFXBasicNavigationItem}
     * @param cbCenter          The center content
     */
    public RestrictedBasicNavigationItem(final DFXUserLevel restrictedToLevel, final String label, final IDFXCallback<Void, IDFXPanel> cbCenter) {
        // The callback is called with null only when the supplier runs, on the first visible
        // selection, not here.
        this(restrictedToLevel,
                label,
                () -> cbCenter.call(null).getPanel()
        );
    }

    /**
     * Creates a new restricted IDFX Basic Navigation Item.
     *
     * @param restrictedToLevel The level needed in order to show node
     * @param label             The title of {@link de.galrivio.sopas.idefix.ui.api.IDFXBasicNavigationItem}
     * @param cbCenter          The center content
     * @param cbEast            The east content
     */
    public RestrictedBasicNavigationItem(final DFXUserLevel restrictedToLevel, final String label, final IDFXCallback<Void, IDFXPanel> cbCenter, final IDFXCallback<Void, Collection<IDFXPanel>> cbEast) {
        this(restrictedToLevel,
                label,
                () -> cbCenter.call(null).getPanel(),
                () -> cbEast.call(null)
        );
    }

    /**
     * Creates a new restricted IDFX Basic Navigation Item.
     *
     * @param restrictedToLevel   The level needed in order to show node
     * @param label               The title of {@link de.galrivio.sopas.idefix.ui.api.IDFXBasicNavigationItem}
     * @param centerPanelSupplier The panel supplier for the center part of the
     *                            panel
     */
    public RestrictedBasicNavigationItem(final DFXUserLevel restrictedToLevel, final String label, final Supplier<Node> centerPanelSupplier) {
        this(restrictedToLevel, label, centerPanelSupplier, Collections::emptyList);
    }

    /**
     * Creates a new restricted IDFX Basic Navigation Item.
     *
     * @param restrictedToLevel   The level needed in order to show node
     * @param label               The title of {@link de.galrivio.sopas.idefix.ui.api.IDFXBasicNavigationItem}
     * @param centerPanelSupplier The panel supplier for the center part of the
     *                            panel
     * @param eastPanelSupplier   The panels supplier for the east part of the
     *                            panel
     */
    public RestrictedBasicNavigationItem(final DFXUserLevel restrictedToLevel, final String label, final Supplier<Node> centerPanelSupplier, final Supplier<Collection<IDFXPanel>> eastPanelSupplier) {
        // No panel yet; content is built lazily in selectedChanged.
        super(label, (IDFXPanel) null);

        this.m_restrictedToLevel = restrictedToLevel;
        this.m_centerPanelSupplier = centerPanelSupplier;
        this.m_eastPanelSupplier = eastPanelSupplier;

        // Starts hidden. Content is loaded only while the item is visible, so it stays unbuilt
        // until something makes it visible.
        setVisible(false);

        selectedProperty().addListener(this::selectedChanged);
    }

    /**
     * Allow creation of nodes and views for center and east only on explicitly
     * selection.
     */
    protected void selectedChanged(final ObservableValue<? extends Boolean> observable, final Boolean oldSelectedValue, final Boolean newSelectedValue) {
        // The new value may be null; selecting a hidden item does not load content.
        if (newSelectedValue != null && newSelectedValue && isVisible()) {
            if (!m_isContentLoaded) {
                // East panels are fetched and checked before the center is built, so a rejected
                // east panel leaves the center unset.
                final Collection<IDFXPanel> l_eastPanels = m_eastPanelSupplier.get();
                for (final IDFXPanel l_panel : l_eastPanels) {
                    // Every east panel must return a Panel from getPanel(), otherwise this cast
                    // throws.
                    final Panel l_pane = (Panel) l_panel.getPanel();
                    if (l_pane.getDetails().size() > 0) {
                        throw new UnsupportedOperationException("EastPanels must not contain details!");
                    }
                }

                setCenter(m_centerPanelSupplier.get());
                setEastViews(l_eastPanels);
                m_isContentLoaded = true;
            }
        }
    }

    /**
     * @return the level the item needs in order to become visible
     */
    public DFXUserLevel getRestrictedToLevel() {
        return m_restrictedToLevel;
    }
}
