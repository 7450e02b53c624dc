package de.galrivio.sopas.terminalfx.internal.macro.player;

import de.galrivio.sopas.communication.cola.AsyncPollingTelegram;
import de.galrivio.sopas.communication.cola.CoLaTelegram;
import de.galrivio.sopas.communication.cola.Command;
import de.galrivio.sopas.communication.cola.DataTelegram;
import de.galrivio.sopas.communication.cola.ErrorTelegram;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
* Container class for the result of the validation of a telegram.
* Holds all necessary information to create a telegram object.
*
*/
final class TelegramValidationResult
{
    private static final Logger LOG = Logger.getLogger(TelegramValidationResult.class.getName());

    /**
     * Every field is set once in a constructor; the three flags tell which parsed parts may be
     * used.
     */
    private final Command m_cmd;
    private final String m_strIdx;
    private final String m_strData;
    private final boolean m_bCmdValid;
    private final boolean m_bIdxValid;
    private final boolean m_bDataValid;

    /**
     * Default c'tor. All parts are invalid.
     */
    public TelegramValidationResult()
    {
        // With all flags false, isValid is false and getCoLaTelegram returns null.
        m_cmd = null;
        m_strIdx = null;
        m_strData = null;
        m_bCmdValid = false;
        m_bIdxValid = false;
        m_bDataValid = false;
    }

    /**
     * C'tor for a result object with all information about the results of parsing.
     */
    TelegramValidationResult(final Command cmd,
                             final String idx,
                             final String data,
                             final boolean bCmdValid,
                             final boolean bIdxValid,
                             final boolean bDataValid)
    {
        m_cmd = cmd;
        m_strIdx = idx;
        m_strData = data;
        m_bCmdValid = bCmdValid;
        m_bIdxValid = bIdxValid;
        m_bDataValid = bDataValid;
    }

    /**
     * Whether the command part from the last parse operation is valid.
     *
     * @return true if the command was found and is valid.
     */
    public boolean isCmdValid()
    {
        return m_bCmdValid;
    }

    /**
     * Whether the data part from the last parse operation is valid.
     *
     * @return true if the data entry present and is valid.
     */
    public boolean isDataValid()
    {
        return m_bDataValid;
    }

    /**
     * Whether the index/nameOfData part from the last parse operation is valid.
     *
     * @return true if the index entry present and is valid.
     */
    public boolean isIdxValid()
    {
        return m_bIdxValid;
    }

    /**
     * Returns the parsed {@link Command}.
     *
     * @return the {@link Command} object parsed by the last string.
     */
    public Command getCommand()
    {
        return m_cmd;
    }

    /**
     * Getter for the data part
     *
     * @return the original string (no decoding) of the data part if the last parse operation.
     */
    public String getStrData()
    {
        return m_strData;
    }

    /**
     * Getter for the index/nameOfData part
     *
     * @return the original string (no decoding) of the index/nameOfData part if th last parse operation.
     */
    public String getStrIdx()
    {
        return m_strIdx;
    }

    /**
     * Checks whether the telegram parsed by the last operation is fully valid.
     *
     * @return true means all parts are valid otherwise one or more parts are invalid.
     */
    public boolean isValid()
    {
        // Valid only when command, index and data all passed.
        if (m_bCmdValid && m_bDataValid && m_bIdxValid) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Checks if the index information of the last telegram parse operation is an NameOfData or index.
     *
     * @return true if this is a telegram by index.
     */
    public boolean isByIndex()
    {
        boolean b;
        try {
            // Only whether parsing succeeds matters. A null or non-numeric index throws and yields
            // false; "12" and "-5" count as by index, "abc" does not.
            Integer.parseInt(m_strIdx);
            b = true;
        }
        catch (final Exception e) {
            b = false;
        }

        return b;
    }

    /**
     * Create the {@link CoLaTelegram} relevant for the last parsed telegram.
     *
     * @return the telegram object for the last telegram parse operation or null in case that the parsing for all
     * or some parts was failed.
     */
    public CoLaTelegram getCoLaTelegram()
    {
        // First of all check if all parts are valid.
        if (m_bCmdValid && m_bDataValid && m_bIdxValid) {
            // PE and PX become polling telegrams built from the command alone; index and data are
            // not used.
            if (m_cmd.equals(Command.PE) || m_cmd.equals(Command.PX)) {
                LOG.log(Level.FINEST, "Create AsyncPollingTelegram...");
                return new AsyncPollingTelegram(m_cmd);
            }
            else if (m_cmd.equals(Command.FA)) {
                LOG.log(Level.FINEST, "Create ErrorTelegram...");
                // For FA the index part holds an error number and must parse as an int, with no
                // by-name form.
                return new ErrorTelegram(Integer.parseInt(m_strIdx));
            }
            else {
                LOG.log(Level.FINEST, "Create DataTelegram...");
                // Null or empty data leaves the buffer empty instead of skipping it.
                final ByteBuffer l_bb = new ByteBuffer(1);
                if (m_strData != null && m_strData.length() > 0) {
                    // getBytes encodes with the platform default charset.
                    l_bb.append(m_strData.getBytes());
                }
                // A numeric index picks the int-based constructor, anything else the name-based
                // one.
                if (isByIndex()) {
                    return new DataTelegram(m_cmd, Integer.parseInt(m_strIdx), l_bb);
                }
                else {
                    return new DataTelegram(m_cmd, m_strIdx, l_bb);
                }
            }
        }
        // Reached when any of the three flags is false.
        LOG.log(Level.FINEST, "Telegram not valid -> return null!");
        return null;
    }
}
