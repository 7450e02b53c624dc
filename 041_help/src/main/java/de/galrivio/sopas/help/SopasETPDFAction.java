package de.galrivio.sopas.help;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Locale;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.UIManager;

/**
 * The PDF reference action for SOPAS ET. Pressing the button associated with
 * this action opens the SOPAS fullmanual PDF. Specific for SOPAS ET and SD,
 * language dependent user manual names are used.
 * 
 * @see javax.help.HelpAction
 * @see javax.help.JHelp
 */
public class SopasETPDFAction extends AbstractHelpAction implements ActionListener {
	/** The action name. */
	private static final String NAME = "AbstractHelpAction";

	/**
	 * Creates an {@code SopasETPDFAction} with the given control.
	 *
	 * @param control the control object which instantiates this action.
	 */
	public SopasETPDFAction(final Object control) {
		// Same name as the training action, so both use the icon key "AbstractHelpAction.icon".
		super(control, NAME);
		// If the look and feel has no such icon, getIcon returns null and putValue stores nothing.
		putValue("icon", UIManager.getIcon(NAME + ".icon"));
	}

	/**
	 * Invoked when the PDF button has been clicked. It is a command to open the
	 * fullmanual pdf with the specified name.
	 * The pdf name depends on the language of the help set.
	 *
	 * @param event the action event.
	 */
	public void actionPerformed(final ActionEvent event) {
		// XZY_xx
		// The XZY is a standard code  as SOPAS or SOPAS-ET
		// The xx is the two-digit code for the language specific manual
		// Information is necessary for the language and ET or SD mode.
		
		final HelpSet helpset = ((JHelp)getControl()).getModel().getHelpSet();
		
		// Results look like "SOPAS-ET_de.pdf" or "SOPAS-ET-SingleDevice_de.pdf".
		final StringBuffer pdfFileName = new StringBuffer("SOPAS-ET"); // First block ET
		
		final Enumeration theIterator = helpset.getHelpSets();
		
		// The first subset titled SOPAS-ET or SOPAS-SD decides the middle part; if neither exists,
		// no separator is added, giving "SOPAS-ETde.pdf".
		while(theIterator.hasMoreElements()){
			final HelpSet subHelpSet = (HelpSet) theIterator.nextElement();
			if("SOPAS-ET".equalsIgnoreCase(subHelpSet.getTitle())){
				pdfFileName.append("_");
				break;
			}
			if("SOPAS-SD".equalsIgnoreCase(subHelpSet.getTitle())){
				pdfFileName.append("-SingleDevice_");
				break;
			}
		}

		// This is the language of the helpset.
		final Locale locale = helpset.getLocale();
		// This is the URL of the helpset as string
		final String anURL = helpset.getHelpSetURL().toString();
		// The PDF is expected in the parent directory of the help set's directory
		final String pdfPath = anURL.substring(anURL.indexOf("file:") + 5,  anURL.lastIndexOf('/'));
		// For "jar:file:/opt/help/Master.jar!/Master.hs" the text after "file:" up to the last '/'
		// is "/opt/help/Master.jar!", and cutting its last segment gives "/opt/help". URL escapes
		// such as "%20" are decoded below.
		final String strippedPdfPath = pdfPath.substring(0,pdfPath.lastIndexOf('/'));
		final String decodedPdfPath = decodeUrlPath(strippedPdfPath);
		
		
		
		// Language code of the help set's locale, e.g. "de".
		pdfFileName.append(locale.getLanguage() + ".pdf");
		
		final String fullPathWithFile = decodedPdfPath + "/" +pdfFileName;
		// The viewer opens the file in its constructor and only logs failures.
		new CustomPDFViewer(new File(fullPathWithFile.toString()));
	}
}
