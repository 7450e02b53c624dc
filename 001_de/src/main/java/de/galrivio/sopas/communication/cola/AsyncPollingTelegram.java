package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.HubAddress;

/**
 * The polling telegram is used in the asynchronous mode for polling
 * telegrams.
 */
public final class AsyncPollingTelegram extends CoLaTelegram {
    
	/**
	 * Normal constructor used to properly create a polling telegram.
	 */
    public AsyncPollingTelegram(Command cmd) {
        // No hub address.
        this(null, cmd);
    }
    AsyncPollingTelegram(HubAddress hubAddr, Command cmd) {
        super(hubAddr, cmd);
        // Only PE and PX are accepted as polling commands.
        Assert.evalAssertion(cmd == Command.PE || cmd == Command.PX, "command must be either PE or PX");
    }

    AsyncPollingTelegram(AsyncPollingTelegram telegram, HubAddress hubAddr) {
        this(hubAddr, telegram.m_command);
    }
}
