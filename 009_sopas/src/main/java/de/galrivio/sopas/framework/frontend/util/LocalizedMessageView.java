package de.galrivio.sopas.framework.frontend.util;

import de.galrivio.sopas.devices.extender.errors.IErrorResolver;
import de.galrivio.sopas.dialogs.MessageView;
import de.galrivio.sopas.framework.common.IMessageCallback;
import de.galrivio.sopas.framework.common.messagelog.ErrorTelegramRecord;
import de.galrivio.sopas.framework.common.messagelog.IMessageLog;
import de.galrivio.sopas.framework.common.messagelog.MessageLogRecord;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * A MessageView that also serves as a message log and callback target. Plain objects are added as
 * text, and error telegram records are expanded into the parameter name and resolved error text.
 */
public class LocalizedMessageView extends MessageView implements IMessageLog, IMessageCallback{

    /**
     * Generates a default view dialog with the given param. This dialog will be set visible!
     *
     * @param a_owner that is allowed to be null
     * @param a_title
     * @param a_msg
     * @return new <tt>MessageView</tt> generated with the given param.
     */
    public static LocalizedMessageView createInfo(final Container a_owner, final String a_title,
                                                  final String a_msg) {
        // Icons come from the current look and feel, and UIManager returns null if it defines
        // none.
        Icon lb_icon = UIManager.getIcon("OptionPane.informationIcon");
        return create(a_owner, a_title, a_msg, lb_icon);
    }

    /**
     * Generates a default view dialog with the given param. This dialog will be set visible!
     *
     * @param a_owner that is allowed to be null
     * @param a_title
     * @param a_msg
     * @return new <tt>MessageView</tt> generated with the given param.
     */
    public static LocalizedMessageView createWarning(final Container a_owner, final String a_title,
                                                     final String a_msg) {
        Icon lb_icon = UIManager.getIcon("OptionPane.warningIcon");
        return create(a_owner, a_title, a_msg, lb_icon);
    }

    /**
     * Generates a default view dialog with the given param. This dialog will be set visible!
     *
     * @param a_owner that is allowed to be null
     * @param a_title
     * @param a_msg
     * @return new <tt>MessageView</tt> generated with the given param.
     */
    public static LocalizedMessageView createError(final Container a_owner, final String a_title,
                                                   final String a_msg) {
        Icon lb_icon = UIManager.getIcon("OptionPane.errorIcon");
        return create(a_owner, a_title, a_msg, lb_icon);
    }

    /**
     * Generates a default view dialog with the given param. This dialog will be set visible!
     *
     * @param a_owner that is allowed to be null
     * @param a_title
     * @param a_msg
     * @param a_icon
     * @return new <tt>MessageView</tt> generated with the given param.
     */
    public static LocalizedMessageView create(final Container a_owner, final String a_title,
                                              final String a_msg, final Icon a_icon) {
        // A null owner gives an unowned view, and a Frame or Dialog becomes the owner. Any other
        // Container is rejected with IllegalArgumentException; its enclosing window is not looked
        // up.
        if (a_owner == null) {
            return new LocalizedMessageView(a_title, a_msg, a_icon);
        }

        if (a_owner instanceof Frame) {
            return new LocalizedMessageView((Frame) a_owner, a_title, a_msg, a_icon);
        }

        if (a_owner instanceof Dialog) {
            return new LocalizedMessageView((Dialog) a_owner, a_title, a_msg, a_icon);
        }

        throw new IllegalArgumentException("Given owner is not accepted: " + a_owner);
    }

    private LocalizedMessageView(final String a_title, final String a_msg, final Icon a_icon) {
        super(a_title, a_msg, a_icon);
    }

    private LocalizedMessageView(final Dialog a_owner, final String a_title, final String a_msg,
                                 final Icon a_icon) throws HeadlessException {
        super(a_owner, a_title, a_msg, a_icon);
    }

    private LocalizedMessageView(final Frame a_owner, final String a_title, final String a_msg,
                                 final Icon a_icon) throws HeadlessException {
        super(a_owner, a_title, a_msg, a_icon);
    }

	/**
	 * Null is ignored, and any other object is added as its string form.
	 */
	public void addMessage(final Object a_msgObj) {
		if (a_msgObj != null) {
			super.addMessage("" + a_msgObj);
		}
	}

	/**
	 * Only ErrorTelegramRecord entries are shown, and other records are dropped. Each entry is
	 * added as "\n'name':\t" followed by the resolved error text and "\n".
	 */
	public void log(final MessageLogRecord a_mlr) {
		if (a_mlr instanceof ErrorTelegramRecord) {
			ErrorTelegramRecord lb_etr = (ErrorTelegramRecord) a_mlr;

			// log the error in detail
			String lb_msg = "\n'" + lb_etr.getParameter().getName() + "':";
			// The record's device has to provide an "ErrorResolver" extender implementing
			// IErrorResolver, or the cast fails.
			IErrorResolver lb_errorResolver = (IErrorResolver) lb_etr.getDevice().getExtender("ErrorResolver");
			int li_errorCode = lb_etr.getException().getErrorCode();
			String lb_err = lb_errorResolver.resolveErrorNumber(li_errorCode);
			// Line breaks are flattened so each error stays on one line after the tab. For
			// example, "a\r\nb" becomes "a b".
			lb_err = lb_err.replace('\n', ' ');
			lb_err = lb_err.replace("\r", "");
			lb_msg += "\t" + lb_err + "\n";
			super.addMessage(lb_msg);
		}
	}
}
