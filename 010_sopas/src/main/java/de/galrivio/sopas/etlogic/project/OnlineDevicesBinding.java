/*
 * Lists every device of the project, selected or not, whose model state is exactly ONLINE;
 * transitional states such as GOING_ONLINE or CHECK_CONNECTION are excluded. A change of any
 * device's model state property triggers recomputation.
 */
package de.galrivio.sopas.etlogic.project;

import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.framework.device.view.IETDevice;

/**
 * List binding filtering the devices of a project.<p>
 * 
 * For online devices.
 * 
 *
 */
class OnlineDevicesBinding extends AllDevicesFilterBinding {
    
    OnlineDevicesBinding(Project a_project) {
        super(a_project);
    }
    
    @Override
    protected boolean accept(IETDevice a_device) {
        if(a_device.getModelState() == ModelState.ONLINE) {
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
