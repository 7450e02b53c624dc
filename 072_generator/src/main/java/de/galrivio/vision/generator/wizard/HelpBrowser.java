/*
 * Shows an HTML help page from the doc/help folder under the working directory in a new 450 by 500
 * window, with an icon loaded from the class path. The constructor makes one read-only editor
 * pane, and createBrowser wraps it in a scroll pane inside a frame. The inner listener loads each
 * activated link into that same pane. Failures loading the icon, the page or a link are each
 * reported in an error dialog rather than thrown.
 */
package de.galrivio.vision.generator.wizard;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class HelpBrowser {
	/**
	 * Shared by createBrowser and the link listener, so following a link replaces the page shown
	 * in the same window.
	 */
	private JEditorPane browser;
	private JScrollPane pane;

	public HelpBrowser() {
		browser = new JEditorPane();
		browser.setEditable(false);
	}

	public void createBrowser(String htmlPath) {
		final JFrame helpFrame = new JFrame();
		helpFrame.setSize(450, 500);
		helpFrame.setTitle("Help");
		File file = new File("");
		// new File("") resolves to the working directory. For example, working directory C:\app
		// and htmlPath "a.html" give "file:/C:/app/doc/help/a.html".
		String helpDocPath = new File(file.getAbsoluteFile(), "doc" + File.separator + "help" + File.separator + htmlPath).toURI().toString();
		ImageIcon image = null;
		try {
			image = new ImageIcon(ImageIO.read(Thread.currentThread().getContextClassLoader().getResourceAsStream("pictures/icon.png")));
		} catch (IOException e) {
			String message = "Error:\n" + e.getLocalizedMessage();
			JOptionPane.showMessageDialog(new JFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
		}
		// image stays null when reading the icon failed, and the frame then keeps its default
		// icon.
		if (image != null) {
			helpFrame.setIconImage(image.getImage());
		}
		try {
			browser.setPage(helpDocPath);
		} catch (IOException e) {
			String message = "Error:\n" + e.getLocalizedMessage();
			JOptionPane.showMessageDialog(new JFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
		}

		browser.addHyperlinkListener(new EnableHyperlinks());
		pane = new JScrollPane(browser);
		helpFrame.add(pane);
		helpFrame.setVisible(true);
	}

	private final class EnableHyperlinks implements HyperlinkListener {

		/**
		 * @see javax.swing.event.HyperlinkListener#hyperlinkUpdate(javax.swing.event.HyperlinkEvent)
		 */
		@Override
		public void hyperlinkUpdate(final HyperlinkEvent eh) {
			// Only ACTIVATED events load a page; ENTERED and EXITED events from hovering over a
			// link are ignored.
			if (eh.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				try {
					browser.setPage(eh.getURL());
				} catch (IOException e) {
					String message = "Error:\n" + e.getLocalizedMessage();
					JOptionPane.showMessageDialog(new JFrame(), message, "Error", JOptionPane.ERROR_MESSAGE);
				}
			}

		}

	}
}
