package de.galrivio.sopas.framework.sdd.update;

import java.io.IOException;

/**
 * Is thrown when the user clicked on cancel, so he wont install the devices
 */
public class UserCanceledInstallationException extends IOException {
}
