package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;

/**
 * The polling telegram is used in the asynchronous mode for polling
 * telegrams.
 */
public final class AsyncPollingTelegram extends CoLaTelegram {
    
	/**
	 * Normal constructor used to properly create a polling telegram.
	 */
    public AsyncPollingTelegram(Command cmd) {
        // No hub address, and -1 leaves out the subindex field.
        this(null, -1, cmd);
    }
    AsyncPollingTelegram(HubAddress hubAddr, int subIndex, Command cmd) {
        super(hubAddr, subIndex, cmd);
        // Only PE and PX are accepted as polling commands.
        Assert.evalAssertion(cmd == Command.PE || cmd == Command.PX, "command must be either PE or PX");
    }


}
