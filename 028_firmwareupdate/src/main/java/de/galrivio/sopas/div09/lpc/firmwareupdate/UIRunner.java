/*
 * Standalone entry point: it builds a frame around a firmware update sheet on the Swing thread.
 * The frame is disposed when the sheet hides itself or when the window is closed.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate;

import de.galrivio.sopas.div09.lpc.firmwareupdate.ui.FirmwareUpdateSheet;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Runs the firmware update wizard on its own, without the engineering tool: the sheet starts with
 * its connect page, where the COM port is chosen.
 */
public final class UIRunner {

	private UIRunner() {
	}

	public static void main(String[] args) {
		// All Swing objects are created and shown on the event dispatch thread, as Swing requires.
		SwingUtilities.invokeLater(() -> {
			final JFrame l_frame = new JFrame("Firmware Update");
			final FirmwareUpdateSheet l_sheet = new FirmwareUpdateSheet(0);
			l_sheet.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentHidden(ComponentEvent e) {
					// the sheet hides itself on finish and cancel
					l_frame.dispose();
				}
			});
			l_frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			l_frame.add(l_sheet);
			// pack sizes the frame to the sheet's preferred size. setResizable(false) then fixes
			// that size, and setLocationRelativeTo(null) centres the frame on the screen.
			l_frame.pack();
			l_frame.setResizable(false);
			l_frame.setLocationRelativeTo(null);
			l_frame.setVisible(true);
		});
	}
}
