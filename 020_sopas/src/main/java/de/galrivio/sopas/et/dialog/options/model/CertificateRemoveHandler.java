/*
 * Asks the user, through a message box, whether a certificate may be removed, and answers true
 * only for YES.
 */
package de.galrivio.sopas.et.dialog.options.model;

import de.galrivio.sopas.etlogic.ssl.ICertificateRemoveCallback;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * Option dialog implementation for the {@link ICertificateRemoveCallback}.
 */
class CertificateRemoveHandler implements ICertificateRemoveCallback {
    /** Resources of this class. */
    static final ResourceDriver RES = ResourceDriver.getResourceDriver(CertificateRemoveHandler.class);

    /** Message box handler. */
    private final IMessageBoxHandler m_msgBoxHandler;

    /**
     * Standard CTOR.
     *
     * @param msgBoxHandler the message box handler
     */
    CertificateRemoveHandler(IMessageBoxHandler msgBoxHandler) {
        // The handler is stored without a null check and is first used when requestAgreement runs.
        m_msgBoxHandler = msgBoxHandler;
    }

    @Override
    public boolean requestAgreement() throws Exception {
        // The dialog code runs through FXUtil.callLaterAndWait, and its boolean result is returned
        // to the caller of requestAgreement.
        return FXUtil.callLaterAndWait(() -> {
            MessageBoxContent l_msgBoxContent = MessageBoxContent.QuestionBuilder.create()
                    .dialogTitle(RES.getString("certificate.remove.dialog.title")).title(RES.getString("certificate.remove.title")) //$NON-NLS-1$ //$NON-NLS-2$
                    .message(RES.getString("certificate.remove.message")).defaultOption(MessageOption.YES).hideCancel().build(); //$NON-NLS-1$

            MessageOption l_dlgOption = m_msgBoxHandler.handleAndWait(l_msgBoxContent);
            // Any other returned option, including NO, leads to false.
            if (l_dlgOption == MessageOption.YES) {
                return true;
            }

            return false;
        });
    }
}

// EOF
