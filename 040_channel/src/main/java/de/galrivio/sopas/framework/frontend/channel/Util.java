package de.galrivio.sopas.framework.frontend.channel;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.core.paramhelper.IParameterWriter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides access to common stuff which is needed by implementations of  IChannelFactory.
 */
class Util {

  /** The name-key for the utility of type IParameterWriter. */
  static final String UTIL_PARAMETER_WRITER = "ParameterWriter"; //$NON-NLS-1$
  
  /** The name-key for the utility of type IMessageProcessor. */
  static final String UTIL_MESSAGE_PROCESSOR = "MessageProcessor"; //$NON-NLS-1$
  
  /**
   * One writer instance is shared by every utility map.
   */
  private static final IParameterWriter PARAMETER_WRITER = new ParameterWriter();
  private static final MessageProcessor MESSAGE_PROCESSOR;
  
  static {
    Object l_extProcessor = null;
    try{
      // The processor bean is optional. Any exception, a null result or a bean that is not a
      // MessageProcessor falls back to the default MessageProcessor.
      l_extProcessor = AppContext.getBean(UTIL_MESSAGE_PROCESSOR, 
                                          IMessageProcessor.class);
    } catch(Exception e) {
      // fall back to the default processor below
    }
    
    MESSAGE_PROCESSOR = (l_extProcessor instanceof MessageProcessor) 
        ? (MessageProcessor)l_extProcessor 
        : new MessageProcessor();
        
    // Runs once at class load, whichever processor was chosen.
    MESSAGE_PROCESSOR.initialize();
  }
  
  private Util() {}
  
  /**
   * Creates a factory utility map as needed by the factory method of  IChannelFactory.
   * <p>
   * The returned map is read-only.
   */
  static Map<?, ?> createFactoryUtilities() {
    final Map<Object, Object> l_ret = new HashMap<Object, Object>();
    
    l_ret.put(UTIL_PARAMETER_WRITER, PARAMETER_WRITER);
    l_ret.put(UTIL_MESSAGE_PROCESSOR, MESSAGE_PROCESSOR);
    
    // Callers get a read-only view, so the shared utilities cannot be replaced.
    return Collections.unmodifiableMap(l_ret);
  }
  
  static void notifyChannelException(final ChannelException channelException,
      Map<?, ?> factoryUtils) {
    
    // With a null map or no processor entry, the exception is not reported at all. Only its
    // message is sent, at error level.
    if( factoryUtils != null && factoryUtils.containsKey( UTIL_MESSAGE_PROCESSOR ) ) {
      ((MessageProcessor)factoryUtils.get( UTIL_MESSAGE_PROCESSOR ))
          .sendMessage( channelException.getMessage(), 
              IMessageProcessor.MSG_ERROR );
    } 
  }
}
