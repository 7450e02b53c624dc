/*
 * Keeps an edit element's visibility, enabled state and status border in line with its device
 * parameter, the current user level and device conditions. Each update gathers a snapshot into
 * States on the device model executor and then applies it in handleResult. Visibility is set
 * first; enabling and the border follow only when the element is visible; then an optional extra
 * condition may disable it, and a revalidate is deferred. The constructor runs one update and
 * subscribes to writable-state changes of the parameter, each of which triggers another update.
 * terminate unsubscribes and clears the element, so results arriving afterwards are ignored.
 */
package de.galrivio.sopas.framework.frontend.devicepage;

import de.galrivio.sopas.control.api.DAUICallable;
import de.galrivio.sopas.control.api.IDAProgressProvider;
import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IParameterListener2;
import de.galrivio.sopas.framework.common.ParameterListenerAdapter;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.frontend.devicepage.controlstate.ControlState;

import java.awt.Color;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class StatusProvider
{
    private static final Logger LOG = Logger.getLogger(StatusProvider.class.getName());

    
    private static final int BORDER_WIDTH = 1;
    
    /**
     * All three borders are one pixel wide, so switching between them does not move the element's
     * content.
     */
    private static final Border VIOLATEDCONDITIONBORDER = new LineBorder(Color.RED, BORDER_WIDTH);
    private static final Border EMPTYBORDER = new EmptyBorder( 1, 1, 1, 1 );
    private static final Border OUTOFSYNCBORDER = new LineBorder(new Color(0,132,194));   
    
    /**
     * Cleared by terminate; handleResult and the deferred revalidate check it for null.
     */
    ETEditElement m_editElement;
    IDeviceParameter m_parameter;
    private IDeviceObject m_device;
    IParameterListener2 m_paramListener;
    
    public StatusProvider(ETEditElement ee, IDeviceParameter parameter, IDeviceObject device)
    {
        m_editElement = ee;
        m_parameter = parameter;
        m_device = device;
        if (parameter != null)
        {
            m_paramListener = new ParameterListenerAdapter()
            {
                public void writableStateChanged(Object src, boolean writable)
                {
                    update();
                }
            };
            parameter.addParameterListener(m_paramListener);
        }
        
        update();
    }
    
    public void terminate()
    {
        m_device = null;
        m_editElement = null;
        if (m_parameter != null)
        {
            m_parameter.removeParameterListener(m_paramListener);
            m_parameter = null;
        }
    }
    
    public void update()
    {
        update(null);
    }
    
    public void update(ICondition enableCondition)
    {
        LOG.log(Level.INFO, "Updated parameter: {0}", m_parameter);
        
        DAUICallable<States> callable = new DAUICallable<States>()
        {
            protected States doWork(IDAProgressProvider progress) throws Exception
            {
                States l_state = new States();
                
                // These defaults describe an element with no parameter: editable, available,
                // consistent and in sync, with writability taken from the element's readonly flag.
                l_state.m_isEditableByUserlevel = true;
                l_state.m_isAvailable = true;
                l_state.m_isBeingReplayed = false;
                l_state.m_isConsistent = true;
                l_state.m_isOutOfSync = false;
                l_state.m_isVisibleByCondition = true;                
                l_state.m_isWritable    = !m_editElement.readonly;
                UserLevel l_currentUL = m_device.getAuthenticator().getCurrentUserLevel();            
                
                l_state.m_enabled = m_editElement.basicallyEnabled;
               
                l_state.m_isReplayActive = m_device.isReplayActive();
                
                if (m_editElement.conditionName != null)
                {
					// The device must return a condition for this name, because its state is read
					// directly.
					l_state.m_isVisibleByCondition = m_device.getCondition(m_editElement.conditionName).getState();            
                }     
                
                l_state.m_isVisibleByUserlevel = true;
                if (m_editElement.minUserLevel != null)
                    l_state.m_isVisibleByUserlevel = l_currentUL.includes(m_editElement.minUserLevel);
               
                // Visible needs both the user-level and the condition checks; a bound parameter
                // also requires its visibility user level.
                l_state.m_visible = l_state.m_isVisibleByUserlevel && l_state.m_isVisibleByCondition;
                            
                if (m_parameter != null)
                {
                    l_state.m_visible &= l_currentUL.includes(m_parameter.getVisibilityUserLevel());
                    l_state.m_isEditableByUserlevel = l_currentUL.includes(m_parameter.getUserLevel());
                    l_state.m_isAvailable = m_parameter.isAvailable();
                    // Counted as replayed only when replay is active on both the device and the
                    // parameter.
                    l_state.m_isBeingReplayed = l_state.m_isReplayActive && m_parameter.isReplayActive();
                    
                    l_state.m_isConsistent = m_parameter.isConsistent();
                    // Out of sync only for a sync-relevant parameter that is not in sync while the
                    // device is online, so an offline device never shows it.
                    l_state.m_isOutOfSync = m_parameter.isSyncRelevant() && !m_parameter.isInSync() && m_device.isOnline();
                    l_state.m_isWritable    &= m_parameter.isWritable(); 
                }
                return l_state;
            }
            
            protected void handleResult(States state, Exception ex)
            {
                if (m_editElement != null)
                {
                    m_editElement.setVisible(state.m_visible);
                    
                    if (state.m_visible)
                    {
                        // Enabled needs all five: basically enabled, available, editable at the
                        // current user level, not being replayed, and writable. A hidden element
                        // keeps its earlier enabled state and border.
                        m_editElement.setEnabled(state.m_enabled
													   && state.m_isAvailable 
													   && state.m_isEditableByUserlevel
													   && !state.m_isBeingReplayed
													   && state.m_isWritable);
                         
                        // An inconsistent value takes priority over out of sync for both the
                        // border and the control state.
                        if (!state.m_isConsistent)
                        {
                            m_editElement.setBorder( VIOLATEDCONDITIONBORDER );
                            m_editElement.setControlState(ControlState.STATUS_VIOLATED_CONDITION);
                        }
                        else if ( state.m_isOutOfSync )
                        {
                            m_editElement.setBorder(OUTOFSYNCBORDER);
                            m_editElement.setControlState(ControlState.STATUS_OUT_OF_SYNC);
                        }
                        else
                        {
                            m_editElement.setBorder( EMPTYBORDER );
                            m_editElement.setControlState(ControlState.STATUS_NORMAL);                  
                        }
                    }
                    
                    // The extra condition can only disable an element, never enable it, and is
                    // checked after the visibility branch.
                    if ( enableCondition != null && m_editElement.isEnabled() )
                    {
                        if ( ! enableCondition.getState() )
                        	m_editElement.setEnabled( false );
                    }
                    
                    // Revalidation runs on a later event-queue turn and checks the element again,
                    // since terminate may have cleared it in between.
                    SwingUtilities.invokeLater( new Runnable()
                    {
                        public void run()
                        {
                            if (m_editElement != null)
                                m_editElement.revalidate();
                        }
                    });
                }
            }
        };
        
        // The callable is queued on the device model executor, and update returns without waiting
        // for it.
        m_device.getDeviceModelExecutor().invokeLater(callable);
        
    }

    /**
     * Snapshot passed from doWork to handleResult.
     */
    private static class States
    {
        boolean m_isEditableByUserlevel;
        boolean m_isAvailable;
        boolean m_isBeingReplayed;
        boolean m_isConsistent;
        boolean m_isOutOfSync;
        boolean m_isVisibleByCondition;
        boolean m_isWritable;
        boolean m_enabled;
        boolean m_isReplayActive;
        boolean m_isVisibleByUserlevel;
        boolean m_visible;
    }
}
