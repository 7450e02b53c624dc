/*
 * A workflow step whose center and east panels are created lazily by suppliers the first time it
 * is selected while visible; it also records the user level it is restricted to. It starts with a
 * null center, so the base class leaves its content unset until loading. Loading checks the east
 * panels, then sets the center and the east list on the FX thread through the base class setters.
 */
package de.galrivio.sopas.idefix.ui.internal;

import de.galrivio.sopas.idefix.binding.api.DFXUserLevel;
import de.galrivio.sopas.idefix.binding.api.functionalinterfaces.IDFXCallback;
import de.galrivio.sopas.idefix.ui.api.IDFXPanel;
import de.galrivio.sopas.one.toolkit.fx.control.panel.Panel;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Supplier;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;

public class RestrictedWorkflowStep extends DeviceWorkflowStep {

    // --- Members ---

    private boolean m_isContentLoaded = false;
    private final DFXUserLevel m_restrictedToLevel;
    /**
     * Starts false, so a step loads only if setVisible(true) happens before a selection. Becoming
     * visible later does not load it until selection turns true again.
     */
    private final BooleanProperty m_visibleProperty = new SimpleBooleanProperty(false);
    private final Supplier<Node> m_cbCenter;
    private final Supplier<Collection<IDFXPanel>> m_cbEast;

    // --- c'tors ---


    @SuppressWarnings("squid:S1172")
    public RestrictedWorkflowStep(DFXUserLevel restrictedToLevel, String label, IDFXCallback<Void, IDFXPanel> cbCenter,
            IDFXCallback<Void, Collection<IDFXPanel>> cbEast) {
        // Adapts the callbacks to suppliers. They are called with null, and only when loading
        // happens, never at construction.
        this(restrictedToLevel, label,
                () -> cbCenter.call(null).getPanel(),
                () -> cbEast.call(null));
    }

    /**
     * This constructor supplies an empty east list, so the loaded content is the center alone.
     */
    @SuppressWarnings("squid:S1172")
    public RestrictedWorkflowStep(DFXUserLevel restrictedToLevel, String label, Supplier<Node> centerPanelSupplier) {
        this(restrictedToLevel, label, centerPanelSupplier, Collections::emptyList);
    }

    public RestrictedWorkflowStep(DFXUserLevel restrictedToLevel, String label, Supplier<Node> cbCenter,
            Supplier<Collection<IDFXPanel>> cbEast) {
        // The cast picks the IDFXPanel overload so that null passes through as the center, which
        // leaves the content empty until selectedChanged loads it.
        super(label, (IDFXPanel) null);
        m_restrictedToLevel = restrictedToLevel;
        m_cbCenter = cbCenter;
        m_cbEast = cbEast;
        selectedProperty().addListener(this::selectedChanged);

    }

    // --- Internal Methods ---

    protected void selectedChanged(ObservableValue<? extends Boolean> observable, Boolean oldSelectedValue, Boolean newSelectedValue) {
        // Loads only once. The flag is set only after both setters return, so an exception from a
        // supplier or from the details check leaves it false and the next selection retries.
        if ((newSelectedValue != null) && (newSelectedValue) && isVisible() && !m_isContentLoaded) {

            // Check east views
            Collection<IDFXPanel> eastPanels = m_cbEast.get();
            for (IDFXPanel panel : eastPanels) {
                Panel pane = (Panel) panel.getPanel();
                if (pane.getDetails().size() > 0) {
                    throw new UnsupportedOperationException("EastPanels must not contain details!");
                }
            }

            // Init center view
            setCenter(m_cbCenter.get());

            // Called after setCenter. The center alone becomes the content first, and then the
            // base class rebuilds the content as a split pane if any east panels exist.
            setEastViews(eastPanels);

            m_isContentLoaded = true;
        }

    }

    public BooleanProperty visibleProperty() {
        return m_visibleProperty;
    }

    public void setVisible(boolean visible) {
        m_visibleProperty.set(visible);
    }

    public boolean isVisible() {
        return m_visibleProperty.get();
    }

    public DFXUserLevel getRestrictedToLevel() {
        return m_restrictedToLevel;
    }

}
