/*
 * Changes a user-level password either through the device's CHANGE_PASSWORD feature or, when none
 * is listed and the device supports secure user levels V2, through the core device's
 * changePassword; with neither, call() does nothing. Both paths read the session's level, log out,
 * confirm the current-level password by logging in and, for a different target level with an old
 * password given, confirm that old password. After the change they log back in at the original
 * level, with the current-level password on failure and through performUserlevelReset on success.
 * Feature return codes become ChangePasswordException codes in throwChangePasswordException.
 */
package de.galrivio.sopas.etlogic.core.operations.changepassword;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.modelcontext.ChangePasswordParameter;
import de.galrivio.sopas.etlogic.modelcontext.FeatureImpl;
import de.galrivio.sopas.etlogic.modelcontext.FeatureType;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.DFXReturnCode;
import de.galrivio.sopas.idefix.model.api.feature.DFXChangePasswordReturnCode;
import de.galrivio.sopas.idefix.model.api.feature.IDFXChangePasswordParameter;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeature;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeatureParameter;

import java.util.concurrent.ExecutionException;

public class IdefixDeviceChangePasswordOperation extends ChangePasswordOperation {

    public IdefixDeviceChangePasswordOperation(IETDevice device, DAUserLevel currentUserlevel, String currentUserlevelPassword, DAUserLevel userlevel, String oldPassword, String newPassword) {
        super(device, currentUserlevel, currentUserlevelPassword, userlevel, oldPassword, newPassword);
    }

    @Override
    public Void call() throws Exception {
        
        // The first CHANGE_PASSWORD feature ends call(), since every path inside the branch
        // returns or throws.
        for (IDFXFeature<? extends IDFXFeatureParameter, ?> f : getDevice().getModelContext().getFeatures()){
            FeatureType l_featureType = ((FeatureImpl)f).getFeatureType();
            
            if (l_featureType == FeatureType.CHANGE_PASSWORD) {
                    // check current userlevel password
                    DAUserLevel l_currentUserlevel = getDevice().getCoreDevice().getAuthenticator().getCurrentUserLevel();
                    
                    // make sure that we start from a logged out level
                    logout();
                    checkCurrentUserlevelPassword(l_currentUserlevel);
                    
                    // allow checking of old password in case of different userlevel and if old password is not empty
                    if (!l_currentUserlevel.equals(getUserlevel()) && isOldPasswordAvailable()){
                        // check old password
                        logout();
                        try {
                            checkOldPassword();
                        } catch (ChangePasswordException e) {
                            // restore sub-userlevel
                            performUserlevelReset(l_currentUserlevel, getCurrentUserlevelPassword());
                            DFXReturnCode<DFXChangePasswordReturnCode> l_dfxReturnCode = new DFXReturnCode<>(DFXChangePasswordReturnCode.AUTHENTICATION_FAILED, e);
                            // throwChangePasswordException always throws, so this gives
                            // AUTHENTICATION_FAILED with the check's exception as cause, and the
                            // code below runs only after a passed check.
                            throwChangePasswordException(l_dfxReturnCode);
                        }
                    }
                    
                    // Bundles the executor, the device model, the caller-stated level and its
                    // password, the target level and both passwords for the feature call.
                    IDFXChangePasswordParameter l_changePasswordParameter = new ChangePasswordParameter(getDevice().getCoreDevice().getDeviceModelExecutor(), getDevice().getModelContext().getModel(), getCurrentUserlevel(), getCurrentUserlevelPassword(), getUserlevel(), getOldPassword(), getNewPassword());
                    // Unchecked cast: the feature is assumed to take this parameter type and to
                    // return a DFXReturnCode of change-password codes.
                    DFXReturnCode<DFXChangePasswordReturnCode> l_changePasswordResult = ((FeatureImpl<IDFXChangePasswordParameter, DFXReturnCode<DFXChangePasswordReturnCode>>)f).call(l_changePasswordParameter);
                    
                    // check result
                    if (l_changePasswordResult.getReturnCode() != DFXChangePasswordReturnCode.SUCCESS) {
                        // restore sub-userlevel with the current password, as the change did not take
                        restoreUserlevel(l_currentUserlevel, getCurrentUserlevelPassword());
                        // The restore runs before the mapped exception is thrown; a failed restore
                        // throws its own exception instead.
                        throwChangePasswordException(l_changePasswordResult);
                    }
                    
                    // restore sub-userlevel
                    performUserlevelReset(l_currentUserlevel, getCurrentUserlevelPassword());
                    return null;
            }
        }
        
        // Without a CHANGE_PASSWORD feature, V2 support selects the core-layer path.
        if (getDevice().isSecureUserlevelV2Supported()){
        	
             DAUserLevel l_currentUserlevel = getDevice().getCoreDevice().getAuthenticator().getCurrentUserLevel();
            
            // make sure that we start from a logged out level
            logout();
            // As in the feature path, a wrong current-level password throws AUTHENTICATION_FAILED
            // before any change is made.
            checkCurrentUserlevelPassword(l_currentUserlevel);
            
            // allow checking of old password in case of different userlevel and if old password is not empty
            if (!l_currentUserlevel.equals(getUserlevel()) && isOldPasswordAvailable()){
                // check old password
                checkOldPassword();
            }
        	
        	ChangePasswordException l_changePasswordExceptionResult = null;
            try {
                l_changePasswordExceptionResult = getDevice().getCoreDevice().getDeviceModelExecutor()
                        .invokeAndWait(() -> { 
                            // Example: with oldPassword null or empty, the current-level password
                            // authorizes the change; otherwise the old password does.
                            try {
                                // without an old password the current userlevel password is used
                                String l_accessdPassword = !isOldPasswordAvailable() ? getCurrentUserlevelPassword() : getOldPassword();
                                
                                // set userlevel-password via core-layer
                                final boolean l_changed = getDevice().getCoreDevice().changePassword(getUserlevel(), l_accessdPassword, getNewPassword());
                                // A false return becomes a DAException, so both failure kinds
                                // leave through the same UNKNOWN_ERROR catch.
                                if (!l_changed) {
                                    throw new DAException("changePassword call returned false.");
                                }
                            } catch (DAException e) {
                                return new ChangePasswordException(ChangePasswordException.Code.UNKNOWN_ERROR, e);
                            }
                            return null;
                        });
            } catch (InterruptedException | ExecutionException e) {
                // Interruption or a failed executor task also counts as UNKNOWN_ERROR.
                l_changePasswordExceptionResult = new ChangePasswordException(ChangePasswordException.Code.UNKNOWN_ERROR, e);
            }
            
            // The original level is restored, with the current password as the change did not
            // take, before the change error is thrown. A failed restore throws its own exception
            // instead.
            if (l_changePasswordExceptionResult != null){
                restoreUserlevel(l_currentUserlevel, getCurrentUserlevelPassword());
                throw l_changePasswordExceptionResult;
            }
            
            // Success logs back in at the original level, with the new password if that level was
            // the one changed.
            performUserlevelReset(l_currentUserlevel, getCurrentUserlevelPassword());
            
        }
        
        return null;
    }

    /**
     * Always throws. Only AUTHENTICATION_FAILED keeps its meaning; every other return code,
     * SUCCESS included, maps to UNKNOWN_ERROR, and the return code's exception, when present,
     * becomes the cause.
     */
    private void throwChangePasswordException(DFXReturnCode<DFXChangePasswordReturnCode> validationResult) throws ChangePasswordException {
        ChangePasswordException.Code l_errorCode = null;
        switch (validationResult.getReturnCode()) {
        case AUTHENTICATION_FAILED: {
            l_errorCode = ChangePasswordException.Code.AUTHENTICATION_FAILED;
            break;
        }
        default:
            l_errorCode = ChangePasswordException.Code.UNKNOWN_ERROR;
            break;
        }

        if (validationResult.getException() != null) {
            throw new ChangePasswordException(l_errorCode, validationResult.getException());
        } else {
            throw new ChangePasswordException(l_errorCode);
        }
    }
    
}
