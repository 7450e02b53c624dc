package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.IDAVariable;

import java.util.logging.Level;

/**
 * Refresh calculator for a single variable. Whenever the current {@link DARefreshInstruction}
 * changes, the change is logged and passed on to the registered listeners.
 *  
 * @see {@link DARefreshInstruction}
 */
final class DAVariableRefreshCalculator extends DARefreshCalculator {
  private final IDAVariable m_variable;
  
  DAVariableRefreshCalculator(final IDAVariable variable) {
    // Checked early because the variable is later used both for the log text and as the event
    // source.
    if (variable == null) {
      throw new IllegalArgumentException("Argument 'variable' must not be NULL!");
    }
    m_variable = variable;
  }
  
  @Override
  protected void currentRefreshInstructionChanged(DARefreshInstruction newRefreshInstruction) {
    // The message is only built when FINEST is enabled, so normal runs do no string work here.
    if (LOG.isLoggable(Level.FINEST)) {
      final StringBuilder l_sb = new StringBuilder();
      l_sb.append("New RefreshInstruction ");
      // A null instruction means no refresh is active and is logged as "NoRefresh".
      l_sb.append(newRefreshInstruction != null ? newRefreshInstruction.toString() : "NoRefresh");
      l_sb.append(" for variable ");
      l_sb.append(m_variable.getName());
      LOG.log(Level.FINEST, l_sb.toString());
    }
    // Listeners get the new instruction unchanged, null included.
    m_listenerSupport.fireRefreshInstructionChanged(m_variable, newRefreshInstruction);
  }
}
