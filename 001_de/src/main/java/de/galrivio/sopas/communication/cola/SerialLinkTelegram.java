package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Generic SerialLink telegram.
 */
public final class SerialLinkTelegram extends Telegram
{
    /**
     * All fields are final, but the data buffer is stored as passed in, not copied.
     */
    private final SerialLinkCommand m_command;
    private final int m_index;
    private final int m_status;
    private final ByteBuffer m_data;
    
    /**
     * Constructor.
     * @param command Command.
     * @param index Index (0..255).
     * @param status Status. Set to <code>-1</code> if not used.
     * @param data Data. Set to <code>null</code> if not used.
     */
    public SerialLinkTelegram(SerialLinkCommand command, int index, int status, ByteBuffer data)
    {
        // Only the index range is checked here. Command, status and data are stored unchecked.
        if (index < 0 || index > 255)
        {
            throw new IllegalArgumentException();
        }
        
        m_command = command;
        m_index = index;
        m_status = status;
        m_data = data;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSerialLink()
    {
        return (true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SerialLinkTelegram toSerialLink()
    {
        return (this);
    }
    
    /**
     * Retrieves command part of telegram.
     * @return Telegram command.
     */
    public final SerialLinkCommand getCommand()
    {
        return (m_command);
    }

    /**
     * Retrieves index part of telegram.
     * @return Telegram index.
     */
    public final int getIndex()
    {
        return (m_index);
    }

    /**
     * Retrieves status of telegram.
     * @return Status or <code>-1</code> if not set.
     */
    public final int getStatus()
    {
        return (m_status);
    }

    /**
     * Retrieves data part of telegram.
     * @return Telegram data or <code>null</code> if not set.
     */
    public final ByteBuffer getData()
    {
        return (m_data);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // Must stay consistent with equals; all four fields feed it. An unset status adds -1 as it
        // is.
        return (m_command.getId() * 0x1b + m_index * 0x11 + m_status + (m_data!=null?m_data.hashCode():0)*0x1f);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj)
    {
        // Comparing hash codes first is only a shortcut. Telegrams equal by the checks below
        // always hash alike. Commands are compared by identity because they are shared constants.
        if (obj != null && hashCode() == obj.hashCode() && obj instanceof SerialLinkTelegram)
        {
            SerialLinkTelegram l_obj = (SerialLinkTelegram)obj;
            if ((
                    m_command == l_obj.m_command &&
                    m_index == l_obj.m_index &&
                    m_status == l_obj.m_status) &&
                (m_data == null && l_obj.m_data == null || m_data != null && l_obj.m_data != null && m_data.equals(l_obj.m_data))
            )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Retrieves a textual representation of telegram.
     * @return Textual telegram representation.
     */
    @Override
    public String toString()
    {
        // The index prints in hex and the status in decimal. RD_RP with index 31 and no status or
        // data prints "RdRp 0x1f " with a trailing space.
        return (new StringBuffer()
            .append(m_command.getName()).append(" 0x").append(Integer.toHexString(m_index)).append(" ")
            .append(m_status != -1?m_status+" ":"")
            .append(m_data != null?m_data.toString():"").toString());
    }
}

// End of file.
