/*
 * Converts between the XML text values True and False and two enum constants, matching
 * case-insensitively, for use as marshal and unmarshal helpers.
 */
package de.galrivio.sopas.udd.jaxb.cid.adapter;

public enum StSopasBoolean {

    TRUE("True"),

    FALSE("False");
    private final String value;

    StSopasBoolean(String v) {
        this.value = v;
    }

    public String value() {
        return this.value;
    }

    public static StSopasBoolean fromValue(String v) {
        for (StSopasBoolean c : StSopasBoolean.values()) {
            if (c.value.equalsIgnoreCase(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

    public static String marshal(StSopasBoolean v) {
        return (v == null) ? null : v.value();
    }

    public static StSopasBoolean unmarshal(String v) {
        // A missing (null) value reads as FALSE. Any other text that matches neither constant
        // makes fromValue throw IllegalArgumentException, so "yes" fails while "TRUE" gives TRUE.
        StSopasBoolean result = StSopasBoolean.FALSE;
        if (v != null) {
            result = StSopasBoolean.fromValue(v);
        }
        return result;
    }
}
