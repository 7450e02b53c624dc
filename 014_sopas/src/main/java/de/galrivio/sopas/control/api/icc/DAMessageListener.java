package de.galrivio.sopas.control.api.icc;

/**
 * Diese Klasse ist ein MessageListener und wird verwendet, 
 * um vom MessageBroker über Änderungen in einem Channel aufmerksam gemacht zu werden.
 * 
 * DAMessageListener sollten immer innerhalb einer Klasse definiert werden
 * und dann bei Bedarf als Objekt mittels 
 * <code>IDAMessageConsumer.addMessageListener(DAMessageListener)</code> 
 * an den IDAMessageConsumer gegeben werden. Jeder DAMessageListener muss im Konstruktor 
 * mit <code>super(messageID)</code> die ID der Nachricht bekommen, deretwegen er aktiviert werden soll. 
 * Falls der Klasseninstanz die Nachricht <code>messageID</code> zu einem 
 * späteren Zeitpunkt gesendet wird, 
 * führt <code>DAMessageListener.stringMessageReceived()</code> 
 * benötigte Aktionen durch.
 * 
 * Wird eine Nachricht wieder zurückgezogen, führt
 * <code>DAMessageListener.messageRevoked()</code> benötigte Aktionen durch.
 * 
 * Jedes Control kann nach Bedarf mehrere DAMessageListener pro ChannelID besitzen,
 * und damit auf verschiene Nachrichten reagieren, die an einem IDAMessageConsumer
 * erscheinen.
 */
public abstract class DAMessageListener
{
    /**
     * The message ID is fixed when the listener is created and has no setter, so it cannot change
     * while the listener is registered.
     */
    private final String m_messadeID;
    
    /**
     * Erzeugt einen neuen DAMessageListener.
     * 
     * @param messageID Mit dieser ID wird der Listener registriert.
     */
    public DAMessageListener(String messageID)
    {
        // Stored as given; a null ID is not rejected here.
        m_messadeID = messageID;
    }
    
    /**
     * Diese Methode wird aufgerufen, wenn an diesem Listener eine String-Message einkommt.
     * In dieser Methode kann auf die Änderung reagiert werden.
     * 
     * @param message Die empfangene Message
     */
    public abstract void stringMessageReceived(IDAStringMessage message);
    
    
    /**
     * Diese Methode wird aufgerufen,
     * wenn die zuvor per <code>IDAMessageProducer.provideStringMessage(String, String)</code>
     * bereitgestellte Message mittels <code>IDAMessageProducer.revokeMessage(String)</code> 
     * wieder gelöscht wird.
     */
    public abstract void messageRevoked(String channelID);
    
    /**
     * @return Die ID der Message, auf die dieser Listener reagiert
     */
    public final String getMessageID()
    {
        // Final, so subclasses cannot report an ID other than the one passed to the constructor.
        return m_messadeID;
    }
}
