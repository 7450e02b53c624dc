/*
 * Lets the user choose which update jobs from a supplied ShareParametersModel are checked.
 * createContent only loads the FXML layout. loadData wraps the model's targets in a checkable
 * list, shows it, links the "select all" box to it, and makes the dialog valid only while some job
 * is checked. applyChanges adds nothing to the base dialog's handling, so the checked state stays
 * on the list entries.
 */
package de.galrivio.sopas.et.dialog;

import de.galrivio.sopas.etlogic.tasks.sharewithgroup.ShareParametersModel;
import de.galrivio.sopas.etlogic.tasks.sharewithgroup.UpdateVariableJob;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.MultiCheckSelectableList;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.stage.Window;

public class ShareParametersDialog extends Dialog {

    /** The resource driver instance. */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ShareParametersDialog.class);

    @FXML
    private CheckBox selectAll;

    @FXML
    private ListView<UpdateVariableJob> targets;

    /**
     * Supplied by the caller and read in loadData to obtain the targets.
     */
    private ShareParametersModel m_model;

    private MultiCheckSelectableList<UpdateVariableJob> m_targets;

    public ShareParametersDialog(Window owner, ShareParametersModel model) {
        super(owner, true, true, RES.getString("shareparameters.dialog.title"),
            RES.getString("shareparameters.dialog.titlebar"));
        m_model = model;
    }

    @Override
    protected Node createContent() {

        try {
            return FXUtil.loadFXML(this).getRoot();
        }
        catch (IOException e) {
            throw new RuntimeException("Cannot create share parameters dialog", e);
        }
    }

    @Override
    protected void loadData() {
        // Uses the FXML-injected fields, so it depends on createContent having loaded the layout
        // first.
        m_targets = new MultiCheckSelectableList<UpdateVariableJob>(m_model.getTargets());
        targets.setItems(m_targets);
        targets.setCellFactory(FXUtil.createSelectableCellsFactory(targets));
        selectAll.selectedProperty().bindBidirectional(m_targets.selectAllProperty());
        // At least one checked job is required before the dialog can be confirmed.
        validProperty().bind(m_targets.anyElementSelectedProperty());
    }

    @Override
    protected boolean applyChanges() {
        // Adds nothing to the base behaviour; the base dialog alone decides the result of
        // confirming.
        return super.applyChanges();
    }

}
