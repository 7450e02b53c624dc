/*
 * Login provider that never contacts the device. Setting the access mode, running and checking a
 * password all report success, and it declares no check-password method. Challenge-response is not
 * offered: getChallenge yields null, and both the response-based and the string-based user-level
 * and password changes report false.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.device.api.ChallengeResponseVersion;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.scl.internal.deviceapi.IChallengeResult;
import de.galrivio.sopas.scl.internal.deviceapi.ILoginProvider;

public class TalreViaLoginProvider implements ILoginProvider {

    @Override
    public boolean setAccessMode(DAUserLevel userlevel, String password) throws DAException {
        return true;
    }

    @Override
    public boolean run() throws DAException {
        return true;
    }

    @Override
    public boolean hasCheckPassword() {
        return false;
    }

    @Override
    public boolean checkPassword(DAUserLevel userlevel, String password) throws DAException {
        return true;
    }

    @Override
    public IChallengeResult getChallenge(DAUserLevel userlevel, ChallengeResponseVersion version)
            throws DAException {
        return null;
    }

    /**
     * Returns false for any response, so a caller following the challenge path sees the user level
     * change fail.
     */
    @Override
    public boolean setUserLevel(DAUserLevel userlevel, short[] l_response) throws DAException {
        return false;
    }

    @Override
    public boolean changePassword(DAUserLevel userlevel, short[] l_response) throws DAException {
        return false;
    }

    @Override
    public boolean changePassword(DAUserLevel userlevel, String newPassword) throws DAException {
        return false;
    }

}
