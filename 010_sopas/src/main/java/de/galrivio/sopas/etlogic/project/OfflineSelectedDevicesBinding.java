package de.galrivio.sopas.etlogic.project;

import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.framework.device.view.IETDevice;

/**
 * List binding filtering the devices of a project.<p>
 * 
 * For offline selected devices.
 * 
 */
class OfflineSelectedDevicesBinding extends SelectedDevicesFilterBinding {

    OfflineSelectedDevicesBinding(Project a_project) {
        super(a_project);
    }
    
    /**
     * This depends on the declaration order of ModelState. Any state declared at or before
     * COMMUNICATION_SET counts as offline, so reordering the enum changes this filter. A null
     * state is never offline.
     */
    @Override
    protected boolean accept(IETDevice a_device) {
        
        //all states up to and including communication set count as offline
        if(a_device.getModelState() != null && a_device.getModelState().ordinal() <= ModelState.COMMUNICATION_SET.ordinal()) {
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
