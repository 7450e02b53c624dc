package de.galrivio.sopas.et.cloud.consent;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URL;
import java.util.Objects;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.ScrollPane;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;
import javafx.stage.Window;

/**
 * A {@link Dialog} to display the cloud consent document.
 * The dialog has two dialog buttons: OK and Cancel.
 * Via OK button the user accepts the consent document.
 * Via Cancel button the user denies or closes the dialog without accepting the consent document.
 */
public class CloudConsentDialog extends Dialog {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CloudConsentDialog.class);

    private final CloudConsentDialogViewModel m_viewModel;

    @FXML
    private TextFlow consentTextFlow;

    @FXML
    private ScrollPane consentScrollPane;

    /**
     * @param owner Owner of the {@link CloudConsentDialog}, may be null.
     * @param consentName Consent document name to be displayed via link
     * @param consentLink Consent document link
     * @param preamble Consent document preamble to be displayed
     */
    public CloudConsentDialog(
            final Window owner,
            final String consentName,
            final String consentLink,
            final String preamble) {

        // Wraps the strings in a view model; the owner may be null.
        this(owner, new CloudConsentDialogViewModel(consentName, consentLink, preamble));
    }

    /**
     * @param owner Node whose window becomes the owner of the {@link CloudConsentDialog}
     * @param consentName Consent document name to be displayed via link
     * @param consentLink Consent document link
     * @param preamble Consent document preamble to be displayed
     */
    public CloudConsentDialog(
            final Node owner,
            final String consentName,
            final String consentLink,
            final String preamble) {
        // The node must already belong to a scene, or getScene() throws a NullPointerException. A
        // scene not yet in a window gives a null owner, which is allowed.
        this(owner.getScene().getWindow(), consentName, consentLink, preamble);
    }


    /**
     * @param owner Owner of the {@link CloudConsentDialog}, may be null.
     * @param viewModel The {@link CloudConsentDialogViewModel} holding the data to be displayed in the dialog
     */
    public CloudConsentDialog(
            final Window owner,
            final CloudConsentDialogViewModel viewModel) {

        super(owner, true, true,
                RES.getString("cloudconsent.dialog.title"),
                RES.getString("cloudconsent.dialog.titlebar"),
                500, 300,350,200);

        // Checked after super(...), so a null view model still throws before the dialog can be
        // used.
        m_viewModel = Objects.requireNonNull(viewModel, "ViewModel is null.");
    }

    @Override
    protected Node createContent() {

        Node l_content = null;
        try {
            // A failed FXML load is rethrown unchecked because createContent cannot declare
            // IOException.
            l_content = FXUtil.loadFXML(this).getRoot();
        } catch (final IOException e) {
            throw new RuntimeException("Cannot create CloudConsentDialog dialog", e);
        }

        this.setOKButtonText(RES.getString("cloudconsent.dialog.btn.label.accept"));
        this.setCancelButtonText(RES.getString("cloudconsent.dialog.btn.label.decline"));

        // this listener is needed to force the text flow to be at initial scroll position
        showingProperty().addListener((observable, oldValue, newValue) -> {
            // The scroll position is reset only on the change to showing, not on hiding.
            if (newValue) {
                consentScrollPane.setVvalue(0.0);
            }
        });

        return l_content;
    }

    @Override
    protected void loadData() {

        // A null preamble is left out. The two line breaks separate the preamble from the link
        // below it.
        if(m_viewModel.getPreamble() != null){
            consentTextFlow.getChildren().add(new Text(m_viewModel.getPreamble() + "\n\n"));
        }

        // Without a link, no hyperlink is added, and the consent name is not shown at all.
        if(m_viewModel.getConsentLink() != null) {
            final Hyperlink l_hyperlink = new Hyperlink(m_viewModel.getConsentName());
            l_hyperlink.setOnAction(e -> {

                Desktop l_desktop = null;
                // Desktop is unavailable on some platforms and in headless mode. l_desktop then
                // stays null and the error box below is shown.
                if (Desktop.isDesktopSupported()) {
                    l_desktop = Desktop.getDesktop();
                }

                if (l_desktop != null) {
                    try {
                        // An invalid link fails in new URL or toURI, and opening the browser can
                        // fail in browse. Every exception ends in the error box.
                        l_desktop.browse(new URL(m_viewModel.getConsentLink()).toURI());

                    } catch (final Exception e1) {
                        // The error box is owned by this dialog's window and shows the link as
                        // details, so the user can still see where the document is.
                        MessageBox.ErrorBuilder.create()
                                .owner(getScene().getWindow())
                                .dialogTitle(RES.getString("cloudconsent.dialog.title"))
                                .title(RES.getString("cloundconsent.dialog.errors.openconsentfailed.title"))
                                .message(RES.getString("cloudconsent.dialog.errors.openconsentfailed.message"))
                                .detailsTxt(m_viewModel.getConsentLink())
                                .build()
                                .showModal();
                    }

                } else {
                    MessageBox.ErrorBuilder.create()
                            .owner(getScene().getWindow())
                            .dialogTitle(RES.getString("cloudconsent.dialog.title"))
                            .title(RES.getString("cloudconsent.dialog.errors.desktopnotsupported.title"))
                            .message(RES.getString("cloudconsent.dialog.errors.desktopnotsupported.message"))
                            .detailsTxt(m_viewModel.getConsentLink())
                            .build()
                            .showModal();
                }
            });

            consentTextFlow.getChildren().add(l_hyperlink);
        }
    }
}
