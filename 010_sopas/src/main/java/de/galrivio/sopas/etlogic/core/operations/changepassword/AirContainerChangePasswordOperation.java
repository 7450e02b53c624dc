/*
 * Changes a user-level password on an air device by a web-server request through its model
 * context, but only when the device lists a CHANGE_PASSWORD feature; otherwise call() does
 * nothing. It reads the session's level, logs out and confirms the current-level password by
 * logging in again. For a different target level with an old password given, it confirms that old
 * password too. The request's status and JSON "result" value are mapped onto
 * ChangePasswordException codes, and after the request each outcome logs back in at the original
 * level before returning or throwing.
 */
package de.galrivio.sopas.etlogic.core.operations.changepassword;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.modelcontext.FeatureImpl;
import de.galrivio.sopas.etlogic.modelcontext.FeatureType;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.device.view.ISopasAirDevice;
import de.galrivio.sopas.idefix.binding.api.DFXUserLevel;
import de.galrivio.sopas.idefix.model.api.air.DFXWebserverStatus;
import de.galrivio.sopas.idefix.model.api.air.IDFXJsonWebserverResponse;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeature;
import de.galrivio.sopas.idefix.model.api.feature.IDFXFeatureParameter;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

public class AirContainerChangePasswordOperation extends ChangePasswordOperation {

    private static final Logger LOG = Logger.getLogger(AirContainerChangePasswordOperation.class.getName());
    
    public AirContainerChangePasswordOperation(IETDevice device,
                                               DAUserLevel currentUserlevel,
                                               String currentUserlevelPassword,
                                               DAUserLevel userlevel,
                                               String oldPassword,
                                               String newPassword) {
        super(device, currentUserlevel, currentUserlevelPassword, userlevel, oldPassword, newPassword);
    }

    /**
     * Narrows the base getter to ISopasAirDevice; the cast throws ClassCastException if the device
     * passed to the constructor is of another type.
     */
    @Override
    protected ISopasAirDevice getDevice() {
        return (ISopasAirDevice) super.getDevice();
    }

    @Override
    public Void call() throws Exception {
        
        // Only the first CHANGE_PASSWORD feature is acted on, since every path inside the branch
        // returns or throws.
        for (IDFXFeature<? extends IDFXFeatureParameter, ?> f : getDevice().getModelContext().getFeatures()){
            // Each listed feature must be a FeatureImpl, or the cast throws.
            FeatureType l_featureType = ((FeatureImpl)f).getFeatureType();
            
            if (l_featureType == FeatureType.CHANGE_PASSWORD) {
                	
    				// check current userlevel password
    				DAUserLevel l_currentUserlevel = getDevice().getCoreDevice().getAuthenticator().getCurrentUserLevel();
    				
    				// make sure that we start from a logged out level
    				logout();
    				// A wrong current-level password throws AUTHENTICATION_FAILED here, before any
    				// change request is sent.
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
							// The check's exception becomes the cause; the restore above runs
							// first and, if it fails, its own exception is thrown instead.
							throw new ChangePasswordException(ChangePasswordException.Code.AUTHENTICATION_FAILED, e);
						}
    					// A passed old-password check leaves the session at the target level, so
    					// it logs out and logs in again at the original level before the request
    					// is sent.
    					logout();
    					checkCurrentUserlevelPassword(l_currentUserlevel);
    				}
    				
                    // change password
                    IDFXJsonWebserverResponse l_response = getDevice().getModelContext()
                    		.changePassword(DFXUserLevel.fromDA(getCurrentUserlevel()), getCurrentUserlevelPassword(),
							DFXUserLevel.fromDA(getUserlevel()), getOldPassword(), getNewPassword());

                    // Only an OK status is read for a result; any other status restores with the
                    // current-level password and throws INVALID_WEBSERVERSTATUS.
                    if (l_response.getStatus() == DFXWebserverStatus.OK) {
                        // -1 is only a starting value: a read failure leaves through the catch, so
                        // the switch below always sees a parsed, non-zero result.
                        int l_result = -1;
                        try {
                            // getInt throws JSONException when the data has no "result" key or its
                            // value is not a number.
                            l_result = l_response.getData().getInt("result");

                            // Zero is success; performUserlevelReset then logs in with the new
                            // password if the changed level is the session's own level.
                            if (l_result == 0) {
                                // restore main-userlevel
    							performUserlevelReset(l_currentUserlevel, getCurrentUserlevelPassword());
                                return null;
                            }
                        } catch ( JSONException e ) {
                            LOG.log(Level.SEVERE, "Failed to retrieve result: " + e.getMessage());
    						// restore sub-userlevel
    						performUserlevelReset(l_currentUserlevel, getCurrentUserlevelPassword());
                            throw new ChangePasswordException(ChangePasswordException.Code.INVALID_DATA, e);
                        }
                        // Idefix error code
                        // restore sub-userlevel with the current password, as the change did not take
                        LOG.log(Level.INFO, "Password-change failed with result=" + l_result);
                        restoreUserlevel(l_currentUserlevel, getCurrentUserlevelPassword());
                        ChangePasswordException.Code l_errorCode = null;
                        // For example result 2 gives NOT_ACCEPTED and 5 gives TIMELOCK_ACTIVE,
                        // while 1, 3 or any other unlisted value gives UNKNOWN_ERROR.
                        switch (l_result) {
                            case 2: {
                                l_errorCode = ChangePasswordException.Code.NOT_ACCEPTED;
                                break;
                            }
                            case 4: {
                                l_errorCode = ChangePasswordException.Code.PWD_NOT_CHANGABLE;
                                break;
                            }
                            case 5: {
                                l_errorCode = ChangePasswordException.Code.TIMELOCK_ACTIVE;
                                break;
                            }
                            default:
                                l_errorCode = ChangePasswordException.Code.UNKNOWN_ERROR;
                                break;
                        }

                        throw new ChangePasswordException(l_errorCode);

                    } else {
                        // invalid webserver status
                        LOG.log(Level.SEVERE, "Failed due to response status: " + l_response.getStatus());
    					// restore sub-userlevel with the current password, as the change did not take
    					restoreUserlevel(l_currentUserlevel, getCurrentUserlevelPassword());
                        throw new ChangePasswordException(ChangePasswordException.Code.INVALID_WEBSERVERSTATUS);
                    }
            }
        }
        
        // Reached only when no listed feature has type CHANGE_PASSWORD.
        return null;
	
	}
}
