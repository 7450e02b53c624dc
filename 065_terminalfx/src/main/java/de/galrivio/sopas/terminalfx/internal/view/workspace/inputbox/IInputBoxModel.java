/*
 * Declares the state and actions that the input box toolbar binds to and calls: the send targets,
 * the content and its ASCII or hex type, flags for whether sending is possible, the framing, the
 * command history and the input assistant switch. The toolbar binds its controls to the returned
 * properties and calls the setters and send methods from its button handlers.
 */
package de.galrivio.sopas.terminalfx.internal.view.workspace.inputbox;

import de.galrivio.sopas.terminalfx.internal.data.ContentType;
import de.galrivio.sopas.terminalfx.internal.data.framing.Framing;
import de.galrivio.sopas.terminalfx.internal.history.HistoryEntry;
import de.galrivio.sopas.terminalfx.internal.view.common.fileselection.IFileSelectionHandler;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.IMessageBoxHandler;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.StringProperty;

public interface IInputBoxModel {
  /* ================================ TARGET ================================ */

  public ReadOnlyListProperty<String> targetListProperty();

  /**
   * The toolbar binds this property one way to its combo box selection, so while that binding
   * holds, setting the property directly throws.
   */
  public ObjectProperty<String> targetProperty();

  /* ================================ CONTENT ================================ */

  public StringProperty contentProperty();

  public String getContent();

  public void setContent(String p_content);

  public void clearContent();

  /* ================================ TYPE ================================ */

  public ReadOnlyObjectProperty<ContentType> contentTypeProperty();

  public ContentType getContentType();

  public void setContentType(ContentType p_contentType);

  /* ================================ SEND STATES ================================ */

  public ReadOnlyBooleanProperty sendingSupportedProperty();

  public ReadOnlyBooleanProperty contentSendableProperty();

  public boolean isContentSendable();

  /**
   * The toolbar ignores the returned boolean.
   */
  public boolean sendContent(IMessageBoxHandler p_messageBoxHandler);

  public void sendFile(IFileSelectionHandler p_fileSelectionHandler, IMessageBoxHandler p_messageBoxHandler);

  /* ================================ FRAMING ================================ */

  public ReadOnlyObjectProperty<Framing> framingProperty();

  public Framing getFraming();

  /* ================================ HISTORY ================================ */

  public ReadOnlyListProperty<HistoryEntry> historyListProperty();

  public HistoryEntry getNextHistoryEntry();

  /**
   * The toolbar clears the list of this property directly.
   */
  public HistoryEntry getPreviousHistoryEntry();

  /* ================================ INPUT ASSISTANT ================================ */

  public BooleanProperty inputAssistantActiveProperty();

}
