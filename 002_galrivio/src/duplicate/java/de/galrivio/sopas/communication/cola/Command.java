package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.Arrays;
import java.util.Collection;

/// CoLA Sopas commands. Each command consists of two characters: the first
/// one describes the operation, the second one the addressing ('I' by index,
/// 'N' by name).
public final class Command extends EnumerationBase {

    //////////////////////////////////////////////////////////////////////////// members ////////////////////////////////////////////////////////////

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

    /// asynchronous polling command
    public static final Command PE = new Command("PE");

    /// asynchronous polling command
    public static final Command PX = new Command("PX");

    /// error telegram
    public static final Command FA = new Command("FA");

    /// all commands
    private static final Command[] ALL_COMMANDS = {RI, RA, RN, WI, WA, WN, TI, TA, TN,
                                                   MI, MA, MN, AI, AN, EI, EA, EN, SI,
                                                   SN, PE, PX, FA};

    /// the bytes of the command name
    private final byte[] m_bytes;


    /////////////////////////////////////////////////////////////////////  construction ///////////////////////////////////////////////////////

    private Command(final String name) {
        super(name);
        // Every name is exactly two characters. isRequestByIndex, isRequestByName and fromBytes
        // read both positions.
        Assert.evalAssertion(name.length() == 2);
        m_bytes = name.getBytes();
    }


    /////////////////////////////////////////////////////////////////////// Object interface //////////////////////////////////////////////////

    public boolean equals(Object o) {
        // Equality and hashCode both go by name only.
        return o instanceof Command && getName().equals(((Command) o).getName());
    }

    public int hashCode() {
        return getName().hashCode();
    }

    /// retrieves the bytes of the command name
    byte[] getBytes() {
        // Returns the internal array. Callers append it and must not modify it.
        return m_bytes;
    }

    ////////////////////////////////////////// class interface //////////////////////////////////

    /// check whether this request "by index"?
    public boolean isRequestByIndex() {
        // Commands ending in 'A', and PE, PX and FA, are neither by index nor by name.
        return getName().charAt(1) == 'I';
    }

    /// check whether this request "by name"
    public boolean isRequestByName() {
        return getName().charAt(1) == 'N';
    }

    /// retrieves the command by name
    /// @return null it the name could not be resolved
    public static Command fromString(String name) {
        // Names are unique, so the scan direction does not matter. Unknown and null names give
        // null.
        for (int i = ALL_COMMANDS.length - 1; i >= 0; --i) {
            if (ALL_COMMANDS[i].getName().equals(name)) {
                return ALL_COMMANDS[i];
            }
        }
        return null;
    }

    /// checks whether b points to a valid ColA command by testing
    /// the bytes at offset and offset+1
    static Command fromBytes(ByteBuffer b, int offset) {
        // The buffer must hold two bytes starting at offset.
        for (int i = ALL_COMMANDS.length - 1; i >= 0; --i) {
            if (ALL_COMMANDS[i].getName().charAt(0) == (char) b.getByteAt(offset) &&
                ALL_COMMANDS[i].getName().charAt(1) == (char) b.getByteAt(offset + 1)) {
                return ALL_COMMANDS[i];
            }
        }
        return null;
    }

    /// fixed-size list of all commands
    public static Collection getAllCommands() {
        // The list is backed by ALL_COMMANDS, so add and remove throw.
        return Arrays.asList(ALL_COMMANDS);
    }
}
