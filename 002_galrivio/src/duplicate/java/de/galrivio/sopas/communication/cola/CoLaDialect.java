package de.galrivio.sopas.communication.cola;

/**
 * Support for different CoLa Dialects.
 */
public final class CoLaDialect extends EnumerationBase
{
    public static final CoLaDialect COLA_A = new CoLaDialect("Cola A");
    public static final CoLaDialect COLA_B = new CoLaDialect("Cola B");

    /**
     * Return Enumeration value for requested name String.
     * 
     * @param name
     * @return requested Enumeration value
     */
    public static CoLaDialect findInstance(String name) {
        if (name.equals(COLA_A.name)) {
            return COLA_A;
        } else if (name.equals(COLA_B.name)) {
            return COLA_B;
        } else
            throw new IllegalArgumentException("Unknown Identifier for CoLa dialect: " + name);
    }
    
    private CoLaDialect(String name) {
        super(name);
    }
}
