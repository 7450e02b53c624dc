/*
 * Queues a runnable on the Swing event thread and returns without waiting.
 */
package de.galrivio.sopas.device.integration.internal.uidispatching;

import javax.swing.SwingUtilities;

final class Dispatch
{
	static void toUI( Runnable runnable )
	{
		SwingUtilities.invokeLater( runnable );
	}
}
