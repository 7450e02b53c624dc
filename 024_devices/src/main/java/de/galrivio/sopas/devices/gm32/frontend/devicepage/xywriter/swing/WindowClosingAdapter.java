/*
 * Hides and disposes the closing window, first terminating the attached writer if one was given.
 */
package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swing;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This class is the window-closing-adapter to end the test-application.
 */

public class WindowClosingAdapter extends WindowAdapter {

	private boolean exitSystem;
	private ETXYWriter writer;

	public WindowClosingAdapter(boolean exitSystem) {
		this.exitSystem = exitSystem;
	}

	public WindowClosingAdapter() {
		this(false);
	}

	/**
	 * This constructor leaves exitSystem false, so closing ends only the writer and the window.
	 */
	public WindowClosingAdapter(ETXYWriter _writer) {
		writer = _writer;
	}

	public void windowClosing(WindowEvent event) {
		if (this.writer != null)
			this.writer.terminate();
		event.getWindow().setVisible(false);
		event.getWindow().dispose();
		// Only the boolean constructor can make closing exit the JVM.
		if (exitSystem)
			System.exit(0);
	}
}
