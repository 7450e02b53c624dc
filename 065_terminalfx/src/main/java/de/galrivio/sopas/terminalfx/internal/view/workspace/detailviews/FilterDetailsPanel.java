/*
 * Connects two checkboxes to the filter model. One mirrors the model's filter-active flag in both
 * directions. The other decides whether the model's filter is this panel's single SpeSpxFilter
 * instance or null. The constructor creates that filter before loading the FXML, and initialize
 * keeps the resource bundle and sets up both bindings. toSopasContentView reads the kept bundle,
 * so it works only after initialize has run.
 */
package de.galrivio.sopas.terminalfx.internal.view.workspace.detailviews;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.panel.IView;
import de.galrivio.sopas.one.toolkit.fx.control.panel.View;
import de.galrivio.sopas.terminalfx.internal.filter.IFilter;
import de.galrivio.sopas.terminalfx.internal.filter.SpeSpxFilter;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.AnchorPane;

/*
 * The panel for filter settings.
 */
public class FilterDetailsPanel extends AnchorPane implements Initializable {

    // region [Logging] -------------------------------------------------------------------------------------------------------------------------

    private static final Logger LOG = Logger.getLogger(FilterDetailsPanel.class.getName());

    // endregion

    // region [Fields] --------------------------------------------------------------------------------------------------------------------------

    // controls
    @FXML private CheckBox activeFilter;
    /**
     * Its selected state alone decides the model's filter value through the binding in initialize.
     */
    @FXML private CheckBox spespxFilter;

    // initialized resource bundle
    private ResourceBundle m_res;

    // view model
    private final IFilterModel m_model;

    // available filter
    private final IFilter m_filter;

    // endregion

    // region [Construction & Init] -------------------------------------------------------------------------------------------------------------

    public FilterDetailsPanel(IFilterModel model) {
        setId("filtering-panel");

        m_model = model;
        // One instance per panel, so clearing and re-ticking the checkbox hands the model the same
        // filter object again.
        m_filter = new SpeSpxFilter();

        try {
            FXUtil.loadFXML(this, this);
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Unable to create FilterDetailsPanel: " + e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Kept for toSopasContentView; until initialize runs it is null and that method would
        // fail.
        m_res = resources;

        // At bind time the checkbox takes the model's current value; afterwards a change on either
        // side updates the other.
        activeFilter.selectedProperty().bindBidirectional(m_model.filterActiveProperty());

        // One-way bind: checked yields m_filter, unchecked yields null, and the model's
        // filterProperty cannot be set elsewhere while bound.
        m_model.filterProperty().bind(Bindings.createObjectBinding(
                () -> spespxFilter.isSelected() ? m_filter : null,
                spespxFilter.selectedProperty()
        ));
    }

    // endregion

    public IView toSopasContentView() {
        // ResourceBundle.getString throws MissingResourceException if the bundle has no "title"
        // key.
        return View.Builder.create(m_res.getString("title"), this).build();
    }
}
