/*
 * Wizard page that lists the devices chosen for diagnosis and holds the target file for the
 * download. The text field and the model's target file are kept in step by hand: the constructor
 * and the browse handler copy the model's file into the field, and activation copies the field
 * text back into the model.
 */
package de.galrivio.sopas.et.datalogger.diagnosis;

import de.galrivio.sopas.et.datalogger.FileUtils;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.dialog.Wizard;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

/**
 * Wizard page for the configuration of the diagnoisis data download. *
 */
public class DiagnosisConfigPage extends DiagnosisWizardPage {
    private static final ResourceDriver RES = ResourceDriver
            .getResourceDriver(DiagnosisWizardPage.class);

    @FXML
    private Label deviceLabel;
    @FXML
    private TextField fileNameTextField;
    @FXML
    private Button browseButton;

    protected DiagnosisConfigPage(DiagnosisWizardModel model) {
        super(model);
        fileNameTextField.setText(getModel().getTargetFileName().getAbsolutePath());

        StringBuilder l_summary = new StringBuilder();
        // Each device becomes one line: its label followed by a space, else its location name,
        // else a fallback text. For example, a labelled device A and an unlabelled one at location
        // B give the lines "-A " and "-B".
        for (IETDevice d : getModel().getDiagnosisETDevices()) {
            l_summary.append("-");
            if (d.getLabel() != null) {
                l_summary.append(d.getLabel());
                l_summary.append(" ");
            } else if (d.getLocationName() != null) {
                l_summary.append(d.getLocationName());
            } else {
                l_summary.append(RES.getString("diagnosis.unknown.device"));
            }
            l_summary.append("\n");
        }
        deviceLabel.setText(l_summary.toString());
    }

    @Override
    void bind() {
        /* nothing to do */
    }

    @Override
    protected void activate(Wizard.Direction dir) {
        super.activate(dir);
        // Whatever is in the field on activation, typed or browsed, replaces the model's target
        // file.
        getModel().setTargetFileName(new File(fileNameTextField.getText()));
    }

    @FXML
    public void onBrowseButtonAction(ActionEvent event) {
        File l_selectedFile = new File(fileNameTextField.getText());
        // Only the name part of the current path is passed to the chooser.
        File l_file = FileUtils.saveOrOpenFile(FileUtils.FileChooserMode.SAVE, null, l_selectedFile.getName());
        getModel().setTargetFileName(l_file);
        // The field is refreshed from the model so that it shows the absolute path of the chosen
        // file.
        fileNameTextField.setText(getModel().getTargetFileName().getAbsolutePath());
    }
}
