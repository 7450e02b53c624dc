/*
 * Connects the certificate-add callback to the UI. handleCertificate runs through
 * FXUtil.callLaterAndWait, which opens a CertificateAddDialog owned by the given window and waits
 * for it to close. The method returns the lambda's value: the entered CertificateModel for OK, or
 * null otherwise.
 */
package de.galrivio.sopas.et.dialog.options;

import de.galrivio.sopas.et.dialog.options.model.OptionsDialogModel;
import de.galrivio.sopas.etlogic.ssl.CertificateModel;
import de.galrivio.sopas.etlogic.ssl.ICertificateAddCallback;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;

import javafx.stage.Window;

/**
 * The FX handler for adding certificates.
 *
 */
class CertificateAddHandler implements ICertificateAddCallback {

    private final Window m_owner;

    private final OptionsDialogModel m_model;

    /**
     * Constructor of class.
     * @param owner the parent window
     * @param model the model
     */
    CertificateAddHandler(final Window owner, final OptionsDialogModel model) {
        m_owner = owner;
        m_model = model;
    }

    @Override
    public CertificateModel handleCertificate() throws Exception {

        CertificateModel l_model = FXUtil.callLaterAndWait(() -> {

            CertificateAddDialog l_dlg = new CertificateAddDialog(m_owner, m_model);
            DialogOption l_dlgOption = l_dlg.showModal();
            // Only OK counts here; other non-CANCEL options still fill the dialog's result, but
            // this handler returns null for them.
            if (l_dlgOption == DialogOption.OK) {
                return l_dlg.getResult();
            } else {
                return null;
            }
        });
        return l_model;
    }

}
