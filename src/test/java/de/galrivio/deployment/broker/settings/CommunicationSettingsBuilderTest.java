/*
 * Parses an -if string made of a user, '@', an 'ip/' address and a ':' port into SettingsScope
 * keys; when no password is given, PASS holds an empty string.
 */
package de.galrivio.deployment.broker.settings;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The -if string of the package loader: a user given before '@' without a password.
 */
public class CommunicationSettingsBuilderTest {

	@Test
	public void userWithoutPasswordGetsAnEmptyPassword() {
		SettingsScope settings = CommunicationSettingsBuilder.createFromString("service@ip/192.168.0.10:2112");
		assertEquals("192.168.0.10", settings.get("IP_ADDRESS"));
		assertEquals("2112", settings.get("TCP_PORT"));
		assertEquals("service", settings.get("USER"));
		assertEquals("", settings.get("PASS"));
	}
}
