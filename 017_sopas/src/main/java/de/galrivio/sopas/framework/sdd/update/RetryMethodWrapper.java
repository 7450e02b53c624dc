package de.galrivio.sopas.framework.sdd.update;

import java.nio.channels.ClosedByInterruptException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wraps any {@link ITask#execute()} and retries its execution.
 * @see #maximal(int)
 */
public class RetryMethodWrapper 
{
    private static final Logger LOGGER = Logger.getLogger(RetryMethodWrapper.class.getName());
    private final ITask m_executable;
    /**
     * Holds only the latest failure. Earlier failures are only logged.
     */
    private Exception m_lastException;
    
    
    private RetryMethodWrapper(ITask executable)
    {
        m_executable = executable;
    }

    public static RetryMethodWrapper execute(ITask executable)
    {
        return new RetryMethodWrapper(executable);
    }

    /**
     * @param times Executes the given {@link #execute(ITask)} at most this number of times before giving up.
     * @throws Exception The exception thrown by the last execution
     */
    public void maximal(int times) throws Exception
    {
        // With times 0 or less nothing runs and m_lastException is still null, so the throw raises
        // NullPointerException.
        for (int l_executionCounter = 0; l_executionCounter < times; l_executionCounter++)
        {
            if (executionWasSuccessful())
            {
                return;
            }
        }

        throw m_lastException;
    }

    /**
     * Executes the nested {@link ITask#execute()}
     * @return
     *              True when the execution has been successful or was interrupted
     */
    private boolean executionWasSuccessful()
    {
        try
        {
            m_executable.execute();
            return true;
        }
        catch (ClosedByInterruptException l_exception)
        {
            LOGGER.log(Level.WARNING, "Execution has been interrupted.", l_exception);
            return true;
        }
        catch (Exception l_exception)
        {
            // Any other exception is logged and kept, and the loop tries again.
            LOGGER.log(Level.WARNING, "Could execute task: " + m_executable.getTaskName(), l_exception);
            m_lastException = l_exception;
            return false;
        }
    }
}
