/*
 * Filter on SelectedDevicesFilterBinding accepting devices whose model state is COMMUNICATION_SET,
 * GOING_ONLINE, ONLINE, CHECK_CONNECTION or GOING_OFFLINE, and checking again whenever a device's
 * model state property changes.
 */
package de.galrivio.sopas.etlogic.project;

import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.framework.device.view.IETDevice;

/**
 * List binding filtering the devices of a project.<p>
 * 
 * For mapped selected devices.
 * 
 */
class MappedSelectedDevicesBinding extends SelectedDevicesFilterBinding {

    MappedSelectedDevicesBinding(Project a_project) {
        super(a_project);
    }
    
    @Override
    protected boolean accept(IETDevice a_device) {
        ModelState l_state = a_device.getModelState();
        
        // A null model state is rejected, as is every state outside the five listed; for example a
        // device in ONLINE passes and one with no state yet does not.
        if((a_device.getModelState() != null) && 
                (l_state == ModelState.COMMUNICATION_SET || 
                l_state == ModelState.GOING_ONLINE || 
                l_state == ModelState.ONLINE || 
                l_state == ModelState.CHECK_CONNECTION ||
                l_state == ModelState.GOING_OFFLINE)) {
            return true;
        }
        
        return false;
    }
    
    @Override
    protected void bind(IETDevice a_device) {
        bind(a_device.modelStateProperty());
    }
    
    @Override
    protected void unbind(IETDevice a_device) {
        unbind(a_device.modelStateProperty());
    }

}
