/*
 * Runs a device method whose name and parameters are chosen in a modal dialog. execute first calls
 * showParametrizationDialog, which looks up the dialog action bean named by the
 * KEY_SHOW_MODAL_ACTION argument, runs it, and, if OK was pressed, copies that action's parent and
 * KEY_METHOD_CALL_ACTION_ARGS into a fresh NamedValues. execute then hands those values to
 * callDeviceMethod. callDeviceMethod fills KEY_DEVICEMETHOD and KEY_PARAMETERS into the arguments
 * of the "CallDeviceMethodAction" bean and runs it. The action's result is the result of the last
 * step that ran.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IToolAction;

public class CallParameterizedDeviceMethodAction extends BasicAction {

    /** The name of the modal action whose results shall be provided */
    public static final String KEY_SHOW_MODAL_ACTION = "KEY_SHOW_MODAL_ACTION";
    /** The name of the method call action which shall be created */
    public static final String KEY_METHOD_CALL_ACTION_ARGS = "KEY_METHOD_CALL_ACTION_ARGS";
    /** The name of the modal results HSMap */
    public static final String KEY_RESULTS = "KEY_METHODRESULTS";

    public CallParameterizedDeviceMethodAction() {
        super();
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.framework.frontend.actions.BasicAction#execute()
     */
    @Override
    public boolean execute() {

        INamedValues dialogResult = new NamedValues();
        INamedValues methodCallActionArgs = null;
        boolean ok = false;

        // A false here means the dialog action itself failed. No device method is called and
        // execute returns false.
        ok = showParametrizationDialog(dialogResult);
        if (ok) {
            methodCallActionArgs = (INamedValues) dialogResult.getValue(KEY_METHOD_CALL_ACTION_ARGS);
            // If the dialog ran but a button other than OK was pressed, no args were copied and
            // this stays null. execute then returns true without calling any method.
            if (methodCallActionArgs != null) {
                ok = callDeviceMethod(methodCallActionArgs);
            }
        }

        return ok;
    }

    public boolean showParametrizationDialog(INamedValues dialogResult) {
        boolean retVal = false;
        IToolAction showModalAction = null;
        INamedValues dlgResult = null;
        Integer modalResults = null;
        String showModalActionName = null;

        showModalActionName = (String) arguments.getValue(KEY_SHOW_MODAL_ACTION);
        if (showModalActionName != null) {
            showModalAction = (IToolAction) Resources.getBean(showModalActionName);
            retVal = showModalAction.execute();
            if (retVal) {
                dlgResult = showModalAction.getResults();
                // KEY_MODALRESULTS holds the index of the pressed button. Index 0 is treated as
                // OK.
                modalResults = (Integer) dlgResult.getValue("KEY_MODALRESULTS");
                // Was the OK-Button pressed?
                if (modalResults != null && modalResults.intValue() == 0) {
                    // The parent is copied along with the args, so the caller's result has the
                    // same parent chain as the dialog's results.
                    dialogResult.setParent(dlgResult.getParent());
                    dialogResult.setValue(KEY_METHOD_CALL_ACTION_ARGS, dlgResult
                            .getValue(KEY_METHOD_CALL_ACTION_ARGS));
                }
            }
        }

        return retVal;
    }

    public boolean callDeviceMethod(INamedValues methodCallActionArgs) {
        INamedValues defaultCallDeviceMethodArgs = null;
        IToolAction callDeviceMethodAction = null;
        String deviceMethodName = null;
        Object parameter = null;
        boolean retVal = true;

        callDeviceMethodAction = ((IToolAction) Resources.getBean("CallDeviceMethodAction"));
        // A null argument object skips the call and keeps retVal true. A missing
        // CallDeviceMethodAction bean, in contrast, yields false.
        if (methodCallActionArgs != null) {
            if (callDeviceMethodAction != null) {
                deviceMethodName = (String) methodCallActionArgs.getValue("KEY_DEVICEMETHOD");
                parameter = methodCallActionArgs.getValue("KEY_PARAMETERS");

                // The bean's own argument object is changed in place and then set back. Only the
                // two keys below are touched.
                defaultCallDeviceMethodArgs = callDeviceMethodAction.getArguments();
                defaultCallDeviceMethodArgs.setValue("KEY_DEVICEMETHOD", deviceMethodName);
                // A null parameter leaves any KEY_PARAMETERS value already in the bean's arguments
                // as it is.
                if (parameter != null) {
                    defaultCallDeviceMethodArgs.setValue("KEY_PARAMETERS", parameter);
                }

                callDeviceMethodAction.setArguments(defaultCallDeviceMethodArgs);

                retVal = callDeviceMethodAction.execute();
            }
            else {
                retVal = false;
            }
        }

        return retVal;
    }
}
