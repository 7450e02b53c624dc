package de.galrivio.sopas.framework.device.view;

import java.security.SecureRandom;

/**
 * A random UID generator, which is currently used to generate UIDs for devices.
 */
public final class UIDGenerator {
    private static final SecureRandom RANDOM = new SecureRandom();

    static {
        RANDOM.setSeed(System.currentTimeMillis());
    }
    
    /** 
     * Returns a new UID, which is the absolute value of a random long.
     * 
     * @return a new UID
     */
    public static long randomUID() {
        // Each call draws a fresh 64-bit value, so distinct UIDs rest only on chance.
        final long value = RANDOM.nextLong();
        return (value < 0 ? -value : value);
    }
}
