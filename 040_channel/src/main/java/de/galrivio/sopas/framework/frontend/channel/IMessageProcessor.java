package de.galrivio.sopas.framework.frontend.channel;

/**
 * The {@code IMessageProcessor} interface allows sending messages (warnings,
 * errors and conditions) to all clients of a channel.
 */
public interface IMessageProcessor {
    
    /**
     * Represents the message type "error".
     */
    public static final Type MSG_ERROR = new Type("error");
    
    /**
     * Represents the message type "condition".
     */
    public static final Type MSG_CONDITION = new Type("condition");
    
    /**
     * Represents the message type "param.range".
     */
    public static final Type MSG_PARAM_RANGE = new Type("param.range");
    
    
    /**
     * Sends the provided message to all message listeners on the associated
     * {@link MessageEntity}.
     * 
     * @param message
     *        The message text.
     * 
     * @param messageType
     *        Type of the message, must be one of the {@code MSG_xxx} constants
     *        defined in this class.
     */
    public void sendMessage(final String message, final Type messageType);
    
    /**
     * Type safe way of indicating the message type. The only way of getting
     * an object of this class is by the ready-made static objects in the
     * outer class.
     */
    public static final class Type {
        
        /**
         * Objects are read-only.
         */
        private final String m_strName;        
        
        /**
         * Creates a new {@code Message.Type} object.
         * 
         * @param name
         *        Message type name.
         */
        private Type (final String name) {
            // The constructor is private, so the three MSG_ constants are the only Type instances
            // and comparing types by identity is enough.
            m_strName = name;
        }
        
        
        /**
         * Returns the unique id of the message type.
         */
        protected String getName () {
            // Returns the name given at construction, e.g. "param.range" for MSG_PARAM_RANGE.
            return m_strName;
        }
        
        
        /**
         * Returns {@link #getName()}.
         */
        @Override
        public String toString () {            
            // Lets a Type be logged or concatenated as its plain name.
            return getName();
        }
    }
}
