/*
 * Filter built on SelectedDevicesFilterBinding that accepts devices reporting isBusy and depends
 * on each device's busy property, so a busy change triggers recomputation.
 */
package de.galrivio.sopas.etlogic.project;

import de.galrivio.sopas.framework.device.view.IETDevice;

/**
 * List binding filtering the devices of a project.<p>
 * 
 * For busy selected devices.
 * 
 *
 */
class BusyDevicesBinding extends SelectedDevicesFilterBinding {
    
    BusyDevicesBinding(Project a_project) {
        super(a_project);
    }
    
    @Override
    protected boolean accept(IETDevice a_device) {
        return a_device.isBusy();
    }
    
    @Override
    protected void bind(IETDevice a_device) {
        bind(a_device.busyProperty());
    }
    
    @Override
    protected void unbind(IETDevice a_device) {
        unbind(a_device.busyProperty());
    }
}
