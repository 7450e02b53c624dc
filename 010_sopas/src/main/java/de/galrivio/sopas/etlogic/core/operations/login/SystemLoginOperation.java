package de.galrivio.sopas.etlogic.core.operations.login;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.auth.LoginResult;
import de.galrivio.sopas.etlogic.auth.SlotLoginResult;
import de.galrivio.sopas.etlogic.auth.UserLevelNotAvailableException;
import de.galrivio.sopas.etlogic.modelcontext.ETSlotModelContext;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemSlot;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * The <code>SystemLoginOperation</code> executes the login procedure for the {@link IETDevice}-instance. The
 * implementation handles the login in the corresponding device-implementation and the caching layers. <br>
 * The login is first performed for all slots of this system. If all slot logins succeeded the login is
 * performed for the system itself and <code>null</code> is returned. Otherwise the system login is skipped
 * and the {@link SlotLoginResult}s of the failed slots are returned.
 *
 */
public class SystemLoginOperation extends LoginOperation
{

    /**
     * Creates an instance of the <code>SystemLoginOperation</code>.
     * @param device the device in which the user should be logged in
     * @param level the user level in which the user should be logged in
     * @param password the password associated with the user level
     *
     * @see LoginOperation#LoginOperation(IETDevice, DAUserLevel, String)
     */
    public SystemLoginOperation(IETDevice device, DAUserLevel level, String password)
    {
        super(device, level, password);
    }

    /** {@inheritDoc} */
    @Override
    public List<LoginResult> call()
        throws Exception
    {
        // An offline system can only be logged in up to its highest offline level. Asking for more
        // fails before any slot is touched. The check passes when the highest offline level
        // compares equal to or above the requested level.
        if (!getDevice().getCoreDevice().isOnline() && !includes(
                getDevice().getCoreDevice().getAuthenticator().getHighestOfflineLevel(), getUserLevel()))
        {
            throw new UserLevelNotAvailableException();
        }

        // Null is the success marker. It becomes a list only when the first slot fails, so callers
        // get null when no slot login threw.
        List<LoginResult> l_results = null; // Only produced in case of errors
        // Always login to related slots
        for (IDFXSystemSlot l_slot : getDevice().toSystem().getSystemSlots())
        {
            // Every slot must be an ETSlotModelContext. Any other type throws ClassCastException
            // outside the try, which ends the whole call.
            ETSlotModelContext l_slotModelContext = (ETSlotModelContext)l_slot;
            try
            {
                // A slot counts as failed when login throws or is rejected, and the loop carries on
                // with the remaining slots.
                if (!login(l_slotModelContext.getCoreDevice()))
                {
                    throw new Exception("Login rejected by slot device");
                }
            }
            catch (Exception e)
            {
                if (l_results == null)
                {
                    l_results = new ArrayList<>();
                }
                l_results.add(SlotLoginResult.createFailed(getUserLevel(), getDevice().toSystem(),
                        l_slotModelContext, e));
            }
        }

        if (l_results == null)
        {
            // The system itself is logged in only when no slot failed. Its exceptions propagate
            // out of call.
            login(getDevice().getCoreDevice());
        }

        return l_results;
    }

    /**
     * Pure utility method for comparing two user level instances while taking the {@link Comparable}
     * interface into consideration.
     *
     * @param level1 The first user level instance.
     * @param level2 The second user level instance.
     *
     * @return
     *         <ul>
     *         <li>True if the given user level instances are EQUAL <b>or</b> if the level1 is GREATER
     *         than level2.</li>
     *         <li>False otherwise</li>
     *         </ul>
     */
    private boolean includes(DAUserLevel level1, DAUserLevel level2)
    {
        // Relies on the natural order of DAUserLevel: zero or positive means level1 is equal to or
        // above level2.
        if (level1.compareTo(level2) >= 0)
        {
            return true;
        }
        return false;
    }

}
