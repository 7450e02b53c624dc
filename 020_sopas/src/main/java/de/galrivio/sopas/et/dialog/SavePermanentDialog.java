/*
 * Lets the user pick devices of the current project to save permanently, then queues one
 * background task for them. createContent loads the FXML and takes the window and bar titles from
 * the loader's resource bundle. It then builds a checkable target list from the save-permanent
 * service plus qualifying IDEFIX devices. The "select all" box, the list and the dialog's validity
 * all share the selection state of that list. applyChanges collects the checked devices and hands
 * them to the global task manager.
 */
package de.galrivio.sopas.et.dialog;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.core.operations.savepermanent.ISavePermanentCallback;
import de.galrivio.sopas.etlogic.core.operations.savepermanent.SavePermanentTarget;
import de.galrivio.sopas.etlogic.modelcontext.FeatureImpl;
import de.galrivio.sopas.etlogic.modelcontext.FeatureType;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.savepermanent.SaveAllPermanentTask;
import de.galrivio.sopas.framework.device.model.api.DriverType;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeature;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeatureParameter;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.MultiCheckSelectableList;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.stage.Window;

public class SavePermanentDialog extends Dialog  {

    @FXML
    private CheckBox selectAll;

    @FXML
    private ListView<SavePermanentTarget> targets;

    private MultiCheckSelectableList<SavePermanentTarget> m_targets;

    private Window m_owner;

    public SavePermanentDialog(Window owner) {
        // The titles are null here and are set in createContent once the FXML bundle is available.
        super(owner, true, false, null, null);
        m_owner = owner;
    }

    @Override
    protected Node createContent() {

        Node l_content = null;
        try {
            FXMLLoader l_fxmlLoader = FXUtil.loadFXML(this);
            l_content = l_fxmlLoader.getRoot();
            // Requires the FXML to be loaded with a resource bundle; titleBarText is a field
            // inherited from the base dialog.
            setTitle(l_fxmlLoader.getResources().getString("SavePermanentDialog.dialogTitle"));
            titleBarText.setText(l_fxmlLoader.getResources().getString("SavePermanentDialog.title"));
        }
        catch (IOException e) {
            throw new RuntimeException("Cannot create about dialog", e);
        }

        ISavePermanentCallback l_savePermanentCallback = AppContext.getBean("SavePermanentService");
        Project l_project = AppContext.getBean("Project");

        // Starts with the targets the service reports for the project's devices. Its message box
        // handler is parented to the owner window.
        m_targets = new MultiCheckSelectableList<>(
            l_savePermanentCallback.getTargets(l_project.getDevices(), new FXMessageBoxHandler(m_owner)));

        // Add the available IDEFIX devices that support saving permanently
        l_project.getDevices().forEach(etDevice -> {
            // Only devices that are available and use the IDEFIX driver are examined further.
            if ( etDevice.isAvailable() && etDevice.getCoreDevice().getDriverType() == DriverType.IDEFIX) {
                boolean l_added = false;
                for (IDFXFeature<? extends IDFXFeatureParameter, ?> f : etDevice.getModelContext().getFeatures()) {
                    // Assumes every feature is a FeatureImpl; any other type throws a
                    // ClassCastException here.
                    FeatureType l_featureType = ((FeatureImpl) f).getFeatureType();
                    // Each SAVE_PERMANENT feature adds one entry, so a device exposing two such
                    // features is listed twice.
                    if (l_featureType == FeatureType.SAVE_PERMANENT) {
                        l_added = true;
                        // The feature's enabled value picks the entry's state. Unboxing a null
                        // value would throw a NullPointerException.
                        if ((boolean) f.enabledProperty().getValue()) {
                            m_targets.add(new SavePermanentTarget(etDevice, SavePermanentTarget.State.AVAILABLE));
                        }
                        else {
                            m_targets.add(new SavePermanentTarget(etDevice, SavePermanentTarget.State.NOT_AVAILABLE));
                        }
                    }
                }

                // This check is separate from the feature loop; a device already added above is
                // not added again.
                if (!l_added && etDevice.getModelContext().getModel().isSavePermanentRequired()) {
                    m_targets.add(new SavePermanentTarget(etDevice, SavePermanentTarget.State.AVAILABLE));
                }
            }
        });

        targets.setItems(m_targets);
        targets.setCellFactory(FXUtil.createSelectableCellsFactory(targets));
        // Bidirectional, so the box checks or clears every entry, and changes to the entries
        // update the box.
        selectAll.selectedProperty().bindBidirectional(m_targets.selectAllProperty());

        // OK is possible only while at least one entry is checked.
        validProperty().bind(m_targets.anyElementSelectedProperty());

        return l_content;

    }


    @Override
    protected boolean applyChanges() {

        List<IETDevice> l_devices = new ArrayList<>();

        // Keeps the list order and skips unchecked entries regardless of their AVAILABLE or
        // NOT_AVAILABLE state.
        for (SavePermanentTarget l_target : m_targets) {
            if (l_target.isSelected()) l_devices.add(l_target.getDevice());
        }

        IGlobalTaskManager l_globalTaskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
        // The save runs as a queued task, so the dialog closes at once without waiting for the
        // result; errors are reported through message boxes on the owner window.
        l_globalTaskManager.enqueue(new SaveAllPermanentTask(l_devices, new FXMessageBoxHandler(m_owner)));
        return true;
    }

}
