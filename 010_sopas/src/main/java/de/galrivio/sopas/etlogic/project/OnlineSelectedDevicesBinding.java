/*
 * Applies the same exact ONLINE test as the all-devices variant, but on top of
 * SelectedDevicesFilterBinding; a null state is unequal to ONLINE and is rejected, and a model
 * state change triggers recomputation.
 */
package de.galrivio.sopas.etlogic.project;

import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.framework.device.view.IETDevice;

/**
 * List binding filtering the devices of a project.<p>
 * 
 * For online selected devices.
 * 
 *
 */
class OnlineSelectedDevicesBinding extends SelectedDevicesFilterBinding {
    
    OnlineSelectedDevicesBinding(Project a_project) {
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
