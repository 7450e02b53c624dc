package de.galrivio.sopas.message;

/**
 * Interface for textual messages. The value is a message definition
 * enumerator which describes the types of the message arguments.
 */
public interface IMessage {
      /**
       * Returns the message definition of this message.
       * 
       * @return the message definition
       * @see #getArgTypes()
       */
      Enum<? extends IMessageDefinition> getValue();

      /**
       * Returns the array of the argument types expected by the message
       * definition.
       * 
       * @return array of classes of expected arguments.
       */
      Class<?>[] getArgTypes();

      /**
       * This method returns type safe argument.
       * 
       * @param index
       *            the index of the argument.
       *            
       *            {@scl.api.type POJO}
       *            
       * @param <T> the type of the argument.
       * 
       * @return argument.
       */
      <T> T getArgument(int index);
      
      /**
       * Formats the message text.
       * 
       * @param formatMessage The result message format.
       * 
       * @return the formatted message.
       */
      String format(String formatMessage);
}
