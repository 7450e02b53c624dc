/*
 * Converts between access-right names in XML text and enum constants. fromValue matches
 * case-insensitively and throws IllegalArgumentException on unknown text, and marshal passes null
 * through unchanged.
 */
package de.galrivio.sopas.udd.jaxb.cid.adapter;

public enum StStandardAccessRight {

    RUN("Run"),

    OPERATOR("Operator"),

    MAINTENANCE("Maintenance"),

    AUTHORIZED_CLIENT("AuthorizedClient"),

    SERVICE("Service"),

    SICK_SERVICE("SickService"),

    PRODUCTION("Production"),

    DEVELOPER("Developer");
    private final String value;

    StStandardAccessRight(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static StStandardAccessRight fromValue(String v) {
        for (StStandardAccessRight c : StStandardAccessRight.values()) {
            if (c.value.equalsIgnoreCase(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

    public static String marshal(StStandardAccessRight v) {
        return (v == null) ? null : v.value();
    }

    public static StStandardAccessRight unmarshal(String v) {
        // A null string yields RUN rather than null, so a missing value reads as RUN; marshalling
        // that result writes "Run" back rather than leaving the value absent.
        StStandardAccessRight result = StStandardAccessRight.RUN;
        if (v != null) {
            result = StStandardAccessRight.fromValue(v);
        }
        return result;
    }
}
