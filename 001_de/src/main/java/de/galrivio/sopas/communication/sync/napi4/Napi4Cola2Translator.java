/*
 * Passes an outgoing NAPI v4 message on to the matching method of an ICola2Services server,
 * choosing the call by comparing the message type with the Napi4Message constants by reference.
 * setServer must be called before send. The server then gets the message's item identifier and,
 * for types that carry one, a buffer holding the message's parameters.
 */
package de.galrivio.sopas.communication.sync.napi4;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

final public class Napi4Cola2Translator extends Napi4TranslatorBase implements INapi4Connection {
  
  public void setServer (final ICola2Services napiServer) {
    m_server = napiServer;
  }
  
  @Override
  public ICola2Services getServer () {
    // The cast holds for any server stored through setServer, which accepts only ICola2Services.
    return (ICola2Services) m_server;
  }
  
  @Override
  public void send(Napi4Message message) throws Napi4Exception {
    Assert.evalAssertion(m_server != null, "Server not set!");
    
    // Each send call gets its own buffer. getDataInto empties it before copying the message data
    // in, so branches that read no data leave it empty.
    ByteBuffer l_data = new ByteBuffer();
    
    // Only messages initialized with DIRECTION_OUTGOING can be sent. An incoming message, or an
    // uninitialized one whose direction is null, is rejected.
    if (message.getDirection() != Napi4Message.DIRECTION_OUTGOING) {
      throw new IllegalArgumentException ("Can't send message: " + message);
    }
    
    if (message.getType() == Napi4Message.READ_VAR_REQUEST) {
      getServer().readVariableRequest(message.getItemIdentifier());
      
    } else if (message.getType() == Napi4Message.WRITE_VAR_REQUEST) {
      message.getDataInto(l_data);
      getServer().writeVariableRequest(message.getItemIdentifier(), l_data);
      
    } else if (message.getType() == Napi4Message.METHOD_INVOCATION_REQUEST) {
      message.getDataInto(l_data);
      getServer().methodInvocationRequest(message.getItemIdentifier(), l_data);
      
    } else if (message.getType() == Napi4Message.SET_EVENT_STATE_REQUEST) {
      message.getDataInto(l_data);
      getServer().setEventStateRequest(message.getItemIdentifier(), l_data);
      
    } else if (message.getType() == Napi4Message.SESSION_OPEN_REQUEST) {
      // Session open carries no item identifier or data, so only openSession is called.
      getServer().openSession();
      
    } else if (message.getType() == Napi4Message.REMOTE_SCAN_REQUEST) {
      message.getDataInto(l_data);
      getServer().scanRemote(l_data);
      
    } else if (message.getType() == Napi4Message.REMOTE_FIND_ME_REQUEST) {
      message.getDataInto(l_data);
      getServer().findMeRemote(l_data);
      
    } else if (message.getType() == Napi4Message.REMOTE_SET_NETWORK_ADDRESS_REQUEST) {
      message.getDataInto(l_data);
      getServer().setNetworkAddresRemote(l_data);
      
    } else if (message.getType() == Napi4Message.JOIN_NETWORK_REQUEST) {
      message.getDataInto(l_data);
      getServer().joinNetwork(l_data);

    } else if (message.getType() == Napi4Message.DX_SCAN_REQUEST) {
      message.getDataInto(l_data);
      getServer().scanDX(l_data);
    
    } else {
      // Types with no branch here end up rejected. This includes TERMINATE_METHOD_REQUEST,
      // POLL_ASYNC_REQUEST, SESSION_CLOSE_REQUEST and every response type.
      throw new IllegalArgumentException ("Can't send message: " + message);
    }
  }
}
