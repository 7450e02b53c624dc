/*
 * Decodes a raw sensor status int into flags, with each getter testing one bit and ignoring all
 * others. The value is not validated, so any int is accepted.
 */
package de.galrivio.iolink.tmg.v2;

public class SensorStatusEx
{
    private static final int BIT_CONNECTED = 0x01;
    private static final int BIT_PREOPERATE = 0x02;
    private static final int BIT_EVENTAVAILABLE = 0x04;
    private static final int BIT_PDVALID = 0x08;
    /**
     * Bits 0x10, 0x20 and 0x40 are not tested by any method here.
     */
    private static final int BIT_SENSORSTATEKNOWN = 0x80;

    /**
     * Only the constructor assigns this private field, so an instance's flags never change after
     * creation.
     */
    private int m_sensorStatus;

    public SensorStatusEx(int sensorStatus)
    {
        m_sensorStatus = sensorStatus;
    }

    public boolean isConnected()
    {
        // Example: a status of 0x89 makes isConnected, isProcessDataValid and isSensorStateKnown
        // true, while isPreOperate and hasEvents stay false.
        if ((m_sensorStatus & BIT_CONNECTED) != 0)
        {
            return true;
        }

        return false;
    }
    
    public boolean isPreOperate()
    {
        if ((m_sensorStatus & BIT_PREOPERATE) != 0)
        {
            return true;
        }

        return false;
    }    
    
     public boolean hasEvents()
    {
        if ((m_sensorStatus & BIT_EVENTAVAILABLE) != 0)
        {
            return true;
        }

        return false;
    }
     
    public boolean isProcessDataValid()
    {
        if ((m_sensorStatus & BIT_PDVALID) != 0)
        {
            return true;
        }

        return false;
    }    
    
    
    public boolean isSensorStateKnown()
    {
        if ((m_sensorStatus & BIT_SENSORSTATEKNOWN) != 0)
        {
            return true;
        }

        return false;
    }     
       
    
    /**
     * Prints four of the five flags; the pre-operate bit does not appear in the output.
     */
    @Override
    public String toString()
    {
        StringBuilder l_sb = new StringBuilder();
        l_sb.append("[").append(this.getClass().getSimpleName()).append(" ");
        l_sb.append("Connected=").append(isConnected()).append(", ");
        l_sb.append("HasEvents=").append(hasEvents()).append(", ");
        l_sb.append("ProcessDataValid=").append(isProcessDataValid()).append(", ");
        l_sb.append("SensorStateKnown=").append(isSensorStateKnown());
        l_sb.append("]");
        return l_sb.toString();
    }
   

}
