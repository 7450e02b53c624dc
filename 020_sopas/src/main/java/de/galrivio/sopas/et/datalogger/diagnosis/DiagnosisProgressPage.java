/*
 * Second wizard page: on activation it hands itself to the model as the progress callback, which
 * starts the download. It then mirrors the worker's reports into a status label, a progress bar
 * and the page's valid flag. Each callback posts its UI change to the FX thread. Cancel requests,
 * from the button or from leaving the page, reach the model on a new thread.
 */
package de.galrivio.sopas.et.datalogger.diagnosis;

import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.et.datalogger.DataLoggerPanel;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.dialog.Wizard;
import de.galrivio.sopas.resources.ResourceDriver;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

/**
 * Wizard page for the progress display of the diagnosoistic data download. *
 */
public class DiagnosisProgressPage extends DiagnosisWizardPage implements IDiagnosisProgress {
    private static final ResourceDriver ERROR_RES = ResourceDriver
            .getResourceDriver(DataLoggerPanel.class);

    @FXML
    private Label diagnosisStatusLabel;
    @FXML
    private ProgressBar diagnosisProgressbar;
    @FXML
    private Button cancelDiagnosisButton;

    protected DiagnosisProgressPage(DiagnosisWizardModel model) {
        super(model);
    }

    @Override
    void bind() {
        /* nothing to do */
    }

    @Override
    protected void activate(Wizard.Direction dir) {
        super.activate(dir);
        getModel().startDiagnosis(this);
    }

    @Override
    public void setWorkActive(final boolean active) {
        // The page counts as invalid while work is active, so it only turns valid once the worker
        // reports it is idle.
        FXUtil.runLaterAndWait(() -> validProperty().setValue(!active));
    }

    @Override
    public void setMessage(final String message) {
        FXUtil.runLaterAndWait(() -> diagnosisStatusLabel.textProperty().setValue(message));
    }

    @Override
    public void setProgress(final int progress) {
        // Progress arrives as a percentage and the bar takes a fraction, so 45 becomes 0.45. The
        // double divisor matters: integer division would give 0.
        FXUtil.runLaterAndWait(() -> diagnosisProgressbar.progressProperty().setValue(progress / 100.0));
    }

    @Override
    public void showError(final DataloggerException e) {
        // The text is looked up under the enum name of the failure reason in the data logger
        // panel's resources, then handed to the exception to build the final message.
        final String l_message = e.createMessage(ERROR_RES.getString(e.getReason().name()));

        // The modal dialog is only queued, so the reporting thread does not wait for the user to
        // close it.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                MessageBox.ErrorBuilder.create().details(e.getCause()).message(l_message).build()
                        .showModal();
            }
        });
    }

    @FXML
    public void onDiagnosisCancelAction(ActionEvent event) {
        new Thread() {
            @Override
            public void run() {
                /* cancellation runs off the FX application thread */
                getModel().cancelDiagnosis();
            }
        }.start();
    }

    @Override
    protected void deactivate(Wizard.Direction dir) {
        super.deactivate(dir);
        new Thread() {
            @Override
            public void run() {
                /* cancellation runs off the FX application thread */
                getModel().cancelDiagnosis();
            }
        }.start();
    }
}
