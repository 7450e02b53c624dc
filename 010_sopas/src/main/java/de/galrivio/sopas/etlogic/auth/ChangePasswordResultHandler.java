/*
 * Turns the outcome of a password change into a message box shown through the supplied
 * IMessageBoxHandler. A normal completion produces an info box naming the device. An exception
 * produces an error box whose text is picked from the ChangePasswordException code when there is
 * one, with a generic device-specific text otherwise. Cancellation and a null exception show
 * nothing.
 */
package de.galrivio.sopas.etlogic.auth;

import de.galrivio.sopas.etlogic.core.operations.changepassword.ChangePasswordException;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * Handler for result and exception of ChangePasswordTask.
 * Leads to display of a message box
 *
 */
final class ChangePasswordResultHandler implements IResultHandler<Void> {

    /**
     * Resolved against ChangePasswordTask rather than this class, so the handler reads the same
     * passwordchange.* keys as the task.
     */
    private final static ResourceDriver RES = ResourceDriver.getResourceDriver( ChangePasswordTask.class );

    private final IMessageBoxHandler m_messageBoxHandler;

    /**
     * Device label filled into the success message and the failure title; it is fixed at
     * construction.
     */
    private final String m_deviceLabel;

    ChangePasswordResultHandler( IMessageBoxHandler messageBoxHandler, String deviceLabel ) {
        m_messageBoxHandler = messageBoxHandler;
        m_deviceLabel = deviceLabel;
    }

    @Override
    public void handleResult( Void result ) {
        String l_dlgTitle = RES.getString("passwordchange.dialog.titlebar");
        String l_title = RES.getString("passwordchange.successfull.title");
        String l_message = RES.getMessage("passwordchange.successfull.message", m_deviceLabel);

        m_messageBoxHandler.handle( MessageBoxContent.InfoBuilder.create()
            .dialogTitle(l_dlgTitle)
            .title( l_title )
            .message( l_message )
            .build() );
    }

    @Override
    public void handleException( Exception exception, boolean cancelled ) {

        // A cancelled task or a null exception is not reported, so no dialog appears in either
        // case.
        if(cancelled || exception == null)
            return;

        String l_dlgTitle = RES.getString("passwordchange.dialog.titlebar");
        String l_title = RES.getMessage("passwordchange.failed.title", m_deviceLabel);
        String l_message = null;

        // Only ChangePasswordException carries a code; any other exception type skips the switch
        // and leaves l_message null.
        if(exception instanceof ChangePasswordException) {

            ChangePasswordException l_changePasswordException = (ChangePasswordException) exception;
            switch (l_changePasswordException.getCode()) {
                case AUTHENTICATION_FAILED:
                    l_message = RES.getString("passwordchange.failed.message.loginerror");
                    break;
                case PWD_NOT_CHANGABLE:
                    l_message = RES.getString("passwordchange.failed.message.pwnotchangeable");
                    break;
                case TIMELOCK_ACTIVE:
                    l_message = RES.getString("passwordchange.failed.message.timelockactive");
                    break;
                case INVALID_DATA:
                    l_message = RES.getString("passwordchange.failed.message.webserveranswer.invaliddata");
                    break;
                case NOT_ACCEPTED:
                    l_message = RES.getString("passwordchange.failed.message.notaccepted");
                    break;
                case INVALID_WEBSERVERSTATUS:
                    l_message = RES.getString("passwordchange.failed.message.webserverstatus.invalid");
                    break;
                // Codes not listed above leave l_message null, which leads to the generic text
                // below.
                default:
                    break;
            }
        }

        // Fallback for unlisted codes and other exception types; unlike the specific texts it
        // names the device. For example, an IOException yields the generic failure message with
        // the device label filled in.
        if(l_message==null)
            l_message = RES.getMessage("passwordchange.failed.message", m_deviceLabel);

        MessageBoxContent l_msgBoxContent = MessageBoxContent.ErrorBuilder.create()
            .dialogTitle(l_dlgTitle)
            .title(l_title)
            .message(l_message)
            .build();

        m_messageBoxHandler.handle(l_msgBoxContent);
    }
}
