/*
 * Adapts a legacy UserLevel to IUserLevel, taking value and name from it and reporting it as
 * neither changeable nor stored in a project; equality and hash depend only on the wrapped level.
 */
package de.galrivio.sopas.framework.sdd.provider;

import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.scl.IUserLevel;

public class LegacyUserLevel implements IUserLevel {


    private final UserLevel m_userLevel;

    /**
     * @param userLevel is the legacy userlevel
     */
    public LegacyUserLevel(UserLevel userLevel) {
        m_userLevel = userLevel;
    }

    @Override
    public boolean isChangeable() {
        return false;
    }

    @Override
    public boolean isStoreInProject() {
        return false;
    }

    @Override
    public int getValue() {
        return m_userLevel.intValue();
    }

    @Override
    public String getName() {
        return m_userLevel.toString();
    }

    /**
     * The hash is 31 plus the wrapped level's hash, or just 31 for a null level, which keeps it
     * consistent with equals.
     */
    @Override
    public int hashCode() {
        final int l_prime = 31;
        int l_result = 1;
        l_result = l_prime * l_result + ((m_userLevel == null) ? 0 : m_userLevel.hashCode());
        return l_result;
    }

    /**
     * Equal only to another LegacyUserLevel of the same class wrapping an equal UserLevel, so
     * separate wrappers of one level compare equal, as needed when lookups create new wrappers on
     * each call.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        LegacyUserLevel l_other = (LegacyUserLevel) obj;
        if (m_userLevel == null) {
            if (l_other.m_userLevel != null) {
                return false;
            }
        } else if (!m_userLevel.equals(l_other.m_userLevel)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("LegacyUserLevel [m_userLevel=").append(m_userLevel).append("]").toString();
    }

}
