/*
 * Shows a dialog asking whether an untrusted certificate, named by its subject, should be trusted.
 * The constructor adds a "no" button to the button bar, and createContent loads the FXML view,
 * fills its labels and relabels the OK button as the "always" option. Pressing "no" records
 * DialogOption.NO and closes the dialog, and showModal returns that choice in place of the base
 * dialog's result.
 */
package de.galrivio.sopas.one.trustmanager.ui;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.resources.ResourceDriver;

import java.io.IOException;
import java.util.Optional;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Window;

/**
 * Dialog asking the user whether an untrusted certificate should be trusted.
 * It loads a standard fxml view with a title and a message naming the certificate subject.
 */
public class CertificateErrorDialog extends Dialog
{
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CertificateErrorDialog.class);

    private final String m_subjectX500PrincipaName;
    /**
     * Stays null unless the "no" button was pressed; showModal reads it to override the base
     * result.
     */
    private DialogOption m_certOption = null;

    @FXML Label messageLabel;
    @FXML Label titleLabel;

    public CertificateErrorDialog(final Window owner, final String subjectX500PrincipaName)
    {
        super(owner,
              true,
              false,
              RES.getString("warnings.untrustedcertificate.dialogtitle"), null,
              380, 240, 380, 240);
        m_subjectX500PrincipaName = subjectX500PrincipaName;

        // additional "no" button next to the default buttons
        final Button l_noButton = new Button(RES.getString("warnings.untrustedcertificate.option.no").toUpperCase());
        l_noButton.setOnAction(e -> onNoAction(e));
        // Inserting at index 1 places the button right after the bar's first existing child
        // instead of at the end.
        buttonBar.getChildren().add(1, l_noButton);
        // The bidirectional binding keeps this button's preferred width equal to the cancel
        // button's.
        l_noButton.prefWidthProperty().bindBidirectional(cancelButton.prefWidthProperty());
    }

    @Override
    protected void initialize()
    {
        super.initialize();
    }

    protected Node createContent()
    {
        Node l_content = null;
        try
        {
            // Loading must happen first, because the @FXML labels used below are only filled in by
            // this load.
            l_content = FXUtil.loadFXML(this).getRoot();
        }
        catch (IOException e)
        {
            // The checked IOException is rethrown unchecked, so a missing or broken view fails
            // dialog creation.
            throw new RuntimeException("Cannot create " + CertificateErrorDialog.class.getSimpleName() + " dialog", e);
        }

        titleLabel.setText(RES.getString("warnings.untrustedcertificate.title"));
        messageLabel.setText(RES.getMessage("warnings.untrustedcertificate.message", m_subjectX500PrincipaName));
        setOKButtonText(RES.getString("warnings.untrustedcertificate.option.always"));

        return l_content;
    }

    private void onNoAction(ActionEvent e)
    {
        m_certOption = DialogOption.NO;
        close();
    }

    @Override
    public DialogOption showModal()
    {
        DialogOption l_option = super.showModal();
        // If "no" was pressed, NO wins over whatever super.showModal returned; otherwise, with
        // m_certOption null, the base result is passed through unchanged.
        return Optional.ofNullable(m_certOption).orElse(l_option);
    }
}
