/*
 * Defines two fixed protocol instances and maps a display name back to one of them.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.EnumerationBase;

/**
 * 
 * Cola protocol enumeration.
 * <p>
 * Defines an enumeration of all possible cola protocols.
 * </p>
 */
public final class CoLaProtocol extends EnumerationBase {

    public static final CoLaProtocol COLA_AB = new CoLaProtocol("Cola AB");

    public static final CoLaProtocol COLA_2 = new CoLaProtocol("Cola 2");

    /**
     * Returns the shared instance whose name matches exactly, so protocols can be compared with
     * ==. An unknown name throws IllegalArgumentException, and a null name fails on name.equals.
     */
    public static CoLaProtocol findInstance(final String name) {
        if (name.equals(CoLaProtocol.COLA_AB.m_name)) {
            return CoLaProtocol.COLA_AB;
        } else if (name.equals(CoLaProtocol.COLA_2.m_name)) {
            return CoLaProtocol.COLA_2;
        } else {
            throw new IllegalArgumentException(new StringBuilder(
                    "Unknown Identifier for CoLa protocol: ").append(name)
                    .toString());
        }
    }

    private CoLaProtocol(final String name) {
        super(name);
    }
}
