/*
 * Holds one requested password change and supplies the steps the device-specific subclasses
 * combine in call(): logout, login checks of the current-level and old passwords, and logging back
 * in at an earlier level. Every step runs as a task on the device model executor through
 * invokeAndWait. A failed login is reported as AUTHENTICATION_FAILED and an interrupted or failed
 * task as UNKNOWN_ERROR, each as a ChangePasswordException thrown on the calling thread.
 */
package de.galrivio.sopas.etlogic.core.operations.changepassword;

import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.auth.LoginResult;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

abstract class ChangePasswordOperation implements Callable<Void> {
    
    private final IETDevice m_device;
    
    private final String m_currentUserlevelPassword;
    
    private final DAUserLevel m_userlevel;

    private final String m_oldPassword;

    private final String m_newPassword;

    /**
     * Level stated by the caller. The air and feature-based subclasses send it with the change
     * request, while checks and restores use the level the authenticator reports at call time.
     */
    private final DAUserLevel m_currentUserlevel;
    
    ChangePasswordOperation(IETDevice device, 
    		DAUserLevel currentUserlevel, 
    		String currentUserlevelPassword, 
    		DAUserLevel userlevel, 
    		String oldPassword, 
    		String newPassword) {
        m_device = device;
        m_currentUserlevel = currentUserlevel;
        m_currentUserlevelPassword = currentUserlevelPassword;
        m_userlevel = userlevel;
        m_oldPassword = oldPassword;
        m_newPassword = newPassword;
    }
    
    protected IETDevice getDevice() {
        return m_device;
    }

    protected DAUserLevel getCurrentUserlevel() {
		return m_currentUserlevel;
	}

    protected String getCurrentUserlevelPassword() {
		return m_currentUserlevelPassword;
	}

	protected DAUserLevel getUserlevel() {
		return m_userlevel;
	}

	protected String getOldPassword() {
		return m_oldPassword;
	}

	protected String getNewPassword() {
		return m_newPassword;
	}
	
    /**
     * True when both levels are equal; equals is called on the second argument, which must not be
     * null.
     */
    private boolean sameUserlevel(DAUserLevel paramUserlevel, DAUserLevel pintInitialUserLevel) {
        return pintInitialUserLevel.equals(paramUserlevel);
    }
    
    /**
     * Logs in at the target level with the old password; on success the session stays at that
     * level, so callers log out or restore afterwards.
     */
    protected void checkOldPassword() throws ChangePasswordException {
        ChangePasswordException l_passwordValidationExceptionResult = null;
        try {
        	l_passwordValidationExceptionResult = getDevice().getCoreDevice().getDeviceModelExecutor()
                    .invokeAndWait(() -> { 
                        // Only the first LoginResult in the list returned by the login operation
                        // is checked.
                        final LoginResult l_loginResult = getDevice().getOperationFactory().createLoginOperation(getUserlevel(), getOldPassword()).call().get(0);

                        if (!l_loginResult.isSuccessful()) {
                            return new ChangePasswordException(ChangePasswordException.Code.AUTHENTICATION_FAILED, l_loginResult.getException());
                        }
                        
                        return null;
                    });
        } catch (InterruptedException | ExecutionException e) {
        	l_passwordValidationExceptionResult = new ChangePasswordException(ChangePasswordException.Code.UNKNOWN_ERROR, e);
        }
        
        // The task returns its exception instead of throwing it, so it passes the executor with
        // its code intact and is thrown here on the calling thread.
        if (l_passwordValidationExceptionResult != null){
        	throw l_passwordValidationExceptionResult;
        }
    }
    
    /**
     * Same as checkOldPassword, but logs in at the given level with the stored current-level
     * password.
     */
    protected void checkCurrentUserlevelPassword(DAUserLevel currentUserLevel) throws ChangePasswordException {

    	ChangePasswordException l_passwordValidationExceptionResult = null;
        try {
			l_passwordValidationExceptionResult = getDevice().getCoreDevice().getDeviceModelExecutor()
			        .invokeAndWait(() -> { 
			            final LoginResult l_loginResult = getDevice().getOperationFactory().createLoginOperation(currentUserLevel, getCurrentUserlevelPassword()).call().get(0);

			            if (!l_loginResult.isSuccessful()) {
			                return new ChangePasswordException(ChangePasswordException.Code.AUTHENTICATION_FAILED, l_loginResult.getException());
			            }
			            
			            return null;
			        });
		} catch (InterruptedException | ExecutionException e) {
			l_passwordValidationExceptionResult = new ChangePasswordException(ChangePasswordException.Code.UNKNOWN_ERROR, e);
		}
        
        if (l_passwordValidationExceptionResult != null){
        	throw l_passwordValidationExceptionResult;
        }

    }
    
    protected void performUserlevelReset(DAUserLevel initialUserLevel, String initialPassword) throws ChangePasswordException {

		// Once the session's own level has changed, its earlier password no longer fits. Example:
		// session at level A and a change for A gives a login at A with the new password; a change
		// for level B gives a login at A with initialPassword.
		String l_pw = sameUserlevel(getUserlevel(), initialUserLevel) ? getNewPassword() : initialPassword;
		restoreUserlevel(initialUserLevel, l_pw);

    }

    /**
     * Logs in at the given level with exactly the given password. A failed change restores the
     * level through this, with the password the level still has. Any failure is thrown.
     */
    protected void restoreUserlevel(DAUserLevel initialUserLevel, String password) throws ChangePasswordException {

		ChangePasswordException l_revertUserlevelResult = revertUserlevel(initialUserLevel, password);
		if (l_revertUserlevelResult != null) {
			throw l_revertUserlevelResult;
		}

    }

	/**
	 * Unlike the checks, the login result is not inspected: only a DAAccessException thrown by the
	 * login call maps to AUTHENTICATION_FAILED.
	 */
	private ChangePasswordException revertUserlevel(DAUserLevel initialUserLevel, String initialPassword) {
		
        ChangePasswordException l_revertExceptionResult = null;
        
        try {
			l_revertExceptionResult = getDevice().getCoreDevice().getDeviceModelExecutor()
			        .invokeAndWait(() -> {
			        	try {
							getDevice().getOperationFactory().createLoginOperation(initialUserLevel, initialPassword).call();
						} catch (DAAccessException e) {
							return new ChangePasswordException(ChangePasswordException.Code.AUTHENTICATION_FAILED, e);
						}
			        	return null;
			        });
		} catch (InterruptedException | ExecutionException e) {
			l_revertExceptionResult = new ChangePasswordException(ChangePasswordException.Code.UNKNOWN_ERROR, e);
		}
        
        return l_revertExceptionResult;

	}
    
    /**
     * Null and the empty string both count as no old password.
     */
    protected boolean isOldPasswordAvailable(){
		if (getOldPassword() == null || getOldPassword().isEmpty()){
    		return false;
    	}
    	return true;
    }
    
    /**
     * Runs the logout on the executor; its exceptions are not wrapped into
     * ChangePasswordException.
     */
    protected void logout() throws Exception {
    	// logout user
        getDevice().getCoreDevice().getDeviceModelExecutor()
                .invokeAndWait(() -> {
	            	getDevice().getCoreDevice().logout();
                    return null;
                });
    }
    
}
