/*
 * Holds a name and a port number that are fixed at construction; it has no setters.
 */
package de.galrivio.sopas.scl.internal.communication;

public class Endpoint
{
    private int m_port;
    private String m_name;
    
    public Endpoint(String name, int port)
    {
        m_name = name;
        m_port = port;
    }

    public String getName()
    {
        return m_name;
    }
    
    public int getPort()
    {
        return m_port;
    }
   
}
