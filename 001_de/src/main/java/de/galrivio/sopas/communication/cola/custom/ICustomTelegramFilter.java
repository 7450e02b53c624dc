package de.galrivio.sopas.communication.cola.custom;

import de.galrivio.sopas.communication.cola.Telegram;

import java.io.IOException;

/**
 * 
 * Telegram filters allows users, define their own specialized telegrams and handling
 * those telegrams before sending and receiving.
 * <p>
 * 
Usage of Telegram Filter extension
<pre>
    SysProp    : Sopas.Colaclient.TelegramFilterClass
    Value      : Class Name which implements ICustomTelegramFilter interface.
                 Note that we need to include packageName.className eg.,
                 sick.sopasdemo.telegramfilter.CustomFilter01
 
    Example:
    run -DSopas.Colaclient.TelegramFilterClass=sick.sopasdemo.telegramfilter.CustomFilter01
</pre>
 * 
 */
public interface ICustomTelegramFilter {
    
    
    /**
     * System Property Sopas.Colaclient.TelegramFilterClass
     * <pre>
     *     SysProp    : Sopas.Colaclient.TelegramFilterClass
     *     Value      : Class Name which implements ICustomTelegramFilter interface.
     *                  Note that we need to include packageName.className eg.,
     *                  sick.sopasdemo.telegramfilter.CustomFilter01
     * </pre>
     */
    static final String SYSPROP_TELEGRAM_FILTER_CLASS = "Sopas.Colaclient.TelegramFilterClass";    
    
    /**
     * Telegram DO needs to be modified before sending to sensor.
     *
     * @param tel          Telegram DO which packed by SopasAPI. This instances should be modified by
     *                     user implementation as necessary.
     * @param p_adapter    Reference to type ICustomTelegramAdapter.
     *                     - Allows user to push the telegram asynchronously bypassing
     *                       the internal message queue.
     *                     - Responses from the sensors are stored in Telegram DO and passed over
     *                     onReceive ()
     */
    void onSend(Telegram tel, ICustomTelegramAdapter p_adapter) throws IOException;
    /*
     * Telegram DO was received from the transmission layer and can be modified
     * by user implementation to process the response telegram
     * Handler ->NAPI-Listner-> Protocol layer -> Framing  -> Application ONLY!
     */
    void onReceive(Telegram tel, ICustomTelegramAdapter p_adapter);
    
}
