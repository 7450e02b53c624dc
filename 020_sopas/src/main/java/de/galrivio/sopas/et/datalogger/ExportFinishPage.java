/*
 * Runs the export once the wizard reaches its last page, and shows its progress on screen. On
 * activation the page marks itself invalid and hands itself to the model as the progress callback.
 * The model's background worker then calls startWorking, the onProgress variants, showError and
 * stopWorking, while the exporter polls isCanceled through the adapter. Screen updates are moved
 * onto the JavaFX thread with Platform.runLater or FXUtil.runLaterAndWait. The cancel button
 * writes the cancel flag and the export side reads it, and the working property decides whether
 * that button is enabled.
 */
package de.galrivio.sopas.et.datalogger;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.export.ProgressMessage;
import de.galrivio.sopas.datalogger.frontend.dialogs.exportwizard.common.IProgressPage;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.dialog.Wizard;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.MissingResourceException;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.stage.Stage;

/**
 * The last page of the export wizard. This page performs the real export,
 * shows the progress to the user and may be cancelled by the user.
 *
 */
public class ExportFinishPage extends ExportWizardPage implements IProgressPage {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ExportFinishPage.class);
    private static final Logger LOG = Logger.getLogger(ExportFinishPage.class.getName());

    /**
     * Only the cancel button sets this flag, and startWorking clears it; cancelling has an effect
     * only when the export side asks isCanceled.
     */
    private Boolean m_cancelled = false;
    /**
     * True from startWorking until stopWorking; the cancel button is enabled only while it is
     * true.
     */
    private BooleanProperty m_workingProperty = new SimpleBooleanProperty();

    @FXML private ProgressBar exportProgressbar;
    @FXML private Button cancelExportButton;
    @FXML private Label exportStatusLabel;

    protected ExportFinishPage(ExportWizardModel model) {
        super(model);
        // The super constructor has already loaded this page's FXML and the field initializers
        // above have run, so the injected button and the working property both exist here.
        cancelExportButton.disableProperty().bind(m_workingProperty.not());
    }

    @Override
    void bind() {
        // nothing to do
    }

    @Override
    protected void activate(Wizard.Direction dir) {
        super.activate(dir);
        // The page stays invalid until a COMPLETE message sets it valid again.
        FXUtil.runLaterAndWait(() -> validProperty().setValue(false));
        // startExport queues the work on a background executor and returns, so activating the page
        // does not wait for the export.
        getModel().startExport(this);
    }

    @Override
    public void startWorking() {
        //use runAndWait to be 100% shure this message was sent
        FXUtil.runLaterAndWait(() -> m_workingProperty.setValue(true));
        // Cleared after the screen update, so a cancel from an earlier export does not stop this
        // one.
        m_cancelled = false;
    }

    /*
     * @see de.galrivio.sopas.datalogger.frontend.dialogs.exportwizard.common.IProgressPage
     */
    @Override
    public void onProgress(int percentage) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Maps percent to the 0..1 scale of ProgressBar: 40 becomes 0.4.
                exportProgressbar.setProgress(percentage / 100d);
            }
        });
    }

    /*
     * @see de.galrivio.sopas.datalogger.frontend.dialogs.exportwizard.common.IProgressPage#onProgress()
     */
    @Override
    public void onProgress(final ProgressMessage message, final String... args) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // COMPLETE makes the page valid even after a cancel; only the status text is held
                // back below.
                if (ProgressMessage.COMPLETE.equals(message)) {
                    //use runAndWait to be 100% shure this message was sent
                    FXUtil.runLaterAndWait(() -> validProperty().setValue(true));
                }
                // The enum constant's name is the resource key, and args are passed along with it;
                // for COMPLETE the key is "COMPLETE".
                String l_message = RES.getMessage(message.name(), args);

                // if we're cancelled we will NOT show the complete message
                if ((!(ProgressMessage.COMPLETE.equals(message)))
                        || (!m_cancelled)) {
                    exportStatusLabel.setText(l_message);
                }
            }
        });
    }

    /*
     * @see de.galrivio.sopas.datalogger.frontend.dialogs.exportwizard.common.IProgressPage#showError
     */
    @Override
    public void showError(DataloggerException e) {
        // The reason's name selects the message pattern; a missing pattern is not caught here,
        // unlike the title below.
        String l_messagePattern = RES.getString(e.getReason().name());
        String l_errorMessage = e.createMessage(l_messagePattern);
        Stage l_primary = AppContext.getBean("PrimaryStage", Stage.class);
        String l_tit = null;
        try {
            // An optional title for each reason, under the reason's name plus "_TITLE"; if the key
            // is missing, the title stays null and the generic titles are used.
            l_tit = RES.getString(e.getReason().name() + "_TITLE");
        } catch (MissingResourceException e1) {
            LOG.fine("Missing resource");
        }
        final String l_title = l_tit;
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (l_title != null) {
                    MessageBox.ErrorBuilder.create()
                            .dialogTitle(l_title)
                            .title(l_title)
                            .details(e.getCause())
                            .message(l_errorMessage)
                            .owner(l_primary)
                            .build().showModal();
                } else {
                    // Fallback generic titles from ERROR_W_TITLE and ERROR_TITLE.
                    MessageBox.ErrorBuilder.create().dialogTitle(RES.getString("ERROR_W_TITLE"))
                            .title(RES.getString("ERROR_TITLE"))
                            .details(e.getCause())
                            .message(l_errorMessage)
                            .owner(l_primary)
                            .build().showModal();
                }
            }
        });
    }

    /*
     * @see de.galrivio.sopas.datalogger.frontend.dialogs.exportwizard.common.IProgressPage#isCanceled()
     */
    @Override
    public boolean isCanceled() {
        // The export side reads this through ExportProgressPageAdapter.isCancelled.
        return m_cancelled;
    }

    /*
     * @see de.galrivio.sopas.datalogger.frontend.dialogs.exportwizard.common.IProgressPage#stopWorking()
     */
    @Override
    public void stopWorking() {
        FXUtil.runLaterAndWait(() -> m_workingProperty.setValue(false));
    }

    @FXML
    public void onExportCancelAction(final ActionEvent event) {
        // Only raises the flag; whatever polls isCanceled sees it on its next call.
        m_cancelled = true;
    }
}
