package de.galrivio.sopas.communication.sync.napi4;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Specifies all services which must be provided by a device following the rules defined
 * by CoLa (actually CoLa B) specification.
 *
 * @see Napi4Translator
 */public
interface IColaServices {
  
  /**
   * Sends {@code ReadVariable.request} for the data identified by {@code id}. 
   * 
   * This might also be used to retrieve applications' "state".
   *
   * @param id the identifier of the data to be read
   * 
   * @throws Napi4Exception to indicate that the message shall be dropped 
   */
  void readVariableRequest(final ItemIdentifier id) throws Napi4Exception;
  
  /**
   * Sends {@code WriteVariable.request} for the data identified by {@code id}. 
   *
   * @param id the identifier of the data to write
   * @param value the data to be written
   * 
   * @throws Napi4Exception to indicate that the message shall be dropped 
   */
  void writeVariableRequest(final ItemIdentifier id, final ByteBuffer value) throws Napi4Exception;
  
  /**
   * Sends {@code MethodInvocation.request} for the data identified by {@code id}. 
   *
   * @param id the identifier of the method to be invoked
   * @param params the parameters of the method represented by the serialized byte array
   * 
   * @throws Napi4Exception to indicate that the message shall be dropped 
   */
  void methodInvocationRequest(final ItemIdentifier id, final ByteBuffer params) throws Napi4Exception;
  
  /**
   * Sends {@code SetEventState.request} for the event identified by {@code id}.
   *
   * @param id the {@code ItemIdentifier} of the event
   * @param enable {@link ByteBuffer} containing a boolean value to enable ({@code true}) or disable ({@code false}) the event
   * 
   * @throws Napi4Exception to indicate that the message shall be dropped 
   */
  void setEventStateRequest(final ItemIdentifier id, ByteBuffer enable) throws Napi4Exception;
}
