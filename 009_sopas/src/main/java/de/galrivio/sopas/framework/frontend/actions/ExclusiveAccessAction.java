/*
 * Swing action that obtains or releases exclusive access on a device, chosen by a Boolean
 * argument, and reports failures in error dialogs over the main window. The device comes from the
 * arguments or else from the application state's active device, and its authenticator performs the
 * change. setArguments must be called before the action fires, since actionPerformed reads the
 * stored arguments directly.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.devices.extender.errors.IErrorResolver;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.framework.common.ErrorTelegramException;
import de.galrivio.sopas.framework.common.IDeviceAuthenticator;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.device.communication.exceptions.ExclusiveAccessDeniedException;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.interfaces.IArguments;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;

/**
 * Diese Action fordert den exclusiven Zugriff an oder gibt diesen frei.
 */
public class ExclusiveAccessAction extends AbstractAction implements IArguments {

    private static final Logger LOG = Logger.getLogger(ExclusiveAccessAction.class.getName());
    /**
     * Erforderliche Argumente die übergeben werden müssen:<br>
     * <br>
     * Ist <code>true</code> wird der Zugriff angefordert.<br>
     * Ist <code>false</code> wird der Zugriff freigegeben.
     */
    public static final String		KEY_MODE = "KEY_MODE";

    /**
     * Set through IArguments; getResults returns null because the action produces no result
     * values.
     */
    private INamedValues			m_arguments;

    @Override
    public INamedValues getArguments()
    {
        return m_arguments;
    }

    @Override
    public void setArguments(INamedValues arguments)
    {
        m_arguments	=	arguments;
    }

    @Override
    public INamedValues getResults()
    {
        return null;
    }


    @Override
    public void actionPerformed(ActionEvent e) {

        // The mode value must be a Boolean: true obtains exclusive access, false releases it, and
        // a missing value only logs a warning.
        Boolean		l_unlockDevice	=	(Boolean) m_arguments.getValue(KEY_MODE);

        if(l_unlockDevice == null) {
            LOG.log(Level.WARNING, "Required argument KEY_UNLOCK_EXCLUSIVE not given. Action not executed.");
            return;
        }

        // An explicit "KEY_DEVICE" argument wins; without it the active device is looked up, and
        // if neither exists the action stops after logging.
        IDeviceObject	l_device	=	(IDeviceObject) m_arguments.getValue("KEY_DEVICE");
        if(l_device	==	null) {
            l_device	=	AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController().getAppStateManager().getActiveDevice();
        }
        if(l_device	==	null) {
            LOG.log(Level.SEVERE, "No device context. cannot continue!");
            return;
        }

        IDeviceAuthenticator l_authenticator = l_device.getAuthenticator();
        if (l_authenticator == null) {
            LOG.log(Level.SEVERE, "The device has no Authenticator!");
            // A device without an authenticator escapes as an unchecked exception instead of being
            // shown in a dialog.
            throw new RuntimeException();
        }

        ViewControllerHost viewControllerHost = AppContext.getBean("ViewControllerHost", ViewControllerHost.class);

        Container l_parent = viewControllerHost.getViewController().getParentWindow();
        try {
            // Each branch checks the current state first, so repeating a request or a release logs
            // a warning instead of calling the authenticator again.
            if (l_unlockDevice)
            {
                if (l_authenticator.hasExclusiveAccess())
                {
                    LOG.log(Level.WARNING, "exclusive access already obtained");
                } else {
                    l_authenticator.obtainExclusiveAccess();
                }
            } else {
                if (l_authenticator.hasExclusiveAccess())
                {
                    l_authenticator.releaseExclusiveAccess();
                } else {
                    LOG.log(Level.WARNING, "exclusive access already released");
                }
            }
        } catch (ExclusiveAccessDeniedException ee) {
            MessageBox.showError(l_parent, Resources.getText("ERROR_EXCLUSIVE_ACCESS_DENIED"));
        } catch (ErrorTelegramException ex) {
            // Device error telegrams are turned into text by the device's "ErrorResolver"
            // extender, using the telegram's error code.
            IErrorResolver l_errorResolver = (IErrorResolver) l_device.getExtender("ErrorResolver");
            String l_errorMessage = l_errorResolver.resolveErrorNumber(ex.getErrorCode());
            MessageBox.showError(l_parent, Resources.getText("TOOL_TITLE_DEVICE_ERROR"), l_errorMessage);

        } catch (NapiException ex) {
            // Other communication failures show a message built from the exception's localized
            // text.
            MessageBox.showError(l_parent, Resources.getMessage("ERROR_CHANGING_EXCLUSIVE_ACCESS_1", ex.getLocalizedMessage()));
        }
    }
}
