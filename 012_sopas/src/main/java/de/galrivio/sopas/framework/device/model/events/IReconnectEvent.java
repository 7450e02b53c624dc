package de.galrivio.sopas.framework.device.model.events;

/**
 * Both implementations report NO until setAnswer is called.
 */
public interface IReconnectEvent {
    
    public enum Answer { YES, NO };
    
    /**
     * Sets the answer.
     * @param answer the answer
     */
    void setAnswer(final Answer answer);
    
    /**
     * Retrieves the answer.
     * @return the answer
     */
    Answer getAnswer();
}
