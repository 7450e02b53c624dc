/*
 * Carries one event read from a port as immutable fields and can pack part of it into a three-byte
 * frame. The constructor stores every value as given, the getters return them unchanged, and
 * toString prints all nine. toByteArray builds its first byte from mode, type, port and instance,
 * and its other two bytes from the event code.
 */
package de.galrivio.iolink.tmg.v2;

public class ReadEventResult
{
    private final int m_number;
    private final int m_port;
    private final int m_eventCode;
    private final byte m_instance;
    private final byte m_mode;
    private final byte m_type;
    private final byte m_pdValid;
    private final byte m_localGenerated;
    private final SensorStatusEx m_sensorStatusEx;

    public ReadEventResult(int number, int port, int eventCode, byte instance, byte mode, byte type, byte pdValid, byte localGenerated, SensorStatusEx sensorStatusEx)
    {
        m_number = number;
        m_port = port;
        m_eventCode = eventCode;
        m_instance = instance;
        m_mode = mode;
        m_type = type;
        m_pdValid = pdValid;
        m_localGenerated = localGenerated;
        
        m_sensorStatusEx = sensorStatusEx;
    }

    public int getNumber()
    {
        return m_number;
    }

    public int getPort()
    {
        return m_port;
    }

    public int getEventCode()
    {
        return m_eventCode;
    }

    public byte getInstance()
    {
        return m_instance;
    }

    public byte getMode()
    {
        return m_mode;
    }

    public byte getType()
    {
        return m_type;
    }

    public byte getPdValid()
    {
        return m_pdValid;
    }

    public byte getLocalGenerated()
    {
        return m_localGenerated;
    }

    public SensorStatusEx getSensorStatusEx()
    {
        return m_sensorStatusEx;
    }
    
    public byte[] toByteArray()
    {
        // Each field is masked into its own bits so none overlap: mode keeps 0xC0, type keeps
        // 0x30, port keeps only bit 3 (0x08) and instance keeps 0x07. Example: mode 0xC0, type
        // 0x20, port 8 and instance 1 give 0xE9, and port 9 would still add only 0x08.
        byte l_eventQualifier = 0x00;
        l_eventQualifier |= m_mode & 0xC0;
        l_eventQualifier |= m_type & 0x30;
        l_eventQualifier |= m_port & 0x08;
        l_eventQualifier |= m_instance & 0x07;

        // Bits of the event code above the lowest 16 are dropped.
        byte l_eventCode0 = (byte) ((m_eventCode >> 8) & 0xff);
        byte l_eventCode1 = (byte) (m_eventCode & 0xff);

        // The low byte comes before the high byte, so event code 0x1234 yields {qualifier, 0x34,
        // 0x12}. Number, pdValid, localGenerated and the sensor status are not encoded.
        return new byte[]{l_eventQualifier, l_eventCode1, l_eventCode0};
    }
    
    @Override
    public String toString()
    {
        StringBuilder l_sb = new StringBuilder();
        l_sb.append("[").append(this.getClass().getSimpleName()).append(" ");
        l_sb.append("Number=").append(m_number).append(", ");
        l_sb.append("Port=").append(m_port).append(", ");
        l_sb.append("EventCode=").append(m_eventCode).append(", ");
        l_sb.append("Instance=").append(m_instance).append(", ");
        l_sb.append("Mode=").append(m_mode).append(", ");
        l_sb.append("Type=").append(m_type).append(", ");
        l_sb.append("PDValid=").append(m_pdValid).append(", ");
        l_sb.append("LocalGenerated=").append(m_localGenerated).append(", ");
        l_sb.append("SensorStatusEx=").append(m_sensorStatusEx).append("]");
        return l_sb.toString();
    }
}
