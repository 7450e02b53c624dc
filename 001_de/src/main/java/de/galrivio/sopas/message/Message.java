package de.galrivio.sopas.message;

import java.util.Formatter;

/**
 * Textual message with arguments whose types are checked against the
 * message definition.
 */
public final class Message implements IMessage {
      
      /**
       * The message key.
       */
      private final Enum<? extends IMessageDefinition> m_messageDefinition;
      
      /**
       * The arguments.
       */
      private final Object[] m_args;
      
      /**
       * Creates an {@link IMessage} client facing implementation with typesafe arguments.
       * 
       * @param messageDefinition The message definition for the message.
       * @param args The arguments for the message.
       */
      public Message(Enum<? extends IMessageDefinition> messageDefinition, Object... args) {
          m_messageDefinition = messageDefinition;
          // The type bound on the parameter requires the enum to implement IMessageDefinition, so
          // this cast holds for generic callers.
          IMessageDefinition l_tmpMessageDefinition = (IMessageDefinition) m_messageDefinition;
          m_args = args;
    	  // Fewer arguments than argument types are accepted. A null argument, or more arguments
    	  // than types, fails here with an exception other than IllegalArgumentException.
    	  for (int i = 0; i < args.length; i++) {
    		  if (!l_tmpMessageDefinition.getArgTypes()[i].isAssignableFrom(args[i].getClass())) {
    			  Formatter l_formatter = new Formatter();
    			  try {
    				  // Example: "The 2. argument must be of type java.lang.Integer but is a
    				  // java.lang.String."
    				  l_formatter.format("The %d. argument must be of type %s but is a %s.", i + 1, 
    						  l_tmpMessageDefinition.getArgTypes()[i].getName(), args[i].getClass().getName());
    				  IllegalArgumentException l_iae = new IllegalArgumentException(l_formatter.toString());
    				  throw l_iae;
    			  } finally {
    				  l_formatter.close();
    			  }
    		  }    		  
    	  }
      }
      
      /**
       * {@inheritDoc}
       */
      public Enum<? extends IMessageDefinition> getValue() {
          return m_messageDefinition;
      }
      
      /**
       * {@inheritDoc}
       */
      public Class<?>[] getArgTypes() {
          return ((IMessageDefinition) m_messageDefinition).getArgTypes();
      }
      
      /**
       * {@inheritDoc}.
       * 
       * {@scl.api.type POJO}
       * 
       * @param <T> the type of the argument.
       */
//    SOFTGUIDE_EXCEPT:GenericsCheck,GenericsCheck1
      public <T> T getArgument(int index) {
          // This cast is unchecked, so a wrong T shows up as a ClassCastException where the caller
          // uses the result.
          return (T) m_args[index];
      }
      
      /**
       * {@inheritDoc}.
       * 
       * {@scl.api.type POJO}
       */
      public String format(String formatMessage) {
          Formatter l_formatter = new Formatter();
          try {
              // The stored arguments fill the placeholders in order.
              l_formatter.format(formatMessage, m_args);
              return l_formatter.toString();
          }
          finally {
              l_formatter.close();
          }
      }
}
