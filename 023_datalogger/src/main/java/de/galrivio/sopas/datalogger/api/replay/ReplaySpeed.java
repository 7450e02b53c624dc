/*
 * Enumerates replay speeds, each holding a delay given as a percentage of real time, with a short
 * display label from toString.
 */
package de.galrivio.sopas.datalogger.api.replay;

public enum ReplaySpeed
{
    /**
     * The percentage falls as the speed rises, from 200 at 1/2x down to 0 at max.
     */
    HALF( 200 ), FULL( 100 ), DOUBLE( 50 ), FOURTIMES( 25 ), MAX( 0 );
    
    private final int m_percentageOfRealtimeDelay;
    
    private ReplaySpeed( final int percentageOfRealtimeDelay )
    {
        m_percentageOfRealtimeDelay = percentageOfRealtimeDelay;
    }
    
    public int getPercentageOfRealtimeDelay()
    {
        return m_percentageOfRealtimeDelay;
    }
    
    @Override
    public String toString()
    {
        switch( this )
        {
            case HALF:
                return "1/2x";
            case FULL:
                return "1x";
            case DOUBLE:
                return "2x";
            case FOURTIMES:
                return "4x";
            case MAX:
                return "max";
            // Needed so the method always returns a value, although each of the five constants has
            // its own case.
            default:
                return "unknown";
        }
    }
}
