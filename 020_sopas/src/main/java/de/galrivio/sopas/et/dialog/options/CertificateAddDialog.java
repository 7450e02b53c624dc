/*
 * Modal dialog that asks for a certificate alias and a certificate file path, and turns them into
 * a CertificateModel when it closes with any option other than CANCEL. createContent loads the
 * FXML layout that supplies the alias and crtPath fields. It also makes the dialog valid only
 * while both fields hold text. The browse action fills crtPath from a file chooser and, when an
 * OptionsDialogModel is present, stores the chosen file in it so the next browse starts in that
 * file's folder. Callers read getResult only after showModal has returned.
 */
package de.galrivio.sopas.et.dialog.options;

import de.galrivio.sopas.et.dialog.options.model.OptionsDialogModel;
import de.galrivio.sopas.etlogic.ssl.CertificateModel;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.stage.FileChooser;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Window;

/**
 * Dialog to add a certificate.
 */
class CertificateAddDialog extends Dialog {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CertificateAddDialog.class);

    /**
     * Kept for the dialog's whole lifetime, so settings applied on one browse click are still in
     * place on the next.
     */
    private final FileChooser m_fileChooser = new FileChooser();

    /**
     * Stays null until showModal returns with an option other than CANCEL.
     */
    private final ObjectProperty<CertificateModel> m_resultProperty = new SimpleObjectProperty<>(this, "result", null);

    /**
     * May be null, because the Window-only constructor passes null; every use below checks for
     * null first.
     */
    private final OptionsDialogModel m_model;

    @FXML
    TextField alias;

    @FXML
    TextField crtPath;

    /**
     * Constructor of class.
     * @param owner the node of a scene
     * @param model the model of the options dialog
     */
    CertificateAddDialog(final Node owner, final OptionsDialogModel model) {
        // The node must already sit in a scene that has a window, since getScene() and getWindow()
        // are dereferenced directly.
        this(owner.getScene().getWindow(), model);
    }

    CertificateAddDialog(final Window owner) {
        // Without a model the chooser gets no stored starting folder, and the chosen path is not
        // remembered.
        this(owner, null);
    }

    CertificateAddDialog(final Window owner, final OptionsDialogModel model) {
        super(owner, true, false, RES.getString("certificateadd.dialog.title"), RES.getString("certificateadd.dialog.titlebar"));
        m_model = model;
    }

    @Override
    protected Node createContent() {

        Node l_content = null;
        try {
            // The alias and crtPath fields are used right after this load. An IOException becomes
            // an unchecked exception, so the dialog never opens without its layout.
            l_content = FXUtil.loadFXML(this).getRoot();
        } catch (IOException e) {
            throw new RuntimeException("Cannot create CertificateAdd-dialog", e);
        }

        // valid only if alias and path are given
        validProperty().bind(alias.textProperty().isNotEmpty().and(crtPath.textProperty().isNotEmpty()));

        return l_content;
    }

    @Override
    protected void loadData() {

        // Puts the cursor in the alias field first, the first of the two fields that must be
        // filled.
        alias.requestFocus();
    }

    @Override
    public DialogOption showModal() {

        // Blocks until the dialog closes, then builds the result from the current field texts.
        DialogOption l_option = super.showModal();
        // Any option except CANCEL yields a result, for example OK with alias "srv" and path
        // "/c/a.crt" gives CertificateModel("srv", "/c/a.crt"); CANCEL leaves the previous value,
        // which is null on the first show.
        if (!DialogOption.CANCEL.equals(l_option)) {
            m_resultProperty.set(new CertificateModel(alias.getText(), crtPath.getText()));
        }
        return l_option;
    }

    public CertificateModel getResult() {
        return m_resultProperty.get();
    }

    @FXML
    public void onCrtSelectAction(final ActionEvent e) {

        // A starting folder is set only for a stored path that is non-empty and has a parent:
        // "certs/a.crt" gives "certs", resolved against the working directory, while a bare
        // "a.crt" has no parent and is skipped.
        if (m_model != null && m_model.getInitialCertificatePath() != null && !m_model.getInitialCertificatePath().isEmpty()
            && Paths.get(m_model.getInitialCertificatePath()).getParent() != null) {

            Path l_parentPath = Paths.get(m_model.getInitialCertificatePath()).getParent().toAbsolutePath();
            m_fileChooser.setInitialDirectory(l_parentPath.toFile());
        }

        m_fileChooser.setTitle(RES.getString("certificateadd.dialog.filechooser.crt.title"));
        // Each filter's label comes from one message, filled with the upper-cased extension and
        // its pattern, such as "CER" and "*.cer"; the last filter matches all files.
        m_fileChooser.getExtensionFilters()
            .addAll(new ExtensionFilter(RES.getMessage("certificateadd.dialog.filechooser.generic.fileextension.description", "cer".toUpperCase(), "*.cer"), "*.cer"),
                    new ExtensionFilter(RES.getMessage("certificateadd.dialog.filechooser.generic.fileextension.description", "crt".toUpperCase(), "*.crt"), "*.crt"),
                    new ExtensionFilter(RES.getMessage("certificateadd.dialog.filechooser.generic.fileextension.description", "pem".toUpperCase(), "*.pem"), "*.pem"),
                    new ExtensionFilter(RES.getMessage("certificateadd.dialog.filechooser.generic.fileextension.description", "ca-bundle".toUpperCase(), "*.ca-bundle"),
                            "*.ca-bundle"),
                    new ExtensionFilter(RES.getMessage("certificateadd.dialog.filechooser.generic.fileextension.description", "p7b".toUpperCase(), "*.p7b"), "*.p7b"),
                    new ExtensionFilter(RES.getMessage("certificateadd.dialog.filechooser.generic.fileextension.description", "p7s".toUpperCase(), "*.p7s"), "*.p7s"),
                    new ExtensionFilter(RES.getMessage("certificateadd.dialog.filechooser.generic.fileextension.description", "der".toUpperCase(), "*.der"), "*.der"),
                    new ExtensionFilter(RES.getMessage("certificateadd.dialog.filechooser.generic.fileextension.description", "pfx".toUpperCase(), "*.pfx"), "*.pfx"),
                    new ExtensionFilter(RES.getMessage("certificateadd.dialog.filechooser.generic.fileextension.description", "p12".toUpperCase(), "*.p12"), "*.p12"),
                    new ExtensionFilter(RES.getMessage("certificateadd.dialog.filechooser.allfiles.fileextension.description", "*.*"), "*.*"));
        // Returns null when the user cancels the chooser.
        final File l_file = m_fileChooser.showOpenDialog(this);
        // Only an existing file is taken; its absolute path goes into crtPath and into the model.
        if (l_file != null && l_file.exists()) {
            crtPath.setText(l_file.getAbsolutePath());
            if (m_model != null) {
                m_model.setInitialCertificatePath(l_file.getAbsolutePath());
            }
        }
    }
}
