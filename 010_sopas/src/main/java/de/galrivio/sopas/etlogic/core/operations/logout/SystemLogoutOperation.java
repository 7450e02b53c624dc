package de.galrivio.sopas.etlogic.core.operations.logout;

import de.galrivio.sopas.etlogic.modelcontext.ETSlotModelContext;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemSlot;

/**
 * 
 *
 * The <code>SystemLogoutOperation</code> executes the logout procedure for the {@link IETDevice}-instance
 * representing a system. After the system itself, all assigned slots of the system are logged out as well.<br>
 * The implementation handles the logout in the corresponding device-implementation and the caching layers.
 *
 */
public class SystemLogoutOperation extends LogoutOperation
{

    /**
     * Creates an instance of the <code>SystemLogoutOperation</code>.
     * @param device the device in which the user should be logged out
     * 
     * @see LogoutOperation#LogoutOperation(IETDevice)
     */
    public SystemLogoutOperation(IETDevice device)
    {
        super(device);
    }

    /** {@inheritDoc} */
    @Override
    public Void call()
        throws Exception
    {
        // The system is logged out before its slots, and only assigned slots are visited, unlike
        // the login, which goes through all slots. An exception stops the loop and skips the
        // remaining slots.
        logout(getDevice().getCoreDevice());
        for (IDFXSystemSlot l_slot : getDevice().toSystem().getSystemSlots(slot -> slot.isAssigned()))
        {
            // Each assigned slot must be an ETSlotModelContext, otherwise ClassCastException ends
            // the call.
            ETSlotModelContext l_slotModelContext = (ETSlotModelContext)l_slot;
            logout(l_slotModelContext.getCoreDevice());
        }

        return null;
    }

}
