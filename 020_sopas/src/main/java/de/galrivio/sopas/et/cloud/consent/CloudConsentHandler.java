package de.galrivio.sopas.et.cloud.consent;

import de.galrivio.sopas.etlogic.cloud.consent.ICloudConsentCallback;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;

import java.lang.reflect.InvocationTargetException;

import javafx.stage.Window;

/**
 * Callback implementation for the cloud consent handling
 */
public class CloudConsentHandler implements ICloudConsentCallback {

    private final Window m_owner;

    /**
     * @param owner A reference to the {@link Window}. May be null.
     */
    public CloudConsentHandler(final Window owner) {
        // Null is allowed; the consent dialog is then created without an owner.
        m_owner = owner;
    }

    /**
     * Handles the cloud consent document.
     *
     * @param consentDocumentName Consent document name to be displayed via link
     * @param consentLink Consent document link
     * @param preamble Consent document preamble to be displayed
     *
     * @return <code>true</code> if consent is accepted, <code>false</code> if consent is declined
     */
    @Override
    public boolean handleConsent(final String consentDocumentName, final String consentLink, final String preamble) {

        try {
            // The dialog is created and shown inside callLaterAndWait.
            return FXUtil.callLaterAndWait(() -> {
                CloudConsentDialog l_dlg = new CloudConsentDialog(m_owner, consentDocumentName, consentLink, preamble);

                final DialogOption l_dlgOption = l_dlg.showModal();

                // Only OK counts as consent. Cancel, closing the window or any other option
                // returns false.
                if(l_dlgOption == DialogOption.OK) {
                    return  true;
                }

                return false;
            });
        } catch (InvocationTargetException e) {
            // If the dialog cannot be run, the caller gets an unchecked exception, not a decline.
            throw new IllegalArgumentException("Opening CloudConsentHandler on FXApplication thread failed");
        }
    }

}
