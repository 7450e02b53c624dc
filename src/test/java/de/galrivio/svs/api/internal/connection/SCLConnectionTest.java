package de.galrivio.svs.api.internal.connection;

import org.junit.Test;

public class SCLConnectionTest {

    @Test
    public void logoutWithoutConnectedDeviceDoesNotThrow() {
        SCLConnection connection = new SCLConnection("127.0.0.1", "", 2112, 2000, "byName", false);

        // Connect was never called, so there is no device to log out of.
        connection.logout();
    }
}
