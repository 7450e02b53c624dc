package de.galrivio.sopas.etlogic.auth;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.core.IOperationFactory;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * Extension of abstract DeviceTask to perform password change.
 *
 */
public class ChangePasswordTask extends DeviceTask<Void> {

    private final static ResourceDriver RES = ResourceDriver
        .getResourceDriver( ChangePasswordTask.class );

    private final IOperationFactory m_operationFactory;

    /**
     * Level and password used to authenticate before the change, kept apart from the level whose
     * password is changed.
     */
    private final DAUserLevel m_currentUserlevel;
    private final String m_passwordOfCurrentUserlevel;
    /**
     * Level whose password is replaced; oldPassword belongs to this level.
     */
    private final DAUserLevel m_userlevel;
    private final String m_oldPassword;
    private final String m_newPassword;

    /**
     * Constructor of ChangePasswordTask
     *
     * @param device                      the device whose password should be changed
     * @param messageBoxHandler           the popup window in front, to display info or errors to the user
     * @param operationFactory            the factory to create the change password operation
     * @param oldPassword the old password
     * @param newPassword the new password
     */
    public ChangePasswordTask( IETDevice device, IMessageBoxHandler messageBoxHandler, IOperationFactory operationFactory,
                               DAUserLevel currentUserlevel, String passwordOfCurrentUserlevel, DAUserLevel userlevel,
                               String oldPassword, String newPassword) {
        // The result handler gets the device label at construction, so dialogs show the label as
        // it was when the task was created. The title key is read again in doWork for the progress
        // message.
        super( device, RES.getString( "ChangePasswordTask.title" ), new ChangePasswordResultHandler( messageBoxHandler, device.getLabel() ) );
        m_operationFactory = operationFactory;
        m_currentUserlevel = currentUserlevel;
        m_passwordOfCurrentUserlevel = passwordOfCurrentUserlevel;
        m_userlevel = userlevel;
        m_oldPassword = oldPassword;
        m_newPassword = newPassword;
    }

    /**
     * Builds a fresh operation on every run and calls it synchronously. Exceptions from the
     * operation are not caught here, so they leave doWork unchanged.
     */
    @Override
    public Void doWork() throws Exception {
        updateMessage( RES.getString( "ChangePasswordTask.title" ) );

        return m_operationFactory.createChangePasswordOperation( m_currentUserlevel, m_passwordOfCurrentUserlevel,
                m_userlevel, m_oldPassword, m_newPassword ).call();
    }

}
