/*
 * Holds one NAPI v4 message as a mutable, reusable value made of a direction, a type, an optional
 * item identifier and a byte payload in a buffer the message owns. A message starts uninitialized,
 * is filled by init and emptied by reset, so one instance can carry many messages in turn.
 * Direction and type are fixed singleton constants compared by reference. Both equals and hashCode
 * require an initialized message.
 */
package de.galrivio.sopas.communication.sync.napi4;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.EnumerationBase;
import de.galrivio.sopas.utils.recycling.IRecycleable;

/**
 * A NAPI v4 message consisting of a direction, a type, an optional item identifier and data.
 */
public final
class Napi4Message implements IRecycleable {
  
  /**
   * Direction of a message.
   */
  public final static class Direction extends EnumerationBase {
    protected Direction(String name) {
      super(name);
    }
  }
  
  /**
   * Code that sends or dispatches messages tests direction with ==, so only these two instances
   * are meaningful.
   */
  public final static Direction DIRECTION_INCOMING = new Direction("incoming");
  
  public final static Direction DIRECTION_OUTGOING = new Direction("outgoing");
  
  /**
   * Type of a message.
   */
  public final static class MessageType extends EnumerationBase {
    protected MessageType(String name) {
      super(name);
    }
  }
  
  /**
   * Each type constant below is a distinct instance. Dispatch code compares types with ==, so a
   * message must hold one of these exact objects.
   */
  public final static MessageType READ_VAR_REQUEST = new MessageType("ReadVarRequest");
  
  public final static MessageType READ_VAR_RESPONSE = new MessageType("ReadVarResponse");
  
  public final static MessageType WRITE_VAR_REQUEST = new MessageType("WriteVarRequest");
  
  public final static MessageType WRITE_VAR_RESPONSE = new MessageType("WriteVarResponse");
  
  public final static MessageType METHOD_INVOCATION_REQUEST = new MessageType("MethodInvocationRequest");
  
  public final static MessageType METHOD_INVOCATION_RESPONSE = new MessageType("MethodInvocationResponse");
  
  public final static MessageType METHOD_RESULT_REQUEST = new MessageType("MethodResultRequest");
  
  public final static MessageType TERMINATE_METHOD_REQUEST = new MessageType("TerminateMethodRequest");
  
  public final static MessageType TERMINATE_METHOD_RESPONSE = new MessageType("TerminateMethodResponse");
  
  public final static MessageType SET_EVENT_STATE_REQUEST = new MessageType("SetEventStateRequest");
  
  public final static MessageType SET_EVENT_STATE_RESPONSE = new MessageType("SetEventStateResponse");
  
  public final static MessageType SET_EVENT_REQUEST = new MessageType("SetEventRequest");
  
  public final static MessageType POLL_ASYNC_REQUEST = new MessageType("PollAsyncRequest");
  
  public final static MessageType POLL_ASYNC_NOTHING_RESPONSE = new MessageType("PollAsyncNothingResponse");
  
  public final static MessageType ERROR_RESPONSE = new MessageType("ErrorResponse");
  
  public final static MessageType SESSION_OPEN_REQUEST = new MessageType("SessionOpen");

  public final static MessageType SESSION_CLOSE_REQUEST = new MessageType("SessionClose");

  public final static MessageType REMOTE_SCAN_REQUEST = new MessageType("RemoteScan");
  
  public final static MessageType REMOTE_SCAN_RESPONSE = new MessageType("RemoteScanResponse");

  public final static MessageType REMOTE_SCAN_ACK = new MessageType("RemoteScanAck");

  public final static MessageType REMOTE_FIND_ME_REQUEST = new MessageType("RemoteFindMe");
  
  public final static MessageType REMOTE_FIND_ME_RESPONSE = new MessageType("RemoteFindMeResponse");

  public final static MessageType REMOTE_FIND_ME_ACK = new MessageType("RemoteFindMeAck");

  public final static MessageType REMOTE_SET_NETWORK_ADDRESS_REQUEST = new MessageType("RemoteSetNetwork");
  
  public final static MessageType REMOTE_SET_NETWORK_ADDRESS_RESPONSE = new MessageType("RemoteSetNetworkResponse");

  public final static MessageType REMOTE_SET_NETWORK_ADDRESS_ACK = new MessageType("RemoteSetNetworkAck");
  
  public final static MessageType JOIN_NETWORK_REQUEST = new MessageType("JoinNetworkRequest");

  public final static MessageType JOIN_NETWORK_RESPONSE = new MessageType("JoinNetworkResponse");
  
  public final static MessageType DX_SCAN_REQUEST = new MessageType("DXScanRequest");
  
  public final static MessageType DX_SCAN_RESPONSE = new MessageType("DXScanResponse");
  
  private Direction             m_direction;
  private MessageType           m_type;
  private ItemIdentifier        m_itemIdentifier;
  /**
   * This buffer is final and reused: init and reset clear and refill it instead of replacing it,
   * so the payload is never null.
   */
  private final ByteBuffer      m_data = new ByteBuffer();
  
  /**
   * Creates an instance of an NAPI v4 message.
   */
  public Napi4Message() {
    super();
    // A new message starts uninitialized, so calling hashCode or equals before init throws
    // IllegalStateException.
    reset();
  }
  
  /**
   * Direction alone marks initialization, because init sets direction and type together and reset
   * clears them together.
   */
  private boolean isInizialized() {
    if (m_direction != null) {
      return true;
    }
    return false;
  }
  
  /**
   * Gets the direction.
   *
   * @return the direction
   */
  public Direction getDirection() {
    return m_direction;
  }
  
  /**
   * Gets the message type.
   *
   * @return the message type
   */
  public MessageType getType() {
    return m_type;
  }
  
  /**
   * Gets the item identifier.
   *
   * @return the item identifier, may be {@code null}
   */
  public ItemIdentifier getItemIdentifier() {
    return m_itemIdentifier;
  }
  
  /**
   * Replaces the content of {@code dst} with the data of the message.
   * 
   * @param dst the buffer receiving the data
   */
  public void getDataInto(ByteBuffer dst) {
    // Any previous content of dst is discarded first, so afterwards dst holds exactly this
    // message's data. An empty payload leaves dst empty.
    dst.reset();
    dst.append(m_data);
  }
  
  /**
   * Resets the message into the uninitialized state.
   */
  public void reset() {
    m_direction = null;
    m_type = null;
    m_itemIdentifier = null;
    // The buffer is emptied, not reallocated, so it stays the same object across reuse.
    m_data.reset();
  }
  
  /**
   * @see de.galrivio.sopas.utils.recycling.IRecycleable#getClazzID()
   */
  public int getClazzID() {
    // Returns the same value for every instance, whatever its state.
    return IRecycleable.CLAZZ_NAPI4_MESSAGE;
  }
  
  /**
   * Sets the message with the parameters.
   * @param direction the direction, may not be {@code null}
   * @param type the message type, may not be {@code null}
   * @param itemIdentifier the item identifier
   * @param data the data to copy, may be {@code null}
   */
  public void init(Direction direction, MessageType type, ItemIdentifier itemIdentifier, ByteBuffer data) {
    Assert.evalAssertion(direction != null, "direction may not be null");
    Assert.evalAssertion(type != null, "type may not be null");
    
    m_direction = direction;
    m_type = type;
    // The identifier is stored by reference and may be null. Its fields are final, so sharing it
    // does not let one message change another's identifier.
    m_itemIdentifier = itemIdentifier;
    m_data.reset();
    // Null data gives an empty payload, the same as passing an empty buffer.
    if (data != null) {
      m_data.append(data);
    }
  }
  
  public void init(Napi4Message src) {
    // Copies src's fields through the public init. An uninitialized src, with a null direction,
    // therefore meets the same assertion as a direct call with null.
    init(src.m_direction, src.m_type, src.m_itemIdentifier, src.m_data);
  }
  
  @Override
  public boolean equals(Object obj) {
    if (!isInizialized()) {
      throw new IllegalStateException();
    }

    // Equal messages always have equal hash codes, so a mismatch ends the comparison early.
    // Calling obj.hashCode() also throws IllegalStateException when obj is an uninitialized
    // message.
    if (obj == null || !(obj instanceof Napi4Message) || (hashCode() != obj.hashCode())) {
      return false;
    }

    Napi4Message l_obj = (Napi4Message) obj;
    // Direction and type are singletons, so reference comparison is enough.
    if (getDirection() != l_obj.getDirection()) {
      return false;
    }
    
    if (getType() != l_obj.getType()) {
      return false;
    }
    
    if ( !(compareIdentifiers(getItemIdentifier(), l_obj.getItemIdentifier())) ){
      return false;      
    }
    
    if (!m_data.equals(l_obj.m_data)) {
      return false;
    }
    
    return true;
  }
  
  /**
   * Two null identifiers count as equal, and one null with one non-null does not. In all other
   * cases ItemIdentifier.equals decides.
   */
  private static boolean compareIdentifiers(ItemIdentifier first, ItemIdentifier second) {
    if ((first == null && second == null) || (first != null && second != null && first.equals(second))) {
      return true;
    }
      return false;
  }
  
  @Override
  public int hashCode() {
    if (!isInizialized()) {
      throw new IllegalStateException();
    }

    // Example: an incoming message with type hash t, no identifier and data hash d gives 23*1 + t,
    // then 17*(23 + t) + d. An identifier adds a 19* step before the data, and int overflow simply
    // wraps.
    int l_ret = (m_direction == DIRECTION_INCOMING) ? 1 : 2;
    l_ret = 23 * l_ret + m_type.hashCode();
    
    if (m_itemIdentifier != null) {
      l_ret  = 19 * l_ret + m_itemIdentifier.hashCode();
    }    
    l_ret = 17 * l_ret + m_data.hashCode();
    return l_ret;
    
  }

  @Override
  public String toString() {
    StringBuffer l_ret = new StringBuffer();
    // The item identifier is not printed, and the data part appears only for a non-empty payload.
    // Two messages that differ only in identifier therefore print the same.
    l_ret.append("[").append(m_direction).append("] ");
    l_ret.append(m_type);
    if (m_data.getSize() > 0) {
      l_ret.append(" [").append(m_data).append("]");
    }
    return l_ret.toString(); 
  }
}
