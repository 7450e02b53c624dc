/*
 * Refresh calculator bound to a single event. Whenever the current refresh instruction changes, it
 * logs the change at FINEST and forwards the event together with the new instruction to the
 * inherited listener support.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.IDAEvent;

import java.util.logging.Level;

public class DAEventRefreshCalculator extends DARefreshCalculator
{
    
    private final IDAEvent m_event;

    /**
     * Package-private, so instances are created within this package, as DAEvent does; a null event
     * is rejected at once.
     */
    DAEventRefreshCalculator(IDAEvent event)
    {
        super();
        if (event==null)
        {
            throw new IllegalArgumentException("Argument 'variable' must not be NULL!");
        }
        this.m_event = event;
    }

    @Override protected void currentRefreshInstructionChanged(DARefreshInstruction newRefreshInstruction)
    {
        if (LOG.isLoggable(Level.FINEST))
        {
            StringBuilder l_sb = new StringBuilder();
            l_sb.append("New RefreshInstruction ");
            // A null instruction is logged as NoRefresh but is still passed to the listeners as
            // null.
            l_sb.append(newRefreshInstruction!=null?newRefreshInstruction.toString():"NoRefresh");
            l_sb.append(" for event ");
            l_sb.append(this.m_event.getName());
            
            LOG.log(Level.FINEST, l_sb.toString());
        }
        
        this.m_listenerSupport.fireRefreshInstructionChanged(this.m_event, newRefreshInstruction);
        
    }

}
