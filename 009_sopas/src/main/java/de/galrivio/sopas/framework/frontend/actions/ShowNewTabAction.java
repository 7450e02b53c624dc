/*
 * Opens a view element in the tab area, using either a ready instance passed under KEY_BEAN or one
 * built by reflection from the class name under "KEY_VIEWELEMENT". A built element gets an
 * argument chain: an optional name, then the caller's arguments, then the global frontend
 * arguments. The element is then initialized and handed to the tab view controller on the Swing
 * thread. There the controller first tries to select a matching open element and adds this one to
 * the current tab only if that fails. execute reports false when no element could be obtained or
 * building it threw.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.arguments.NamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.interfaces.IViewElement;
import de.galrivio.sopas.framework.frontend.resources.FrontendResources;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.ITabViewController;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ShowNewTabAction extends BasicAction {

	private static final long serialVersionUID = 2688807064467291564L;

	private static final Logger LOG = Logger.getLogger(ShowNewTabAction.class.getName());
	public static final String KEY_USE_CLASS = "KEY_USE_CLASS";
	public static final String KEY_BEAN = "KEY_BEAN";
	public static final String KEY_FORCE_NEW = "KEY_FORCE_NEW";
	public static final String KEY_NAME = "KEY_NAME";

	/** true if using viewElement class to select in tabviewarea */
	private boolean m_useClass;
	
	protected Object clone() throws CloneNotSupportedException
	{
		ShowNewTabAction l_newAction = (ShowNewTabAction)super.clone();
		// the clone gets its own copy of keyMap
		l_newAction.keyMap = (HashMap)keyMap.clone();
		return l_newAction;
	}
	
	public boolean execute()
	{
		boolean l_success = true;
	
		// Reset on every call so that a missing KEY_USE_CLASS means matching by instance. The
		// runnable queued later reads this field, not a local copy.
		m_useClass = false;
		
		Boolean l_useClass = (Boolean)arguments.getValue(KEY_USE_CLASS);	
		if (l_useClass != null) m_useClass = l_useClass;
		
		IViewElement l_bean = (IViewElement)arguments.getValue(KEY_BEAN);	
		if (l_bean == null)
		{
			String l_viewElement = (String)arguments.getValue("KEY_VIEWELEMENT");
			INamedValues l_viewElementArgs = (INamedValues)arguments.getValue("KEY_ARGS"); 
				
			// The caller's arguments get the global frontend arguments as parent, so keys they
			// lack are looked up there. Without caller arguments, the global ones are used
			// directly.
			if (l_viewElementArgs != null)
			{
				l_viewElementArgs.setParent(FrontendResources.getArguments(null));
			}
			else
				l_viewElementArgs = FrontendResources.getArguments(null);
			
			String l_name = (String)arguments.getValue(KEY_NAME);
			// A given name goes into a fresh NamedValues placed in front of the chain. With
			// KEY_NAME "X", a lookup of KEY_NAME finds "X", and every other key falls through to
			// the caller's and then the global arguments.
			if (l_name != null)
			{
				INamedValues l_args = new NamedValues();
				l_args.setValue(KEY_NAME, l_name);
				l_args.setParent(l_viewElementArgs);
				l_viewElementArgs = l_args;
			}
			try
			{		
				// A missing or unknown class name, a failed instantiation or a class that is not
				// an IViewElement all end in the catch below. It marks the result as failed, logs
				// the error and shows an error dialog.
				Class<?> l_clazz = Class.forName(l_viewElement);
				if(l_clazz  != null)
				{
					l_bean = (IViewElement)l_clazz.newInstance();
					if (l_viewElementArgs != null)
						l_bean.setArguments(l_viewElementArgs);
				}
			}
			catch (Exception ex) 
			{
				l_success = false;
				LOG.log(Level.SEVERE, "Error creating ViewElement", ex);
				MessageBox.showError( AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController().getParentWindow(), 
						FrontendResources.getText("TOOL_TITLE_ERROR_LOADING_VIEWELEMENT"), FrontendResources.getText("TOOL_MSG_ERROR_LOADING_VIEWELEMENT"));
			}
		}
		// An element taken from KEY_BEAN gets no arguments here. Every element is initialized
		// before it is added to the tab area.
		if (l_bean != null)
		{
			l_bean.initialize();
			addViewElementToTabViewArea(l_bean);
		}
		else
		{
			LOG.log(Level.SEVERE, "There's no bean to display.");
			l_success = false;
		}
		
		return l_success;
	}	

    private void addViewElementToTabViewArea(final IViewElement viewElement) {
		ViewController l_vc = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController();
    	// Without a view controller or tab view controller nothing is shown, and execute still
    	// returns its earlier result.
    	if (l_vc != null)    	
    	{
			final ITabViewController l_tabViewController = l_vc.getLayout().getTabViewController();
			if (l_tabViewController != null) {
			    //GUI components, must run on EDT
			    SwingUtil.invokeThreadSafe(new Runnable() {
				@Override
				public void run() {
				    boolean l_success = false;
				    // Matching by class selects any open element of the same class. Matching by
				    // instance selects only this very object.
				    if (m_useClass) {
					l_success = l_tabViewController.selectViewElementInTabByClass(viewElement.getClass());
				    } else {
					l_success = l_tabViewController.selectViewElementInTab(viewElement);
				    }
				    if (!l_success) {
						l_tabViewController.addViewElementToCurrentTab(viewElement);
				    }
				}
			    });
			}
    	}
	}
}
