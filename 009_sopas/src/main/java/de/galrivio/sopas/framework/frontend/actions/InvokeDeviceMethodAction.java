package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.framework.common.IDeviceMethod;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IToolAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Invoke a method on a device.
 * 
 * <ul>
 * <b>in-args:</b>
 * <li><b>KEY_ARGS </b>The arguments to the deviceMethod. Optional.</li>
 * <li><b>KEY_DEVICE </b>The device to use. If not given, nothing is done.
 * The value is of type IDeviceObject.</li>
 * </ul>
 */
public class InvokeDeviceMethodAction extends BasicAction implements IToolAction
{

    /**
     * Serial
     */
    private static final long serialVersionUID = -5305396593685284365L;

    /**
     * Key to indicate sopasindex to get value from. Value is of type integer.
     */
    public static final String KEY_SOPASINDEX = "KEY_SOPASINDEX";

    /**
     * Value returned if user hits OK
     */
    public static final int OK_VALUE = 0;

    /**
     * Value returned if user hits CANCEL
     */
    public static final int CANCEL_VALUE = 1;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execute()
    {
        boolean success = true;
        IDeviceObject device = null;
        device = (IDeviceObject) this.arguments.getValue("KEY_DEVICE");
        // Without KEY_DEVICE, nothing is called and execute still returns true.
        if (null != device)
        {
            success = this.callInvokeDeviceMethodAction(device, device.getAuthenticator().getCurrentUserLevel());
        }
        return success;
    }

    /**
     * Calls the device method with the arguments given in KEY_ARGS. If the call fails,
     * the login dialog is shown.
     * @param device - the device on which the method should be called
     * @param userLevel - the current user level of the device
     * @return true if successfully executed, else false
     */
    private boolean callInvokeDeviceMethodAction(IDeviceObject device, final UserLevel userLevel)
    {
        INamedValues loginResult = new NamedValues();
        boolean success = true;

        Integer modalResult = null;
        /*
         * Store arguments for the below dynamically created method
         */
        Object[] args = null;
        /*
         * Store methodname explicitely
         */
        String methodname = "initiaize()";
        // KEY_ARGS must hold an Object[] or be absent; any other type fails this cast.
        args = (Object[]) this.arguments.getValue("KEY_ARGS");
        // A single pass ends at the break. Only the continue in the catch repeats the call, and
        // only when KEY_MODALRESULTS in loginResult equals OK_VALUE (0).
        do
        {
            try
            {
                IDeviceMethod method = device.getMethod(methodname);
                device.callMethod(method, args);
                //DiscardAllEdits of UndoAction in Global Undo Manager
                ViewController.getInstance().getUndoManager().discardAllEdits();
            }
            catch (Exception e)
            {
                // Any exception, from the method lookup or from the call, opens the login dialog.
                getDevicePasswordAction();
                modalResult = (Integer) loginResult.getValue("KEY_MODALRESULTS");
                // retry if the user confirmed with OK
                if (modalResult != null && modalResult.intValue() == OK_VALUE)
                {
                    continue;
                }
                success = false;
            }

            // Reached after a successful call, or after a login that was not confirmed with OK. In
            // the second case success is false.
            break;
        }
        while (true);

        return success;
    }

    /**
     * Open the login Dialog to the user 
     * @return the result of executing the modal dialog action
     */
    private boolean getDevicePasswordAction()
    {
        boolean success = true;
        INamedValues viewArgs = new NamedValues();
        List<UserLevel> userLevels = UserLevel.getUserLevels();

        viewArgs.setValue("KEY_USERLEVELS", userLevels);
        // OPERATOR is passed in its toString form, not as the enum value.
        viewArgs.setValue("TOOL_LOGINDIALOG_USERLEVEL", UserLevel.OPERATOR.toString());
        
        INamedValues actArgs = new NamedValues();

        ArrayList<String> buttons = new ArrayList<String>();
        buttons.add("TOOL_LOGINDIALOG_OK_BUTTON");
        buttons.add("TOOL_LOGINDIALOG_CLOSE_BUTTON");
        actArgs.setValue("KEY_VIEWELEMENT", "de.galrivio.sopas.framework.frontend.dialogs.LoginDialog");
        actArgs.setValue("KEY_BUTTONS", buttons);
        actArgs.setValue("KEY_TITLE", "TOOL_LOGINDIALOG_TITLE");
        //Important, you need to allow _Integer_ comparison in Action.execute()
        actArgs.setValue("KEY_OK", new Integer(InvokeDeviceMethodAction.OK_VALUE));
        //Important, you need to allow _Integer_ comparison in Action.execute()
        actArgs.setValue("KEY_CANCEL", new Integer(InvokeDeviceMethodAction.CANCEL_VALUE));
        actArgs.setValue("KEY_ARGS", viewArgs);
        // The modal action inherits this action's parent arguments, not this action's own
        // arguments.
        actArgs.setParent(this.arguments.getParent());
        final ShowModalAction sma = new ShowModalAction();
        sma.setArguments(actArgs);
        //execute the modal action.
        success = sma.execute();
        sma.getResults();

        // Reports only whether ShowModalAction executed, not which button the user chose.
        return success;
    }


}
