package de.galrivio.sopas.dtm;

import java.awt.AWTException;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * Imitates transparency by painting a screenshot of the screen area it covers.
 */
public class TransparentWindow extends JWindow {

	private static final long serialVersionUID = 764334352100994925L;

	public TransparentWindow(final int width, final int height,
			final JPanel parent) {

		setSize(width, height);
	}

	@Override
	public void setVisible(boolean b) {
		// Captures at this point, before the window appears, so the image shows what lies beneath;
		// each showing replaces the previous panel.
		if (b) {
			getContentPane().removeAll();
			BackgroundPanel l_backgroundPanel = new BackgroundPanel(this);
			getContentPane().add(l_backgroundPanel);
		}
		super.setVisible(b);
	}

	private class BackgroundPanel extends JPanel {

		private static final long serialVersionUID = -234470849725248455L;
		BufferedImage m_image = null;

		BackgroundPanel(JWindow window) {
			Rectangle l_rect = window.getBounds();
			try {
				// capture the screen area behind the window
				m_image = new Robot().createScreenCapture(l_rect);
			} catch (AWTException e) {
				// Only the message of the AWTException is kept.
				throw new RuntimeException(e.getMessage());
			}
		}

		@Override
		protected void paintComponent(Graphics g) {
			g.drawImage(m_image, 0, 0, this);
		}

	}
}
