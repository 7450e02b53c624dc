/*
 * Puts an IO-Link credential step in front of the standard login checks. When the napi server
 * reports it is configured by file, the password and its MD5-based hash go to the server first,
 * and the base check runs only if the server accepts them. The OPERATOR level never needs a
 * password. The server used is the one passed at construction.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;

public class IOLinkLoginProvider extends StandardLoginProvider {

    private IOLinkNapiServer m_napiServer;

    public IOLinkLoginProvider(AbstractDeviceImpl device, IOLinkNapiServer napiServer) {
        super(device);
        this.m_napiServer = napiServer;
    }

    @Override
    public boolean setAccessMode(DAUserLevel userlevel, String password) throws DAException {
        // Here OPERATOR is granted before the server is queried at all, whereas checkPassword
        // short-circuits OPERATOR only when the server is configured by file.
        if (userlevel == DAUserLevel.OPERATOR) {
            return true;
        }

        if (m_napiServer.isConfiguredByFile()) {
            // Util.calcMD5 returns a long, so the server receives a numeric hash alongside the
            // plain password.
            long l_passwordHash = Util.calcMD5(password);

            if (m_napiServer.tryConfigureCredentials(userlevel, password, l_passwordHash)) {
                return super.setAccessMode(userlevel, password);
            } else {
                return false;
            }
        } else {
            return super.setAccessMode(userlevel, password);
        }
    }

    @Override
    public boolean checkPassword(DAUserLevel userlevel, String password) throws DAException {
        if (m_napiServer.isConfiguredByFile()) {
            if (userlevel == DAUserLevel.OPERATOR) {
                return true;
            }

            long l_passwordHash = Util.calcMD5(password);

            if (m_napiServer.tryConfigureCredentials(userlevel, password, l_passwordHash)) {
                return super.checkPassword(userlevel, password);
            } else {
                return false;
            }
        } else {
            return super.checkPassword(userlevel, password);
        }
    }
}
