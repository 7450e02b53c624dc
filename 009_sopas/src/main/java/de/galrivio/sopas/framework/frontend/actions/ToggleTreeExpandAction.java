/*
 * Expands or collapses every item in the layout's tree, depending on the Boolean "Expand" argument
 * set through setArguments. Arguments must be set before the action fires.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.devicepage.layout.EditElementLayout;
import de.galrivio.sopas.framework.frontend.interfaces.IArguments;
import de.galrivio.sopas.framework.frontend.interfaces.INamedValues;
import de.galrivio.sopas.framework.frontend.treeview.ITreeController;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;

public class ToggleTreeExpandAction extends AbstractAction implements IArguments
{
	protected static final Logger LOG = Logger.getLogger(EditElementLayout.class.getName());

	private INamedValues m_arguments;

	public void actionPerformed(ActionEvent arg0) 
	{
		// The argument must be present. A missing value fails at the equals check below, and the
		// catch only logs that.
		Boolean l_expand = (Boolean)m_arguments.getValue("Expand");
		
		try
		{
			ViewController l_vc = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController();
	    	
			if (l_vc != null)    	
	    	{
	    		// If no view controller is available, nothing happens.
	    		ITreeController l_treeController = l_vc.getLayout().getTreeController();

	    		if (l_expand.equals(Boolean.TRUE))
	    			l_treeController.expandAllTreeItems();
	    		else
	    			l_treeController.collapseAllTreeItems();
	    	}
		}
		catch (Exception e)
		{
			// The exception itself is not logged, only a fixed INFO message.
			LOG.log(Level.INFO, "General exception in ToggleTreeExpandAction.actionPerformed()");
		}		
	}

	public INamedValues getArguments() {
		
		return m_arguments;
	}

	/**
	 * This action produces no results.
	 */
	public INamedValues getResults() {

		return null;
	}

	public void setArguments(INamedValues param) 
	{
		m_arguments = param;
		
	}
}
