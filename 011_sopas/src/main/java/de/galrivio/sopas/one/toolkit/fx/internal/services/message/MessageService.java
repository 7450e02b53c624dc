/*
 * Keeps a list of top-level messages in newest-first order, capped at a maximum that defaults to
 * 500. post builds a Message, inserts it at the front and cuts the tail beyond the cap.
 * setMaxMessages accepts only values from 200 to 1500, and a listener on the cap trims the oldest
 * entries whenever it is lowered.
 */
package de.galrivio.sopas.one.toolkit.fx.internal.services.message;

import de.galrivio.sopas.one.toolkit.fx.services.message.ICompoundMessage;
import de.galrivio.sopas.one.toolkit.fx.services.message.IMessage;
import de.galrivio.sopas.one.toolkit.fx.services.message.IMessage.MessageLevel;
import de.galrivio.sopas.one.toolkit.fx.services.message.IMessageService;
import de.galrivio.sopas.one.toolkit.fx.services.message.MessagePublisher;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * A handler for user messages. This class stores message traces until a maximum has been reached
 */
public class MessageService implements IMessageService {

  private final ObservableList<IMessage> m_messages = FXCollections.observableArrayList();
  private final ReadOnlyListWrapper<IMessage> m_messagesProperty = new ReadOnlyListWrapper<>(this, "messages", m_messages);
  private final IntegerProperty m_maxMessages = new SimpleIntegerProperty(500);

  public MessageService() {
    // The listener runs only when the value actually changes, so setting the current cap again
    // trims nothing.
    m_maxMessages.addListener(this::handleMaxMessagesChanged);
  }

  @Override
  public synchronized ICompoundMessage post(MessagePublisher publisher, MessageLevel level, String message) {
    Message l_message = new Message(level, message, publisher);

    // Inserting at index 0 keeps the newest messages first, so trimming from the end discards the
    // oldest.
    m_messages.add(0, l_message);

    if (m_messages.size() > m_maxMessages.get()) {
      // With a cap of 500 and 501 entries, this removes only index 500.
      m_messages.remove(m_maxMessages.get(), m_messages.size());
    }

    return l_message;
  }

  @Override
  public ReadOnlyListProperty<IMessage> getMessages() {
    return m_messagesProperty.getReadOnlyProperty();
  }

  @Override
  public void setMaxMessages(int count) {
    // Both bounds are inclusive, so 200 and 1500 are accepted, while 199 throws and leaves the cap
    // unchanged.
    if (count >= 200 && count <= 1500) {
      m_maxMessages.set(count);
    } else {
      throw new IllegalArgumentException("Max messages must be in between 200 and 1500");
    }
  }

  private void handleMaxMessagesChanged(ObservableValue<? extends Number> observable, Number oldMax, Number newMax) {
    // With 800 messages and a new cap of 300, the difference is 500, so indices 300 to 800 are
    // removed and the 300 newest remain.
    int l_difference = m_messages.size() - newMax.intValue();

    if (l_difference > 0) {
      m_messages.remove(m_messages.size() - l_difference, m_messages.size());
    }
  }

  @Override
  public void clearMessages() {
    m_messages.clear();
  }

}
