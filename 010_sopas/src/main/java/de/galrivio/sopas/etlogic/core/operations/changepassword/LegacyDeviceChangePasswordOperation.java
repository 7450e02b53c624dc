/*
 * Changes a user-level password through the core device alone, with no feature lookup. It reads
 * the session's level, logs out, confirms the current-level password by logging in and, for a
 * different target level with an old password given, confirms that old password. The change then
 * runs as one task on the device model executor. A failure logs back in at the original level with
 * the current-level password before throwing, and success logs back in through
 * performUserlevelReset.
 */
package de.galrivio.sopas.etlogic.core.operations.changepassword;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.concurrent.ExecutionException;

public class LegacyDeviceChangePasswordOperation extends ChangePasswordOperation {

    public LegacyDeviceChangePasswordOperation(IETDevice device, DAUserLevel currentUserlevel, String currentUserlevelPassword, DAUserLevel userlevel, String oldPassword, String newPassword) {
        super(device, currentUserlevel, currentUserlevelPassword, userlevel, oldPassword, newPassword);
    }

    @Override
    public Void call() throws Exception {

		// check current userlevel password
		DAUserLevel l_currentUserlevel = getDevice().getCoreDevice().getAuthenticator().getCurrentUserLevel();

		// make sure that we start from a logged out level
		logout();
		// The old-password check that follows runs without another logout, and its failure is
		// thrown straight to the caller.
		checkCurrentUserlevelPassword(l_currentUserlevel);

		// allow checking of old password in case of different userlevel and if old password is not empty
		if (!l_currentUserlevel.equals(getUserlevel()) && isOldPasswordAvailable()){
			// check old password
			checkOldPassword();
		}

    	ChangePasswordException l_changePasswordExceptionResult = null;
        try {
    		// Three core calls, tried in order: with an old password, changePassword uses it;
    		// without one on a V2 device, changePassword uses the current-level password;
    		// otherwise only the new password is set. Example: a null old password on a device
    		// without V2 support ends in the last branch.
    		if (isOldPasswordAvailable()) {
    	        l_changePasswordExceptionResult = getDevice().getCoreDevice().getDeviceModelExecutor()
    	                .invokeAndWait(() -> { 
    	                    try {
    	                    	
    	                        // set userlevel-password via core-layer
    	                        final boolean l_changed = getDevice().getCoreDevice().changePassword(getUserlevel(), getOldPassword(), getNewPassword());
    	                        // A false return becomes a DAException, so it reports
    	                        // UNKNOWN_ERROR like any other core-layer failure.
    	                        if (!l_changed) {
    	                            throw new DAException("changePassword call returned false.");
    	                        }
    	                    } catch (DAException e) {
    	                        return new ChangePasswordException(ChangePasswordException.Code.UNKNOWN_ERROR, e);
    	                    }
    	                    return null;
    	                });
    	    } else if (!isOldPasswordAvailable() && getDevice().isSecureUserlevelV2Supported()) {
    	        l_changePasswordExceptionResult = getDevice().getCoreDevice().getDeviceModelExecutor()
    	                .invokeAndWait(() -> { 
    	                    // In this branch no old password is given, so l_accessdPassword is
    	                    // always the current-level password.
    	                    try {
    	                    	// without an old password the current userlevel password is used
    	                    	String l_accessdPassword = !isOldPasswordAvailable() ? getCurrentUserlevelPassword() : getOldPassword();
    	                    	
    	                        // set userlevel-password via core-layer
    	                        final boolean l_changed = getDevice().getCoreDevice().changePassword(getUserlevel(), l_accessdPassword, getNewPassword());
    	                        if (!l_changed) {
    	                            throw new DAException("changePassword call returned false.");
    	                        }
    	                    } catch (DAException e) {
    	                        return new ChangePasswordException(ChangePasswordException.Code.UNKNOWN_ERROR, e);
    	                    }
    	                    return null;
    	                });
    	    } else {
    			// set initial password
    	        l_changePasswordExceptionResult = getDevice().getCoreDevice().getDeviceModelExecutor()
    	                .invokeAndWait(() -> { 
    	                    try {
    	                        // Sets the level's password through the authenticator with only
    	                        // the new password; no old or current password is passed.
    	                        getDevice().getCoreDevice().getAuthenticator().changeLevelPassword(getUserlevel(), getNewPassword());
    	                    } catch (DAException e) {
    	                        return new ChangePasswordException(ChangePasswordException.Code.UNKNOWN_ERROR, e);
    	                    }
    	                    return null;
    	                });
    	    }
        } catch (InterruptedException | ExecutionException e) {
        	// Interruption or a failed executor task is also reported as UNKNOWN_ERROR.
        	l_changePasswordExceptionResult = new ChangePasswordException(ChangePasswordException.Code.UNKNOWN_ERROR, e);
		}
        
        // The level is restored with the current password, as the change did not take. If
        // restoring the level fails, its exception is thrown instead of the change error.
        if (l_changePasswordExceptionResult != null){
    		restoreUserlevel(l_currentUserlevel, getCurrentUserlevelPassword());
        	throw l_changePasswordExceptionResult;
        }
        
		// Success logs back in at the original level, with the new password when that level is the
		// one changed.
		performUserlevelReset(l_currentUserlevel, getCurrentUserlevelPassword());
		
		return null;

    }


    
}
