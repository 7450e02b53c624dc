/*
 * Device-model context that holds no DFX model and, while online, forwards each
 * communication-state change of its ETDevice to the inherited reportCommStateChange. onOnline
 * creates the listener and registers it on the device's comm-state property. onGoingOffline and
 * onCheckConnectionFailed both detach it and clear the field, so reports flow only between going
 * online and either going offline or a failed connection check.
 */
package de.galrivio.sopas.etlogic.modelcontext;

import de.galrivio.sopas.etlogic.core.IDeviceModelStateMachine;
import de.galrivio.sopas.etlogic.units.UnitSystemSwitch;
import de.galrivio.sopas.framework.device.model.CommState;
import de.galrivio.sopas.framework.device.view.ETDevice;
import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;

import javafx.beans.value.ChangeListener;

/**
 * Context for SUDD devices.<p>
 *
 */
public class SuddDeviceModelContext extends ModelContextBase {
    
    private ETDevice m_etDevice;
    private ChangeListener<CommState> m_commStateListener;
    
    public SuddDeviceModelContext(ETDevice a_etDevice, IDeviceModelStateMachine a_deviceStateMachine, IGlobalTaskManager a_globalTaskManager, UnitSystemSwitch a_unitSystemSwitch) {
        super(a_deviceStateMachine, a_globalTaskManager, a_unitSystemSwitch);
        
        m_etDevice = a_etDevice;
    }
    
    @Override
    public DFXModel getModel() {
        // Always null: any caller asking this context for its model gets none.
        return null;
    }
    
    @Override
    public void onOnline() {
        // Kept in a field because removeListener needs the very same instance that was added.
        m_commStateListener = (a_observable, a_oldState, a_newState) -> {
            reportCommStateChange(a_oldState, a_newState);
        };
        
        m_etDevice.commStateProperty().addListener(m_commStateListener);
    }

    @Override
    public void onGoingOffline() {
        m_etDevice.commStateProperty().removeListener(m_commStateListener);
        m_commStateListener = null;
    }
    
    @Override
    public void onCheckConnectionFailed() {
        m_etDevice.commStateProperty().removeListener(m_commStateListener);
        m_commStateListener = null;
    }
}
