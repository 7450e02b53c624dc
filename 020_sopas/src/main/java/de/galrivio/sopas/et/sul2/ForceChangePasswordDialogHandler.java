package de.galrivio.sopas.et.sul2;

import de.galrivio.sopas.etlogic.auth.sul2.ForceChangePasswordModel;
import de.galrivio.sopas.etlogic.auth.sul2.IForceChangePasswordDialogCallback;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;

import java.lang.reflect.InvocationTargetException;

import javafx.stage.Window;

/**
 * Dialog handler for dialog {@link ForceChangePasswordDialog}.
 */
public class ForceChangePasswordDialogHandler implements IForceChangePasswordDialogCallback {

    // member declaration --------------------------------------------------------------------- //
    /** Window that owns the dialog. */
    private final Window m_owner;

    /** device for which the ForceChangePassword is checked. */
    private IETDevice m_device;
    
    /** The name of the userlevel that is to be set a new password. */
    private String m_userlevelName;

    // constructors---------------------------------------------------------------------------- //
    /**
     * Constructor for a ForceChangePasswordDialogHandler.
     * 
     * @param owner
     *            the owner of the dialog.
     * @param device
     *            device for which the ForceChangePassword is checked.
     */
    public ForceChangePasswordDialogHandler(final Window owner, final IETDevice device) {
        m_owner = owner;
        m_device = device;
    }
    
    /**
     * Constructor for a ForceChangePasswordDialogHandler.
     * 
     * @param owner
     *            the owner of the dialog.
     */
    public ForceChangePasswordDialogHandler(final Window owner) {
        // The device stays null until setDevice is called. It must be set before
        // handleForceChangePassword, because the dialog dereferences it while building its
        // content.
        this(owner, null);
    }
    
    /**
     * Sets the device.
     * 
     * @param device
     *            the device to set.
     */
    public void setDevice(final IETDevice device) {
        this.m_device = device;
    }

    /**
     * Sets the userlevelName.
     * 
     * @param userlevelName
     *            the userlevelName to set. 
     */
    public void setUserlevelName(final String userlevelName) {
        this.m_userlevelName = userlevelName;
    }
    
    /**
     * Opens a dialog asking for a new password for the userlevel.
     * 
     * @see ForceChangePasswordDialog
     * 
     * {@inheritDoc}
     */
    @Override
    public ForceChangePasswordModel handleForceChangePassword() {
        try {
            // The dialog is built and shown on the FX application thread, and this call blocks
            // until that code returns the result.
            final ForceChangePasswordModel result = FXUtil.callLaterAndWait(() -> {
                // The owner, device and userlevel name are read when the dialog opens, so setters
                // called earlier take effect on the next call.
                final ForceChangePasswordDialog l_dlg = new ForceChangePasswordDialog(m_owner, m_device, m_userlevelName);
                final DialogOption l_dlgOption = l_dlg.showModal();
                // Any option other than OK yields null, and callers must handle that as "no new
                // password".
                if (l_dlgOption == DialogOption.OK) {
                    return l_dlg.getResult();
                }
                return null;
            }); 
            return result;
        } catch (InvocationTargetException e) {
            // Failures raised on the FX thread are rethrown unchecked, with the original cause
            // kept.
            throw new IllegalArgumentException("Opening ForceChangePasswordDialog on FXApplication thread failed", e);
        }         
    }
}
