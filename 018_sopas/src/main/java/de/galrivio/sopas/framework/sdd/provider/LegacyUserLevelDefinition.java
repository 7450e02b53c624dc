/*
 * Derives the user levels of a legacy device definition. Supported levels above the default login
 * level are listed, and the highest one the authenticator marks as offline is kept, starting from
 * level 1. Lookups by number and the minimum download level create new wrappers on each call. A
 * few queries return null here.
 */
package de.galrivio.sopas.framework.sdd.provider;

import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.device.devicedefinition.DeviceDefinition;
import de.galrivio.sopas.scl.IUserLevel;
import de.galrivio.sopas.scl.IUserLevelDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * LegacyUserLevelDefinition implements the new IUserLevelDefinition for legacy devices.
 *
 *
 */
public class LegacyUserLevelDefinition implements IUserLevelDefinition {
    /**
     * Level 1 is both the starting highest offline level and the cut-off; only levels above it are
     * listed.
     */
    private static final int DEFAULT_LOGIN_LEVEL = 1;

    private final DeviceDefinition m_deviceDefinition;
    private final List<IUserLevel> m_userLevels;
    private final List<Integer> m_userLevelValues;
    private IUserLevel m_highestOfflineUserLevel;

    /**
     * LegacyUserLevelDefinition
     * @param deviceDefinition is the legacy device description
     */
    public LegacyUserLevelDefinition(DeviceDefinition deviceDefinition) {
        m_deviceDefinition = deviceDefinition;
        m_userLevels = new ArrayList<IUserLevel>();
        m_userLevelValues = new ArrayList<Integer>();
        // Must be set before collectUserLevels, whose comparisons read it; values are collected
        // last because they come from m_userLevels.
        m_highestOfflineUserLevel = newUserLevel(UserLevel.fromInt(DEFAULT_LOGIN_LEVEL));
        collectUserLevels();
        collectUserLevelValues();
    }

    private void collectUserLevels() {
        // Supported levels 1, 2, 3 and 4 with 2 and 3 offline: 1 is skipped, 2 beats 1, 3 beats 2,
        // 4 is not offline, so the list holds 2, 3, 4 and the highest offline level is 3.
        for (UserLevel l_userLevel : supportedUserLevels()) {
            if (l_userLevel.intValue() > DEFAULT_LOGIN_LEVEL) {
                IUserLevel l_newUserLevel = newUserLevel(l_userLevel);
                m_userLevels.add(l_newUserLevel);
                if (m_deviceDefinition.getAuthenticator0().isOfflineLevel(l_userLevel) && isHigherUserLevel(l_newUserLevel)) {
                    m_highestOfflineUserLevel = l_newUserLevel;
                }
            }
        }
    }

    private IUserLevel newUserLevel(UserLevel userLevel) {
        return new LegacyUserLevel(userLevel);
    }

    private boolean isHigherUserLevel(IUserLevel newUserLevel) {
        // Only a strictly higher level replaces the current one, so an equal offline level leaves
        // it unchanged.
        if (m_highestOfflineUserLevel.getValue() < newUserLevel.getValue()) {
            return true;
        }
        return false;
    }

    private void collectUserLevelValues() {
        for (IUserLevel l_userLevel : m_userLevels) {
            m_userLevelValues.add(l_userLevel.getValue());
        }
    }

    private List<UserLevel> supportedUserLevels() {
        // Supported levels come from the default authenticator, while the offline test asks
        // getAuthenticator0.
        return m_deviceDefinition.getDefaultAuthenticator0().getSupportedUserLevels();
    }

    @Override
    public Collection<Integer> listUserLevels() {
        return Collections.unmodifiableCollection(m_userLevelValues);
    }

    @Override
    public IUserLevel getUserLevel(int level) {
        return newUserLevel(UserLevel.fromInt(level));
    }

    @Override
    public IUserLevel getMinDownloadUserLevel() {
        // Always RUN, wrapped anew on each call.
        return newUserLevel(UserLevel.RUN);
    }

    @Override
    public String getMinDownloadPassword() {
        return null;
    }

    @Override
    public IUserLevel getHighestOfflineLevel() {
        return m_highestOfflineUserLevel;
    }

    @Override
    public IUserLevel getUserLevelAdministrator() {
        return null;
    }

    @Override
    public IUserLevel getRecoverableUserLevel() {
        return null;
    }

}
