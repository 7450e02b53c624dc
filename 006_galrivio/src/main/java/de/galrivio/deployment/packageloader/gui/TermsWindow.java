package de.galrivio.deployment.packageloader.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows a dialog with terms of a software package.
 * User has to accept terms to continue with the installation. 
 */
public class TermsWindow {

	
	
	/**
	 * @param instream respresents the inputstream that contains the html file.
	 * @param acceptText is the text of the check box.
	 * @return the user has accepted the terms.
	 */
	public static boolean open(InputStream instream, String acceptText) {
		
		// Returns true only if the user presses Yes and has also ticked the accept box.
		JEditorPane disp = new JEditorPane();
		disp.setPreferredSize(new Dimension(550,400));
		disp.setContentType("text/html"); 
		disp.setEditable(false);

		
		
		// A newline follows each line, so words at line ends stay apart; the text is then rendered
		// as HTML.
		StringBuilder response = new StringBuilder();
		BufferedReader in;
		try {
			in = new BufferedReader(new InputStreamReader(instream));
			String	inputLine;
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine).append('\n');
			}
	
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		disp.setText(response.toString());
				


		JPanel panel = new JPanel(new BorderLayout());
		JCheckBox cb = new JCheckBox(acceptText);
		panel.add(new JScrollPane(disp),BorderLayout.CENTER);
		panel.add(cb, BorderLayout.SOUTH);
		// With a null parent the dialog is centered on the screen. The icon is loaded relative to
		// MainWindow's package.
		int res = JOptionPane.showConfirmDialog( null, panel, "License Agreement", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, 
				new ImageIcon(MainWindow.class.getResource("resources/contract.png")));
		return res==JOptionPane.YES_OPTION && cb.isSelected();
	}

	
	/**
	 * Manual check that prints the result of open for a local HTML file.
	 */
	public static void main(String[] args) {
		try {
			System.out.println(open(new FileInputStream("H:\\testingfiles\\contract.htm"),"I accept the terms in the license agreement"));
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

	}
}
