package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.integration.internal.action.InternalAction;
import de.galrivio.sopas.device.integration.internal.menu.IPreparable;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.dialogs.ETFileChooser;
import de.galrivio.sopas.framework.frontend.interfaces.IArguments;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;

/**
 * A action that prints the project with content into a XML document for further processing by xslt transform facilities.
 *
 */
public class PrintProjectDocAction extends InternalAction implements IPreparable, IArguments {

	/**
	 * Elements to be used in xml document.
	 */
	protected static final String PROJECT_OPEN_TAG = "<Project>";
	
	/**
	 * Subclasses wrap the whole document in these tags.
	 */
	protected static final String PROJECT_CLOSE_TAG = "</Project>";

	/**
	 * Identifies key for params to control what happens when this actions runs
	 * as {@link String}: .
	 * <br>Valid values are SAVEASPDF, etc
	 */	
	public final static String KEY_PRINTOPTION = "PRINTOPTION";	
	
	/**
	 * exporting the project as pdf
	 */
	public final static String SAVEASPDF = "SAVEASPDF";
	
	/**
	 * Boolean: {@code true} for show print dialog, no else.
	 */
	public final static String KEY_SHOWPRINTDIALOG = "SHOWPRINTDIALOG";

	/**
	 * The stylesheet name (in resource path) for Apache FOP.
	 */
	protected static final String XMLTOFO_STYLESHEET = "xml2pdf.xsl";

	/**
	 * Arguments for this action
	 */
	private INamedValues m_arguments;
	
	/**
	 * The view controller.
	 */
	protected ViewController m_viewController;
	
	/** The print option taken from the arguments. */
	protected String m_printOption = null;

	/** default ctor. */
	public PrintProjectDocAction() {
		super();
		// initialize() runs during construction. A subclass override therefore runs before that
		// subclass's own fields are initialised.
		initialize();
	}


	/**
	 * Fetches the current view controller.
	 */
	protected void initialize() {
		m_viewController = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController();
	}

	/** Pull up a {@link ETFileChooser} to request a filename path.
	 * 
	 * @param path to prepare file chooser rooted from
	 * @param name to preset in textbox
	 * @return the selected file via chooser path or {@code null}
	 */
	static String showFileChooserDialog(String path, String name) {
		// The chooser is limited to the pdf format.
		ETFileChooser l_chooser = ETFileChooser.getFileFormatChooser(true, "pdf", Resources.getText("TOOL_PRINT_PDF_DESCRIPTION"));
	    Container l_ownerWnd = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController().getParentWindow();
	    // The name is preset inside path. Null is returned when nothing is selected.
	    File l_selectedFile = l_chooser.showChooser(Resources.getText("TOOL_PRINT_PDF_TITLE"), new File(path, name), l_ownerWnd);
	    if (l_selectedFile != null) {
	  		return l_selectedFile.getAbsolutePath();
	    }
	    return null;
	}
	
	
	/**
	 * Sets the current progress to indicate it visually.
	 * @param progress between 0 and 100 to indicate state.
	 */
	protected void setProgress (final int progress) {
	  // Progress is passed through SwingUtil.invokeThreadSafe, so callers on any thread may use
	  // it.
	  Runnable l_runnable = new Runnable() {
		@Override
		public void run() {
				m_viewController.getStatusBar().setProgressPercentage(progress);
		}};
	  SwingUtil.invokeThreadSafe((l_runnable));
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.control.api.tools.IArguments#getArguments()
	 */
	@Override
	public INamedValues getArguments() {
		return m_arguments;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.control.api.tools.IArguments#getResults()
	 */
	@Override
	public INamedValues getResults() {
		// no results to return
		return null;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.control.api.tools.IArguments#setArguments(de.galrivio.sopas.control.global.utils.INamedValues)
	 */
	@Override
	public void setArguments(INamedValues args) {
		this.m_arguments = args;
		// args must not be null. The print option is read again on every call and stays null when
		// the key is absent.
		m_printOption = (String)m_arguments.getValue(KEY_PRINTOPTION);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {	

	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.device.integration.internal.menu.IPreparable#prepare()
	 */
	@Override
	public void prepare() {


	}
}
