/*
 * Adds login and logout to the device commands. Each runs synchronously through the device's
 * operation factory and reports its outcome as a boolean instead of an exception.
 */
package de.galrivio.sopas.etlogic.modelcontext;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.et.rest.adapter.api.UserLevel;
import de.galrivio.sopas.etlogic.auth.DAUserLevelConverter;
import de.galrivio.sopas.etlogic.auth.LoginResult;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation for handling ET device commands
 *
 */
public class ETDeviceCommands extends DeviceCommands {

    /** Logger */
    private static final Logger LOG = Logger.getLogger(ETDeviceCommands.class.getName());

    public ETDeviceCommands(IETDevice device) {
        super(device);
    }
    
    public boolean login(final UserLevel userLevel, final String password) {
        if (userLevel != null) {
            // The level is converted through its string form; when the converter returns null, the
            // login is skipped and the method returns false.
            final DAUserLevel l_userLevel = new DAUserLevelConverter().fromString(userLevel.toString());
            if(l_userLevel != null) {
                try {
                    // A null password is sent as an empty string. Only the first result decides: a
                    // null or empty list, or an unsuccessful first entry, gives false.
                    final List<LoginResult> l_result = getDevice().getOperationFactory().createLoginOperation(l_userLevel, Optional.ofNullable(password).orElse("")).call();
                    if (l_result != null && !l_result.isEmpty() && l_result.get(0).isSuccessful()) {
                        return true;
                    }
                } catch (Exception e) {
                    // The message is logged at SEVERE and the stack trace only at FINE, then the
                    // method falls through to false.
                    LOG.log(Level.SEVERE, "Login via device command failed: " + e.getMessage());
                    LOG.log(Level.FINE, "Login via device command failed!", e);
                }
            }
        }
        return false;
    }

    public boolean logout() {
        try {
            // True only means the call returned without throwing; its result is not inspected.
            getDevice().getOperationFactory().createLogoutOperation().call();
            return true;
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Logout via device command failed: " + e.getMessage());
            LOG.log(Level.FINE, "Logout via device command failed!", e);
            return false;
        }
    }
}
