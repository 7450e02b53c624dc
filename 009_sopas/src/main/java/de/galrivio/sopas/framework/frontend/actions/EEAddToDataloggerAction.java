/*
 * Adds variables to the project data logger's configuration when the action fires. The
 * configuration comes from the Project bean. Without a data logger, nothing happens. The variables
 * come from the context's control if there is one. Otherwise they come from the parameter infos
 * offered by the event source's context, each matched by name to a variable of the context's
 * device. Each variable is added together with the core device behind the context's device proxy.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.control.api.DAAction;
import de.galrivio.sopas.control.api.DAControl;
import de.galrivio.sopas.datalogger.api.IDatalogger;
import de.galrivio.sopas.datalogger.api.config.IMutableLoggerConfiguration;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.integration.internal.uidispatching.DeviceUIProxy;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.framework.core.paramhelper.IParameterInfo;
import de.galrivio.sopas.framework.frontend.context.IContextProvider;
import de.galrivio.sopas.framework.frontend.devicepage.paramhelper.IParameterInfoProvider;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EEAddToDataloggerAction extends DAAction
{

    private static final long serialVersionUID = 1L;

    
    /*
     * (non-Javadoc)
     * 
     * @see de.galrivio.sopas.control.api.DAAction#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed( ActionEvent e )
    {
        // Null when the project has no data logger; the action then returns before any variable is
        // looked up.
        IMutableLoggerConfiguration l_config = getLoggerConfig();
        if( l_config == null )
        {
            return;
        }
        // The cast requires the context's device to be a DeviceUIProxy, whose core device is
        // passed to the configuration with each variable.
        DeviceUIProxy l_device = (DeviceUIProxy) getContext().getDevice();
        for( IDAVariable var : getVariables( e ) )
        {
            l_config.addVariable( l_device.getCoreDevice(), var );
        }
        
    }

    private Collection<IDAVariable> getVariables( ActionEvent e )
    {
        DAControl l_daControl = getContext().getDAControl();
        // A control in the context takes precedence: its related variables are returned as they
        // are, and the event source is not consulted.
        if( l_daControl != null )
        {
            return l_daControl.getRelatedVariables();
        }

        List<IDAVariable> l_result = new ArrayList<IDAVariable>();
        
        IContextProvider l_context = (IContextProvider) e.getSource();
        if( l_context != null )
        {
            Object ee = l_context.getContext();
            if( ee instanceof IParameterInfoProvider )
            {
                IDADevice l_device = getContext().getDevice();
                
                IParameterInfoProvider l_parameterProvider = (IParameterInfoProvider) ee;

                // Parameters whose names the device does not know are skipped, so three parameter
                // infos with one unknown name give two variables.
                for( IParameterInfo pi : l_parameterProvider.getParameterInfo() )
                {
                    String l_parameterName = pi.getParameter().getName();
                    IDAVariable l_variable = l_device.getVariable( l_parameterName );
                    if( l_variable != null )
                    {
                        l_result.add( l_variable );
                    }
                }
                
                return l_result;
            }
        }

        // Any context object that is not a parameter info provider yields this empty list, so
        // nothing is added.
        return l_result;
    }
    
    /**
     * Looks up the Project bean and returns null when it has no data logger, otherwise that
     * logger's configuration.
     */
    private IMutableLoggerConfiguration getLoggerConfig()
    {
        Project l_project = AppContext.getBean( "Project", Project.class );
        IDatalogger l_datalogger = l_project.getDataLogger();
        if( l_datalogger == null )
        {
            return null;
        }

        return l_datalogger.getConfiguration();
    }
}
