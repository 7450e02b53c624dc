package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IToolAction;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Invoke a method on the active device after the arguments are acquired from the user via
 * a dialog. The method is called with the CallDeviceMethodAction.
 * 
 * <ul>
 * <b>in-args:</b>
 * <li><b>KEY_DEVICEMETHOD_DeviceMethod </b>The device method that is used for invocation. The value is of type String and is mandatory.</li>
 * <li><b>KEY_ARG_VIEWELEMENT </b>The viewelement that is displayed on the arguments dialog.
 * If no viewelement is given no arguments dialog is shown. The value is of type IViewElement and is optional.</li>
 * <li><b>KEY_ARG_TITLE_RES </b>The title of the arguments dialog.</li>
 * <li><b>KEY_RESULT_VIEWELEMENT </b>The viewelement that is displayed on the dialog that shows the result.
 * If no viewelement is given, no result dialog is shown. The value is of type IViewElement and is optional.</li>
 * <li><b>KEY_RESULT_TITLE_RES </b>The title of the result dialog. Is optional.</li>
 * <li><b>KEY_ARG* </b>Parameters for the arguments viewelement. The value is of type Object.</li>
 * <li><b>KEY_RESULT* </b>Parameters for the result viewelement. The value is of type Object.</li>
 * </ul>
 */
public class InvokeDevMethActionWDialogs extends BasicAction
{

    /** The Serial-Version UID. */
    private static final long serialVersionUID = -6268902853807326824L;

    public static final String KEY_ARGS_VIEWELEMENT = "KEY_ARG_VIEWELEMENT";

    public static final String KEY_RESULT_VIEWELEMENT = "KEY_RESULT_VIEWELEMENT";

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execute()
    {
        String methodKey = "KEY_DEVICEMETHOD_DeviceMethod";
        boolean success = true;
        INamedValues myArguments = this.getArguments();
        INamedValues methodArgs = null;
        NamedValues resultDialogArgs = new NamedValues();
        NamedValues argsDialogArgs = new NamedValues();
        //prepare arguments for calling the ModalViewHandler class to let user enter parameters for and verify the
        //resulting method call.
        //1. get deviceMethod from incoming opts
        String methodName = (String) myArguments.getValue(methodKey);
        // This is always the active device; no KEY_DEVICE lookup happens here. It is only used
        // when an arguments view element is given.
        IDeviceObject device = AppContext.getBean("ViewControllerHost", ViewControllerHost.class)
                .getViewController().getActiveDevice();
        //2. put deviceMethod element in dialog values
        argsDialogArgs.setValue(methodKey, methodName);
        resultDialogArgs.setValue(methodKey, methodName);

        //3. put all KEY_ARG* and KEY_RESULT* in lists
        String key = null;
        Object tempObj = null;
        // Keys are routed by prefix, and KEY_RESULT is tested first. For example,
        // KEY_RESULT_TITLE_RES goes to the result dialog. KEY_ARG_TITLE_RES, KEY_ARG_VIEWELEMENT
        // and even KEY_ARGS go to the arguments dialog. Keys with neither prefix are dropped.
        for (Iterator i = myArguments.iterator(); i.hasNext();)
        {
            key = (String) i.next();
            tempObj = myArguments.getValue(key);
            if (key.startsWith("KEY_RESULT"))
            {
                resultDialogArgs.setValue(key, tempObj);
            }
            else if (key.startsWith("KEY_ARG"))
            {
                argsDialogArgs.setValue(key, tempObj);
            }
        }

        //Show dialog for method args; this needs the original args, but without results
        ShowModalAction showArgsModalAction = new ShowModalAction();
        IViewElement argsDialogViewElt = ((IViewElement) myArguments.getValue("KEY_ARG_VIEWELEMENT"));
        // Without an arguments view element, no dialog is shown, no parameter is written, and the
        // method is called straight away.
        if (argsDialogViewElt != null)
        {
            NamedValues showModalActionArgs = new NamedValues();
            showModalActionArgs.setValue("KEY_TITLE", myArguments.getValue("KEY_ARG_TITLE_RES"));
            showModalActionArgs.setValue("KEY_BEAN", argsDialogViewElt);
            showModalActionArgs.setValue("KEY_ARGS", argsDialogArgs);
            List<String> buttonList = new ArrayList<String>();
            // Order matters: OK must stay first, because the modal result is compared against
            // index 0 below.
            buttonList.add(FrontendResources.getText("TOOL_OK_BUTTON"));
            buttonList.add(FrontendResources.getText("TOOL_CANCEL_BUTTON"));
            showModalActionArgs.setValue("KEY_BUTTONS", buttonList);
            showModalActionArgs.setValue("KEY_PACK", Boolean.TRUE);
            showModalActionArgs.setValue("KEY_ISRESIZABLE", Boolean.FALSE);
            showModalActionArgs.setParent(showArgsModalAction.getArguments());
            showArgsModalAction.setArguments(showModalActionArgs);
            // let user enter method arguments
            showArgsModalAction.execute();
            methodArgs = showArgsModalAction.getResults();
            // check antything but OK button
            Object modalResult = methodArgs.getValue("KEY_MODALRESULTS");
            // OK_BTN is the index of the first entry in buttonList (OK). Any other index, such as
            // CANCEL_BTN for Cancel, aborts before the device method is called.
            boolean cancelled = ((Integer) modalResult).intValue() != ShowModalAction.OK_BTN;
            // do not execute event if user has cancelled
            if (cancelled)
            {
                return false;
            }
            // store arguments for method now. The IDeviceMethod could later be called more than once.
            IDeviceParameter argsRegister = device.getParameter(methodName + ".MethodArg");
            // Both exceptions are printed and abort before the device method is called.
            try
            {
                Object params = methodArgs.getValue("KEY_PARAMETERS");
                argsRegister.setValue(params);
            }
            catch (TypeCheckException e)
            {
                e.printStackTrace();
                return false;
            }
            catch (NapiException e)
            {
                e.printStackTrace();
                return false;
            }
        }

        // Now use the argument parameters to invoke the method
        // call deviceMethod
        NamedValues actionArgs = new NamedValues();
        actionArgs.setValue("KEY_DEVICEMETHOD", methodName);
        IToolAction action = (IToolAction) FrontendResources.getBean("CallDeviceMethodAction");
        actionArgs.setParent(action.getArguments());
        action.setArguments(actionArgs);
        // This outcome is returned only when no result dialog follows. Otherwise it is replaced
        // below.
        success = action.execute();

        //Show dialog for results
        ShowModalAction showResultModalAction = new ShowModalAction();
        // Without a result view element, no result dialog is shown and the call's outcome is
        // returned.
        IViewElement resultDialogViewElt = ((IViewElement) myArguments.getValue("KEY_RESULT_VIEWELEMENT"));
        if (resultDialogViewElt != null)
        {
            // configure ShowModalAction
            NamedValues showModalActionArgs = new NamedValues();
            showModalActionArgs.setValue("KEY_BEAN", resultDialogViewElt);
            // set the corresponding dialog title (if any)
            showModalActionArgs.setValue("KEY_TITLE", myArguments.getValue("KEY_RESULT_TITLE_RES"));
            // fit by default to the viewelements size
            showModalActionArgs.setValue("KEY_PACK", Boolean.TRUE);
            // disable resizing by default
            showModalActionArgs.setValue("KEY_ISRESIZABLE", Boolean.FALSE);

            // set dialog values from in args
            resultDialogArgs.setValue("KEY_ARGS", null);
            showModalActionArgs.setValue("KEY_ARGS", resultDialogArgs);

            // Buttons 'OK' and 'Cancel'
            List<String> buttonList = new ArrayList<String>();
            buttonList.add(FrontendResources.getText("TOOL_OK_BUTTON"));
            buttonList.add(FrontendResources.getText("TOOL_CANCEL_BUTTON"));
            showModalActionArgs.setValue("KEY_BUTTONS", buttonList);
            showModalActionArgs.setParent(showResultModalAction.getArguments());
            showResultModalAction.setArguments(showModalActionArgs);
            // The return value becomes that of the result dialog, replacing the outcome of the
            // method call.
            success = showResultModalAction.execute();
        }
        return success;
    }
}
