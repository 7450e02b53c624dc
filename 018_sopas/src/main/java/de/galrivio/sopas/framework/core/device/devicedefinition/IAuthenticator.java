package de.galrivio.sopas.framework.core.device.devicedefinition;

import de.galrivio.sopas.framework.common.IDeviceAuthenticator;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.communicator.ICommunicator2;

/**
 * Adds setup, unlock and lock, and a per-level password store on top of IDeviceAuthenticator.
 */
public interface IAuthenticator extends IDeviceAuthenticator {

        void initialize(
            int alwflag,
            String instanceName);

        void setCommunicator(ICommunicator2 c);

        void setSetPasswordMethodIndex(int value);


        /**
         *
         * @return subindex The Methhod SubIndex for unlock / lock command
         */
        int getSubIndex();

        int unlock(UserLevel ul) throws NapiException;

        void lock(int pwdsi) throws NapiException;

        boolean hasPasswords();

        boolean isLevelStoredInProject(UserLevel userlevel);

        /**
         * Method returns the stored password for the given user level.
         *
         * @param ul Authorisation user level to unlock.
         * @return String The password of given level. Null if no password is stored. Empty if a password is empty.
         */
        String lookupPassword(UserLevel ul);

        /**
         * Counterpart of lookupPassword. Storing an empty string keeps a distinct state from
         * storing nothing.
         */
        void storePassword(String pwd, UserLevel ul);
    }
