/*
 * Represents one message with a level, text, publisher, optional parent and a creation time
 * stamped when it is constructed, and lets further detail messages be attached beneath it. Every
 * add method funnels into addMessage, which builds a child Message with this as parent and the
 * same publisher. getDetails exposes those children as a read-only view sorted newest first by
 * compareTo. wasPublished answers whether the publisher or any of its ancestors is in a given set.
 */
package de.galrivio.sopas.one.toolkit.fx.internal.services.message;

import de.galrivio.sopas.one.toolkit.fx.services.message.ICompoundMessage;
import de.galrivio.sopas.one.toolkit.fx.services.message.IMessage;
import de.galrivio.sopas.one.toolkit.fx.services.message.MessagePublisher;

import java.time.LocalDateTime;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Class representing a single message and it's details
 */
public class Message implements ICompoundMessage {

  private final IMessage m_parent;
  private final MessagePublisher m_publisher;
  private final MessageLevel m_type;
  private final String m_text;
  private final LocalDateTime m_creationTime;

  private final ObservableList<IMessage> m_details = FXCollections.observableArrayList();
  /**
   * The wrapper holds a sorted view of m_details, so readers see details in compareTo order while
   * additions go to the unsorted backing list.
   */
  private final ReadOnlyListWrapper<IMessage> m_detailsProperty = new ReadOnlyListWrapper<>(this, "details", m_details.sorted());

  public Message(MessageLevel type, String text, MessagePublisher publisher) {
    this(type, text, publisher, null);
  }

  public Message(MessageLevel type, String text, MessagePublisher publisher, IMessage parent) {
    m_type = type;
    m_text = text;
    m_publisher = publisher;
    m_parent = parent;
    // The time is taken once, at construction, and is the only key compareTo uses for ordering.
    m_creationTime = LocalDateTime.now();
  }

  @Override
  public MessageLevel getLevel() {
    return m_type;
  }

  @Override
  public String getText() {
    return m_text;
  }

  @Override
  public LocalDateTime getCreationTime() {
    return m_creationTime;
  }

  @Override
  public ReadOnlyListProperty<IMessage> getDetails() {
    return m_detailsProperty.getReadOnlyProperty();
  }

  @Override
  public void addWarning(String text) {
    addMessage(MessageLevel.WARNING, text);
  }

  @Override
  public void addConfirmation(String text) {
    addMessage(MessageLevel.CONFIRM, text);
  }

  @Override
  public void addInfo(String text) {
    addMessage(MessageLevel.INFO, text);
  }

  @Override
  public void addError(String text) {
    addMessage(MessageLevel.SEVERE, text);
  }

  @Override
  public void addError(Throwable t) {
    // Throwable.getLocalizedMessage can return null, in which case the detail is added with null
    // text.
    addMessage(MessageLevel.SEVERE, t.getLocalizedMessage());
  }

  @Override
  public void addMessage(MessageLevel level, String text) {
    // The add is queued on the JavaFX application thread, so the new detail is not yet in
    // getDetails when this method returns.
    Platform.runLater(() -> m_details.add(new Message(level, text, m_publisher, this)));
  }

  @Override
  public IMessage getParent() {
    return m_parent;
  }

  @Override
  public MessagePublisher getPublisher() {
    return m_publisher;
  }

  @Override
  public boolean wasPublished(Set<MessagePublisher> logger) {
    if (logger.contains(m_publisher)) {
      return true;
    }

    // After the publisher itself misses, each ancestor is tried in turn until getParent returns
    // null. For example, if the set holds only a root publisher and this message came from a
    // grandchild of it, the loop matches on its second step.
    MessagePublisher l_parent = m_publisher.getParent();

    while (l_parent != null) {
      if (logger.contains(l_parent)) {
        return true;
      }

      l_parent = l_parent.getParent();
    }

    return false;
  }

  /**
   * Sort for latest first
   *
   * @param other the other message
   * @return the comparison result
   */
  @Override
  public int compareTo(IMessage other) {
    // Returns 1 when the other message is newer, which places the other one first; for instance, a
    // message created later sorts ahead of this one.
    return other.getCreationTime().isAfter(getCreationTime()) ? 1 : -1;
  }

  @Override
  public String toString() {
    // Produces text such as "[WARNING: disk low (Scanner)]".
    return new StringBuilder("[").append(getLevel().name()).append(": ").append(getText()).append(" (").append(getPublisher().getName()).append(")]").toString();
  }

}
