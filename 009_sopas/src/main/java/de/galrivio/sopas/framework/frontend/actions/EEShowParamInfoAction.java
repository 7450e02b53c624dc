/*
 * Shows parameter help through one VariableInfoHelper, preferring the context's DAControl and
 * otherwise using the provider carried by the event source.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.control.api.DAAction;
import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.control.api.IDAActionContext;
import de.galrivio.sopas.framework.frontend.actions.parameterinfo.VariableInfoHelper;
import de.galrivio.sopas.framework.frontend.context.IContextProvider;
import de.galrivio.sopas.framework.frontend.devicepage.paramhelper.IParameterInfoProvider;

import java.awt.event.ActionEvent;

/**
 * Action, um die Hilfe (Parameter Info) zu den momentanen Parametern abzurufen.
 */
public class EEShowParamInfoAction extends DAAction
{
	private VariableInfoHelper	m_vih =	new VariableInfoHelper();

	@Override
	public void initialize(IDAActionContext	context)
	{
		super.initialize(context);
		// The helper follows this action's lifecycle: it is initialized with the same context
		// after the base class, and terminated before it.
		m_vih.initialize(context);
	}

	@Override
	public void terminate()
	{
		m_vih.terminate();
		super.terminate();
	}

	/**
	 * Führt die Aktion aus.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		DAControl	l_daControl	=	getContext().getDAControl();
	
		if(l_daControl	!=	null)
		{
			m_vih.showVariableInfo(l_daControl);
		}
		else
		{
			// Without a DAControl the event source must be an IContextProvider or this cast throws
			// ClassCastException; a context that is not an IParameterInfoProvider is silently
			// ignored.
			IContextProvider l_context = (IContextProvider)e.getSource();
	
			if(l_context	!=	null)
			{
				Object	ee	=	l_context.getContext();
	
				if(ee instanceof IParameterInfoProvider)
				{
					m_vih.showVariableInfo((IParameterInfoProvider)ee);
				}
			}
		}
	}
}
