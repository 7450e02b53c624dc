/*
 * Shows a fixed-size 700x360, non-resizable modal dialog with a white content pane: the given icon
 * on the left, the text in the centre, and an OK button along the bottom that hides the dialog.
 */
package de.galrivio.div05.firmwaredownload.standalone;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class AboutBox extends JDialog {
	public AboutBox(Icon icon, String abouttext) {
		this.setTitle("About...");
		this.setModal(true);
		this.setSize(700,360);
		
		//center this dialog
		Rectangle r = getGraphicsConfiguration().getBounds();
	    // Centres the dialog on the screen its graphics configuration belongs to. For example, on
	    // a 1920x1080 screen at origin 0,0 the corner lands at 610,360.
	    setLocation(
	            r.x + r.width / 2 - getWidth() / 2,
	            r.y + r.height / 2 - getHeight() / 2);

		this.setResizable(false);
		Container c = getContentPane();
		c.setBackground(Color.WHITE);
		c.setLayout(new BorderLayout());

		JLabel iconLbl = new JLabel(icon);
		iconLbl.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		c.add(iconLbl, BorderLayout.WEST);
		JLabel lbl = new JLabel(abouttext);
		lbl.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		c.add(lbl, BorderLayout.CENTER);

		JButton btn = new JButton("OK");
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		c.add(btn, BorderLayout.SOUTH);
	}
}
