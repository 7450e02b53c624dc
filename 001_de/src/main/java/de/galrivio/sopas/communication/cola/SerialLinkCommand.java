/*
 * Defines the fixed set of SerialLink command codes, each pairing a short name with the numeric id
 * sent on the wire, and maps received ids back to these constants.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.EnumerationBase;

/**
 * Enumeration type for SerialLink commands.
 */
public final class SerialLinkCommand extends EnumerationBase
{
    /**
     * Request ids run from 0x01 to 0x05, and each listed response id is its request id with the
     * 0x80 bit set, e.g. RdRq 0x01 and RdRp 0x81.
     */
    public static final SerialLinkCommand RD_RQ     = new SerialLinkCommand("RdRq", 0x01);
    public static final SerialLinkCommand RD_RP     = new SerialLinkCommand("RdRp", 0x81);
    public static final SerialLinkCommand WR_RQ     = new SerialLinkCommand("WrRq", 0x02);
    public static final SerialLinkCommand WR_RP     = new SerialLinkCommand("WrRp", 0x82);
    public static final SerialLinkCommand MI_RQ     = new SerialLinkCommand("MIRq", 0x03);
    public static final SerialLinkCommand MR_RQ     = new SerialLinkCommand("MRRq", 0x04);
    public static final SerialLinkCommand RE_RQ     = new SerialLinkCommand("RERq", 0x05);
    public static final SerialLinkCommand RE_RP     = new SerialLinkCommand("RERp", 0x85);
    public static final SerialLinkCommand U_IDX     = new SerialLinkCommand("UIdx", 0x80);
    
    /**
     * fromId searches only this array, so a new constant must also be added here or it can never
     * be parsed from a received id.
     */
    final static private SerialLinkCommand[] ALL_COMMANDS = {
        RD_RQ, RD_RP, WR_RQ, WR_RP, MI_RQ, MR_RQ, RE_RQ, RE_RP, U_IDX
    };
    
    private final int m_id;
    
    private SerialLinkCommand(String name, int id)
    {
        super(name);
        m_id = id;
    }
    
    public int getId()
    {
        return m_id;
    }
    
    /**
     * Equality compares names only, and the id plays no part; hashCode follows the same rule so
     * the two stay consistent.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o instanceof SerialLinkCommand)
        {
            if (getName().equals(((SerialLinkCommand) o).getName()))
            {
                return (true);
            }
        }
        return (false);
    }
    
    @Override
    public int hashCode()
    {
        return (getName().hashCode());
    }
    
    static SerialLinkCommand fromId(int id)
    {
        // The search runs backwards, but because all ids are distinct the direction does not
        // change the result. An unknown id returns null, which callers must check.
        for (int i = ALL_COMMANDS.length-1; i >= 0; --i)
        {
            if (ALL_COMMANDS[i].getId() == id)
            {
                return (ALL_COMMANDS[i]);
            }
        }
        return (null);
    }
}

// End of file.
