package de.galrivio.sopas.communication.cola.custom;

import de.galrivio.sopas.communication.cola.Telegram;

import java.io.IOException;

/**
 * Allows user to send telegrams over the transport layer bypassing the InputQueue.
 *
 */
public interface ICustomTelegramAdapter {
    
    /**
     * Sending may fail with IOException; receiving declares no checked exception.
     */
    void send(final Telegram p_telToSend) throws IOException;
    void receive(final Telegram p_applicationRespose);
    
}
