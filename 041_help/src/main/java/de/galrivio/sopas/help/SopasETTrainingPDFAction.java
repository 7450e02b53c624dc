package de.galrivio.sopas.help;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.UIManager;

/**
 * The PDF reference action for SOPAS ET. Pressing the button associated with
 * this action opens the SOPAS training PDF.
 * 
 * @see javax.help.HelpAction
 * @see javax.help.JHelp
 */
public class SopasETTrainingPDFAction extends AbstractHelpAction implements ActionListener {
	/** The action name. */
	private static final String NAME = "AbstractHelpAction";

	/**
	 * Creates an {@code SopasETTrainingPDFAction} with the given control.
	 *
	 * @param control the control object which instantiates this action.
	 */
	public SopasETTrainingPDFAction(final Object control) {
		// Shares the name with SopasETPDFAction, so both show the same icon.
		super(control, NAME);
		putValue("icon", UIManager.getIcon(NAME + ".icon"));
	}

	/**
	 * Invoked when the PDF button has been clicked. It is a command to open the
	 * SOPAS ET training pdf. 
	 *
	 * @param event the action event.
	 */
	public void actionPerformed(final ActionEvent event) {
		final HelpSet helpset = ((JHelp) getControl()).getModel().getHelpSet();
		
		// This is the URL of the helpset as string
		final String helpSetURL = helpset.getHelpSetURL().toString();
		// The PDF is expected in the parent directory of the help set's directory
		final String helpSetPath = helpSetURL.substring(helpSetURL.indexOf("file:") + 5,  helpSetURL.lastIndexOf('/'));
		// For "file:/opt/help/sopas/Help.hs" the path is "/opt/help/sopas" and the directory
		// "/opt/help". Escapes like "%20" are decoded.
		final String directory = decodeUrlPath(helpSetPath.substring(0,helpSetPath.lastIndexOf('/')));
		
		final StringBuffer pdfPath = new StringBuffer(directory);
		
		pdfPath.append("/").append("SOPAS-ET_Training.pdf");

		// Opened at once; a missing file is only logged by the viewer.
		new CustomPDFViewer(new File(pdfPath.toString()));
	}
}
