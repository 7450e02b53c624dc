/*
 * Forwards packet-connection events to a communication log, tagging received raw data as RECEIVE
 * and sent packets as SEND, each with the connection string from the constructor. While no log
 * listener is set, events are dropped.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.PacketConnectionListener;
import de.galrivio.sopas.scl.CommDirection;
import de.galrivio.sopas.scl.ICommLogListener;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Access to a {@link ICommLogListener} to log this communication
 * 
 */
public class PacketConnection2CommLogAdapter extends PacketConnectionListener
{
    /**
     * Label passed with every logged buffer.
     */
    private String m_connectionString;
    
    private ICommLogListener m_commLog;

    public PacketConnection2CommLogAdapter( String aConnectionString, ICommLogListener aCommLog )
    {
        m_connectionString = aConnectionString;
        m_commLog = aCommLog;
    }

    @Override
    public void receivingRawData( ByteBuffer aRawData )
    {
        if ( m_commLog != null )
        {
            m_commLog.logCommData( m_connectionString, CommDirection.RECEIVE, aRawData );
        }
    }

    @Override
    public void sendingPacket( ByteBuffer aPacket )
    {
        if ( m_commLog != null )
        {
            m_commLog.logCommData( m_connectionString, CommDirection.SEND, aPacket );
        }
    }


    /**
     * Passing null turns logging off, because both callbacks skip a null listener.
     */
    public synchronized void setCommLogListener( ICommLogListener aCommLog )
    {
        m_commLog = aCommLog;
    }

}
