/*
 * Shows messages, decision dialogs and login dialogs on behalf of task code, always in a window
 * owned by the container given at construction. handle queues a message box on the Swing thread
 * and does not wait. The handleAndWait variants and showLoginDialog block until the user answers.
 * Swing dialogs run through SwingSynchronCallable, and the login dialog runs on the JavaFX thread.
 * Failures inside these dialogs come back as InvocationTargetException; they are logged and
 * rethrown unchecked. Answers are converted between the task-side MessageOption and
 * MessageBox.DialogOption by the two translate methods.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.etlogic.auth.LoginDialog;
import de.galrivio.sopas.etlogic.auth.LoginResult;
import de.galrivio.sopas.etlogic.auth.SlotCredentials;
import de.galrivio.sopas.etlogic.tasks.common.Credentials;
import de.galrivio.sopas.etlogic.tasks.common.DecisionBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.etlogic.tasks.common.MessageType;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.core.device.DeviceWrapperRepository;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.framework.frontend.dialogs.DownloadToSyncDialog;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;

import java.awt.Container;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;

public class SwingMessageBoxHandler implements IMessageBoxHandler {

    private static final Logger LOG = Logger.getLogger(SwingMessageBoxHandler.class.getName());
    /**
     * Parent for every message box and decision dialog built here. The login dialog is given no
     * owner.
     */
    private final Container m_owner;

    public SwingMessageBoxHandler(Container owner) {
        m_owner = owner;
    }

    /**
     * Fire-and-forget: when called off the Swing thread, this returns before the box is shown, so
     * no answer is available.
     */
    @Override
    public void handle(final MessageBoxContent messageBoxContent) {
        new SwingAsynchronRunnable() {
            @Override
            protected void doWork() {
                MessageBox l_mb = createMessageBox(messageBoxContent);
                l_mb.show();
            }
        }.doRun();
    }

    @Override
    public MessageOption handleAndWait(final MessageBoxContent messageBoxContent) {
        try {
            return new SwingSynchronCallable<MessageOption>() {
                @Override
                protected MessageOption doWork() throws Exception {
                    MessageBox l_mb = createMessageBox(messageBoxContent);
                    // The raw result of show is first converted by MessageBox.translate and then
                    // mapped to a MessageOption. A null from that conversion stays null.
                    return translate(MessageBox.translate(l_mb.show()));
                }
            }.doRun();
        } catch (InvocationTargetException ex) {
            LOG.log(Level.SEVERE, "Error on showing message box.", ex);
            throw new RuntimeException(ex);
        }
    }

    @Override
    public <T extends Enum<T>> T handleAndWait(final DecisionBoxContent<T> decisionBoxContent) {
        try {
            return new SwingSynchronCallable<T>() {
                @Override
                @SuppressWarnings("unchecked")
                protected T doWork() throws Exception {
                    DownloadToSyncDialog l_downloadToSyncDialog = new DownloadToSyncDialog(decisionBoxContent.getMessage());
                    JDialog l_createDialog = l_downloadToSyncDialog.createDialog(m_owner, decisionBoxContent.getDialogTitle());
                    l_createDialog.setVisible(true);                            
                    // The decision options are matched by position: UPLOAD returns the first
                    // option's value and DOWNLOAD the second. So DOWNLOAD needs at least two
                    // options. Any other result returns null.
                    if (l_downloadToSyncDialog.getResult() == DownloadToSyncDialog.Result.UPLOAD) {
                        return decisionBoxContent.getOptions().get(0).getValue();
                    } else if (l_downloadToSyncDialog.getResult() == DownloadToSyncDialog.Result.DOWNLOAD) {
                        return decisionBoxContent.getOptions().get(1).getValue();
                    } else {
                        return null;
                    }
                }
            }.doRun();
        } catch (InvocationTargetException ex) {
            LOG.log(Level.SEVERE, "Error on showing message box.", ex);
            throw new RuntimeException(ex);
        }

    }
    
    @Override
    public Credentials showLoginDialog(final IETDevice device) {
        try {
            // The login dialog is a JavaFX window, so it is built and shown on the FX thread.
            return FXUtil.callLaterAndWait(() -> {
                    LoginDialog l_loginDialog = new LoginDialog(null, device, false);
                    // Null when the login was not confirmed or no user level was chosen.
                    if (l_loginDialog.showModal() == DialogOption.OK && l_loginDialog.getUserLevel() != null) {
                        return new Credentials(l_loginDialog.getUserLevel(), l_loginDialog.getPassword());
                    } else {
                        return null;
                    }                    
            });
        } catch (InvocationTargetException ex) {
            LOG.log(Level.SEVERE, "Error on showing message box.", ex);
            throw new RuntimeException(ex);
        }
    }
    
    @Override
    public List<SlotCredentials> showSlotsLoginDialog(IETSystem system, List<LoginResult> loginResults) {
        // Slot logins are not supported by this handler; any call throws.
        throw new UnsupportedOperationException();
    }

    private MessageBox createMessageBox(MessageBoxContent content) {
        MessageBox l_mb;
        // Unknown or null message types fall back to an info box, the same as INFO.
        if (content.getType() == MessageType.ERROR) {
            l_mb = new MessageBox(MessageBox.ERROR, m_owner);
        } else if (content.getType() == MessageType.WARNING) {
            l_mb = new MessageBox(MessageBox.WARNING, m_owner);
        } else if (content.getType() == MessageType.INFO) {
            l_mb = new MessageBox(MessageBox.INFO, m_owner);
        } else if (content.getType() == MessageType.QUESTION) {
            l_mb = new MessageBox(MessageBox.QUESTION, m_owner);
        } else {
            l_mb = new MessageBox(MessageBox.INFO, m_owner);
        }
        l_mb.hideCancel(content.isHideCancel());
        l_mb.setTitle(content.getDialogTitle());
        l_mb.setMessage(content.getMessage());
        l_mb.setThrowable(content.getThrowable());
        l_mb.setDetails(content.getDetailsText());
        l_mb.setSilentId(content.getSilentID());
        // The silent option is mapped to MessageBox.DialogOption and then passed through
        // MessageBox.translate. A null option stays null through this class's translate.
        l_mb.setSilentResult(MessageBox.translate(translate(content.getSilentOption())));
        return l_mb;
    }

    /**
     * Converts a task option to a dialog option. CANCEL, and any constant not listed, map to
     * CANCEL.
     */
    private static MessageBox.DialogOption translate(MessageOption messageOption) {
        if (messageOption == null) {
            return null;
        } else {
            switch (messageOption) {
                case OK:
                    return MessageBox.DialogOption.OK;
                case YES:
                    return MessageBox.DialogOption.YES;
                case NO:
                    return MessageBox.DialogOption.NO;
                case CANCEL:
                default:
                    return MessageBox.DialogOption.CANCEL;
            }
        }
    }

    /**
     * The reverse mapping. It also turns CANCEL and any unlisted dialog option into CANCEL, so
     * callers cannot tell these apart.
     */
    private static MessageOption translate(MessageBox.DialogOption messageOption) {
        if (messageOption == null) {
            return null;
        } else {
            switch (messageOption) {
                case OK:
                    return MessageOption.OK;
                case YES:
                    return MessageOption.YES;
                case NO:
                    return MessageOption.NO;
                case CANCEL:
                default:
                    return MessageOption.CANCEL;
            }
        }
    }
}
