/*
 * Defines three fixed dialect instances and maps a display name back to one of them.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.EnumerationBase;

/**
 * 
 * Cola dialect enumeration.
 * <p>
 * Defines an enumeration of all possible cola dialects.
 * </p>
 */
public final class CoLaDialect extends EnumerationBase {

    public static final CoLaDialect COLA_A = new CoLaDialect("Cola A");

    public static final CoLaDialect COLA_B = new CoLaDialect("Cola B");

    public static final CoLaDialect COLA_AB = new CoLaDialect("Cola AB");

    /**
     * Matches the exact name of one of the three constants and returns that shared instance, so
     * callers can compare dialects with ==. Any other name throws IllegalArgumentException, and a
     * null name fails on name.equals.
     */
    public static CoLaDialect findInstance(final String name) {
        if (name.equals(CoLaDialect.COLA_A.m_name)) {
            return CoLaDialect.COLA_A;
        } else if (name.equals(CoLaDialect.COLA_B.m_name)) {
            return CoLaDialect.COLA_B;
        } else if (name.equals(CoLaDialect.COLA_AB.m_name)) {
            return CoLaDialect.COLA_AB;
        } else {
            throw new IllegalArgumentException(new StringBuilder(
                    "Unknown Identifier for CoLa dialect: ").append(name)
                    .toString());
        }
    }

    private CoLaDialect(final String name) {
        super(name);
    }
}
