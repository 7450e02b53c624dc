/*
 * Writes the current values of the parameters shown by one edit element to that element's device,
 * as an action. initialize registers an inner listener with the common context provider and
 * evaluates the current context once. Each later context change reruns isEnabled and isVisible,
 * and both rebuild the parameter list through obtainParameters. actionPerformed checks read-only
 * state and user level again for each parameter before calling the device's list download, and
 * shows any failure in a message box. terminate unregisters the listener that initialize added.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.control.api.DAActionPolicy;
import de.galrivio.sopas.device.integration.internal.InternalContext;
import de.galrivio.sopas.device.integration.internal.action.InternalAction;
import de.galrivio.sopas.devices.extender.errors.IErrorResolver;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.framework.common.ErrorTelegramException;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.common.util.DeviceUtils;
import de.galrivio.sopas.framework.core.device.communication.exceptions.ExclusiveAccessRequiredException;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.context.IContextProvider;
import de.galrivio.sopas.framework.frontend.context.IEditElementContext;
import de.galrivio.sopas.framework.frontend.context.IMutableContextListener;
import de.galrivio.sopas.framework.frontend.context.IMutableContextProvider;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

public class EEDownloadParameterAction extends InternalAction {
    private static final long serialVersionUID = -8405486385347692857L;

    /**
     * Lets the action listen for context changes without a public listener method of its own; each
     * change is forwarded to the enclosing instance's package-private contextChanged.
     */
    class ContextAdapter implements IMutableContextListener {
        @Override
        public void contextChanged(IContext context) {
            EEDownloadParameterAction.this.contextChanged(context);
        }
    }

    /**
     * A single adapter instance is kept so that terminate removes the same object that initialize
     * added.
     */
    private final ContextAdapter m_contextAdapter = new ContextAdapter();

    /**
     * Assigned in initialize and still null if initialize never ran, which is the case terminate
     * checks for.
     */
    private IMutableContextProvider m_contextProvider;

    @Override
    public void initialize(InternalContext context) {
        super.initialize(context);
        // The listener only reports later changes, so the explicit contextChanged call below is
        // needed to set enabled and visible for the context that already exists.
        this.m_contextProvider = context.getCommonContext();
        this.m_contextProvider.addContextListener(this.m_contextAdapter);
        contextChanged(this.m_contextProvider.getContext());
    }

    @Override
    public void terminate() {
        // Covers terminate being called without a preceding initialize.
        if (this.m_contextProvider != null) {
            this.m_contextProvider.removeContextListener(this.m_contextAdapter);
        }
        super.terminate();
    }

    protected DAActionPolicy getActionPolicy() {
        return null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The view controller is looked up by bean name; only its status bar is used, as the
        // progress target for the download.
        ViewController l_vc = AppContext.getBean("ViewControllerHost", ViewControllerHost.class)
                .getViewController();

        Container l_container = getContext().getCommonContext().getContainer();

        // The event source is cast to IContextProvider. A null source, or a context that is not an
        // edit element context, ends the action with no message.
        IContextProvider l_contextProvider = (IContextProvider) e.getSource();
        if (l_contextProvider != null) {
            IContext l_context = l_contextProvider.getContext();
            if (l_context instanceof IEditElementContext) {
                IEditElementContext l_editElementContext = (IEditElementContext) l_context;
                IDeviceObject l_device = l_editElementContext.getDevice();

                // The list is built again here rather than reused from isEnabled, so it reflects
                // the context at the moment of the click.
                List<IDeviceParameter> l_parameters = obtainParameters(l_editElementContext);
                if (l_parameters.size() > 0) {
                    // sind die Parameter nicht readonly?
                    UserLevel l_currentUserLevel = l_device.getAuthenticator()
                            .getCurrentUserLevel();
                    // Checks run in list order and stop at the first parameter that fails, and
                    // then nothing is downloaded. For example, with three parameters where the
                    // second is read-only, only the second one's name is shown.
                    for (IDeviceParameter l_parameter : l_parameters) {
                        // A parameter counts as read-only if its user level is READONLY or if it
                        // reports itself as not writable.
                        boolean l_isReadonly = UserLevel.READONLY.equals(l_parameter.getUserLevel())
                                || !l_parameter.isWritable();
                        if (l_isReadonly) {
                            String l_parameterName = DeviceUtils.getLocalizedParameterName(l_device,
                                    l_parameter.getFullName());
                            MessageBox.showError(l_container, Resources.getMessage(
                                    "TOOL_PARAMETER_IS_READONLY_1", l_parameterName));
                            return;
                        }
                        // The current login level must include the parameter's level. This repeats
                        // a check from isEnabled, but here the blocking parameter is named to the
                        // user.
                        boolean l_userlevelOk = l_currentUserLevel.includes(l_parameter
                                .getUserLevel());
                        if (!l_userlevelOk) {
                            String l_parameterName = DeviceUtils.getLocalizedParameterName(l_device,
                                    l_parameter.getFullName());
                            MessageBox
                                    .showError(
                                            l_container,
                                            Resources.getText("TOOL_TITLE_COMMUNICATION_ERROR"),
                                            Resources
                                                    .getMessage(
                                                            "TOOL_INSUFFICIENT_USERLEVEL_1",
                                                            l_parameterName));
                            return;
                        }
                    }

                    // download

                    try {
                        // All parameters go to the device in one call. Each of the three failure
                        // types gets its own dialog title.
                        l_device.downloadParameterList(l_parameters, l_vc.getStatusBar());
                    } catch (ExclusiveAccessRequiredException e1) {
                        MessageBox.showError(l_container, Resources
                                .getText("TOOL_TITLE_EXCLUSIVE_ACCESS_REQUIRED_EXCEPTION"), e1
                                .getLocalizedMessage());
                        return;
                    } catch (ErrorTelegramException e1) {
                        // The numeric device error is turned into text by the device extender
                        // registered as "ErrorResolver"; the cast requires that extender to
                        // implement IErrorResolver.
                        IErrorResolver l_errorResolver = (IErrorResolver) l_device
                                .getExtender("ErrorResolver");
                        String l_errorMessage = l_errorResolver.resolveErrorNumber(e1
                                .getErrorCode());
                        MessageBox.showError(l_container,
                                Resources.getText("TOOL_TITLE_DEVICE_ERROR"), l_errorMessage);
                        return;
                    } catch (NapiException e1) {
                        MessageBox.showError(l_container, Resources
                                .getText("TOOL_TITLE_COMMUNICATION_ERROR"), e1.getLocalizedMessage());
                        return;
                    }
                } else {
                    // Branch for an empty parameter list. The dialog offers yes and no, but its
                    // answer is not read, so it works only as a notice.
                    Frame l_owner = l_context.getRootWindow();
                    JOptionPane.showConfirmDialog(l_owner, FrontendResources
                            .getText("TOOL_MSG_GROUPACTION_DOWNLOAD_NO_PARAMETER"), // message,
                            FrontendResources.getText("TOOL_TITLE_GROUPACTION_DOWNLOAD"), // title
                            JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }

    }

    /**
     * Resolves each name from the context to a device parameter, keeping the order and any
     * duplicates. An empty name array gives an empty list, not null.
     */
    List<IDeviceParameter> obtainParameters(IEditElementContext context) {
        List<IDeviceParameter> l_result = new ArrayList<IDeviceParameter>();

        IDeviceObject l_device = context.getDevice();
        String[] l_parameterNames = context.getParameterNames();
        for (int i = 0; i < l_parameterNames.length; i++) {
            // get parameter
            IDeviceParameter l_parameter = l_device.getParameter(l_parameterNames[i]);
            l_result.add(l_parameter);
        }
        return l_result;
    }

    /**
     * Called from initialize and from the adapter, so enabled and visible follow the latest
     * context.
     */
    void contextChanged(IContext context) {
        setEnabled(isEnabled(context));
        setVisible(isVisible(context));
    }

    /**
     * Enabled only when the device is online, has at least one parameter, and every parameter is
     * not READONLY, is covered by the current user level and is writable. One failing parameter
     * disables the action. Any other kind of context returns false.
     */
    public boolean isEnabled(IContext context) {
        if (context instanceof IEditElementContext) {
            IEditElementContext l_eeContext = (IEditElementContext) context;
            IDeviceObject l_device = l_eeContext.getDevice();

            List<IDeviceParameter> l_parameters = obtainParameters(l_eeContext);

            if (!l_device.isOnline()) {
                return false;
            }
            if (l_parameters == null || l_parameters.isEmpty()) {
                return false;
            }

            UserLevel l_currentUserLevel = l_device.getAuthenticator().getCurrentUserLevel();
            boolean l_canWriteList = true;
            Iterator<IDeviceParameter> i = l_parameters.iterator();
            while (i.hasNext()) {
                IDeviceParameter l_parameter = i.next();
                boolean l_canWriteParameter = !UserLevel.READONLY.equals(l_parameter.getUserLevel())
                        && l_currentUserLevel.includes(l_parameter.getUserLevel())
                        && l_parameter.isWritable();
                // Because of &=, the result stays false once any parameter fails, though the loop
                // still visits the remaining parameters.
                l_canWriteList &= l_canWriteParameter;
            }
            return l_canWriteList;
        }
        return false;
    }

    /**
     * Looser than isEnabled: online state, user level and isWritable are ignored. The action is
     * hidden only when there are no parameters, or when some parameter is READONLY or is a method
     * register.
     */
    public boolean isVisible(IContext context) {
        if (context instanceof IEditElementContext) {
            IEditElementContext l_eeContext = (IEditElementContext) context;
            List<IDeviceParameter> l_parameters = obtainParameters(l_eeContext);
            if (l_parameters == null || l_parameters.isEmpty()) {
                return false;
            }
            // ist ein Parameter readonly oder ein Method-Register?
            boolean l_isHidden = false;
            Iterator<IDeviceParameter> i = l_parameters.iterator();
            // The loop stops as soon as one parameter hides the action.
            while (!l_isHidden && i.hasNext()) {
                IDeviceParameter l_parameter = i.next();

                // readonly?
                boolean l_isReadOnly = UserLevel.READONLY.equals(l_parameter.getUserLevel());
                l_isHidden |= l_isReadOnly;

                // Method register?
                l_isHidden |= isMethodRegister(l_parameter);

            }
            return !l_isHidden;
        }

        return false;
    }

    /**
     * Method registers are recognised only by the suffix of the full name. For example,
     * "X.MethodArg" and "X.MethodResult" match, but a name that contains "MethodArg" elsewhere
     * does not.
     */
    boolean isMethodRegister(IDeviceParameter parameter) {
        String l_fullName = parameter.getFullName();
        return l_fullName.endsWith(".MethodArg") || l_fullName.endsWith(".MethodResult");
    }
}
