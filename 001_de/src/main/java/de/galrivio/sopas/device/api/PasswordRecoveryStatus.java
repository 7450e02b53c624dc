/*
 * Holds a password recovery snapshot: a status, a count of remaining attempts and a challenge byte
 * array, all set by the constructor and read back through getters and toString.
 */
package de.galrivio.sopas.device.api;

import java.util.Arrays;

/**
 * Password recovery status
 */
public class PasswordRecoveryStatus {

    /**
     * getOrdinal returns the number passed to each constant's constructor (0 for Inactive, 1 for
     * Active), not the enum's built-in ordinal.
     */
    public static enum RecoveryStatus {
        Inactive(0), Active(1);
        
        private int m_ordinal;
        private RecoveryStatus(int ordinal) {
            m_ordinal = ordinal;
        }
        
        public int getOrdinal() {
            return m_ordinal;
        }
    }
    
    private RecoveryStatus m_status;
    private int m_remainingAttempts;
    private byte[] m_challenge;
    
    public PasswordRecoveryStatus(RecoveryStatus status, int remainingAttempts, byte[] challenge) {
        this.m_status = status;
        this.m_remainingAttempts = remainingAttempts;
        // The challenge array is kept by reference, so later changes made by the caller show
        // through getChallenge and toString.
        this.m_challenge = challenge;
    }

    /**
     * current challenge
     */
    public byte[] getChallenge() {
        return m_challenge;
    }
    
    /**
     * remaining attempts
     */
    public int getRemainingAttempts() {
        return m_remainingAttempts;
    }
    
    /**
     * current status
     */
    public RecoveryStatus getStatus() {
        return m_status;
    }
    
    @Override
    public String toString() {
        return "status="+getStatus()+" | remainingAttempts="+getRemainingAttempts()+" | challenge="+Arrays.toString(getChallenge());
    }
}
