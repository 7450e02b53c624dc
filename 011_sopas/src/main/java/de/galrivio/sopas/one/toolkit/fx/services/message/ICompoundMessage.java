/*
 * Message returned by IMessageService.post, letting callers append further info, error, warning or
 * confirmation entries to it.
 */
package de.galrivio.sopas.one.toolkit.fx.services.message;

public interface ICompoundMessage extends IMessage {

	void addInfo(String strMessage);

	void addError(String strMessage);

	void addError(Throwable e);

	void addWarning(String strMessage);

	void addConfirmation(String strMessage);

	void addMessage(MessageLevel level, String strMessage);
}
