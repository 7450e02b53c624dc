/*
 * Passes an outgoing NAPI v4 message on to the matching request method of an INapi4Server, which
 * must be set through setServer before send is called. Besides reads, writes, method calls and
 * event state, it handles method termination and asynchronous polling.
 */
package de.galrivio.sopas.communication.sync.napi4;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Translates outgoing NAPI v4 messages into calls of an {@link INapi4Server}.
 */
final public class Napi4Translator extends Napi4TranslatorBase implements INapi4Connection {

  public void setServer (final INapi4Server napiServer) {
    m_server = napiServer;
  }
  
  @Override
  public INapi4Server getServer () {
    return (INapi4Server) m_server;
  }
  
  @Override
  public void send(Napi4Message message) throws Napi4Exception {
    Assert.evalAssertion(m_server != null, "Server not set!");
    
    // Each call gets a fresh buffer; getDataInto empties it before copying in the payload.
    ByteBuffer l_data = new ByteBuffer();
    
    // Incoming or uninitialized messages are rejected before any server call.
    if (message.getDirection() != Napi4Message.DIRECTION_OUTGOING) {
      throw new IllegalArgumentException ("Can't send message: " + message);
    }
    
    if (message.getType() == Napi4Message.READ_VAR_REQUEST) {
      m_server.readVariableRequest(message.getItemIdentifier());
      
    } else if (message.getType() == Napi4Message.WRITE_VAR_REQUEST) {
      message.getDataInto(l_data);
      m_server.writeVariableRequest(message.getItemIdentifier(), l_data);
      
    } else if (message.getType() == Napi4Message.METHOD_INVOCATION_REQUEST) {
      message.getDataInto(l_data);
      m_server.methodInvocationRequest(message.getItemIdentifier(), l_data);
      
    } else if (message.getType() == Napi4Message.TERMINATE_METHOD_REQUEST) {
      // Only the identifier is passed on; any payload on a terminate message is not read.
      getServer().terminateMethodRequest(message.getItemIdentifier());
      
    } else if (message.getType() == Napi4Message.SET_EVENT_STATE_REQUEST) {
      message.getDataInto(l_data);
      m_server.setEventStateRequest(message.getItemIdentifier(), l_data);
      
    } else if (message.getType() == Napi4Message.POLL_ASYNC_REQUEST) {
      // Polling takes neither identifier nor data from the message.
      getServer().pollAsyncRequest();
      
    } else {
      // Any other type is rejected with IllegalArgumentException, including SESSION_OPEN_REQUEST,
      // the remote network requests and every response type.
      throw new IllegalArgumentException ("Can't send message: " + message);
    }
  }
}
