package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;

import java.util.List;

/**
 * Implementation of {@link ConnectionObserver} that is passed to each SopasET connection to evaluate if a session is
 * finally disrupted and resides in a non-recoverable state.
 * <P />
 * In detail: when reading/writing the same variable fails 3 times in a row, the failure is thrown instead of
 * retried.
 */
final class SopasETObserver extends ConnectionObserver 
{
    /**
     * Maximum consecutive failures before the {@link IDAVariable} is declared as inoperational.
     */
    private static final int MAX_FAIL_COUNT = 3;

    /**
     * Hub address of the last element that fails.
     */
    private List<Integer> m_lastHubAdress;

    /**
     * Name of the last element that fails.
     */
    private String m_lastElementName;

    /**
     * Amount of consecutive failures for the element above.
     */
    private int m_failCount;

    /**
     * Starts with no remembered element, so the first failure always begins a new count at 1.
     */
    SopasETObserver() 
    {
        this.reset();
    }

    @Override
    public Instruction reportReadVariable(List<Integer> hubAddress, IDAVariable variable, IDANode value,
            DAException exception) 
    {
        // Reads and writes share one counter, so failing reads and writes of the same variable add
        // up.
        return this.report0(hubAddress, variable, exception);
    }

    @Override
    public Instruction reportWriteVariable(List<Integer> hubAddress, IDAVariable variable, IDANode value,
            DAException exception) 
    {
        return this.report0(hubAddress, variable, exception);
    }

    /**
     * Counts consecutive failures of one element, identified by hub address and variable name.
     * Failures 1 and 2 return RETRY, the third returns THROW and clears the state; a failure on
     * another element restarts the count at 1.
     */
    private Instruction report0(List<Integer> hubAddress, IDAVariable variable, DAException exception) 
    {
        if (exception != null) 
        {
            if (hubAddress.equals(this.m_lastHubAdress) && variable.getName().equals(this.m_lastElementName)) 
            {
                this.m_failCount++;

                if (this.m_failCount >= MAX_FAIL_COUNT) 
                {
                    this.reset();
                    return Instruction.THROW;
                }
            } 
            else 
            {
                this.m_lastHubAdress = hubAddress;
                this.m_lastElementName = variable.getName();
                this.m_failCount = 1;
            }
            return Instruction.RETRY;
        } 
        else 
        {
            // Any successful read or write, of any variable, clears the count.
            this.reset();
            return Instruction.PASS;
        }
    }

    private void reset() 
    {
        this.m_lastHubAdress = null;
        this.m_lastElementName = null;
        this.m_failCount = 0;
    }
}
