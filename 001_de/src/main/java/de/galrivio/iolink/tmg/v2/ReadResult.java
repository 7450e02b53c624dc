/*
 * Pairs a count of bytes read with the sensor status bits of the same read.
 */
package de.galrivio.iolink.tmg.v2;

public class ReadResult
{
    private final int m_bytesRead;
    private final SensorStatusEx m_sensorStatus;

    public ReadResult(int bytesRead, int sensorStatusValue)
    {
        m_bytesRead = bytesRead;
        // The raw status int is wrapped once here, so each getSensorStatus call returns the same
        // SensorStatusEx, which decodes its bits on demand.
        m_sensorStatus = new SensorStatusEx(sensorStatusValue);
    }

    public int getBytesRead()
    {
        return m_bytesRead;
    }

    public SensorStatusEx getSensorStatus()
    {
        return m_sensorStatus;
    }

    @Override
    public String toString()
    {
        StringBuilder l_sb = new StringBuilder();
        l_sb.append("[").append(this.getClass().getSimpleName()).append(" ");
        l_sb.append("BytesRead=").append(m_bytesRead).append(", ");
        l_sb.append("SensorStatus=").append(m_sensorStatus).append("]");
        return l_sb.toString();
    }
    
}
