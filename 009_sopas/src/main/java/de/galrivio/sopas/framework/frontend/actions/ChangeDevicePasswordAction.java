/*
 * Changes a device password through a dialog. execute resolves the device from KEY_DEVICE or from
 * the active device and unwraps it to an IETDevice. It then runs a chain of checks: the device is
 * online, password change is supported, and there is at least one changeable level. Each failed
 * check shows an error box and returns false. showChangePasswordDialog fills the m_dialogResults
 * field, which execute then reads and validates. execute finally builds a change-password task and
 * runs it on the calling thread. execute returns false on every path, including after the task
 * ran.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.common.IDeviceAuthenticator;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.UserLevelLocalizer;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ChangeDevicePasswordAction extends BasicAction {

	/** Logger for this class. */
	private static final Logger LOGGER = Logger.getLogger(ChangeDevicePasswordAction.class.getName());

    /** ResourceDriver for accessing resources. */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ChangeDevicePasswordAction.class);

    /** Output values of modal dialog. */
    private INamedValues	m_dialogResults;

    /** Currently observed device. */
    private IDeviceObject	m_currentDevice;

    /* (non-Javadoc) */
	@Override
	public boolean execute() {
		final ViewControllerHost l_vch = AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
		final ViewController l_vc = l_vch.getViewController();

		m_currentDevice = (IDeviceObject) arguments.getValue("KEY_DEVICE");
        if (m_currentDevice == null) {
            m_currentDevice = l_vc.getActiveDevice();
        }
        // The cast requires the device object to be a CoreDeviceWrapper. The unwrapped IETDevice
        // supplies the secure-userlevel checks and the task factory.
        IETDevice l_etDevice = ((CoreDeviceWrapper)m_currentDevice).getDelegate();

		final JFrame l_ownerWnd = (JFrame)l_vc.getParentWindow();

		if (!m_currentDevice.isOnline()) {
			JOptionPane.showMessageDialog(l_ownerWnd, RES.getString("MSG_DEVICE_IS_NOT_ONLINE"),
					RES.getString("TITLE_ERROR_CHANGING_PASSWORD"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		final IDeviceAuthenticator l_authenticator = m_currentDevice.getAuthenticator();
		// The action is refused only when both fail, that is, when the authenticator reports no
		// password change support and the device lacks secure userlevel V2.
		if (!l_authenticator.isPasswordChangeSupported()&&!l_etDevice.isSecureUserlevelV2Supported()) {
			JOptionPane.showMessageDialog(l_ownerWnd, RES.getString("MSG_PASSWORD_CHANGE_UNSUPPORTED"),
					RES.getString("TITLE_ERROR_CHANGING_PASSWORD"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		final UserLevel l_currentUserLevel = m_currentDevice.getAuthenticator().getCurrentUserLevel();
		List<UserLevel> 	l_changeableUserlevels=new ArrayList<UserLevel>();
		// With secure userlevel V2, every level the core authenticator supports is offered,
		// whatever the current level is. Each level is mapped by its int value. Otherwise the
		// authenticator decides which levels the current level may change.
		if(l_etDevice.isSecureUserlevelV2Supported()) {
			List<DAUserLevel> l_supportedUserLevels = l_etDevice.getCoreDevice().getAuthenticator().getSupportedUserLevels();
			for(DAUserLevel u: l_supportedUserLevels){
				l_changeableUserlevels.add(UserLevel.fromInt(u.intValue()));
			}
		}
		else{
			l_changeableUserlevels = m_currentDevice.getAuthenticator().getChangeablePasswordLevels(l_currentUserLevel);
		}
		// This checks the list before filtering. The dialog still drops levels that are not shown
		// users, so its choice list can end up empty even when this check passes.
		if (l_changeableUserlevels.size() == 0) {
			JOptionPane.showMessageDialog(l_ownerWnd, RES.getString("MSG_NO_LEVELS_CHANGEABLE"),
					RES.getString("TITLE_ERROR_CHANGING_PASSWORD"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// On OK, m_dialogResults has been set by the dialog, so the reads below rely on this call
		// order.
		final boolean l_okPressed = showChangePasswordDialog(l_currentUserLevel, l_changeableUserlevels);
		if (!l_okPressed) {
			return false;
		}

		final String l_currentUserlevelPassword	= (String)m_dialogResults.getValue("KEY_PASSWORD_CURRENT_USERLEVEL");
		final String l_sUserLevel 				= (String)m_dialogResults.getValue("KEY_USERLEVEL");
		final String l_oldPassword 				= (String)m_dialogResults.getValue("KEY_OLD_PASSWORD");
		final String l_newPassword 				= (String)m_dialogResults.getValue("KEY_NEW_PASSWORD");

		// The dialog returns the level as its localized display string, so it is mapped back
		// against the same device. A string that matches no level gives null.
		final UserLevel l_userLevel = UserLevelLocalizer.convertLocalizedString(l_sUserLevel, m_currentDevice);
		if (l_userLevel == null) {
			LOGGER.log(Level.WARNING, "The UserLevel {0} is invalid!", l_sUserLevel);
			JOptionPane.showMessageDialog(l_ownerWnd, RES.getMessage("MSG_INVALID_USERLEVEL_1", l_sUserLevel),
					RES.getString("TITLE_ERROR_CHANGING_PASSWORD"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// A null new password is reported as invalid. The log treats it as a mismatch between the
		// entered passwords.
		if (l_newPassword == null) {
			LOGGER.log(Level.WARNING, "The given passwords were not equal!");
			JOptionPane.showMessageDialog(l_ownerWnd, RES.getString("MSG_INVALID_PASSWORD"),
					RES.getString("TITLE_ERROR_CHANGING_PASSWORD"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (l_newPassword.length() == 0) {
			LOGGER.log(Level.WARNING, "The given password was empty!");
			JOptionPane.showMessageDialog(l_ownerWnd, RES.getString("MSG_EMPTY_PASSWORD"),
					RES.getString("TITLE_ERROR_CHANGING_PASSWORD"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		IMessageBoxHandler l_msgBoxHandler = new SwingMessageBoxHandler(l_vc.getParentWindow());

		// The framework level and the device API level are linked only through their int values.
		DAUserLevel l_daUserLevel = DAUserLevel.fromInteger(l_userLevel.intValue());
		DAUserLevel l_daCurrentUserLevel = DAUserLevel.fromInteger(l_currentUserLevel.intValue());

		// call() runs the task right away on this thread, not through the global task manager. The
		// task reports its outcome through the Swing message box handler.
		l_etDevice.getTaskFactory().createChangePasswordTask(l_msgBoxHandler, l_daCurrentUserLevel, l_currentUserlevelPassword, l_daUserLevel, l_oldPassword, l_newPassword).call();

		return false;
	}

	/**
	 * Shows the dialog which queries the password and userlevel for the password management.
	 * @param currentUserLevel The current userlevel.
	 * @param changeableUserLevels The list of userlevels that are changeable for the current user.
	 * @return true if the user pressed 'OK', else false.
	 */
	private boolean showChangePasswordDialog(final UserLevel currentUserLevel, final List<UserLevel> changeableUserLevels) {
    	// The view args carry the current level's name and the selectable level names to the
    	// PasswordChangeDialog view.
    	final INamedValues l_viewArgs = new NamedValues();

		l_viewArgs.setValue("KEY_USERLEVEL", UserLevelLocalizer.userLevelToString(currentUserLevel, m_currentDevice));

		final List<String> l_levelNames = new ArrayList<String>();
		final Iterator<UserLevel> l_levelIterator = changeableUserLevels.iterator();
		while (l_levelIterator.hasNext()) {
			UserLevel l_level = l_levelIterator.next();
			// Only levels flagged as shown users are listed, so hidden levels cannot be picked
			// even if they are changeable.
			if (l_level.isShownUser()) {
				l_levelNames.add(UserLevelLocalizer.userLevelToString(l_level, m_currentDevice));
			}
		}

		l_viewArgs.setValue("KEY_USERLEVELS", l_levelNames);

		final INamedValues l_modalArgs = new NamedValues();
		// A default title is set only when the action's own arguments have no KEY_TITLE. Those
		// arguments become the parent of the modal args.
		if(arguments.getValue("KEY_TITLE") == null) {
		    l_modalArgs.setValue("KEY_TITLE", Resources.getText("TOOL_PASSWORDDIALOG_TITLE"));
		}
		l_modalArgs.setValue("KEY_VIEWELEMENT", "de.galrivio.sopas.framework.frontend.dialogs.PasswordChangeDialog");
		l_modalArgs.setValue("KEY_ARGS", 		l_viewArgs);

		final ArrayList<String> l_buttons = new ArrayList<String>();
		l_buttons.add(Resources.getText("TOOL_OK_BUTTON"));
		l_buttons.add(Resources.getText("TOOL_CANCEL_BUTTON"));

		l_modalArgs.setValue("KEY_BUTTONS", 	l_buttons);  // Texte der Buttons
		// The values match the button positions in KEY_BUTTONS, so OK yields OK_BTN and Cancel
		// yields CANCEL_BTN. The check after the dialog tests for OK_BTN.
		l_modalArgs.setValue("KEY_OK",		new Integer(ShowModalAction.OK_BTN));  // Rückgabe Ok-Taste
		l_modalArgs.setValue("KEY_CANCEL",	new Integer(ShowModalAction.CANCEL_BTN));  // Rückgabe Abbruch

		// The modal args' parent is the action's arguments, giving the dialog access to the
		// caller's values.
		l_modalArgs.setValue("KEY_PACK", true);
		l_modalArgs.setParent(arguments);

		final ShowModalAction l_sma = new ShowModalAction();
		l_sma.setArguments(l_modalArgs); // Die Daten für den View

		if (l_sma.execute()) { // Anzeige und Auswertung
			// The results are kept in the field so that execute can read the entered passwords and
			// level after this method returns.
			m_dialogResults = l_sma.getResults();
			Integer l_selectedButton = (Integer)m_dialogResults.getValue("KEY_MODALRESULTS");
			if (l_selectedButton.intValue() == ShowModalAction.OK_BTN) {
				return true;
			}
		}

		// This path covers both Cancel and a dialog action that did not run successfully.
		return false;
	}

}
