/*
 * Defines a fixed set of two-character command codes as shared constants, each keeping its name
 * and the bytes of that name. Lookups by string, or by two bytes in a buffer, scan a private table
 * of these constants and return the shared instance or null. Equality and hashing go by the name
 * alone. The second character of a name tells whether a request addresses its target by index or
 * by name.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.EnumerationBase;

import java.util.Arrays;
import java.util.Collection;

public final class Command extends EnumerationBase {

    public static final Command RI = new Command("RI");

    public static final Command RA = new Command("RA");

    public static final Command RN = new Command("RN");

    public static final Command WI = new Command("WI");

    public static final Command WA = new Command("WA");

    public static final Command WN = new Command("WN");

    public static final Command TI = new Command("TI");

    public static final Command TA = new Command("TA");

    public static final Command TN = new Command("TN");

    public static final Command MI = new Command("MI");

    public static final Command MA = new Command("MA");

    public static final Command MN = new Command("MN");

    public static final Command AI = new Command("AI");

    public static final Command AN = new Command("AN");

    public static final Command EI = new Command("EI");

    public static final Command EA = new Command("EA");

    public static final Command EN = new Command("EN");

    public static final Command SI = new Command("SI");

    public static final Command SN = new Command("SN");

    public static final Command PE = new Command("PE");

    public static final Command PX = new Command("PX");

    public static final Command OX = new Command("Ox");

    public static final Command OA = new Command("OA");

    public static final Command CX = new Command("Cx");

    public static final Command CA = new Command("CA");

    public static final Command HX = new Command("Hx");

    public static final Command HA = new Command("HA");

    public static final Command HR = new Command("HR");

    public static final Command BX = new Command("Bx");

    public static final Command BA = new Command("BA");

    public static final Command BR = new Command("BR");

    public static final Command NE = new Command("NE");

    public static final Command NA = new Command("NA");

    public static final Command NR = new Command("NR");

    public static final Command JX = new Command("Jx");

    public static final Command JA = new Command("JA");

    public static final Command DX = new Command("Dx");
    
    public static final Command DP = new Command("DP");
    
    public static final Command DA = new Command("DA");

    public static final Command FA = new Command("FA");

    /**
     * Lookup table for fromString and fromBytes: a constant left out of it can never be found by
     * either, even though its field exists. Names are unique, so the order only decides the order
     * that getAllCommands returns.
     */
    private final static Command ALL_COMMANDS[] = {RI, RA, RN, WI, WA, WN, TI, TA, TN, MI, MA, MN, AI, AN, EI, EA, EN,
            SI, SN, PE, PX, FA, OX, OA, CX, CA, HX, HA, HR, NE, NA, NR, BX, BA, BR, JX, JA, DX, DA, DP };

    private final byte[] m_bytes;

    /**
     * Private, so the constants above are the only instances; the length check is what lets
     * isRequestByIndex, isRequestByName and fromBytes read charAt(1) safely.
     */
    private Command(String name) {
        super(name);
        Assert.evalAssertion(name.length() == 2);
        m_bytes = name.getBytes();
    }

    /**
     * Two Command objects with the same name are equal even when they are different instances;
     * hashCode uses the same name, which keeps the two consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Command) {
            if (getName().equals(((Command) o).getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.getName().hashCode();
    }

    byte[] getBytes() {
        return m_bytes;
    }

    /**
     * True only when the second character is 'I', as in RI or WI; RA gives false here and in
     * isRequestByName.
     */
    public boolean isRequestByIndex() {
        if (getName().charAt(1) == 'I') {
            return true;
        }
        return false;
    }

    public boolean isRequestByName() {
        if (getName().charAt(1) == 'N') {
            return true;
        }
        return false;
    }

    /**
     * The match is exact and case-sensitive: "Ox" returns OX, while "OX" returns null. A null
     * argument also returns null, because equals(null) is false.
     */
    public static Command fromString(String s) {
        for (int i = ALL_COMMANDS.length - 1; i >= 0; i--) {
            if (ALL_COMMANDS[i].getName().equals(s)) {
                return ALL_COMMANDS[i];
            }
        }
        return null;
    }

    /**
     * Compares the bytes at startIdx and startIdx + 1 with the two name characters, so the bytes
     * 'R','I' return RI; returns null when no name matches.
     */
    static Command fromBytes(ByteBuffer byteBuffer, int startIdx) {
        for (int i = ALL_COMMANDS.length - 1; i >= 0; i--) {
            if (ALL_COMMANDS[i].getName().charAt(0) == byteBuffer.getByteAt(startIdx)
                    && ALL_COMMANDS[i].getName().charAt(1) == byteBuffer.getByteAt(startIdx + 1)) {
                return ALL_COMMANDS[i];
            }
        }
        return null;
    }

    /**
     * Fixed-size list view over the table, in table order.
     */
    public static Collection<Command> getAllCommands() {
        return Arrays.asList(ALL_COMMANDS);
    }

}
